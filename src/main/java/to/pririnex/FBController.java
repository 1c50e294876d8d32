/*
 * Wraps a single Facebook SDK session for sign-in, Graph API list fetches and video uploads. Each
 * fetch entry point signs in with its own permission set. Only when the sign-in dialog completes
 * does it start a background thread that requests me/groups, me/accounts or me/friends, parses the
 * "data" array into fbdatalist items and hands them to the caller's listener on that thread. A
 * video upload is wrapped in an UploadVideoData that is both the sign-in callback and the
 * Runnable, and it is kept in uploaddata while it is pending or running. MainActivity.instance
 * must be set before construction, and the activity must forward onActivityResult so that sign-in
 * callbacks fire.
 */
package to.pririnex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.facebook.android.Util.onDownloadListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  FBController
{
	/**
	 * One session object shared by every fetcher thread and upload thread, each of which reads its
	 * access token.
	 */
	private Facebook fb;
	/**
	 * Holds each pending or running upload job. Vector is synchronized, so adds from the caller
	 * and removes from upload threads or dialog callbacks do not interleave inside the list.
	 */
	private Vector<UploadVideoData>uploaddata = new Vector<UploadVideoData>();
	
	/**
	 * onLoginSuccess is called on the upload thread just before the upload begins, and
	 * onLoginCancel is called when the sign-in dialog is cancelled.
	 */
	interface onLoginListener{
		void onLoginSuccess(String uuid,String filepath);
		void onLoginCancel(String uuid,String filepath);
	}
	
	/**
	 * Begin, progress, error and completed are called on the upload thread. Cancel is called on
	 * whichever thread calls UploadVideoData.Cancel.
	 */
	interface onVideoUploadListener{
		void onVideoUploadBegin(String uuid,final String filepath,String title,long totalsize,UploadVideoData r);
		void onVideoUploadProgress(String uuid,final String filepath,long sizeuploaded,long totalsize);
		void onVideoUploadCancel(String uuid,final String filepath);
		void onVideoUploadError(String uuid,final String filepath,final Exception error);
		void onVideoUploadCompleted(String uuid,final String filepath);
	}
	
	/**
	 * Both callbacks run on the fetcher thread, not the main thread.
	 */
	interface onGroupFetch{
		void onGroupFetchCompleted(Vector<fbdatalist>groups);
		void onGroupFetchError(final Exception error);
	}
	
	interface onPageFetch{
		void onPageFetchCompleted(Vector<fbdatalist> pages);
		void onPageFetchError(final Exception error);
	}
	
	interface onFriendsFetch{
		void onFriendsCompleted(Vector<fbdatalist>friends);
		void onFriendsError(final Exception error);
	}
	
	/**
	 * Reads app_id through MainActivity.instance, so it can only be built after the activity has
	 * set that field.
	 */
	public FBController(){
		fb = new Facebook(MainActivity.instance.getString(R.string.app_id)); 
	}
	
	/**
	 * The group request starts only from onComplete. On a Facebook error, a dialog error or a
	 * cancel, the listener gets no call at all.
	 */
	public void getGroups(final onGroupFetch l){
		Login(new DialogListener() {
			
			@Override
			public void onFacebookError(FacebookError e) {
			}
			
			@Override
			public void onError(DialogError e) {			
			}
			
			@Override
			public void onComplete(Bundle values) {
				GroupFetcher groupfetch = new GroupFetcher(l);
				groupfetch.start();
			}
			
			@Override
			public void onCancel() {
			}
		}, new String[]{"publish_stream","friends_groups","user_groups","publish_actions"});
	}
	
	/**
	 * True if the session is invalid, if a nonzero expiry has passed, or if the SDK session is not
	 * open. An expiry of 0 counts as no expiry. For example, expiry 1000 with the clock at 2000
	 * needs a login, while expiry 0 does not.
	 */
	public boolean needLogin(){
		return ( !fb.isSessionValid() || (fb.getAccessExpires() != 0 && System.currentTimeMillis() >= fb.getAccessExpires()) || !fb.getSession().isOpened());
	}
	
	/**
	 * Both branches build and register the same kind of job. When a login is needed, the job
	 * itself is the dialog listener and its thread starts from onComplete; otherwise it starts at
	 * once. A null accesstoken means the session token is used.
	 */
	public void UploadVideo(String graphpath,String file,String title, String description,String privacy,onVideoUploadListener listener,onLoginListener loginlistener,String accesstoken) throws FileNotFoundException{
		if(needLogin()){
			UploadVideoData videoupload = new UploadVideoData(graphpath,file,title,description,privacy,accesstoken,listener,loginlistener);
			uploaddata.add(videoupload);
			Login(videoupload,null);		
			Log.e("e","Start upload");
		}else{
			Log.e("e","Alreadyed authorized");
			UploadVideoData videoupload = new UploadVideoData(graphpath,file,title,description,privacy,accesstoken,listener,loginlistener);
			uploaddata.add(videoupload);
			videoupload.start();
		}
	}
	
	/**
	 * A null permission list falls back to publish_stream alone, which is what UploadVideo passes.
	 */
	private void Login(DialogListener listener,String []permission){
		if(permission != null)
			fb.authorize(MainActivity.instance,permission, listener);
		else
			fb.authorize(MainActivity.instance,new String[] {"publish_stream"}, listener);
	}
	/**
	 * Must receive the activity's results so the SDK can finish an authorize call and invoke its
	 * DialogListener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		fb.authorizeCallback(requestCode, resultCode, data);
	}
	
	public void getPages(final onPageFetch pagefetchlistener){		
		// Its doInBackground does nothing; it only serves as the base class for the anonymous
		// subclass below, which overrides it.
		class AsyncLogin extends AsyncTask<Void,Void,Void>{

			@Override
			protected Void doInBackground(Void... arg0) {				
				return null;
			}
			
		}

		// Log out first, then log in again asking for the page permissions
		AsyncLogin relogin = new AsyncLogin(){

			@Override
			protected Void doInBackground(Void... arg0) {
				// Logout failures are only printed, and the sign-in below still goes ahead.
				try {
					fb.logout(MainActivity.instance);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// The sign-in shows UI, so it is started on the main thread.
				MainActivity.instance.runOnUiThread(new Runnable() {
					public void run() {
						FBController.this.Login(new DialogListener() {
							
							@Override
							public void onFacebookError(FacebookError e) {
							}
							
							@Override
							public void onError(DialogError e) {			
							}
							
							@Override
							public void onComplete(Bundle values) {
								PageFetcher pagefetch = new PageFetcher(pagefetchlistener);
								pagefetch.start();
							}
							
							@Override
							public void onCancel() {
							}
						}, new String[]{"publish_stream","manage_pages","publish_actions"});
					}
				});
				return null;
			}
			
		};
		
		
		// Logout runs in doInBackground off the calling thread, and the sign-in is then posted
		// back to the main thread.
		relogin.execute();

	}
	
	/**
	 * Requests only publish permissions before reading the friend list.
	 */
	public void getFriends(final onFriendsFetch friendsfetchlistener){
		Login(new DialogListener() {
			
			@Override
			public void onFacebookError(FacebookError e) {
			}
			
			@Override
			public void onError(DialogError e) {			
			}
			
			@Override
			public void onComplete(Bundle values) {
				FriendsFetcher friendsfetch = new FriendsFetcher(friendsfetchlistener);
				friendsfetch.start();
			}
			
			@Override
			public void onCancel() {
			}
		}, new String[]{"publish_stream","publish_actions"});
	}
	
	/**
	 * Friend list fetch that runs on its own thread. A response without "data" is reported as an
	 * error built from a string resource.
	 */
	private class FriendsFetcher extends Thread implements Runnable{
		private onFriendsFetch fetchlistener;
		public FriendsFetcher(onFriendsFetch l){
			fetchlistener = l;
		}
		@Override
		public void run(){
			try {
				Vector<fbdatalist>frienddata = new Vector<fbdatalist>();
				Bundle bundle = new Bundle();
				// The session token is passed explicitly in the request parameters.
				bundle.putString("access_token", fb.getAccessToken());
				String response = fb.request("me/friends",bundle);
				Log.e("e","Response: "+response);
				JSONObject obj = new JSONObject(response);
				if(obj.has("data")){				
					JSONArray jarray = obj.getJSONArray("data");
					int length = jarray.length();
					for(int i=0;i<length;i++){
						JSONObject item = jarray.getJSONObject(i);
						FriendData data = new FriendData();
						// Every item must have both id and name. One missing key throws
						// JSONException, so the whole fetch reports an error and no partial list
						// is delivered.
						data.id = item.getString("id");
						data.name = item.getString("name");								
						frienddata.add(data);
					}
					fetchlistener.onFriendsCompleted(frienddata);					
				}else{
					fetchlistener.onFriendsError(new Exception(MainActivity.instance.getString(R.string.nopagefound)));
				}
				} catch (MalformedURLException e) {			
					fetchlistener.onFriendsError(e);					
				} catch (IOException e) {
					fetchlistener.onFriendsError(e);
				} catch (JSONException e) {
					fetchlistener.onFriendsError(e);
			}
		}
	}
	
	/**
	 * Page fetch that keeps only pages whose perms array contains create_content. For example,
	 * three pages where one lacks that permission yield a list of two. Each kept page also carries
	 * its own access_token.
	 */
	private class PageFetcher extends Thread implements Runnable{
		private onPageFetch fetchlistener;
		public PageFetcher(onPageFetch l){
			fetchlistener = l;
		}
		@Override
		public void run(){
			try {
				Vector<fbdatalist>pagedata = new 	Vector<fbdatalist>();
				Bundle bundle = new Bundle();
				bundle.putString("access_token", fb.getAccessToken());
				String response = fb.request("me/accounts",bundle);
				JSONObject obj = new JSONObject(response);
				if(obj.has("data")){				
					JSONArray jarray = obj.getJSONArray("data");
					int length = jarray.length();
					for(int i=0;i<length;i++){
						JSONObject item = jarray.getJSONObject(i);
						boolean cancreatecontent = false;
						PageData data = new PageData();																		
						// An item without a perms array throws JSONException, which ends the whole
						// fetch with an error.
						JSONArray perms = item.getJSONArray("perms");
						int len = perms.length();								
						for(int j=0;j<len;j++){									
							// Matched case-insensitively, and the scan stops at the first match.
							if(perms.getString(j).equalsIgnoreCase("create_content")){
								cancreatecontent = true;
								break;
							}								
						}
						if(!cancreatecontent){
							continue;								
						}
						data.id = item.getString("id");
						data.name = item.getString("name");				
						data.access_token = item.getString("access_token");								
						pagedata.add(data);				
					}	
					Log.e("e","has: "+Integer.toString(pagedata.size()) + " pages");
					fetchlistener.onPageFetchCompleted(pagedata);					
				}else{
					fetchlistener.onPageFetchError(new Exception(MainActivity.instance.getString(R.string.nopagefound)));
				}
				} catch (MalformedURLException e) {			
					fetchlistener.onPageFetchError(e);					
				} catch (IOException e) {
					fetchlistener.onPageFetchError(e);
				} catch (JSONException e) {
					fetchlistener.onPageFetchError(e);
			}
		}
	}
	
	/**
	 * Same request-and-parse pattern for me/groups. A response without "data" reports the
	 * nogroupfound string.
	 */
	private class GroupFetcher extends Thread implements Runnable{
		private onGroupFetch fetchlistener;
		public GroupFetcher(onGroupFetch l){
			fetchlistener = l;
		}
		@Override
		public void run(){
			try {
				Vector<fbdatalist>groupdata = new 	Vector<fbdatalist>();
				Bundle bundle = new Bundle();
				bundle.putString("access_token", fb.getAccessToken());
				String response = fb.request("me/groups",bundle);
				JSONObject obj = new JSONObject(response);
				if(obj.has("data")){				
					JSONArray jarray = obj.getJSONArray("data");
					int length = jarray.length();
					for(int i=0;i<length;i++){
						JSONObject item = jarray.getJSONObject(i);
						GroupData data = new GroupData();
						data.id = item.getString("id");
						data.name = item.getString("name");								
						groupdata.add(data);
					}
					fetchlistener.onGroupFetchCompleted(groupdata);					
				}else{
					fetchlistener.onGroupFetchError(new Exception(MainActivity.instance.getString(R.string.nogroupfound)));
				}
				} catch (MalformedURLException e) {			
					fetchlistener.onGroupFetchError(e);					
				} catch (IOException e) {
					fetchlistener.onGroupFetchError(e);
				} catch (JSONException e) {
					fetchlistener.onGroupFetchError(e);
			}
		}
	}
	
		/**
		 * One upload job. Because it is both the DialogListener and the Runnable, the same object
		 * either starts directly through start() or starts after sign-in through onComplete. The
		 * uuid tells jobs apart in every callback.
		 */
		public class UploadVideoData implements DialogListener,Runnable{
			private onVideoUploadListener listener;
			private onLoginListener loginlistener;
			private String graphpath;
			private String filepath;
			private String title;
			private String description;
			private String privacy;
			private String uuid;
			private String accesstoken;
			private boolean[]cancel;
			private Thread thread;
			public UploadVideoData(String graphpath,String filepath,String title, String description,String privacy,String accesstoken,onVideoUploadListener listener,onLoginListener loginlistener){
				uuid = UUID.randomUUID().toString();
				// A one-element array, so that Cancel and the Util.openUrl call share the same
				// flag object while the upload runs.
				cancel = new boolean[1];
				cancel[0] = false;
				this.graphpath = graphpath;
				this.filepath = filepath;
				this.title	= title;
				this.description = description;
				this.privacy = privacy;
				this.listener = listener;
				this.loginlistener = loginlistener;
				this.accesstoken = accesstoken;
			}
			
			public void start(){
				thread = new Thread(this);
				thread.start();
			}
			
			/**
			 * Posts the parameters, including the local file path, to graph-video plus graphpath.
			 * A JSON reply with "id" counts as success, one with "error" is reported with that
			 * value, and anything else is reported as unknownerror. For example, {"id":"1"} leads
			 * to onVideoUploadCompleted. The job removes itself from uploaddata afterwards,
			 * whether the upload succeeded, failed or threw one of the three caught exceptions.
			 */
			private void doVideoUpload(){
			
				try {
					loginlistener.onLoginSuccess(uuid, filepath);
					Bundle params = new Bundle();			
					// A supplied token takes precedence, so a caller can post with a token other
					// than the session's.
					if(accesstoken == null){
						params.putString("access_token", fb.getAccessToken());
					}
					else
						params.putString("access_token",accesstoken);
					params.putString("filepath", filepath);
					params.putString("privacy",privacy);
					params.putString("title",title);
					params.putString("description",description);					
					
					// File.length returns 0 for a missing file, so the begin callback then reports
					// a total size of 0.
					listener.onVideoUploadBegin(uuid,filepath,title,new File(filepath).length(),this);
					String response = Util.openUrl("https://graph-video.facebook.com/"+graphpath, "POST", params,new onDownloadListener(){

						@Override
						public void onProgress(int sizeuploaded, long totalsize) {							
							listener.onVideoUploadProgress(uuid,filepath,sizeuploaded, totalsize);
						}						
					},this.cancel);
					Log.e("e","Response: "+response);
					JSONObject obj = new JSONObject(response);
					if(obj.has("id"))
					{
						listener.onVideoUploadCompleted(uuid,filepath);
					}
					else if(obj.has("error")){						
						listener.onVideoUploadError(uuid,filepath,new Exception(obj.getString("error")));
					}
					else{
						listener.onVideoUploadError(uuid,filepath,new Exception(MainActivity.instance.getString(R.string.unknownerror)));
					}
						
				} catch (MalformedURLException e) {
					listener.onVideoUploadError(uuid,filepath,e);
					e.printStackTrace();
				} catch (IOException e) {
					listener.onVideoUploadError(uuid,filepath,e);
					e.printStackTrace();
				} catch (JSONException e) {
					listener.onVideoUploadError(uuid,filepath,e);
					e.printStackTrace();
				}
				uploaddata.remove(this);
			}
			
			/**
			 * Each job takes one path: it is started here after sign-in, or through start() when
			 * no login was needed.
			 */
			@Override
			public void onComplete(Bundle arg0) {
				thread = new Thread(this);
				thread.start();
			}
	
			@Override
			public void onFacebookError(FacebookError e) {
				listener.onVideoUploadError(uuid,filepath, e);
			}
	
			/**
			 * Unlike a Facebook error, a dialog error also removes the job from uploaddata.
			 */
			@Override
			public void onError(DialogError e) {
				Log.e("e",e.getMessage());		
				uploaddata.remove(this);
				listener.onVideoUploadError(uuid,filepath, e);
			}
	
			/**
			 * A cancelled sign-in is reported to the login listener, not to the upload listener.
			 */
			@Override
			public void onCancel() {
				uploaddata.remove(this);
				loginlistener.onLoginCancel(uuid, filepath);
			}
	
			@Override
			public void run() {
				doVideoUpload();
			}
			/**
			 * Sets the shared flag and reports the cancel right away on the caller's thread,
			 * before the upload call itself returns.
			 */
			public void Cancel(){
				cancel[0] = true;
				listener.onVideoUploadCancel(uuid,filepath);
			}
		}

}
