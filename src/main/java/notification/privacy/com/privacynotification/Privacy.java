/*
 * Shows a privacy notice in a bottom-anchored popup and keeps the current one in a static field.
 * init builds and wires the window, stores it, then posts the showing to the decor view. destroy
 * dismisses and clears whatever is stored, which also stops a showing that is still pending.
 */
package notification.privacy.com.privacynotification;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The privacy notice: a popup over the activity that names the app and hides on its dismiss
 * button. One notice at a time; destroy() closes it and drops it, and with it the activity.
 */
public class Privacy {
	private static PopupWindow popup;

	/**
	 * style 1 leaves with popup_hide (Animation), 2 with popup_hide2 (Animation2).
	 */
	public static void init(Activity host, int appname, int style) {
		View view = LayoutInflater.from(host).inflate(R.layout.notification_message, null);
		((TextView) view.findViewById(R.id.textView)).setText(host.getString(R.string.care_privacy, host.getString(appname)));
		((TextView) view.findViewById(R.id.textView_privacy)).setText(R.string.care_privacy_read_more);
		final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Any style but 2, 1 included, picks R.style.Animation.
		window.setAnimationStyle(style == 2 ? R.style.Animation2 : R.style.Animation);
		view.findViewById(R.id.buttondismiss).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				window.dismiss();
			}
		});
		popup = window;
		// The popup needs the activity's window token, which exists only once the decor view is
		// attached.
		final View decor = host.getWindow().getDecorView();
		decor.post(new Runnable() {
			public void run() {
				// Skips a window that a later init or a destroy has replaced or cleared, and never
				// shows over a finishing activity.
				if (popup == window && !host.isFinishing())
					window.showAtLocation(decor, Gravity.BOTTOM, 0, 0);
			}
		});
	}

	public static void destroy() {
		if (popup != null)
			popup.dismiss();
		popup = null;
	}
}
