/*
 * Tests the post-target choice: postspinner positions 1, 2 and 3 lead, after sign-in, to a chooser
 * of groups, pages or friends fetched from GraphServer. The picked entry's id becomes the upload
 * target. A page upload carries the page's own token, an unknown token gives a toast, and an empty
 * group list only closes the wait dialog.
 */
package to.pririnex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.Spinner;

import graphserver.GraphServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TargetTest extends AppTest {
	/** Submits the selected video to the target, signs in, and returns the wait dialog. */
	private AlertDialog submitTo(int target, String token) throws Exception {
		start(Uri.fromFile(video("clip.mp4", 1000)));
		((Spinner) activity.findViewById(R.id.postspinner)).setSelection(target);
		click(R.id.submitbtn);
		AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(wait.isShowing());
		signIn(token);
		return wait;
	}

	/** Waits for the chooser, returns its names, and picks the one at position. */
	private List<String> choose(AlertDialog wait, int position) throws Exception {
		// The chooser is a new AlertDialog, so a change in the latest dialog means the list
		// arrived and the wait dialog should be gone.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != wait);
		assertFalse(wait.isShowing());
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = chooser.getListView().getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++)
			names.add(items.getItem(i).toString());
		shadowOf(chooser).clickOnItem(position);
		// Picking a name starts the upload, and the wait ends once GraphServer records it.
		waitFor(() -> graph.uploads.size() == 1);
		return names;
	}

	@Test
	public void uploadsToAGroup() throws Exception {
		AlertDialog wait = submitTo(1, "user-token-1000");
		assertEquals(List.of("Hiking Club", "Film Makers"), choose(wait, 1));
		// Film Makers, the second name, is posted to as 3002.
		assertEquals("3002", graph.uploads.get(0).target);
		// A group upload sends the session's token, since GroupData has none of its own.
		assertEquals("user-token-1000", graph.uploads.get(0).fields.get("access_token"));
	}

	@Test
	public void uploadsToAPageThatTakesContentWithItsToken() throws Exception {
		AlertDialog wait = submitTo(2, "user-token-1000");
		assertEquals(List.of("Pat's Bakery"), choose(wait, 0));
		assertEquals("4001", graph.uploads.get(0).target);
		// The page's own token replaces the user's.
		assertEquals("page-token-4001", graph.uploads.get(0).fields.get("access_token"));
	}

	@Test
	public void uploadsToAFriend() throws Exception {
		AlertDialog wait = submitTo(3, "user-token-1000");
		assertEquals(List.of("Alex Friend", "Sam Friend"), choose(wait, 0));
		assertEquals("2001", graph.uploads.get(0).target);
	}

	@Test
	public void replyWithoutDataIsReported() throws Exception {
		// With unknown-token, the reply holds no data, and that is reported per target.
		AlertDialog wait = submitTo(1, "unknown-token");
		waitFor(() -> activity.getString(R.string.nogroupfound).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(wait.isShowing());

		wait = submitTo(2, "unknown-token");
		waitFor(() -> activity.getString(R.string.nopagefound).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(wait.isShowing());
	}

	@Test
	public void emptyListOnlyClosesTheWaitDialog() throws Exception {
		File data = File.createTempFile("graph", ".json");
		String json = new String(Files.readAllBytes(new File("stubs/graphserver/graph.json").toPath()), StandardCharsets.UTF_8);
		// With (?s) and a lazy match, only the groups array is emptied, up to its first closing
		// bracket, even across lines.
		Files.write(data.toPath(), json.replaceAll("(?s)\"groups\": \\[.*?\\]", "\"groups\": []").getBytes(StandardCharsets.UTF_8));
		// The first server stops before the second serves the edited copy.
		graph.stop();
		graph = new GraphServer(data);
		AlertDialog wait = submitTo(1, "user-token-1000");
		waitFor(() -> !wait.isShowing());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// After idling, the latest dialog is still the wait one, because an empty list opens no
		// chooser.
		assertSame(wait, ShadowAlertDialog.getLatestAlertDialog());
	}
}
