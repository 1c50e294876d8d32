/*
 * A Fragment that lists video uploads with a thumbnail, title, status and progress bar for each,
 * driven by the onVideoUploadListener callbacks. Begin, progress, completion and error callbacks
 * post their changes to MessageHandler, and a REFRESH_LIST message then makes the adapter redraw.
 * An optional onUploadCounts listener is told when an upload starts and when it ends, so it can
 * keep a running count. Tapping a row opens a dialog that cancels an upload still in progress or
 * removes an ended one from the list.
 */
package to.pririnex;

import static to.pririnex.MainActivity.instance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Vector;

import to.pririnex.FBController.UploadVideoData;
import to.pririnex.FBController.onVideoUploadListener;

public class uploadmanager extends Fragment implements OnItemClickListener, onVideoUploadListener {
	/**
	 * Receives one onCountUp per begun upload and one onCountDown when that upload completes, is
	 * cancelled or fails.
	 */
	interface onUploadCounts {
		void onCountUp();

		void onCountDown();
	}

	/**
	 * The only message code MessageHandler acts on; each one triggers a single
	 * notifyDataSetChanged.
	 */
	private static int REFRESH_LIST = 1;
	private onUploadCounts uploadcounts;

	private UploadList uploadlist = new UploadList();

	/**
	 * Adapter that holds one uploadinfo per upload, found by its uuid; its update methods change a
	 * row's fields but leave redrawing to a REFRESH_LIST message.
	 */
	private class UploadList extends BaseAdapter {
		private Vector<uploadinfo> uploads = new Vector<uploadinfo>();

		@Override
		public int getCount() {
			return uploads.size();
		}

		/**
		 * Marks the first row whose uuid matches; an unknown uuid leaves the list unchanged.
		 */
		public void updatecomplete(String uuid, String filepath) {
			for (uploadinfo info : uploads) {
				if (info.uuid.equals(uuid)) {
					info.finish = true;
					break;
				}
			}

		}

		public void remove(uploadinfo info) {
			uploads.remove(info);

		}

		/**
		 * Stores only the new byte count, because the row's totalsize was already set when the
		 * upload began.
		 */
		public void update(String uuid, String filepath, long bytesuploaded, long totalsize) {

			for (uploadinfo info : uploads) {
				if (info.uuid.equals(uuid)) {
					info.bytesuploaded = bytesuploaded;
					break;
				}
			}

		}

		@Override
		public Object getItem(int position) {
			return uploads.get(position);
		}

		/**
		 * Unlike the other update methods, adding a row sends its own refresh.
		 */
		public void addItem(uploadinfo info) {
			uploads.add(info);
			MessageHandler.sendEmptyMessage(REFRESH_LIST);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row may still show an earlier upload, so both branches below set every
			// field's visibility and text.
			if (convertView == null) {
				convertView = LayoutInflater.from(instance).inflate(R.layout.uploadrow, null);
			}

			uploadinfo info = uploads.get(position);

			// The thumbnail is made from the video file the first time the row is drawn and kept
			// in the row, so later redraws reuse it.
			if (info.bm == null) {
				info.bm = ThumbnailUtils.createVideoThumbnail(info.filepath, Thumbnails.MINI_KIND);
			}
			ImageView imageview = (ImageView) convertView.findViewById(R.id.videothumbnail);
			imageview.setImageBitmap(info.bm);

			TextView textview = (TextView) convertView.findViewById(R.id.titlevideotext);

			textview.setText(info.title);

			TextView statusview = (TextView) convertView.findViewById(R.id.statusvideotext);

			ProgressBar progressbar = (ProgressBar) convertView.findViewById(R.id.progressupload);

			// When more than one flag is set, finish wins over cancel and cancel over error in the
			// status text.
			if (!info.finish && !info.cancel && !info.error) {
				statusview.setText(instance.getString(R.string.uploadtext));

				// Percentage of bytes sent, rounded: 3,000,000 of 8,000,000 bytes gives 0.375 ×
				// 100 = 37.5, shown as 38%.
				int progressint = Math.round((info.bytesuploaded / (float) info.totalsize) * 100);
				progressbar.setProgress(progressint);
				progressbar.setVisibility(View.VISIBLE);
				TextView progressview = (TextView) convertView.findViewById(R.id.statusuploadtext);
				progressview.setText(String.format("%d%%", progressint));
				progressview.setVisibility(View.VISIBLE);

				// The label is white up to 49% and black from 50% on.
				if (progressint < 50)
					progressview.setTextColor(getResources().getColor(android.R.color.white));
				else
					progressview.setTextColor(getResources().getColor(android.R.color.black));

				convertView.findViewById(R.id.progressanimation).setVisibility(View.VISIBLE);
			} else {

				if (info.finish) {
					statusview.setText(instance.getString(R.string.uploadtextdone));
				} else if (info.cancel) {
					statusview.setText(instance.getString(R.string.uploadtextcancel));
				} else if (info.error) {
					statusview.setText(instance.getString(R.string.uploadtexterror));
				}

				progressbar.setVisibility(View.GONE);

				TextView progressview = (TextView) convertView.findViewById(R.id.statusuploadtext);
				progressview.setVisibility(View.GONE);

				convertView.findViewById(R.id.progressanimation).setVisibility(View.GONE);
			}

			return convertView;
		}

