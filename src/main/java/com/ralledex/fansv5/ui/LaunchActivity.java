/*
 * Splash screen that waits 1.5 seconds, then routes the user and finishes itself so that Back
 * never returns to it. If the stored app version differs from the running one, it records the new
 * version and opens the guide. Otherwise it opens login when no session cookie is saved, and the
 * main screen when one is.
 */
package com.ralledex.fansv5.ui;

import android.content.Intent;
import android.os.Handler;

import com.ralledex.fansv5.AppPrefs_;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_launch)
public class LaunchActivity extends BaseActivity {
    @App MyApplication mApp;
    @Pref AppPrefs_ mAppPrefs;
    @Pref MyPrefs_ mPrefs;
    Handler mHandler = new Handler();
    @AfterViews void init() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String lastVersion = mAppPrefs.lastVersion().get();
                String curVersion = mApp.getVersion();
                // The comparison is called on the current version, so a null stored version simply
                // counts as a mismatch and leads to the guide.
                if (curVersion.equals(lastVersion)) {
                    String cookie = mPrefs.cookie().get();
                    if (cookie == null || cookie.isEmpty()) {
                        Intent intent = new Intent(LaunchActivity.this, LoginActivity_.class);
                        startActivity(intent);
                    }
                    else {
                        MainActivity_.intent(LaunchActivity.this)
                            .start();
                    }

                }
                else {
                    // The version is saved before the guide opens, so the guide appears once per
                    // version and later launches take the cookie branch.
                    mAppPrefs.edit().lastVersion().put(curVersion).apply();
                    Intent intent = new Intent(LaunchActivity.this, GuideActivity_.class);
                    startActivity(intent);
                }
                finish();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left before the delay is up: the next screen is not opened.
        mHandler.removeCallbacksAndMessages(null);
    }

}
