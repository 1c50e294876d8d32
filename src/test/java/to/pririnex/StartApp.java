/*
 * Starts MainActivity under Robolectric with a GraphServer from graph.json. It prints the
 * action-bar title, each tab with the selected one marked, the texts of the main fragment area
 * and, when shown, the privacy popup's texts. texts walks a view tree depth first and skips any
 * view that is not VISIBLE, together with its children.
 */
package to.pririnex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import graphserver.GraphServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: MainActivity under Robolectric, its Android host, with the Graph
 * stand-in on loopback; prints what the first screen shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		GraphServer graph = new GraphServer(new File("stubs/graphserver/graph.json"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Graph stand-in: " + graph.url());
		ActionBar ab = activity.getSupportActionBar();
		System.out.println("Action bar: " + ab.getTitle());
		for (int i = 0; i < ab.getTabCount(); i++) {
			ActionBar.Tab tab = ab.getTabAt(i);
			System.out.println("  tab " + i + (tab == ab.getSelectedTab() ? " (selected): " : ": ")
					+ (tab.getCustomView() != null ? texts(tab.getCustomView(), "").trim() : tab.getText()));
		}
		System.out.println("Screen:");
		System.out.print(texts(activity.findViewById(R.id.fragment), "  "));
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			System.out.println("Privacy notice:");
			System.out.print(texts(popup.getContentView(), "  "));
		}
		graph.stop();
	}

	/** The shown texts under a view, one a line. */
	private static String texts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text prints its hint in brackets. A TextView with neither gives "[null]",
			// which is skipped.
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			if (!shown.equals("[null]"))
				out.append(indent).append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
		} else if (view instanceof Spinner) {
			out.append(indent).append("Spinner: ").append(((Spinner) view).getSelectedItem()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(texts(((ViewGroup) view).getChildAt(i), indent));
		}
		return out.toString();
	}
}
