package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the Facebook SDK's session and Graph client (a sign-in service, not served with
 * these members). authorize opens SignInActivity for a result, which the activity hands to
 * authorizeCallback; request calls the Graph API over HTTP through Util.openUrl.
 */
public class Facebook {
	public static final int AUTHORIZE_ACTIVITY_CODE = 32665;
	private String accessToken;
	private long accessExpires;
	private DialogListener authorizeListener;
	private final Session session = new Session();

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/**
	 * What getSession() returns: opened from a sign-in until logout.
	 */
	public class Session {
		public boolean isOpened() {
			return accessToken != null;
		}
	}

	/**
	 * The app ID is ignored here. The SDK throws IllegalArgumentException on a null one.
	 */
	public Facebook(String appId) {
	}

	public void authorize(final Activity activity, String[] permissions, DialogListener listener) {
		authorizeListener = listener;
		final Intent intent = new Intent(activity, SignInActivity.class);
		// Like the SDK's sign-in dialog, the screen is started through the caller's looper, so a
		// worker thread without one fails here.
		new Handler().post(new Runnable() {
			public void run() {
				activity.startActivityForResult(intent, AUTHORIZE_ACTIVITY_CODE);
			}
		});
	}

	/**
	 * RESULT_OK with an access_token extra opens the session (expires_in in seconds, 0 or none
	 * for never); any other result is a cancel.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != AUTHORIZE_ACTIVITY_CODE || authorizeListener == null)
			return;
		DialogListener listener = authorizeListener;
		authorizeListener = null;
		String token = data == null ? null : data.getStringExtra("access_token");
		if (resultCode == Activity.RESULT_OK && token != null) {
			accessToken = token;
			String expires = data.getStringExtra("expires_in");
			long seconds = expires == null ? 0 : Long.parseLong(expires);
			accessExpires = seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000;
			listener.onComplete(data.getExtras());
		} else {
			// Error results land here too. The SDK reports those through onFacebookError or
			// onError.
			listener.onCancel();
		}
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Session getSession() {
		return session;
	}

	/**
	 * The SDK also clears cookies and asks the service to expire the session, returning its reply.
	 */
	public String logout(Context context) throws MalformedURLException, IOException {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	public String request(String graphPath, Bundle params) throws MalformedURLException, IOException {
		return Util.openUrl("https://graph.facebook.com/" + graphPath, "GET", params, null, null);
	}
}
