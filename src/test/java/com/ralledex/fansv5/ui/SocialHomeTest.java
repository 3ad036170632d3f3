/*
 * Checks the home tab of the main screen: the fan activity list below the banner, the daily
 * check-in dialog and a check-in the server refuses, and the search shortcut. Each test logs in
 * the phone account, opens the main screen through openHome and works on the home fragment's view.
 * Check-in state is seeded into or read back from the server's store for the phone user.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.stubserver.Store;
import com.ralledex.stubserver.StubServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SocialHomeTest extends AppTestBase {
    private MainActivity_ main;

    /** The main screen opens on the home tab; the welcome-back screen it also starts is skipped. */
    private View openHome() {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
        main = launch(MainActivity_.class);
        nextStarted();
        return main.mFragmentHome.getView();
    }

    @Test
    public void fanActivitiesListUnderTheBannerAndARowOpensItsUrl() {
        View home = openHome();
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.list)).getRefreshableView();
        // the pull-to-refresh header and the ads banner come first, then 8 activities and the footers
        waitUntil("activities", () -> list.getAdapter().getCount() > 4 + 8 - 1);
        // Adapter position 2 is the first activity, after the refresh header and the banner; no
        // view is given to reuse, so the adapter builds one from its current data.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("粉丝活动 1：" + server.store().stars.get(1).name + "应援会",
                ((TextView) row.findViewById(R.id.title)).getText().toString());
        list.performItemClick(row, 2, 0);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.example.com/activities/1", view.getDataString());
    }

    @Test
    public void checkInFromTheDialogShowsTheCoinsAndHidesTheButton() {
        View home = openHome();
        View button = home.findViewById(R.id.btn_checkin);
        waitUntil("check-in button", () -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's cells are reached from the root of the view tree that holds day1.
        View content = dialog.findViewById(R.id.day1).getRootView();
        // two days in a row so far: two cells ticked, the third is today's
        assertEquals(View.VISIBLE, content.findViewById(R.id.checked2).getVisibility());
        assertEquals("15", ((TextView) content.findViewById(R.id.num3)).getText().toString());
        content.findViewById(R.id.day3).performClick();
        waitUntil("check-in", () -> !dialog.isShowing());
        Store.User me = server.store().users.get(StubServer.PHONE_USER_ID);
        assertEquals(3, me.checkInDays);
        // The phone user starts at 500 coins and gains the 15 shown for day three plus 10 more;
        // the bonus view shows the 25 gained, and the button is left INVISIBLE rather than GONE.
        assertEquals(500 + 15 + 10, me.coin);
        assertEquals(View.INVISIBLE, button.getVisibility());
        View bonus = home.findViewById(R.id.bonus);
        assertEquals("25", ((TextView) bonus.findViewById(R.id.coin_text)).getText().toString());
        // the coins rise and fade, then hide again
        waitUntil("animation end", () -> bonus.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void aCheckInRefusedByTheServerKeepsTheDialogAndShowsWhy() {
        View home = openHome();
        View button = home.findViewById(R.id.btn_checkin);
        waitUntil("check-in button", () -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // checked in elsewhere meanwhile
        server.store().users.get(StubServer.PHONE_USER_ID).lastCheckIn = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Today's date, stored in the yyyy-MM-dd form after the dialog opened, makes the server
        // refuse the check-in; the app shows the server's reason in an alert and keeps both the
        // dialog and the button.
        dialog.findViewById(R.id.day3).performClick();
        waitUntil("error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOfAlert().contains("今天已经签到过了"));
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void alreadyCheckedInTodayHidesTheButtonAndTheSearchIconOpensSearch() {
        // With today stored as the last check-in before launch, neither the button nor its hint
        // may be VISIBLE; checking "not VISIBLE" lets both INVISIBLE and GONE pass.
        server.store().users.get(StubServer.PHONE_USER_ID).lastCheckIn = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        View home = openHome();
        settle();
        assertFalse(home.findViewById(R.id.btn_checkin).getVisibility() == View.VISIBLE);
        assertFalse(home.findViewById(R.id.hint_checkin).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.search).performClick();
        follow(SearchActivity_.class);
    }

    /**
     * Message of the most recent alert dialog; callers wait for an alert to exist before reading
     * it.
     */
    private String shadowOfAlert() {
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
