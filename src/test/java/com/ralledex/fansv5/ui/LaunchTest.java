/*
 * Checks where LaunchActivity leads at start-up. A fresh install goes through the three-page guide
 * to login, a saved session goes through welcome-back to the main screen, and no session goes to
 * login. Storing the current version as lastVersion before launching marks the install as not
 * fresh, and that is what skips the guide.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.stubserver.StubServer;

import org.junit.Test;

public class LaunchTest extends AppTestBase {
    @Test
    public void freshInstallShowsTheGuideThenTheLoginScreen() {
        launch(LaunchActivity_.class);
        GuideActivity_ guide = follow(GuideActivity_.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Without smooth scrolling the last page becomes current at once. Clicking every attached
        // child then reaches that page's view, whichever child it is.
        pager.setCurrentItem(2, false);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        follow(LoginActivity_.class);
    }

    @Test
    public void savedSessionOpensTheMainScreen() {
        new com.ralledex.fansv5.AppPrefs_(app).edit().lastVersion().put(app.getVersion()).apply();
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
        launch(LaunchActivity_.class);
        // a saved log-in greets first on the app's first start
        follow(WelcomeBackActivity_.class);
        follow(MainActivity_.class);
    }

    @Test
    public void withoutSessionTheLaunchOpensTheLoginScreen() {
        new com.ralledex.fansv5.AppPrefs_(app).edit().lastVersion().put(app.getVersion()).apply();
        launch(LaunchActivity_.class);
        follow(LoginActivity_.class);
    }
}
