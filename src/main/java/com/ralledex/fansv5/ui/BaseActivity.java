/*
 * Plain Activity base whose onStart and onStop each call MyApplication after the framework's own
 * handling; the cast fails unless the application object is a MyApplication.
 */
package com.ralledex.fansv5.ui;

import android.app.Activity;

import com.ralledex.fansv5.MyApplication;

/**
 * Reports each start and stop to MyApplication, which counts visible activities for the
 * welcome-back screen.
 */
public class BaseActivity extends Activity {
	@Override
	protected void onStart() {
		super.onStart();
		((MyApplication) getApplication()).onActivityStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		((MyApplication) getApplication()).onActivityStop();
	}
}
