/*
 * Confirmation screen whose two buttons are wired in onCreate; No and the Back key share
 * backToMain, so both reopen the main screen the same way.
 */
package com.ralvonia.smartess.video.maker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import com.ralvonia.smartess.video.maker.R;

/**
 * Asks whether to leave. MainActivity has already finished, so Yes ends the app; No and Back
 * open MainActivity again.
 */
public class Activity_Exit extends ActionBarActivity {

	Button btnYes;
	Button btnNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);

		btnYes = (Button) findViewById(R.id.btnYes);
		btnNo = (Button) findViewById(R.id.btnNo);

		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToMain();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Overridden because the default Back would only finish this screen.
		backToMain();
	}

	private void backToMain() {
		startActivity(new Intent(Activity_Exit.this, MainActivity.class));
		// Closed after starting MainActivity so this screen is not left on the back stack beneath
		// it.
		finish();
	}
}