		public void setcancel(String uuid) {

			for (uploadinfo info : uploads) {
				if (info.uuid.equals(uuid)) {
					info.cancel = true;
					break;
				}
			}

		}

	}

	/**
	 * Every row change and refresh goes through this Handler, so the rows change and
	 * notifyDataSetChanged runs on the thread that created the fragment rather than on whichever
	 * thread delivers the upload callbacks.
	 */
	private Handler MessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_LIST) {
				uploadlist.notifyDataSetChanged();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflatedview = inflater.inflate(R.layout.activity_uploadmanager, null);

		ListView listview = (ListView) inflatedview.findViewById(R.id.uploadlist);

		listview.setAdapter(uploadlist);

		listview.setOnItemClickListener(this);

		return inflatedview;
	}

	public void setOnCountListener(onUploadCounts listener) {
		uploadcounts = listener;
	}


	@Override
	public void onVideoUploadCompleted(final String uuid, final String filepath) {
		Log.e("e", "Upload " + filepath + " completed");
		// The row update is posted before the refresh message is sent; the Handler runs both in
		// queue order, so the redraw already sees the finished flag.
		MessageHandler.post(new Runnable() {
			public void run() {
				uploadlist.updatecomplete(uuid, filepath);
			}
		});
		MessageHandler.sendEmptyMessage(REFRESH_LIST);
		if (uploadcounts != null) {
			uploadcounts.onCountDown();
		}
	}

	@Override
	public void onVideoUploadProgress(final String uuid, final String filepath, final long bytesuploaded, final long totalsize) {
		MessageHandler.post(new Runnable() {
			public void run() {
				uploadlist.update(uuid, filepath, bytesuploaded, totalsize);
			}
		});
		MessageHandler.sendEmptyMessage(REFRESH_LIST);

	}

	@Override
	public void onVideoUploadBegin(String uuid, final String filepath, String title, long totalsize, UploadVideoData datahandler) {

		// The toast shows only the last path segment of the file path.
		instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(
						instance,
						String.format(getResources().getString(R.string.startupload), Uri.parse(filepath)
								.getLastPathSegment()), Toast.LENGTH_LONG).show();
			}
		});

		// Each begun upload counts up once; completion, cancellation and error each count it down
		// once.
		if (uploadcounts != null)
			uploadcounts.onCountUp();
		// The new row starts with zero bytes uploaded and no flags set, so it draws as in progress
		// at 0%.
		final uploadinfo info = new uploadinfo();
		info.uuid = uuid;
		info.filepath = filepath;
		info.title = title;
		info.totalsize = totalsize;
		info.handler = datahandler;
		// Posted like the other row changes; addItem then asks for the refresh itself.
		MessageHandler.post(new Runnable() {
			public void run() {
				uploadlist.addItem(info);
			}
		});
	}

	@Override
	public void onVideoUploadError(final String uuid, final String filepath, final Exception exception) {
		MessageHandler.post(new Runnable() {
			public void run() {
				// Unlike the adapter's update methods, this loop keeps going and marks every row
				// with the matching uuid.
				for (int i = 0; i < uploadlist.getCount(); i++) {
					uploadinfo info = (uploadinfo) uploadlist.getItem(i);
					if (info.uuid.equals(uuid)) {
						// A cancelled upload was counted down already.
						if (!info.cancel && uploadcounts != null)
							uploadcounts.onCountDown();
						info.error = true;
					}
				}
			}
		});
		MessageHandler.sendEmptyMessage(REFRESH_LIST);
		instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(
						instance,
						String.format(instance.getString(R.string.uploadfmterror), filepath, exception
								.getMessage()), Toast.LENGTH_LONG).show();
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final uploadinfo info = (uploadinfo) parent.getItemAtPosition(position);
		final CharSequence itemlist[];

		// Only one action is offered: remove for an upload that has ended, cancel for one still
		// running.
		if (info.finish || info.error || info.cancel) {
			itemlist = new CharSequence[] { instance.getString(R.string.removefromlist) };
		} else {
			itemlist = new CharSequence[] { instance.getString(R.string.cancelupload) };
		}

		final AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(instance);

		dialogbuilder.setTitle(R.string.choose);

		dialogbuilder.setItems(itemlist, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int item) {

				// The tapped action is identified by comparing its text with the string resource
				// it was built from.
				if (itemlist[item].equals(instance.getString(R.string.removefromlist))) {
					uploadlist.remove(info);
					MessageHandler.sendEmptyMessage(REFRESH_LIST);
				} else if (itemlist[item].equals(instance.getString(R.string.cancelupload))) {
					// This sets no flag on the row; it shows as cancelled only after
					// onVideoUploadCancel marks it.
					info.handler.Cancel();

					MessageHandler.sendEmptyMessage(REFRESH_LIST);
				}

			}
		});

		final AlertDialog dialog = dialogbuilder.create();
		dialog.show();

	}

	@Override
	public void onVideoUploadCancel(String uuid, String filepath) {
		// Here the row is marked directly on the calling thread, not through a posted Runnable,
		// before the count goes down and the refresh is sent.
		uploadlist.setcancel(uuid);
		if (uploadcounts != null) {
			uploadcounts.onCountDown();
		}
		MessageHandler.sendEmptyMessage(REFRESH_LIST);
	}


}
