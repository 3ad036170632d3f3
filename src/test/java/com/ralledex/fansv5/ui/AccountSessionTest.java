/*
 * Checks two session behaviours against the stub server under Robolectric. Coming back from the
 * background shows the welcome screen after six minutes away but nothing after four. A session the
 * server has dropped opens the login screen, which finishes back to the caller once the user logs
 * in again. Both welcome-back tests go through backAfter, which logs in, brings a settings screen
 * to the front, drains the starts already recorded, then stops the screen, moves the main looper
 * clock on and restarts it.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.stubserver.StubServer;

import com.applidium.shutterbug.cache.ImageCache;
import com.applidium.shutterbug.utils.ShutterbugManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Jobs 7 (welcome back after the background) and 8 (an expired session asks to log in again).
 * MyApplication times the background with System.currentTimeMillis, which Robolectric moves with
 * its looper clock only in instrumented classes: the welcome-back tests instrument it.
 */
public class AccountSessionTest extends AppTestBase {
    /**
     * instrumentedPackages takes this name so that only the application class reads the
     * looper-driven clock, which lets idleFor stand in for real time away.
     */
    private static final String TIMED = "com.ralledex.fansv5.MyApplication";

    private void assertStarted(Class<?> cls, Intent intent) {
        // Compares class names of the recorded intent, because Robolectric records started
        // activities without running them.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /** A screen of a logged-in app that went to the background for the given time and came back. */
    private void backAfter(Duration away) {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
        // setup() drives create, start and resume, so the screen is in the foreground before it is
        // sent away.
        ActivityController<SettingActivity_> screen = Robolectric.buildActivity(SettingActivity_.class).setup();
        // the app's first start may greet too (it counts from time 0, where the looper clock is)
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // Stopping the only screen is what starts the time away, and restarting it ends that time;
        // the two calls bracket idleFor.
        screen.pause().stop();
        // Advances the looper clock by exactly away and runs whatever falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(away);
        screen.restart().resume();
        idle();
    }

    @Test
    @Config(instrumentedPackages = TIMED)
    public void comingBackAfterFiveMinutesShowsTheWelcomeScreenForTwoSeconds() {
        // Six minutes is the case the test name places past five minutes; the four-minute test
        // below is the case short of it.
        backAfter(Duration.ofMinutes(6));
        WelcomeBackActivity_ welcome = follow(WelcomeBackActivity_.class);
        String name = server.store().users.get(StubServer.PHONE_USER_ID).nickName;
        assertEquals(name, ((TextView) welcome.findViewById(R.id.tv_name)).getText().toString());
        String head = server.rootUrl() + "/users/" + StubServer.PHONE_USER_ID + "/headimage.json";
        ImageCache cache = ImageCache.getSharedImageCache(app);
        // The cache key is built from the head-image URL the stub server serves, so this waits
        // until the welcome screen has fetched the user's picture.
        waitUntil("the head image", () -> cache.get(ShutterbugManager.getCacheKey(head)) != null);
        assertFalse(welcome.isFinishing());
        // Two seconds of looper time is what turns the welcome screen from running to finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(welcome.isFinishing());
    }

    @Test
    @Config(instrumentedPackages = TIMED)
    public void comingBackSoonerShowsNothing() {
        backAfter(Duration.ofMinutes(4));
        // Lets any delayed work run out, so a late greeting would still be caught by the null
        // check.
        settle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void expiredSessionOpensTheLoginScreenWhichReturnsAfterLogIn() {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
        // The saved cookie is the session key; once it is removed from the server's sessions, the
        // first authenticated call fails.
        String expired = prefs.cookie().get();
        // The store is locked because the stub server's threads read it while answering.
        synchronized (server.store()) {
            server.store().sessions.remove(expired);
        }
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        Intent next = nextStarted();
        if (next.getComponent().getClassName().equals(WelcomeBackActivity_.class.getName())) {
            next = nextStarted(); // the app's first start greets too, before or after the 401
        }
        assertStarted(LoginActivity_.class, next);
        LoginActivity_ again = launch(LoginActivity_.class, next);
        settle(); // the first load's other calls end too
        // The flag shows that this login screen was opened for an expired session and should
        // return to the caller instead of starting afresh.
        assertTrue(again.mFinishAfterLogin);
        ((EditText) again.findViewById(R.id.textAccount)).setText(StubServer.PHONE_ACCOUNT);
        ((EditText) again.findViewById(R.id.textPassword)).setText(StubServer.PASSWORD);
        click(again, R.id.button_sign_in);
        waitUntil("the log-in to return", again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        // The main screen survives the whole round trip; only the login screen finishes.
        assertFalse(main.get().isFinishing());
        assertNotEquals(expired, prefs.cookie().get());
        // the screen works again with the new session: no main screen is opened anew
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (!next.getComponent().getClassName().equals(WelcomeBackActivity_.class.getName())) {
                assertStarted(LoginActivity_.class, next); // the other calls' 401s of the first load
            }
        }
        TextView name = (TextView) main.get().findViewById(R.id.account_name);
        // pause and resume make the main screen fetch the user info again, now with the new
        // cookie.
        main.pause().resume();
        String nickName = server.store().users.get(StubServer.PHONE_USER_ID).nickName;
        waitUntil("the user info", () -> nickName.equals(name.getText().toString()));
        // After the reload settles, nothing new may have been started.
        settle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
