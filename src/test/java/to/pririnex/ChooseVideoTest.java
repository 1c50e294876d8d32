/*
 * Tests how a video gets selected: from the file chooser, from a shared local file, or from a
 * shared http link that is downloaded to a temp file behind a progress dialog. A local HttpServer
 * serves the link and holds each body back until the temp file has been found and, when wanted,
 * registered as playable with the MediaMetadataRetriever shadow.
 */
package to.pririnex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.ipaulpro.afilechooser.FileChooserActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

public class ChooseVideoTest extends AppTest {
	/**
	 * CLIP is 20000 zero bytes, and both the served body and the later upload are compared against
	 * it.
	 */
	private static final byte[] CLIP = new byte[20000];
	/** Holds each body back until the test has seen the download's temp file. */
	private final CountDownLatch seen = new CountDownLatch(1);

	private View form() {
		return activity.findViewById(R.id.fragment);
	}

	/**
	 * Submits, signs in and waits for the single upload GraphServer records, then checks that its
	 * bytes are exactly the selection.
	 */
	private void uploadsAsSelected(byte[] expected) throws Exception {
		click(R.id.submitbtn);
		signIn("user-token-1000");
		waitFor(() -> graph.uploads.size() == 1);
		assertArrayEquals(expected, graph.uploads.get(0).video);
	}

	@Test
	public void choosesAFileFromTheChooser() throws Exception {
		File file = video("beach.mp4", 300);
		start(null);
		click(R.id.imageframe);
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FileChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
		// The chooser answers with an intent whose data is the picked file's Uri.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// The title defaults to the file name, and the preview replaces the no-video label.
		assertEquals("beach.mp4", text(form(), R.id.videotitle));
		assertEquals(View.VISIBLE, form().findViewById(R.id.previewimage).getVisibility());
		assertEquals(View.GONE, form().findViewById(R.id.novideolabel).getVisibility());

		// A typed title stays.
		((EditText) form().findViewById(R.id.videotitle)).setText("Mine");
		click(R.id.selectuploadfilebtn);
		chooser = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals("Mine", text(form(), R.id.videotitle));
		uploadsAsSelected(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void sharedLocalFileIsSelectedUnlessInTheAppsData() throws Exception {
		start(Uri.fromFile(video("shared.mp4", 10)));
		assertEquals("shared.mp4", text(form(), R.id.videotitle));

		// A file under the app's own data directory, which a share must not select.
		File privatefile = new File(activity.getApplicationInfo().dataDir, "secret.mp4");
		Files.write(privatefile.toPath(), new byte[10]);
		start(Uri.fromFile(privatefile));
		assertEquals("", text(form(), R.id.videotitle));
		assertEquals(View.VISIBLE, form().findViewById(R.id.novideolabel).getVisibility());
		click(R.id.submitbtn);
		assertEquals(activity.getString(R.string.novideoupload), ShadowToast.getTextOfLatestToast());
	}

	/** Serves CLIP at /clip.mp4 with its length, at /stream.mp4 without, once seen; 404 elsewhere. */
	private String serve() throws Exception {
		// Port 0 takes any free port on loopback, and backlog 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			boolean found = path.equals("/clip.mp4") || path.equals("/stream.mp4");
			// The length argument works as follows: CLIP.length sends a Content-Length for
			// /clip.mp4, 0 sends /stream.mp4 chunked with no length, and -1 ends the 404 with no
			// body.
			exchange.sendResponseHeaders(found ? 200 : 404, path.equals("/clip.mp4") ? CLIP.length : found ? 0 : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				// The body waits up to 10 s on seen, so the temp file can be found while still
				// empty. If the wait runs out, the response ends with no bytes.
				if (found && seen.await(10, TimeUnit.SECONDS))
					out.write(CLIP);
			} catch (InterruptedException e) {
				// Wrapped because the handler may throw only IOException.
				throw new IOException(e);
			}
		});
		server.start();
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	private static File newTempFile(List<String> before) {
		for (File f : new File(System.getProperty("java.io.tmpdir")).listFiles())
			if (f.getName().matches("video-?\\d+1") && !before.contains(f.getName()))
				return f;
		return null;
	}

	/** Waits for the download's temp file, makes it read as a video when playable, then lets the body come. */
	private void downloaded(List<String> before, boolean playable) throws Exception {
		// A one-element array lets the lambda hand out the file it found.
		File[] file = new File[1];
		waitFor(() -> (file[0] = newTempFile(before)) != null);
		if (playable) {
			String path = file[0].getAbsolutePath();
			// The shadow reports only what was registered for a path, so this makes the file read
			// as a 32 by 32 video of duration 2 with a frame at time 1000.
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32");
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2");
			ShadowMediaMetadataRetriever.addFrame(path, 1000, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
		}
		seen.countDown();
	}

	@Test
	public void downloadsASharedLink() throws Exception {
		String base = serve();
		// Listing the temp directory before the start lets newTempFile tell the download's file
		// from older ones.
		List<String> before = Arrays.asList(new File(System.getProperty("java.io.tmpdir")).list());
		start(Uri.parse(base + "/clip.mp4"));
		// Taken right after the start, while the download still waits on seen, so this is the
		// progress dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		downloaded(before, true);
		waitFor(() -> text(form(), R.id.videotitle).equals("clip.mp4"));
		assertFalse(dialog.isShowing());
		ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.progressdl);
		// With a Content-Length, the determinate bar shows and ends at 100 while the spinner stays
		// hidden.
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(100, bar.getProgress());
		assertEquals(View.GONE, dialog.findViewById(R.id.progressunknown).getVisibility());
		uploadsAsSelected(CLIP);
	}

	@Test
	public void downloadWithoutLengthThatIsNoVideoIsReported() throws Exception {
		String base = serve();
		List<String> before = Arrays.asList(new File(System.getProperty("java.io.tmpdir")).list());
		start(Uri.parse(base + "/stream.mp4"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		downloaded(before, false);
		// dlvideonotvalidfmt takes the link as its one format argument.
		String message = String.format(activity.getString(R.string.dlvideonotvalidfmt), base + "/stream.mp4");
		waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		// Without a length, only the indeterminate progress shows.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressunknown).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.progressdl).getVisibility());
		assertEquals("", text(form(), R.id.videotitle));
	}

	@Test
	public void failedDownloadIsReported() throws Exception {
		String link = serve() + "/missing.mp4";
		start(Uri.parse(link));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith("Could not download " + link));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
