/*
 * Settings screen with options to clear the shared image cache, open a help page, log out and
 * check the app version. The screen tells logout apart from a plain back press through its result:
 * RESULT_OK versus RESULT_CANCELED. The version row reads the update service's newVersionInfo. If
 * an update is known, the row shows a badge and opens the download link when tapped; otherwise
 * tapping starts an update check. onNewVersion handles the NewVersion broadcast by offering the
 * download in a confirm dialog.
 */
package com.ralledex.fansv5.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.applidium.shutterbug.cache.ImageCache;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.ui.view.SettingsItemView;
import com.ralledex.fansv5.update.UpdateService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    @Bean ActivityHelper activityHelper;
    @App MyApplication mApp;
    @Pref MyPrefs_ mPrefs;

    @ViewById(R.id.version) SettingsItemView mVersion;

    @Click(R.id.back_button)
    void onBackButtonClick() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Click(R.id.cache_clear)
    void clearCache() {
        ImageCache.getSharedImageCache(this).clear();
        Toast.makeText(this, R.string.cache_cleared, Toast.LENGTH_LONG).show();
    }

    @Click(R.id.guide)
    void onGuide(){
        Uri uri = Uri.parse("http://www.help-site.example/help/qa.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Click(R.id.logout)
    void logout() {
        // RESULT_OK is how the caller learns that logout was chosen.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Click(R.id.version)
    void onVersionClick() {
        // Non-null info means a newer version is known, so its download link is opened; otherwise
        // a check is started.
        UpdateService.NewVersionInfo info = mApp.updateService().newVersionInfo();
        if (null != info) {
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl));
            startActivity(it);
        } else {
            mApp.updateService().startCheckUpdate();
        }
    }

    @AfterViews
    void init() {
        String version = mApp.getVersion();
        // The badge and the extra text are set only once, when the views are ready.
        if (null != mApp.updateService().newVersionInfo()) {
            mVersion.showBadge(true);
            version += "(有新版本可用，点击下载)";
        }
        mVersion.setStatusText(version);
    }

    @Receiver(actions = "com.ralledex.fansv5.update.UpdateService.NewVersion")
    public void onNewVersion(Intent intent) {
        // The broadcast carries the serialized version info under "NewVersion"; its version is
        // shown in the dialog and its downloadUrl is opened when the user confirms.
        final UpdateService.NewVersionInfo info = (UpdateService.NewVersionInfo)intent.getSerializableExtra("NewVersion");
        activityHelper.showConfirmDialog("有新版本可用", "有新版本 " + info.version + " 可用, 是否立即下载?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl));
                startActivity(it);
            }
        });
    }
}
