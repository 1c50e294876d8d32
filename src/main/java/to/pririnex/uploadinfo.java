/*
 * Holds one video upload's state: source path, title, id, byte progress, thumbnail, and error,
 * finish and cancel flags.
 */
package to.pririnex;

import android.graphics.Bitmap;

public class uploadinfo {
	public String filepath;
	public String title;
	public FBController.UploadVideoData handler;
	public String uuid;
	public long bytesuploaded;
	public long totalsize;
	public Bitmap bm;
	public boolean error;
	public boolean finish;
	public boolean cancel;
}
