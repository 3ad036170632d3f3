/*
 * Drives the settings screen opened from the main screen's drawer item, with a logged-in phone
 * user and the stub server. openSettings keeps the main screen and the settings intent in fields,
 * so the logout test can hand the settings result back to main. The other tests cover clearing the
 * image cache, opening the help page, and a newer version from the server that opens a download
 * link.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

import com.applidium.shutterbug.cache.ImageCache;
import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.ui.view.SettingsItemView;
import com.ralledex.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the settings screen, opened from the main screen's drawer. */
public class AccountSettingsTest extends AppTestBase {
    /**
     * Kept so the logout test can deliver the settings result to the same main screen.
     */
    private MainActivity_ main;
    private Intent settingsIntent;

    private SettingActivity_ openSettings() {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
        main = launch(MainActivity_.class);
        nextStarted(); // the welcome-back screen of the app's first start
        click(main, R.id.item_setting);
        // Kept because receiveResult matches a result to the intent that started the screen.
        settingsIntent = nextStarted();
        assertEquals(SettingActivity_.class.getName(), settingsIntent.getComponent().getClassName());
        return launch(SettingActivity_.class, settingsIntent);
    }

    private void assertBrowserOpens(String url) {
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }

    @Test
    public void clearCacheEmptiesTheImageCache() {
        SettingActivity_ settings = openSettings();
        ImageCache cache = ImageCache.getSharedImageCache(app);
        // A small bitmap under a known key, so the clear can be seen as that key going missing.
        cache.put("cached-image", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        click(settings, R.id.cache_clear);
        assertNull(cache.get("cached-image"));
        assertEquals(app.getString(R.string.cache_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpOpensTheHelpPageInTheBrowser() {
        click(openSettings(), R.id.guide);
        assertBrowserOpens("http://www.help-site.example/help/qa.html");
    }

    @Test
    public void logoutClearsTheSavedSessionAndShowsTheLoginScreen() {
        SettingActivity_ settings = openSettings();
        click(settings, R.id.logout);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // Feeds the settings result to main as if the screen had returned; main then opens the
        // login screen and finishes.
        shadowOf(main).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), null);
        follow(LoginActivity_.class);
        assertTrue(main.isFinishing());
        // Logout leaves the empty cookie, login type -1 and user id 0 as its reset values.
        assertEquals("", prefs.cookie().get());
        assertEquals(-1, (int) prefs.loginType().get());
        assertEquals(0, (int) prefs.userId().get());
    }

    @Test
    public void newerVersionOnTheServerIsOfferedForDownload() {
        SettingActivity_ settings = openSettings();
        SettingsItemView version = (SettingsItemView) settings.findViewById(R.id.version);
        assertEquals(app.getVersion(), version.getStatusText());

        synchronized (server.store()) {
            // One above the app's own version code makes the server report a newer version; its
            // name is expected in the dialog text.
            server.store().latestVersionCode = app.getVersionCode() + 1;
            server.store().latestVersion = "9.9";
        }
        // Starts the check directly, so the test does not wait for the service's own timing.
        app.updateService().startCheckUpdate();
        waitUntil("the new-version dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("9.9"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String download = server.rootUrl() + "/download/app.apk";
        assertBrowserOpens(download);
        // Once a newer version is known, tapping the version item opens the same download link.
        click(settings, R.id.version);
        assertBrowserOpens(download);
    }
}
