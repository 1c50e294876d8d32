/*
 * Tests the upload flow. An empty form warns without sign-in. A signed-in upload sends title,
 * description, privacy and the file's bytes to GraphServer while the second tab's badge counts
 * running uploads. The session then serves a second upload, and a recreated screen keeps one form.
 * A cancelled sign-in, a cancelled upload and a Graph error each leave their own row, badge and
 * toast.
 */
package to.pririnex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import graphserver.GraphServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UploadTest extends AppTest {
	private void fillForm(String title, String description, int privacy) {
		((EditText) activity.findViewById(R.id.videotitle)).setText(title);
		((EditText) activity.findViewById(R.id.videodescription)).setText(description);
		((Spinner) activity.findViewById(R.id.privacyspinner)).setSelection(privacy);
	}

	private void tapRow(int position, String offered) {
		uploadList().performItemClick(row(position), position, position);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(offered, menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
	}

	@Test
	public void submitWithoutVideoWarns() {
		start(null);
		click(R.id.submitbtn);
		assertEquals(activity.getString(R.string.novideoupload), ShadowToast.getTextOfLatestToast());
		// No sign-in screen was started, so the warning comes before any session check.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void uploadsToProfileAfterSignIn() throws Exception {
		File file = video("holiday.mp4", 50000);
		start(Uri.fromFile(file));
		// Privacy position 1 is sent as ALL_FRIENDS, as checked below.
		fillForm("Holiday", "At the sea", 1);
		click(R.id.submitbtn);
		signIn("user-token-1000");
		// The badge shows 1 while the upload runs, and the form is already cleared by then. The
		// badge hides once the upload ends.
		waitFor(() -> badge().getVisibility() == View.VISIBLE && badge().getText().toString().equals("1"));
		assertEquals("", text(activity.findViewById(R.id.fragment), R.id.videotitle));
		waitFor(() -> badge().getVisibility() == View.GONE);
		assertEquals(activity.getString(R.string.uploadtextdone), text(row(0), R.id.statusvideotext));
		assertEquals("Holiday", text(row(0), R.id.titlevideotext));
		// bytesuploaded reaches the full 50000-byte size.
		assertEquals(50000, ((uploadinfo) uploadList().getAdapter().getItem(0)).bytesuploaded);
		GraphServer.Upload upload = graph.uploads.get(0);
		assertEquals("me", upload.target);
		assertEquals("At the sea", upload.fields.get("description"));
		assertEquals("{ 'value' : 'ALL_FRIENDS' }", upload.fields.get("privacy"));
		assertArrayEquals(Files.readAllBytes(file.toPath()), upload.video);

		// The session is open and not expired: the next upload starts without signing in. Until the
		// main thread runs, the list and its adapter agree on the rows.
		click(R.id.selectuploadfilebtn);
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video("next.mp4", 100))));
		click(R.id.submitbtn);
		// Plain sleeping keeps the main looper from running while the second upload goes out, for
		// up to 10 s.
		for (long end = System.currentTimeMillis() + 10000; graph.uploads.size() < 2 && System.currentTimeMillis() < end;)
			Thread.sleep(5);
		assertEquals(uploadList().getCount(), uploadList().getAdapter().getCount());
		waitFor(() -> uploadList().getCount() == 2);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void recreatedScreenKeepsOneFormThatUploads() throws Exception {
		start(Uri.fromFile(video("turned.mp4", 100)));
		// recreate tears the activity down and builds a new one from saved state, and get() then
		// returns the new instance.
		controller.recreate();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		// R.id.fragment has two children after recreation. A restored form added again would raise
		// the count.
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.fragment)).getChildCount());
		click(R.id.submitbtn);
		signIn("user-token-1000");
		waitFor(() -> graph.uploads.size() == 1);
	}

	@Test
	public void cancelledSignInDropsTheUpload() throws Exception {
		start(Uri.fromFile(video("a.mp4", 100)));
		click(R.id.submitbtn);
		// Answers the sign-in screen with RESULT_CANCELED and no data.
		signIn(null);
		waitFor(() -> activity.getString(R.string.loginfail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, uploadList().getAdapter().getCount());
		assertTrue(graph.uploads.isEmpty());
	}

	@Test
	public void cancelsARunningUploadThenRemovesIt() throws Exception {
		// A named pipe as the video: the upload sends only what the test writes into it.
		File pipe = new File(Files.createTempDirectory("videos").toFile(), "live.mp4");
		// mkfifo must exit with 0, so the test needs a system that has that command.
		assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
		start(Uri.fromFile(pipe));
		click(R.id.submitbtn);
		signIn("user-token-1000");
		// Opening a pipe for writing blocks until the app opens it for reading.
		try (FileOutputStream writer = new FileOutputStream(pipe)) {
			writer.write(new byte[8192]);
			writer.flush();
			// Only the 8192 bytes written so far are counted, and the badge shows the one running
			// upload.
			waitFor(() -> uploadList().getAdapter().getCount() == 1
					&& ((uploadinfo) uploadList().getAdapter().getItem(0)).bytesuploaded == 8192
					&& badge().getText().toString().equals("1"));
			tapRow(0, activity.getString(R.string.cancelupload));
			// More data after the cancel must still not complete an upload at GraphServer.
			writer.write(new byte[8192]);
		}
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith("cancelled"));
		assertEquals(activity.getString(R.string.uploadtextcancel), text(row(0), R.id.statusvideotext));
		// A cancelled upload no longer counts, so the badge hides.
		assertEquals(View.GONE, badge().getVisibility());
		assertTrue(graph.uploads.isEmpty());

		// A stopped row's menu offers removal first.
		tapRow(0, activity.getString(R.string.removefromlist));
		waitFor(() -> uploadList().getAdapter().getCount() == 0);
	}

	@Test
	public void graphErrorMarksTheRowFailed() throws Exception {
		File file = video("b.mp4", 100);
		start(Uri.fromFile(file));
		click(R.id.submitbtn);
		// unknown-token makes GraphServer answer with an error.
		signIn("unknown-token");
		waitFor(() -> uploadList().getAdapter().getCount() == 1
				&& ((uploadinfo) uploadList().getAdapter().getItem(0)).error);
		// Idling runs what the error posted before the badge and row text are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, badge().getVisibility());
		assertEquals(activity.getString(R.string.uploadtexterror), text(row(0), R.id.statusvideotext));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith("Upload of " + file.getPath() + " failed"));
		assertTrue(graph.uploads.isEmpty());
		tapRow(0, activity.getString(R.string.removefromlist));
	}
}
