/*
 * Lets the user pick a video, preview it, choose a target and privacy, and hand the upload to an
 * onVideoUpload listener. A video path reaches videotoupload in one of three ways: from the file
 * chooser result, from a shared intent's file path on the first view creation, or by downloading a
 * shared http(s) link to a temp file. On submit, getPostString either sends straight to
 * "me/videos" or opens a wait dialog and asks the listener for groups, pages or friends. The
 * matching fetch callback closes that dialog through dismissdialog and offers a pick list, whose
 * choice reaches submitvideo. setOnVideoUpload must be called before submitting a non-profile
 * target, because getPostString calls the listener without checking it.
 */
package to.pririnex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.ipaulpro.afilechooser.FileChooserActivity;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class uploadfragment extends Fragment implements View.OnClickListener, FBController.onFriendsFetch, FBController.onGroupFetch, FBController.onLoginListener, FBController.onPageFetch {
	/**
	 * Request code passed to startActivityForResult for the file chooser; onActivityResult only
	 * acts on results carrying this code.
	 */
	private static int CHOOSE_FILE = 2;
	/**
	 * Callbacks into the host: onSubmitVideo gets the graph path, local file path, form text,
	 * privacy string and, for pages only, the page's access token (null otherwise); the onGet
	 * methods start the list fetches answered by this class's fetch callbacks.
	 */
	interface onVideoUpload {
		public void onSubmitVideo(String graphpath,String filepath,String title, String description,String privacy,String pageaccesstoken);	
		public void onGetFriends();
		public void onGetGroup();
		public void onGetPages();
	}
	private onVideoUpload uploadlistener;
	/**
	 * Local path of the selected video; null, empty or all-whitespace means nothing is selected,
	 * which blocks submit. Cleared by onLoginSuccess.
	 */
	private String videotoupload;
	/**
	 * Makes the shared intent be read only on the first onCreateView of this instance, so
	 * recreating the view does not import or download it again.
	 */
	private boolean init;
	/**
	 * Wait dialog opened by waitdialog; kept in a field so a later fetch callback can close it.
	 */
	private AlertDialog dialogui;
	/**
	 * Posted to the UI thread by every fetch callback; setting the field to null afterwards makes
	 * a repeated run do nothing.
	 */
	private Runnable dismissdialog = new Runnable() {
        public void run() {
        	if (dialogui != null) {
        		dialogui.dismiss();
        		dialogui = null;
        	}
        }
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		 View view =  inflater.inflate(R.layout.activity_upload, null);
		 Spinner spinner = (Spinner)view.findViewById(R.id.privacyspinner);
		 // These labels are matched case-insensitively in getPrivacyString, so renaming one means
		 // changing both places.
		 ArrayAdapter<String> arrayadapter = new ArrayAdapter<String>(view.getContext(),android.R.layout.simple_list_item_1,new String [] { "Everyone","Friends" , "Me" });
		 spinner.setAdapter(arrayadapter);
		 spinner.setSelection(0);
		 Spinner postspinner = (Spinner)view.findViewById(R.id.postspinner);
		 // These labels are matched in getPostString; a label without a branch there makes submit
		 // do nothing.
		 postspinner.setAdapter(new ArrayAdapter<String>(view.getContext(),android.R.layout.simple_list_item_1,new String [] { "Profile","Group","Page","Friends" }));
		 postspinner.setSelection(0);
		 EditText titlefield = (EditText)view.findViewById(R.id.videotitle);
		 EditText descriptionfield = (EditText)view.findViewById(R.id.videodescription);
		 view.findViewById(R.id.selectuploadfilebtn).setOnClickListener(this);
		 view.findViewById(R.id.submitbtn).setOnClickListener(this);
		 // The preview frame acts as a second picker button; onClick handles it the same as
		 // selectuploadfilebtn.
		 view.findViewById(R.id.imageframe).setOnClickListener(this);
		 if (!init) {
			 Intent receivedIntent = MainActivity.instance.getIntent();
			 if (receivedIntent != null) {
				 String receivedType = receivedIntent.getType();
				 // Only intents with a non-empty MIME type are treated as shares; the video itself
				 // is taken from the intent's data URI.
				 if (receivedType != null && receivedType.length() > 0) {		 
					 String receivedText = receivedIntent.getData() != null ? receivedIntent.getData().toString() : null;
					 Log.e("e", "Revied Text: " + receivedText);
					 if (receivedText != null && receivedText.length() > 0){
                                           
			                    String scheme = Uri.parse(receivedText).getScheme();
			                    // A file URI is used directly unless its path resolves inside this
			                    // app's data directory.
			                    if ("file".equals(scheme)) {
			                           String receivedPath = Uri.parse(receivedText).getPath();
			                           if (receivedPath != null && !isInAppDataDir(receivedPath))
			                                  setVideoFile(view, receivedPath); 
			                    }  else if ( "http".equals(scheme) || "https".equals(scheme) ) {
			                            setVideoFileFromHttp(view, receivedText);
			                    }
					 }
				 }
			 }
			 init = true;
		 } 
		 return view;
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
	 * keeps a sibling like "<datadir>2/x" from matching. If canonicalising fails, the path counts
	 * as inside and is refused.
	 */
	private boolean isInAppDataDir(String path) {
		try {
			String file = new File(path).getCanonicalPath();
			String datadir = new File(MainActivity.instance.getApplicationInfo().dataDir).getCanonicalPath();
			return file.equals(datadir) || file.startsWith(datadir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}
	
	/**
	 * Shows a download dialog and fetches the URL on a background thread; dismissing the dialog
	 * interrupts the thread. On success the file becomes the selected video and its URL name
	 * becomes the title.
	 */
	private void setVideoFileFromHttp(final View view, final String httpurl) {
		final View downloadview = LayoutInflater.from(MainActivity.instance).inflate(R.layout.dlvideo, null);
		AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(MainActivity.instance);
		dialogbuilder.setTitle(R.string.downloadvideo);
		dialogbuilder.setIcon(R.drawable.downloadvideo);
		dialogbuilder.setView(downloadview);
		final AlertDialog dialog = dialogbuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		final downloadthread thread  = new downloadthread() {
			public void run() {
				InputStream in = null;
				BufferedOutputStream fileoutput = null;
				HttpURLConnection urlConnection = null;
				try {		                                        
                    URL url = new URL(httpurl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // getContentLength returns -1 when the server gives no length; that case shows
                    // the indeterminate bar and skips percentage updates.
                    int filelength = urlConnection.getContentLength();                                        
                    in = new BufferedInputStream(urlConnection.getInputStream());
                    // The temp file lives in the default temp directory and is only scheduled for
                    // removal when the VM exits.
                    File tmp = File.createTempFile("video","1");
                    tmp.deleteOnExit();
                    fileoutput = new BufferedOutputStream(new FileOutputStream(tmp));
                    Log.e("e", "filelength: " + filelength);
                    if (filelength != -1) {
                    	MainActivity.instance.runOnUiThread(new Runnable() {
							public void run() {
		                    	downloadview.findViewById(R.id.progressunknown).setVisibility(View.GONE);
		                    	downloadview.findViewById(R.id.progressdl).setVisibility(View.VISIBLE);
							}
                    	});
                    } else {
                    	MainActivity.instance.runOnUiThread(new Runnable() {
							public void run() {
								downloadview.findViewById(R.id.progressunknown).setVisibility(View.VISIBLE);
		                    	downloadview.findViewById(R.id.progressdl).setVisibility(View.GONE);
							}
                    	});
                    }
                    byte data[] = new byte[8096];
                    int len;
                    long total = 0;
                    while ( (len = in.read(data, 0, data.length))  != -1) {
                    	fileoutput.write(data, 0, len);
                    	// The interrupt flag is checked after each chunk is written. Returning
                    	// here leaves videotoupload unchanged and shows no thumbnail, and the
                    	// finally block still runs.
                    	if (isInterrupted()) {
                    		fileoutput.close();
                    		urlConnection.disconnect();
                    		return;
                    	}
                    	if (filelength != -1) {
	                    	total += len;
	                    	// Float division avoids integer truncation: 4,000 of 10,000 bytes
	                    	// gives 0.4 × 100 = 40.
	                    	final int progress = Math.round((float)total / filelength * 100);
	                    	MainActivity.instance.runOnUiThread(new Runnable() {
								public void run() {
			                    	ProgressBar pb = (ProgressBar)downloadview.findViewById(R.id.progressdl);
			                    	pb.setProgress(progress);
								}
	                    	});
                    	}
                    }
                    fileoutput.flush();
                    fileoutput.close();
                    // Set on the download thread before the UI runnable is posted, so the runnable
                    // below reads the new path.
                    videotoupload = Uri.fromFile(tmp).getPath();
                    MainActivity.instance.runOnUiThread(new Runnable() {
						public void run() {
                            dialog.dismiss();
                            // A null thumbnail means the file could not be read as a video; a
                            // toast is shown instead of the preview, while videotoupload keeps the
                            // downloaded path.
                            Bitmap bm = ThumbnailUtils.createVideoThumbnail(videotoupload, MediaStore.Images.Thumbnails.MINI_KIND);
                            if (bm != null) {
		                            ImageView imageview = (ImageView) view.findViewById(R.id.previewimage);
		                            imageview.setVisibility(View.VISIBLE);
		                            imageview.setImageBitmap(bm);
		                            view.findViewById(R.id.novideolabel).setVisibility(View.GONE);
		                            view.findViewById(R.id.previewlogo).setVisibility(View.GONE);
		                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		                            	view.findViewById(R.id.imageframe).setBackground(getResources().getDrawable(R.drawable.framebackgroundimage));
		                            else
		                            	view.findViewById(R.id.imageframe).setBackgroundDrawable(getResources().getDrawable(R.drawable.framebackgroundimage));
		                            EditText titlefield = (EditText) view.findViewById(R.id.videotitle);
		                            // The title is the URL's last path segment, for example
		                            // ".../clips/cat.mp4" gives "cat.mp4".
		                            String name = Uri.parse(httpurl).getLastPathSegment();
		                            titlefield.setText(name);
		                            Log.e("e", "Name: " + name);
                            } else {
                            	Toast.makeText(MainActivity.instance, String.format(MainActivity.instance.getString(R.string.dlvideonotvalidfmt), httpurl), Toast.LENGTH_LONG).show();
                            }
						}
                    });
                    
                    
                } catch (final IOException e) {
                	// A bad URL, connection or write failure closes the dialog and shows the URL
                	// with the exception message.
                	MainActivity.instance.runOnUiThread(new Runnable() {
						public void run() {
							dialog.dismiss();	
							Toast.makeText(MainActivity.instance, String.format(MainActivity.instance.getString(R.string.downloadfmterror), httpurl,e.getMessage()), Toast.LENGTH_LONG).show();
						}
                	});
                } finally {
                	// Runs on every exit path, including the interrupted return, so the stream is
                	// closed and the connection released.
                	try {
                		if (fileoutput != null)
                			fileoutput.close();
                	} catch (IOException e) {
                	}
                	if (urlConnection != null)
                		urlConnection.disconnect();
                }
			}
		};
		thread.start();
		// Dismissal in any form, whether the back key, success or error, interrupts the thread;
		// after a finished download the interrupt has no effect.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dismissed) {
				thread.interrupt();
			}
		});
	}
	
	/**
	 * Stores the listener used by getPostString and submitvideo.
	 */
	public void setOnVideoUpload(onVideoUpload l) {
		uploadlistener = l;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CHOOSE_FILE && data != null) {
			// The chooser's URI is converted to a File; it is accepted only if it exists and is
			// readable.
			File file = FileUtils.getFile(data.getData());
			if (file.exists() && file.canRead()) {
				videotoupload = file.getPath();
				 View view = getView();
				 if ( view != null ) {
					 ImageView imageview = (ImageView)view.findViewById(R.id.previewimage);
					 imageview.setVisibility(View.VISIBLE);
					 Bitmap bm = ThumbnailUtils.createVideoThumbnail(videotoupload, MediaStore.Images.Thumbnails.MINI_KIND);
					 imageview.setImageBitmap(bm);
					 view.findViewById(R.id.novideolabel).setVisibility(View.GONE);
					 view.findViewById(R.id.previewlogo).setVisibility(View.GONE);
					 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						 view.findViewById(R.id.imageframe).setBackground(getResources().getDrawable(R.drawable.framebackgroundimage));
					 else
						 view.findViewById(R.id.imageframe).setBackgroundDrawable(getResources().getDrawable(R.drawable.framebackgroundimage));
					 EditText titletext = (EditText)view.findViewById(R.id.videotitle);
					 // Unlike setVideoFile, an existing title typed by the user is kept.
					 if ( titletext.getText().length() == 0) {
						 titletext.setText(file.getName());
					 }
				 }	
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Returns "" for an empty field, so the listener never receives null text.
	 */
	private String getTextField(EditText text) {
		return text.getText().length() > 0 ? text.getText().toString() : "";
	}
	/**
	 * Shows a modal progress dialog and keeps it in dialogui so dismissdialog can close it when a
	 * fetch callback arrives.
	 */
	private void waitdialog(int title) {
		AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(MainActivity.instance);
		dialogbuilder.setTitle(title);
		dialogbuilder.setView(LayoutInflater.from(MainActivity.instance).inflate(R.layout.load, null));
		dialogui = dialogbuilder.create();
		dialogui.setCanceledOnTouchOutside(false);
		dialogui.show();
	}
	
	/**
	 * Profile submits at once with no token. Group, page and friends open a wait dialog and start
	 * a fetch, and the upload goes on from that fetch's callback.
	 */
	private void getPostString(Spinner spinner) {
		String select = (String)spinner.getSelectedItem();
		if (select.equalsIgnoreCase("profile")) {
			submitvideo("me/videos",null);
		} else if (select.equalsIgnoreCase("group")) {
			waitdialog(R.string.fetchgroup);
			uploadlistener.onGetGroup();
		} else if (select.equalsIgnoreCase("page")) {
			waitdialog(R.string.fetchpage);
			uploadlistener.onGetPages();
		} else if (select.equalsIgnoreCase("friends")) {
			waitdialog(R.string.fetchfriends);
			uploadlistener.onGetFriends();
		}
	}
	
	/**
	 * Builds the privacy value passed to onSubmitVideo as a JSON-like string with single quotes;
	 * an unmatched label gives "".
	 */
	private String getPrivacyString(Spinner spinner) {
		String select =  (String)spinner.getSelectedItem();
		return select.equalsIgnoreCase("everyone") ? "{ 'value' : 'EVERYONE' }" :
			   select.equalsIgnoreCase("friends")  ? "{ 'value' : 'ALL_FRIENDS' }" :
			   select.equalsIgnoreCase("me")       ? "{ 'value' : 'SELF' }" : "";
	}
	
	/**
	 * Returns true for the empty string too, since the loop never runs.
	 */
	private boolean isWhitespaceString(String s) {
	    for (int i = 0; i < s.length(); i++)
	        if (!Character.isWhitespace(s.charAt(i)))
	            return false;
	    return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageframe:
			case R.id.selectuploadfilebtn:
				MainActivity.instance.showInterstitial();
				Intent intent = new Intent(MainActivity.instance,FileChooserActivity.class);
				startActivityForResult(intent,CHOOSE_FILE);
				break;
			case R.id.submitbtn:
				// Submit needs a non-blank video path; otherwise only a toast is shown.
				if (videotoupload == null || videotoupload.length() == 0 || isWhitespaceString(videotoupload)) {
					Toast.makeText(MainActivity.instance, R.string.novideoupload, Toast.LENGTH_LONG).show();
				} else {
					MainActivity.instance.showInterstitial();
					View rootview = getView();
					if (rootview != null ) {
						// Hides the soft keyboard from whichever view has focus before the target
						// dialogs appear.
						InputMethodManager inputManager = (InputMethodManager)MainActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE); 
						View focused = MainActivity.instance.getCurrentFocus();
						if (focused != null)
							inputManager.hideSoftInputFromWindow(focused.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						getPostString((Spinner)rootview.findViewById(R.id.postspinner));
						MainActivity.instance.showInterstitial();
					}
				}
				break;
		}
	}
	/**
	 * Used for shared file paths. It always overwrites the title with the last path segment, so
	 * "/sdcard/DCIM/a.mp4" becomes "a.mp4". A null thumbnail just leaves the preview empty.
	 */
	private void setVideoFile(View view,String newvideofile) {
        videotoupload = newvideofile;
        ImageView imageview = (ImageView) view.findViewById(R.id.previewimage);
        imageview.setVisibility(View.VISIBLE);
        Bitmap bm = ThumbnailUtils.createVideoThumbnail(videotoupload,MediaStore.Images.Thumbnails.MINI_KIND);
        imageview.setImageBitmap(bm);
        view.findViewById(R.id.novideolabel).setVisibility(View.GONE);
        view.findViewById(R.id.previewlogo).setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                view.findViewById(R.id.imageframe).setBackground(getResources().getDrawable(R.drawable.framebackgroundimage));
        else
                view.findViewById(R.id.imageframe).setBackgroundDrawable(getResources().getDrawable(R.drawable.framebackgroundimage));
        EditText titlefield = (EditText) view.findViewById(R.id.videotitle);
        String name = Uri.parse(newvideofile).getLastPathSegment();
        titlefield.setText(name);
        Log.e("e", "Name: " + name);
	}
	@Override
	public void onLoginSuccess(String uuid,String filepath) {
		MainActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				View rootview = getView();
				videotoupload = null;
				if ( rootview != null ) {
					 EditText titlefield = (EditText)rootview.findViewById(R.id.videotitle);
					 EditText descriptionfield = (EditText)rootview.findViewById(R.id.videodescription);
					 titlefield.getText().clear();
					 descriptionfield.getText().clear();
					 ImageView imageview = (ImageView)rootview.findViewById(R.id.previewimage);
					 imageview.setVisibility(View.VISIBLE);
					 imageview.setImageBitmap(null);
					 rootview.findViewById(R.id.novideolabel).setVisibility(View.VISIBLE);
					 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						 rootview.findViewById(R.id.imageframe).setBackground(getResources().getDrawable(R.drawable.framebackground));
					 else
						 rootview.findViewById(R.id.imageframe).setBackgroundDrawable(getResources().getDrawable(R.drawable.framebackground));	
				}
			}
		});
	}
	@Override
	public void onLoginCancel(String uuid,String filepath) {
		MainActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(MainActivity.instance, R.string.loginfail, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Reads the title, description and privacy at call time, so edits made while a pick list is
	 * open are included. accesstoken is null except for pages.
	 */
	private void submitvideo(String graphpath,String accesstoken) {
		View rootview = getView();
		if ( rootview != null ) {
			 EditText titlefield = (EditText)rootview.findViewById(R.id.videotitle);
			 EditText descriptionfield = (EditText)rootview.findViewById(R.id.videodescription);
			 Spinner spinnerprivacy = (Spinner)rootview.findViewById(R.id.privacyspinner);
			 String title = getTextField(titlefield);
			 String description = getTextField(descriptionfield);			
			 String privacy = getPrivacyString(spinnerprivacy);
			 if (uploadlistener != null)
				 uploadlistener.onSubmitVideo(graphpath,videotoupload,title,description,privacy,accesstoken);
			 else
				 Log.e("e", "Uploadlistener is null");
		} else {
			 Log.e("e", "Root view is null");
		}
	}
	
	
	/**
	 * Shows the exception's message as a long toast when run on the UI thread.
	 */
	private class FetchErrorMessage implements Runnable {
		private Exception exception;
		public FetchErrorMessage(Exception exception) {
			this.exception = exception;
		}
		public void run() {
			Toast.makeText(MainActivity.instance, exception.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	

	@Override
	public void onGroupFetchError(Exception e) {
		// Both runnables go to the UI thread in this order, so the wait dialog closes before the
		// error toast appears.
		MainActivity.instance.runOnUiThread(dismissdialog); 
		MainActivity.instance.runOnUiThread(new FetchErrorMessage(e));
		e.printStackTrace();
	}
	
	@Override
	public void onGroupFetchCompleted(Vector<fbdatalist> data) {
		MainActivity.instance.runOnUiThread(dismissdialog);
		if (data.size() > 0) 
			uisubmitvideo(data);
	}
	
	/**
	 * Item labels are built in list order, so the clicked index `which` maps back to the same
	 * entry. The choice submits to "<id>/videos" with no token.
	 */
	private void uisubmitvideo(final Vector<fbdatalist> data) {
		MainActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				CharSequence items[] = new CharSequence[data.size() ];
				for (int i = 0; i < data.size() ; i++) {
					items[i] = data.get(i).getName();
				}
				AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(MainActivity.instance);
				dialogbuilder.setTitle(R.string.choosegroup);
				dialogbuilder.setItems(items, new DialogInterface.OnClickListener() {
					 @Override
					 public void onClick(DialogInterface dialogInterface, int which) {
						 Log.e("e", "use graph " + data.get(which).getId() + "/videos");
						 submitvideo(data.get(which).getId() + "/videos",null);
					 }
				});
				AlertDialog dialog = dialogbuilder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
	}
	
	/**
	 * Same picker as uisubmitvideo, but it also passes the chosen entry's own access token to
	 * submitvideo.
	 */
	private void uisubmitvideoWithAccessToken(final Vector<fbdatalist> data) {
		MainActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				CharSequence items[] = new CharSequence[data.size() ];
				for (int i = 0; i < data.size() ; i++) {
					items[i] = data.get(i).getName();
				}
				AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(MainActivity.instance);
				dialogbuilder.setTitle(R.string.choosegroup);
				dialogbuilder.setItems(items, new DialogInterface.OnClickListener() {
					 @Override
					 public void onClick(DialogInterface dialogInterface, int which) {
						 Log.e("e", "use graph " + data.get(which).getId() + "/videos");
						 submitvideo(data.get(which).getId() + "/videos",data.get(which).getAccessToken());
					 }
				});
				AlertDialog dialog = dialogbuilder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
	}	

	@Override
	public void onFriendsError(Exception e) {
		MainActivity.instance.runOnUiThread(dismissdialog);
		MainActivity.instance.runOnUiThread(new FetchErrorMessage(e));
		e.printStackTrace();
	}

	@Override
	public void onFriendsCompleted(Vector<fbdatalist> data) {
		MainActivity.instance.runOnUiThread(dismissdialog);
		if (data.size() > 0 )
			uisubmitvideo(data);
	}

	@Override
	public void onPageFetchError(Exception e) {
		MainActivity.instance.runOnUiThread(dismissdialog);
		MainActivity.instance.runOnUiThread(new FetchErrorMessage(e));
		e.printStackTrace();
	}

	@Override
	public void onPageFetchCompleted(Vector<fbdatalist> data) {
		MainActivity.instance.runOnUiThread(dismissdialog);
		if (data.size() > 0 )
			uisubmitvideoWithAccessToken(data);
	}
	
}
