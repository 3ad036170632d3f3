/*
 * Tests the main screen for a logged-in account. The drawer header shows the store's nickname, VIP
 * crown, head image and unread-message icon, and saves the name, VIP level and unread count to
 * prefs. The bottom tabs each show exactly one fragment, a recreated screen returns to the tab it
 * was on, and the drawer items start the expected screens. Tests that need a different store state
 * change it under the store's lock before the screen is launched.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.stubserver.Store;
import com.ralledex.stubserver.StubServer;

import org.junit.Test;

public class PeopleMainTest extends AppTestBase {

    private MainActivity_ openMain(String account) {
        login(account, StubServer.PASSWORD);
        MainActivity_ main = launch(MainActivity_.class);
        // The welcome-back screen must be the first one started after launch.
        assertEquals(WelcomeBackActivity_.class.getName(), nextStarted().getComponent().getClassName());
        return main;
    }

    private static int resOf(ImageView view) {
        // The resource id comes from Robolectric's drawable shadow, which tells a drawable loaded
        // from resources apart from one that was not.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static Class<?> shownFragment(MainActivity_ main) {
        Class<?> shown = null;
        // The fragment list may hold null entries, which are skipped; the assertion fails if a
        // second added, visible fragment turns up.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden()) {
                assertEquals("one fragment shown", null, shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    private static String nextClass(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void drawerShowsNicknameCrownHeadImageAndUnreadIcon() {
        MainActivity_ main = openMain(StubServer.PHONE_ACCOUNT);
        TextView name = (TextView) main.findViewById(R.id.account_name);
        waitUntil("the nickname", () -> "测试粉丝".equals(name.getText().toString()));
        // The phone account's crown is VISIBLE, and the saved userVip of 1 below matches it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.crown).getVisibility());
        ImageView message = (ImageView) main.findViewById(R.id.icon_message);
        // The unread selector shows only because the store holds unread messages for this account.
        waitUntil("the unread icon", () -> resOf(message) == R.drawable.btn_message_unread_selector);
        ImageView head = (ImageView) main.findViewById(R.id.head_image);
        // The head image counts as loaded once it is a bitmap not created from the default head
        // resource and is 200 pixels wide.
        waitUntil("the head image from the server", () -> {
            Drawable d = head.getDrawable();
            return d instanceof BitmapDrawable && resOf(head) != R.drawable.head
                    && ((BitmapDrawable) d).getBitmap().getWidth() == 200;
        });
        assertEquals("测试粉丝", prefs.userName().get());
        assertEquals(1, (int) prefs.userVip().get());
    }

    @Test
    public void drawerWithoutVipOrUnreadShowsNoCrownAndThePlainIcon() {
        Store store = server.store();
        synchronized (store) {
            // Marking every message read leaves nothing unread, and the nickname is changed on the
            // server so the header must show what the server sends.
            for (Store.Message m : store.messages.values())
                m.read = true;
            store.users.get(StubServer.EMAIL_USER_ID).nickName = "改过的名字";
        }
        MainActivity_ main = openMain(StubServer.EMAIL_ACCOUNT);
        TextView name = (TextView) main.findViewById(R.id.account_name);
        waitUntil("the nickname", () -> "改过的名字".equals(name.getText().toString()));
        // Without VIP the crown is INVISIBLE, not GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.crown).getVisibility());
        ImageView message = (ImageView) main.findViewById(R.id.icon_message);
        waitUntil("the plain message icon", () -> resOf(message) == R.drawable.btn_message_selector);
        // The unread count saved to prefs is 0, matching the plain icon.
        assertEquals(0, (int) prefs.unreadMsgCount().get());
    }

    @Test
    public void tabsSwitchTheirFragments() {
        MainActivity_ main = openMain(StubServer.PHONE_ACCOUNT);
        assertEquals(HomeFragment_.class, shownFragment(main));
        // tabs and fragments are parallel arrays, and the last step returns to the home tab the
        // screen opened on.
        int[] tabs = { R.id.rb_star, R.id.rb_friend, R.id.rb_fans, R.id.rb_vip, R.id.rb_home };
        Class<?>[] fragments = { StarbusFragment_.class, FriendWallFragment_.class, FansShopFragment_.class,
                VipFragment_.class, HomeFragment_.class };
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            settle();
            assertEquals(fragments[i], shownFragment(main));
        }

        // built again by the system from its saved state, the screen shows the tab it was on, once
        click(main, R.id.rb_friend);
        settle();
        // After recreation only the friend tab's fragment is visible; switching to home then shows
        // home alone, so a second, duplicated fragment would fail shownFragment's one-visible
        // check.
        MainActivity_ again = recreated(main);
        settle();
        assertEquals(FriendWallFragment_.class, shownFragment(again));
        click(again, R.id.rb_home);
        settle();
        assertEquals(HomeFragment_.class, shownFragment(again));
    }

    @Test
    public void drawerItemsOpenLeaderboardsMessagesAndTheOwnPage() {
        MainActivity_ main = openMain(StubServer.PHONE_ACCOUNT);
        click(main, R.id.item_rank);
        assertEquals(RankActivity_.class.getName(), nextClass(nextStarted()));
        click(main, R.id.item_message);
        assertEquals(MessageListActivity_.class.getName(), nextClass(nextStarted()));
        // Tapping the head image opens the user's own page, carrying the logged-in account's id.
        click(main, R.id.head_image);
        Intent own = nextStarted();
        assertEquals(PortraitActivity_.class.getName(), nextClass(own));
        assertEquals(StubServer.PHONE_USER_ID, own.getIntExtra(PortraitActivity_.M_USER_ID_EXTRA, -1));
    }

    @Test
    public void settingsClosedByBackKeepsTheSession() {
        MainActivity_ main = openMain(StubServer.PHONE_ACCOUNT);
        click(main, R.id.item_setting);
        Intent toSettings = nextStarted();
        // Settings is launched with the exact intent the main screen started, so the result can be
        // matched to that request.
        SettingActivity_ settings = launch(SettingActivity_.class, toSettings);
        click(settings, R.id.back_button);
        // The settings result is passed to the main screen as the answer to its request, the way
        // the system would after the back button.
        shadowOf(main).receiveResult(toSettings, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        settle();
        // Leaving settings with back leaves the main screen open and keeps the saved user id.
        assertTrue(!main.isFinishing());
        assertEquals(StubServer.PHONE_USER_ID, (int) prefs.userId().get());
    }
}
