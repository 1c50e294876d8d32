/*
 * Checks MainActivity's first screen with no GraphServer: two action-bar tabs in tab mode, and the
 * upload fragment shown with the second fragment hidden until its tab is selected. It also checks
 * that the privacy popup is visible, names the app and closes on its dismiss button.
 */
package to.pririnex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.widget.PopupWindow;
import android.widget.TextView;

import notification.privacy.com.privacynotification.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsWithTwoTabsAndThePrivacyNotice() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling runs the posted show of the privacy popup.
		shadowOf(Looper.getMainLooper()).idle();
		ActionBar ab = activity.getSupportActionBar();
		assertEquals(2, ab.getTabCount());
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, ab.getNavigationMode());
		android.support.v4.app.Fragment upload = activity.getSupportFragmentManager().getFragments().get(0);
		android.support.v4.app.Fragment manager = activity.getSupportFragmentManager().getFragments().get(1);
		assertTrue(upload instanceof uploadfragment);
		assertFalse(upload.isHidden());
		assertTrue(manager.isHidden());
		ab.selectTab(ab.getTabAt(1));
		// Selecting a tab commits a fragment transaction, and executing pending ones lets the
		// hidden states be checked at once.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(upload.isHidden());
		assertFalse(manager.isHidden());

		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		TextView text = (TextView) popup.getContentView().findViewById(R.id.textView);
		assertTrue(text.getText().toString().startsWith("pririnex"));
		popup.getContentView().findViewById(R.id.buttondismiss).performClick();
		assertFalse(popup.isShowing());
	}
}
