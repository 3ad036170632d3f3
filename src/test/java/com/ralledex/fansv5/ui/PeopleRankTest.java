/*
 * Robolectric tests for the fans leaderboard screen. The screen holds one fragment per board and
 * shows one at a time: the follow-count board by default, and the hot board after its radio button
 * is chosen. Each test logs in, launches the screen and finds the visible list through the
 * fragment manager. Rows are then compared against the same board fetched directly with the app's
 * REST client. Row views are built straight from the adapter, so their texts and drawables can be
 * read without layout.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.FansRank;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PeopleRankTest extends AppTestBase {

    private RankActivity_ openRank() {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
        RankActivity_ rank = launch(RankActivity_.class);
        // Takes the WelcomeBackActivity_ start off the queue, so later nextStarted calls see the
        // screen's own starts.
        assertEquals(WelcomeBackActivity_.class.getName(), nextStarted().getComponent().getClassName());
        return rank;
    }

    /** The list of the leaderboard now shown. */
    private static PullToRefreshListView shownList(RankActivity_ rank) {
        PullToRefreshListView shown = null;
        for (Fragment f : rank.getSupportFragmentManager().getFragments()) {
            // The last fragment that is added and not hidden wins. The result is null if none is
            // showing.
            if (f.isAdded() && !f.isHidden())
                shown = (PullToRefreshListView) f.getView().findViewById(R.id.fanscount_list_view);
        }
        return shown;
    }

    /**
     * Counts data rows only, reading past the HeaderViewListAdapter wrapper.
     */
    private static int rows(PullToRefreshListView list) {
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    private static View row(PullToRefreshListView list, int index) {
        ListView lv = list.getRefreshableView();
        // Offsets past the ListView's header views. Passing no convertView builds a fresh view on
        // each call.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + index, null, lv);
    }

    private static int image(View row, int id) {
        // Reads the resource id the drawable was created from through Robolectric's shadow, so
        // images compare by R.drawable id.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }


    /** Each row shows the server's order: name and the value under the board's label. */
    private void assertBoard(PullToRefreshListView list, List<FansRank> expected, int label) {
        // Only the rows loaded so far are compared, so the same expected list serves both before
        // and after paging.
        for (int i = 0; i < rows(list); i++) {
            View row = row(list, i);
            assertEquals(expected.get(i).NickName, text(row, R.id.name));
            assertEquals(app.getString(label) + " " + expected.get(i).Value, text(row, R.id.value));
        }
    }

    @Test
    public void followCountBoardShowsCrownsThenDigitsAndPages() throws Exception {
        RankActivity_ rank = openRank();
        PullToRefreshListView list = shownList(rank);
        waitUntil("the first page", () -> rows(list) == 20);
        // One call fetches the whole board; its size is the row count expected once paging is
        // done.
        List<FansRank> expected = app.restClient().getFansAttentionLB(0, 100).DataList;
        assertBoard(list, expected, R.string.fans_count);

        // The top three rows show gold, silver and copper crowns with the digit image GONE.
        int[] crowns = { R.drawable.gold_crown_rank, R.drawable.silver_crown_rank, R.drawable.copper_crown_rank };
        for (int i = 0; i < 3; i++) {
            assertEquals(crowns[i], image(row(list, i), R.id.rank_num_bg));
            assertEquals(View.GONE, row(list, i).findViewById(R.id.rank_num_digits).getVisibility());
        }
        // From the fourth row on, the rank is drawn from digit images. Rank 4 uses one digit with
        // the tens image GONE; rank 12 shows tens 1 and digit 2.
        View fourth = row(list, 3);
        assertEquals(R.drawable.rank_num_bg_img, image(fourth, R.id.rank_num_bg));
        assertEquals(View.GONE, fourth.findViewById(R.id.rank_num_tens).getVisibility());
        assertEquals(R.drawable.rank_num_4, image(fourth, R.id.rank_num_digits));
        View twelfth = row(list, 11);
        assertEquals(View.VISIBLE, twelfth.findViewById(R.id.rank_num_tens).getVisibility());
        assertEquals(R.drawable.rank_num_1, image(twelfth, R.id.rank_num_tens));
        assertEquals(R.drawable.rank_num_2, image(twelfth, R.id.rank_num_digits));

        pullUp(list);
        waitUntil("the next page", () -> rows(list) == expected.size());
        // Once the last page is in, the list is left in pull-from-start only.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
        assertBoard(list, expected, R.string.fans_count);
    }

    @Test
    public void hotBoardRanksByHotValue() {
        RankActivity_ rank = openRank();
        PullToRefreshListView byCount = shownList(rank);
        waitUntil("the first board", () -> rows(byCount) > 0);
        click(rank, R.id.radioBtn_hot_count);
        PullToRefreshListView hot = shownList(rank);
        // Each board has its own list. Switching to hot shows a different list, and switching back
        // shows the first list again.
        assertTrue(hot != byCount);
        waitUntil("the hot board", () -> rows(hot) == 20);
        List<FansRank> expected = app.restClient().getFansHotLB(0, 100).DataList;
        // Row 0 has a higher hot value than row 5, showing the board is ordered by hot value.
        assertTrue(expected.get(0).Value > expected.get(5).Value);
        assertBoard(hot, expected, R.string.hot_value);
        click(rank, R.id.radioBtn_fans_count);
        assertTrue(shownList(rank) == byCount);

        // built again by the system from its saved state, it shows the board it was on, once
        click(rank, R.id.radioBtn_hot_count);
        RankActivity_ again = recreated(rank);
        settle();
        List<Fragment> shown = new ArrayList<Fragment>();
        for (Fragment f : again.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden())
                shown.add(f);
        }
        assertEquals(1, shown.size());
        // After recreation exactly one fragment is showing, and its arguments name the hot board
        // that was selected before.
        assertEquals(RankActivity.RANK_TYPE_FANS_HOT, shown.get(0).getArguments().getInt(RankActivity.RANK_FRAGMENT_STATE));
    }

    @Test
    public void rowFollowToggleAndRowOpensTheUser() {
        RankActivity_ rank = openRank();
        PullToRefreshListView list = shownList(rank);
        waitUntil("the board", () -> rows(list) == 20);
        ListView lv = list.getRefreshableView();
        int i = 0;
        // Finds the first row the phone user already follows.
        while (!((FansRank) lv.getAdapter().getItem(lv.getHeaderViewsCount() + i)).IsAttention)
            i++;
        FansRank user = (FansRank) lv.getAdapter().getItem(lv.getHeaderViewsCount() + i);
        View row = row(list, i);
        assertEquals(app.getString(R.string.cancel_concern), text(row, R.id.attention_text));
        // The same row view updates in place: first the unfollow label and image, then following
        // again.
        row.findViewById(R.id.attention_layout).performClick();
        waitUntil("the unfollow", () -> app.getString(R.string.concern_somebody).equals(text(row, R.id.attention_text)));
        assertFalse(server.store().users.get(StubServer.PHONE_USER_ID).follows.contains(user.Id));
        assertEquals(R.drawable.disattention, image(row, R.id.attention_image));
        row.findViewById(R.id.attention_layout).performClick();
        waitUntil("the follow", () -> app.getString(R.string.cancel_concern).equals(text(row, R.id.attention_text)));
        assertTrue(server.store().users.get(StubServer.PHONE_USER_ID).follows.contains(user.Id));

        // A row click opens that user's portrait page with the user's id.
        lv.performItemClick(row, lv.getHeaderViewsCount() + i, i);
        Intent page = nextStarted();
        assertEquals(PortraitActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals(user.Id, page.getIntExtra(PortraitActivity_.M_USER_ID_EXTRA, -1));
    }

    @Test
    public void aFailedLoadShowsTheErrorAndTheEmptyView() {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
        synchronized (server.store()) {
            // Clearing the sessions after login makes the server refuse the screen's request, so
            // the load fails.
            server.store().sessions.clear();
        }
        RankActivity_ rank = launch(RankActivity_.class);
        // The toast shows BaseResponse's message for a null error. The empty view then shows, and
        // the list has no rows.
        waitUntil("the error", () -> BaseResponse.getErrorMessage(null).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, rank.findViewById(R.id.empty_view).getVisibility());
        assertEquals(0, rows(shownList(rank)));
    }
}
