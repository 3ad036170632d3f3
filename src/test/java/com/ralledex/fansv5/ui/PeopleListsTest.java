/*
 * Covers the fan list, the followed list and the city picker for the logged-in phone account,
 * checking them against the stub server's store. Both people lists share pageToggleAndOpen: a
 * first page of 20, a pull up for the rest, a follow toggled on a row and back, then a click that
 * opens that user's page. The city picker test adds a city to the store, triggers a refresh, and
 * picks the new city to check the result handed back. Store reads and writes hold the store's
 * monitor.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.City;
import com.ralledex.fansv5.message.Fan;
import com.ralledex.stubserver.Store;
import com.ralledex.stubserver.StubServer;

import java.lang.reflect.Field;

import org.junit.Test;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PeopleListsTest extends AppTestBase {

    /**
     * Logs in, launches the screen, and takes the welcome-back start, which must be the first one.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
        T activity = launch(cls, intent);
        assertEquals(WelcomeBackActivity_.class.getName(), nextStarted().getComponent().getClassName());
        return activity;
    }

    private static int rows(PullToRefreshListView list) {
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so the count is
        // read from the wrapped adapter to leave the header views out.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }


    private boolean follows(int whom) {
        // The read holds the store's monitor, the same lock this class holds when it writes to the
        // store.
        synchronized (server.store()) {
            return server.store().users.get(StubServer.PHONE_USER_ID).follows.contains(whom);
        }
    }

    /**
     * Pages the list to its end, toggles the follow of the first row whose fan the viewer's
     * following state is `followed` twice, and opens that row's user.
     */
    private void pageToggleAndOpen(Activity screen, int all, boolean followed) throws Exception {
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.list_view);
        // The first page holds exactly 20 rows; the assertion after it checks that pulling from
        // the end is still allowed.
        waitUntil("the first page", () -> rows(list) == 20);
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
        pullUp(list);
        waitUntil("the next page", () -> rows(list) == all);
        // Once every row is loaded, the list allows only pulling from the start, so no further
        // page can be asked for.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

        ListView lv = list.getRefreshableView();
        // Adapter positions include the header views, so the search starts just after them. It
        // assumes a fan in the wanted state exists; otherwise it runs past the last row.
        int first = lv.getHeaderViewsCount();
        int pos = first;
        while (((Fan) lv.getAdapter().getItem(pos)).IsAttention != followed)
            pos++;
        Fan fan = (Fan) lv.getAdapter().getItem(pos);
        // Each row's IsAttention must agree with the store's follow list.
        assertEquals(followed, follows(fan.Id));
        View row = lv.getAdapter().getView(pos, null, lv);
        TextView label = (TextView) row.findViewById(R.id.concern_text);
        // Before the click, the label offers the opposite action: cancel_concern on a followed fan
        // and concern_somebody on one not followed.
        assertEquals(app.getString(followed ? R.string.cancel_concern : R.string.concern_somebody), label.getText().toString());
        String flipped = app.getString(followed ? R.string.concern_somebody : R.string.cancel_concern);
        row.findViewById(R.id.concern).performClick();
        // Each toggle is checked twice, first by the label changing and then by the store's follow
        // list changing, and the second click restores the starting state.
        waitUntil("the toggle", () -> flipped.equals(label.getText().toString()));
        assertEquals(!followed, follows(fan.Id));
        row.findViewById(R.id.concern).performClick();
        waitUntil("the toggle back", () -> !flipped.equals(label.getText().toString()));
        assertEquals(followed, follows(fan.Id));

        // A click on the row starts PortraitActivity with the fan's id as its user-id extra.
        lv.performItemClick(row, pos, pos);
        Intent page = nextStarted();
        assertEquals(PortraitActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals(fan.Id, page.getIntExtra(PortraitActivity_.M_USER_ID_EXTRA, -1));
    }

    @Test
    public void fansListPagesTogglesFollowAndOpensAUser() throws Exception {
        // Counts the users who follow the phone account; more than 20 makes sure a second page
        // exists.
        int fans = 0;
        for (Store.User u : server.store().users.values())
            fans += u.follows.contains(StubServer.PHONE_USER_ID) ? 1 : 0;
        assertTrue(fans > 20);
        FanListActivity_ screen = open(FanListActivity_.class, new Intent(app, FanListActivity_.class)
                .putExtra(FanListActivity_.M_USER_ID_EXTRA, StubServer.PHONE_USER_ID));
        // On the fans list, the row toggled is a fan the viewer does not follow back.
        pageToggleAndOpen(screen, fans, false);
    }

    @Test
    public void followedListPagesTogglesFollowAndOpensAUser() throws Exception {
        // The followed list holds exactly the users in the phone account's follow list.
        int followed = server.store().users.get(StubServer.PHONE_USER_ID).follows.size();
        assertTrue(followed > 20);
        ConcernListActivity_ screen = open(ConcernListActivity_.class, new Intent(app, ConcernListActivity_.class)
                .putExtra(ConcernListActivity_.M_USER_ID_EXTRA, StubServer.PHONE_USER_ID));
        pageToggleAndOpen(screen, followed, true);
    }

    @Test
    public void cityPickerShowsCitiesUnderHeadersAndRefreshes() throws Exception {
        CityListActivity_ picker = open(CityListActivity_.class, new Intent(app, CityListActivity_.class));
        StickyListHeadersListView list = (StickyListHeadersListView) picker.findViewById(R.id.city_list);
        int cities = server.store().cities.size();
        // The picker has loaded when its adapter holds one row per city in the store.
        waitUntil("the cities", () -> list.getAdapter().getCount() == cities);
        StickyListHeadersAdapter adapter = list.getAdapter();
        int nanjing = -1, nanning = -1;
        // The scan keeps the last index of each of the two names; -1 remains if a name is missing.
        for (int i = 0; i < cities; i++) {
            String name = ((City) adapter.getItem(i)).Name;
            nanjing = name.equals("南京") ? i : nanjing;
            nanning = name.equals("南宁") ? i : nanning;
        }
        // The two names share a first character and one header id, and the header text is that
        // character; the city at index 0 sits under a different header.
        assertEquals("南", ((TextView) adapter.getHeaderView(nanjing, null, list)).getText().toString());
        assertEquals(adapter.getHeaderId(nanjing), adapter.getHeaderId(nanning));
        assertTrue(adapter.getHeaderId(0) != adapter.getHeaderId(nanjing));

        City added = new City();
        // The new id is one past the count, which gives a fresh id when the store's ids run from 1
        // to the number of cities.
        added.Id = cities + 1;
        added.Name = "珠海";
        synchronized (server.store()) {
            server.store().cities.put(added.Id, added);
        }
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) picker.findViewById(R.id.refresh_layout);
        // The private mListener field is read by reflection so the refresh can be fired as a swipe
        // would fire it. setRefreshing(true) comes first, so the check after the reload shows that
        // the screen turns the spinner off.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh();
        waitUntil("the refreshed cities", () -> list.getAdapter().getCount() == cities + 1);
        assertFalse(refresh.isRefreshing());

        // The added city is expected at the last position, index cities.
        list.getWrappedList().performItemClick(null, cities, cities);
        assertTrue(picker.isFinishing());
        // Picking a city closes the picker with RESULT_OK and the chosen City as the Serializable
        // extra "city".
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(picker).getResultCode());
        assertEquals("珠海", ((City) org.robolectric.Shadows.shadowOf(picker).getResultIntent().getSerializableExtra("city")).Name);
    }
}
