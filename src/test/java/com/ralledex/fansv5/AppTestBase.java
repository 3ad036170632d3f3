/*
 * Shared harness for the app's Robolectric tests: each test gets the running application, a newly
 * started StubServer that the REST client is aimed at, and the app's preferences. The looper clock
 * is moved by hand in small steps while background threads run in real time, so the waiting
 * helpers alternate idle() with short sleeps. Screens are opened with launch() or follow(),
 * answers can be reshaped with alter(), and login() seeds a session without any screen.
 */
package com.ralledex.fansv5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralledex.fansv5.message.request.LoginRequest;
import com.ralledex.fansv5.message.response.LoginResponse;
import com.ralledex.fansv5.rest.MyRestClient;
import com.ralledex.fansv5.ui.WelcomeBackActivity_;
import com.ralledex.fansv5.utils.EncodeHandler;
import com.ralledex.stubserver.StubServer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as the system would here: Robolectric creates the application and, with
 * robolectric.bindRealServices (pom.xml), creates and binds the real update service; the REST
 * root points at a fresh server stand-in on this machine before the main thread runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MyApplication app;
    protected StubServer server;
    protected MyPrefs_ prefs;

    @Before
    public void startApp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        server = StubServer.start();
        app.restClient().setRootUrl(server.rootUrl());
        prefs = new MyPrefs_(app);
        // the host plays the app's raw sounds (200 ms each)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // Runs whatever the application queued on the main thread while it was starting up.
        idle();
    }

    @After
    public void stopServer() {
        // Stops only this test's server; the next test gets a new one from startApp().
        server.stop();
    }

    /** Runs what is due on the main thread, moving the clock on by a step. */
    protected void idle() {
        // Each call moves looper time on by 50 ms and runs the tasks that fall due, so delayed
        // messages such as countdown ticks need repeated calls before they fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets background work and the main thread run until the condition holds (20 s at most). */
    protected void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is wall time, not looper time. Each round sleeps at least 20 ms, so there
        // are at most about 1000 rounds, each moving looper time on by 50 ms.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            // Checked after idle(), so results posted back to the main thread in this round are
            // already visible.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the app run for a while of real and looper time (for work that should not happen). */
    protected void settle() {
        // Twenty rounds of 50 ms looper time and a 20 ms sleep give about 1 s of looper time and
        // at least 0.4 s of real time, with no condition to end early.
        for (int i = 0; i < 20; i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app, cls));
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible; the
        // idle() after it runs what those callbacks posted.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** The next activity the app started, waited for. */
    protected Intent nextStarted() {
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand back the intent it took.
        // getNextStartedActivity() removes that intent from the queue, so each call consumes one
        // start.
        waitUntil("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next screen the app opened, past the welcome-back greeting of a first start. */
    protected Intent nextOpened() {
        Intent next = nextStarted();
        // Only one start of WelcomeBackActivity_ is skipped, and an intent without a component is
        // returned as it is.
        if (next.getComponent() != null && WelcomeBackActivity_.class.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted();
        }
        return next;
    }

    /** As nextOpened(), and the screen is the expected one. */
    protected Intent nextOpened(Class<?> expected) {
        Intent next = nextOpened();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The activity as the system builds it again from the state it saved, say after a rotation. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreated(T activity) {
        Bundle saved = new Bundle();
        // State is saved through the instrumentation. A new instance of the same class is then
        // built from the old intent and that bundle, and the old activity is left untouched.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, saved);
        return Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(saved).get();
    }

    /** Waits for the app to start the given activity, then starts it as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> cls) {
        Intent intent = nextStarted();
        // A start made with no component fails here instead of launching a screen.
        assertNotNull(intent.getComponent());
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return launch(cls, intent);
    }

    /** Saves a session for a seeded account through the app's own client, as log-in does. */
    protected void login(String account, String password) {
        LoginRequest request = new LoginRequest();
        request.UserName = account;
        request.Password = EncodeHandler.encode(password);
        // A failed log-in is not handled, and the response fields are read directly, so the
        // account must exist on the server.
        LoginResponse response = app.restClient().login(request);
        prefs.edit().userId().put(response.UserId).apply();
        prefs.edit().userName().put(response.Nickname).apply();
        prefs.edit().loginType().put(0).apply();
        prefs.edit().account().put(account).apply();
        prefs.edit().password().put(request.Password).apply();
        // The cookie is read after the login call, so it is the session the server has just issued
        // for this account.
        prefs.edit().cookie().put(app.restClient().getCookie("ss-id")).apply();
    }

    /**
     * From now on the app's REST client hands the named call's answers through the given change
     * (which may also hold them back a while); every other call goes on as before.
     */
    protected void alter(String call, UnaryOperator<Object> change) {
        // The current client is kept before it is replaced, so the proxy still reaches it. Calling
        // alter() twice wraps the earlier proxy.
        MyRestClient real = app.restClient();
        app.mRestClient = (MyRestClient) Proxy.newProxyInstance(MyRestClient.class.getClassLoader(),
                new Class<?>[] { MyRestClient.class }, (proxy, method, args) -> {
                    // Every call still reaches the real client first. Only the named method's
                    // result passes through change, and the match is by name, so all overloads of
                    // that name are changed.
                    Object answer = method.invoke(real, args);
                    return method.getName().equals(call) ? change.apply(answer) : answer;
                });
    }

    /** Loads the next page as the pull-to-refresh library does on a pull from the end. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected static void pullUp(PullToRefreshBase<?> list) {
        try {
            // Reads the library's private listener field and calls its pull-up callback directly,
            // without a touch gesture; a missing field fails the test as an AssertionError.
            Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            field.setAccessible(true);
            ((PullToRefreshBase.OnRefreshListener2) field.get(list)).onPullUpToRefresh(list);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails with an assertion when the id is not in the activity's current layout, before any
        // click is attempted.
        assertNotNull(view);
        view.performClick();
        idle();
    }
}
