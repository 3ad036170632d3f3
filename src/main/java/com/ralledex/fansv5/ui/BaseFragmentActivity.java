package com.ralledex.fansv5.ui;

import android.support.v4.app.FragmentActivity;

import com.ralledex.fansv5.MyApplication;

/**
 * The FragmentActivity counterpart of BaseActivity.
 */
public class BaseFragmentActivity extends FragmentActivity {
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
