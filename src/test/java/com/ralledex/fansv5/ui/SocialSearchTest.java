/*
 * Covers the search screen's two tabs: stars on the left with paging, name search and follow
 * toggles, and fans on the right with paging, name, group and city filters and the user page.
 * Tests log in the phone account, choose a tab through openSearch and check rows against the
 * server's store, feeding the results of screens they start back by hand with receiveResult. The
 * static rows, row and text helpers are shared with the group and wall tests and count indexes as
 * data rows, with the list's headers skipped.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.Fan;
import com.ralledex.fansv5.message.Star;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.stubserver.StubServer;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SocialSearchTest extends AppTestBase {
    private SearchActivity_ search;

    /**
     * Returns the root view of the chosen tab's fragment; true switches to the fans tab first.
     */
    private View openSearch(boolean fans) {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
        search = launch(SearchActivity_.class);
        nextStarted(); // welcome back
        if (fans) {
            click(search, R.id.rbtn_right);
            return search.mRightFragment.getView();
        }
        return search.mLeftFragment.getView();
    }


    /** The data rows (the list counts its pull-to-refresh header and footer). */
    static int rows(ListView list) {
        // Header and footer views count in the adapter too, so with one of each an adapter count
        // of 12 means 10 data rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static View row(ListView list, int index) {
        // The data index is shifted by the header count; no view is given to reuse, so the adapter
        // builds one from its current data.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView list(View screen, int id) {
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    @Test
    public void starsLoadInPagesAndSearchByName() {
        View stars = openSearch(false);
        ListView list = list(stars, R.id.star_list_view);
        // Stars come 10 to a page, so the second load brings the list to 20 and data row 10 is
        // store star 11.
        waitUntil("first page", () -> rows(list) == 10);
        pullUp((PullToRefreshBase<?>) stars.findViewById(R.id.star_list_view));
        waitUntil("second page", () -> rows(list) == 20);
        assertEquals(server.store().stars.get(11).name, text(row(list, 10), R.id.star_name));
        ((EditText) stars.findViewById(R.id.search_edit_text)).setText("李");
        click(search, R.id.search_btn);
        // The name search replaces the list with its 3 matches, the first being star 12.
        waitUntil("search", () -> rows(list) == 3);
        assertEquals(server.store().stars.get(12).name, text(row(list, 0), R.id.star_name));

        // a load that fails says why and leaves the list ready to be pulled again
        server.stop();
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) stars.findViewById(R.id.star_list_view);
        // With the server stopped, a refresh started in code fails: the error toast appears,
        // refreshing ends and the 3 earlier rows stay.
        pull.setRefreshing(false);
        waitUntil("the error", () -> BaseResponse.getErrorMessage(null).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pull.isRefreshing());
        assertEquals(3, rows(list));
    }

    @Test
    public void starFollowToggleAndAFollowMadeOnTheDetailShowsOnReturn() {
        View stars = openSearch(false);
        ListView list = list(stars, R.id.star_list_view);
        waitUntil("first page", () -> rows(list) == 10);
        Set<Integer> followed = server.store().users.get(StubServer.PHONE_USER_ID).stars;
        // Data row 5 is star 6; its follow button flips both the store and the row's label, one
        // way and then back.
        View row = row(list, 5);
        row.findViewById(R.id.concern).performClick();
        waitUntil("follow", () -> text(row, R.id.concern_text).equals(search.getString(R.string.cancel_concern)));
        assertTrue(followed.contains(6));
        row.findViewById(R.id.concern).performClick();
        waitUntil("unfollow", () -> !followed.contains(6));

        // Row 6, star 7, opens the star detail, where the follow is made instead.
        list.performItemClick(row(list, 6), list.getHeaderViewsCount() + 6, 0);
        Intent started = nextStarted();
        StarDetailActivity_ detail = launch(StarDetailActivity_.class, started);
        TextView attention = (TextView) detail.findViewById(R.id.attention_text);
        settle();
        click(detail, R.id.attention_layout);
        waitUntil("followed on detail", () -> followed.contains(7));
        click(detail, R.id.back);
        // Passing the detail's result back relabels row 6, and the detail's own label shows the
        // same state.
        shadowOf(search).receiveResult(started, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        idle();
        assertEquals(search.getString(R.string.cancel_concern), text(row(list, 6), R.id.concern_text));
        assertEquals(search.getString(R.string.cancel_concern), attention.getText().toString());
    }

    @Test
    public void fansByNameLoadInPagesWithoutRepeatsAndFollowToggles() {
        View fans = openSearch(true);
        ListView list = list(fans, R.id.fans_list_view);
        // Fans come 20 to a page; the second page brings the 31 other users.
        waitUntil("first page", () -> rows(list) == 20);
        pullUp((PullToRefreshBase<?>) fans.findViewById(R.id.fans_list_view));
        // 31 other users in all
        waitUntil("second page", () -> rows(list) == 31);
        // Collecting ids across both pages and finding 31 distinct ones shows no user was listed
        // twice.
        Set<Integer> ids = new HashSet<Integer>();
        for (int i = 0; i < 31; i++) {
            ids.add(((Fan) list.getAdapter().getItem(list.getHeaderViewsCount() + i)).Id);
        }
        assertEquals(31, ids.size());

        ((EditText) fans.findViewById(R.id.name_filter)).setText("邮箱");
        click(search, R.id.btn_search);
        // Filtering by the name text leaves only the e-mail user, who is then followed from the
        // row.
        waitUntil("by name", () -> rows(list) == 1);
        View row = row(list, 0);
        assertEquals("邮箱粉丝", text(row, R.id.nickname));
        row.findViewById(R.id.concern).performClick();
        waitUntil("follow", () -> server.store().users.get(StubServer.PHONE_USER_ID).follows.contains(StubServer.EMAIL_USER_ID));
        assertEquals(search.getString(R.string.cancel_concern), text(row, R.id.concern_text));
    }

    @Test
    public void fansByTheGroupPickedInTheGroupList() {
        View fans = openSearch(true);
        ListView list = list(fans, R.id.fans_list_view);
        waitUntil("first page", () -> rows(list) == 20);
        fans.findViewById(R.id.filter_by_group).performClick();
        Intent started = nextStarted();
        GroupListActivity_ groups = launch(GroupListActivity_.class, started);
        ListView groupList = list(groups.getWindow().getDecorView(), R.id.list_view);
        waitUntil("groups", () -> rows(groupList) == 20);
        // Tapping the first group hands it back to the search screen, which filters fans by it.
        groupList.performItemClick(row(groupList, 0), groupList.getHeaderViewsCount(), 0);
        assertTrue(groups.isFinishing());
        shadowOf(search).receiveResult(started, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        // users 1..20 but the e-mail user are in the first group; the viewer is not listed
        waitUntil("by group", () -> rows(list) == 18);
    }

    @Test
    public void fansByTheCityPickedInTheCityList() {
        View fans = openSearch(true);
        ListView list = list(fans, R.id.fans_list_view);
        waitUntil("first page", () -> rows(list) == 20);
        fans.findViewById(R.id.filter_by_city).performClick();
        Intent started = nextStarted();
        CityListActivity_ cities = launch(CityListActivity_.class, started);
        waitUntil("cities", () -> cities.mDataList.size() == 34);
        // each seeded user lives in the city whose id is one more than the user's
        cities.mListView.getWrappedList().performItemClick(null, 4, 0);
        // Position 4 is clicked with no view; its city id is read back from the data list, and the
        // one fan listed is the user whose id is one less.
        int cityId = cities.mDataList.get(4).Id;
        shadowOf(search).receiveResult(started, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        waitUntil("by city", () -> rows(list) == 1);
        assertEquals(cityId - 1, ((Fan) list.getAdapter().getItem(list.getHeaderViewsCount())).Id);
    }

    @Test
    public void aFanRowOpensTheUserPageAndTheListReloadsOnReturn() {
        View fans = openSearch(true);
        ListView list = list(fans, R.id.fans_list_view);
        waitUntil("first page", () -> rows(list) == 20);
        // Data row 0 is the e-mail user, not yet followed.
        assertFalse(((Fan) list.getAdapter().getItem(list.getHeaderViewsCount())).IsAttention);
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        Intent started = nextStarted();
        assertEquals(PortraitActivity_.class.getName(), started.getComponent().getClassName());
        assertEquals(StubServer.EMAIL_USER_ID, started.getIntExtra("mUserId", 0));
        // followed while on the user's page
        server.store().users.get(StubServer.PHONE_USER_ID).follows.add(StubServer.EMAIL_USER_ID);
        // A cancelled return with no data still makes the list reload, so the follow made
        // meanwhile shows in row 0.
        shadowOf(search).receiveResult(started, Activity.RESULT_CANCELED, null);
        waitUntil("reload", () -> ((Fan) list.getAdapter().getItem(list.getHeaderViewsCount())).IsAttention);
    }
}
