/*
 * Adds to FragmentActivity the same start and stop reporting to MyApplication, and drops the saved
 * fragment state before the support library can restore it.
 */
package com.ralledex.fansv5.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ralledex.fansv5.MyApplication;

/**
 * The FragmentActivity counterpart of BaseActivity.
 */
public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Both subclasses (MainActivity, RankActivity) build their fragments anew in init(), so the
	 * copies the fragment manager would restore after a recreation are dropped, not left under
	 * them; the restored tab button then switches to its tab again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Saved fragments are restored inside super.onCreate, so the key has to go before that
			// call; removing it afterwards would have no effect.
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
	}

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
