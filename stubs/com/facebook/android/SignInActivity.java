package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for Facebook's sign-in screen (a sign-in service isn't rebuilt here): the user types
 * an access token and confirms; back cancels. Facebook.authorizeCallback reads the result.
 */
public class SignInActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText token = new EditText(this);
		token.setHint("access token");
		Button signin = new Button(this);
		signin.setText("Sign in");
		signin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("access_token", token.getText().toString()).putExtra("expires_in", "0"));
				finish();
			}
		});
		layout.addView(token);
		layout.addView(signin);
		setContentView(layout);
	}
}
