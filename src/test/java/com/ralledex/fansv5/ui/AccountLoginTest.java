/*
 * Checks the login screen end to end against StubServer. A typed or third-party sign-in must leave
 * a server session that matches the saved cookie, fill the preferences the app keeps, and start
 * the next screen. Failure cases check that nothing is started and that the login type stays -1 or
 * the cookie stays empty. Each test launches its own LoginActivity_ and reads the server's store
 * directly to compare.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.rest.MyRestClient_;
import com.ralledex.fansv5.utils.EncodeHandler;
import com.ralledex.stubserver.Store;
import com.ralledex.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 (log in), 5 (third-party log-in) and 6 (look around) of the login screen. */
public class AccountLoginTest extends AppTestBase {

    /**
     * Fills both fields and clicks sign-in. The server's answer arrives later, so callers must
     * follow or wait.
     */
    private LoginActivity_ type(LoginActivity_ screen, String account, String password) {
        ((EditText) screen.findViewById(R.id.textAccount)).setText(account);
        ((EditText) screen.findViewById(R.id.textPassword)).setText(password);
        click(screen, R.id.button_sign_in);
        return screen;
    }

    /** The user id the saved cookie is a session of on the server. */
    private Integer sessionUser() {
        // Holds the store's lock while reading the session map; the result is null when the saved
        // cookie names no session.
        synchronized (server.store()) {
            return server.store().sessions.get(prefs.cookie().get());
        }
    }

    @Test
    public void phoneLoginSavesTheSessionAndOpensTheMainScreen() {
        LoginActivity_ screen = type(launch(LoginActivity_.class), StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
        follow(MainActivity_.class);
        // The login screen finishes itself once it has opened the main screen.
        assertTrue(screen.isFinishing());
        assertEquals(Integer.valueOf(StubServer.PHONE_USER_ID), sessionUser());
        assertEquals(StubServer.PHONE_USER_ID, (int) prefs.userId().get());
        // The saved name is the nickname from the server's user record, not the typed account.
        assertEquals(server.store().users.get(StubServer.PHONE_USER_ID).nickName, prefs.userName().get());
        assertEquals(0, (int) prefs.loginType().get());
        assertEquals(StubServer.PHONE_ACCOUNT, prefs.account().get());
        // the password is kept only in the form the server compares, and the app's own server is
        // reached over TLS (the tests point it at a stand-in on this machine)
        assertEquals(EncodeHandler.encode(StubServer.PASSWORD), prefs.password().get());
        // Uses a new client's default root URL, because the test's own client was pointed at the
        // local server in startApp().
        assertEquals("https", Uri.parse(new MyRestClient_(app).getRootUrl()).getScheme());
    }

    @Test
    public void emailLoginOpenedToFinishReturnsWithoutTheMainScreen() {
        // With mFinishAfterLogin(true), the screen returns RESULT_OK to its caller instead of
        // opening the main screen.
        Intent intent = LoginActivity_.intent(app).mFinishAfterLogin(true).get();
        LoginActivity_ screen = type(launch(LoginActivity_.class, intent), StubServer.EMAIL_ACCOUNT, StubServer.PASSWORD);
        waitUntil("log-in to finish", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Integer.valueOf(StubServer.EMAIL_USER_ID), sessionUser());
        assertEquals(StubServer.EMAIL_USER_ID, (int) prefs.userId().get());
    }

    @Test
    public void emptyOrBadFieldsAreRefusedBeforeAsking() {
        LoginActivity_ screen = launch(LoginActivity_.class);
        // Each bad input is refused by the screen itself, one at a time: an empty account, then an
        // empty password, then an account with no @ that is also not a phone number.
        type(screen, "", StubServer.PASSWORD);
        assertEquals(app.getString(R.string.account_empty), ShadowToast.getTextOfLatestToast());
        type(screen, StubServer.PHONE_ACCOUNT, "");
        assertEquals(app.getString(R.string.hint_password), ShadowToast.getTextOfLatestToast());
        type(screen, "fan-at-example", StubServer.PASSWORD);
        assertEquals(app.getString(R.string.account_format_error), ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(screen.isFinishing());
        // An empty cookie shows that no session was saved after the refusals.
        assertEquals("", prefs.cookie().get());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity_ screen = type(launch(LoginActivity_.class), StubServer.PHONE_ACCOUNT, "654321");
        // Waits for the server's exact error text, which the app shows as it was sent.
        waitUntil("the error toast", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // -1 is the login type when no log-in has been saved, and the failed attempt leaves it
        // there.
        assertEquals(-1, (int) prefs.loginType().get());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Authorizes with the ShareSDK stand-in by the given button and checks the new server user. */
    private void thirdParty(int button, String platform, int loginType) {
        LoginActivity_ screen = launch(LoginActivity_.class);
        click(screen, button);
        follow(MainActivity_.class);
        assertTrue(screen.isFinishing());
        assertEquals(loginType, (int) prefs.loginType().get());
        // The user was created by the third-party log-in, so its platform name and platform user
        // id must match what the app saved.
        Store.User user = server.store().users.get(prefs.userId().get());
        assertEquals(platform, user.platform);
        assertEquals(prefs.thridPartyUserId().get(), user.platformUserId);
        assertEquals(Integer.valueOf(user.id), sessionUser());
    }

    @Test
    public void qqButtonLogsInThroughQqLogin() {
        // Login types seen in these tests: 0 for account and password, 1, 2 and 3 for the three
        // platform buttons, and -1 for no log-in.
        thirdParty(R.id.icon_qq, "QQ", 1);
        assertEquals("qq-token-1", prefs.thirdPartyToken().get());
    }

    @Test
    public void weiboButtonLogsInThroughWeiboLogin() {
        thirdParty(R.id.icon_weibo, "微博", 2);
        assertEquals("sinaweibo-token-1", prefs.thirdPartyToken().get());
    }

    @Test
    public void wechatButtonLogsInThroughWechatLoginWithItsRefreshToken() {
        // Only this platform's log-in also saves a refresh token.
        thirdParty(R.id.icon_weixin, "微信", 3);
        assertEquals("wechat-token-1", prefs.thirdPartyToken().get());
        assertEquals("wechat-refresh-token-1", prefs.wechatRefreshToken().get());
    }

    @Test
    public void lookAroundOpensTheNewsListWithoutAnAccount() {
        click(launch(LoginActivity_.class), R.id.textLookAround);
        NewsActivity_ news = follow(NewsActivity_.class);
        ListView list = ((PullToRefreshListView) news.findViewById(R.id.news_list_view)).getRefreshableView();
        // rows below the pull-to-refresh header and above its footer
        waitUntil("the news to load", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Looking around starts nothing after the news screen and saves no cookie.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", prefs.cookie().get());
    }
}
