/*
 * Base for the app's Robolectric tests: each test gets a fresh GraphServer from graph.json, starts
 * MainActivity through start, and drives it with helpers for sign-in, clicks, texts, the upload
 * list and the tab badge. waitFor pumps the main looper one task at a time, so that results posted
 * from other threads reach the views before a check.
 */
package to.pririnex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.SignInActivity;
import com.facebook.android.Util;

import graphserver.GraphServer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Runs MainActivity as the app starts it, with the Graph stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected GraphServer graph;
	protected MainActivity activity;
	protected ActivityController<MainActivity> controller;

	@Before
	public void startGraph() throws Exception {
		graph = new GraphServer(new File("stubs/graphserver/graph.json"));
	}

	@After
	public void stopGraph() {
		graph.stop();
		// Cleared after each test so that no value set during it carries into the next.
		System.clearProperty(Util.GRAPH_URL_PROPERTY);
	}

	/** MainActivity started by a VIEW intent for the Uri, or plainly when it is null. */
	protected MainActivity start(Uri shared) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (shared != null)
			intent = new Intent(Intent.ACTION_VIEW).setDataAndType(shared, "video/*");
		// setup() drives the activity through create, start, resume and visible, so its views
		// exist when start returns.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		// Idling runs what startup posted before the caller looks at views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	protected static File video(String name, int size) throws Exception {
		// Each call makes a new temp directory, which keeps videos with the same name apart.
		File file = new File(Files.createTempDirectory("videos").toFile(), name);
		Files.write(file.toPath(), new byte[size]);
		return file;
	}

	/** Runs the main thread's tasks one by one until the condition holds, for 10 s at most. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// Fails the test once 10 s pass without the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// With nothing queued, a short sleep lets worker threads move on. Otherwise one task
			// runs and the condition is checked again after it.
			if (shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(5);
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/** Answers the sign-in screen that the app started: a token, or null to cancel. */
	protected void signIn(String token) throws InterruptedException {
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SignInActivity.class.getName(), started.intent.getComponent().getClassName());
		// A cancel carries no data. A token comes with expires_in 3600, which gives a session
		// valid for an hour.
		Intent result = token == null ? null : new Intent().putExtra("access_token", token).putExtra("expires_in", "3600");
		shadowOf(activity).receiveResult(started.intent, token == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
	}

	protected String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected ListView uploadList() {
		return (ListView) activity.findViewById(R.id.uploadlist);
	}

	/** The upload manager's row as the list shows it. */
	protected View row(int position) {
		// Builds a fresh row from the adapter, so it reflects current data even if the ListView
		// hasn't laid out again.
		return uploadList().getAdapter().getView(position, null, uploadList());
	}

	protected TextView badge() {
		return (TextView) activity.getSupportActionBar().getTabAt(1).getCustomView().findViewById(R.id.uploadcounts);
	}
}
