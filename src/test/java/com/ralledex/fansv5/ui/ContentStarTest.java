/*
 * Covers the star tab on the main screen, the star list and the star detail for a logged-in phone
 * user against the stub server. The tab test checks the ad banner, that each entry tile starts its
 * screen, and that the drawer icon follows the unread counts. The list tests check paging, the
 * user-filtered list, and the follow toggle on a row. The detail tests check the shown fields, the
 * follow toggle, the groups button, and how an unknown star or an unreachable server behaves.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.Group;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.utils.CommonUtils;
import com.ralledex.stubserver.Store;
import com.ralledex.stubserver.StubServer;
import com.viewpagerindicator.IconPageIndicator;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.view.ViewPager;

public class ContentStarTest extends AppTestBase {

    @Before
    public void logIn() {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
    }

    @Test
    public void starTabShowsAdsOpensItsEntriesAndMarksTheDrawerUnread() {
        // The controller is kept so the main screen can be paused and resumed later.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        nextStarted(); // welcome back
        // The unread counts must arrive first, since the drawer icon on the tab reflects them.
        waitUntil("unread counts", () -> prefs.unreadSystemMsgCount().get() > 0);
        ((RadioButton) main.findViewById(R.id.rb_star)).setChecked(true);
        // Lets the star fragment attach and lay out its view before it is read.
        idle();
        View tab = main.mFragmentStar.getView();

        ViewPager ads = (ViewPager) tab.findViewById(R.id.ads_banner).findViewById(R.id.view_pager);
        waitUntil("the ads", () -> ads.getAdapter() != null);
        // The banner shows the ads of type 2 from the store, one page per ad.
        assertEquals(server.store().adsByType.get(2).size(), ads.getAdapter().getCount());
        ImageView drawer = (ImageView) tab.findViewById(R.id.drawer);
        // The icon is checked by the resource it was created from: the unread variant while
        // messages are unread.
        assertEquals(R.drawable.btn_drawer_unread, shadowOf(drawer.getDrawable()).getCreatedFromResId());

        // The two arrays run in parallel: each tile id pairs with the screen it must start.
        int[] entries = { R.id.starstoreroom, R.id.video, R.id.trace, R.id.exclusive_news };
        Class<?>[] screens = { StarListActivity_.class, VideoMainActivity_.class, TraceListActivity_.class,
                NewsActivity_.class };
        for (int i = 0; i < entries.length; i++) {
            // the tile's inner button takes the tap
            tab.findViewById(entries[i]).findViewById(R.id.button).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }

        // all read on the server: back on the main screen the counts are fetched again
        for (Store.Message m : server.store().messages.values()) {
            // Marks every message read in the store, so the next count fetch returns zero.
            m.read = true;
        }
        // Resuming the main screen fetches the counts again.
        controller.pause().resume();
        waitUntil("counts of zero", () -> prefs.unreadSystemMsgCount().get() == 0 && prefs.unreadMsgCount().get() == 0);
        ((RadioButton) main.findViewById(R.id.rb_home)).setChecked(true);
        ((RadioButton) main.findViewById(R.id.rb_star)).setChecked(true);
        idle();
        assertEquals(R.drawable.btn_drawer, shadowOf(drawer.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void starListPagesAllStarsAndTogglesFollowPerRow() throws Exception {
        StarListActivity_ list = openList(new Intent(app, StarListActivity_.class));
        // The first page holds FETCH_LIMIT rows, and row 0 is star 1.
        waitUntil("the first page", () -> list.mDataList.size() == StarListActivity.FETCH_LIMIT);
        assertEquals(server.store().stars.get(1).name, rowText(list, 0, R.id.star_name));
        assertEquals(app.getString(R.string.cancel_concern), rowText(list, 0, R.id.concern_text));
        // A pull from the end stays available while the first page could be followed by more.
        assertEquals(PullToRefreshBase.Mode.BOTH, list.mListView.getMode());

        pullUp(list.mListView);
        waitUntil("the second page", () -> list.mDataList.size() == server.store().stars.size());
        // Once every star is in, only a pull from the start is left.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.mListView.getMode());

        // star 6 is not followed: follow, then unfollow from the same row
        View row = row(list, 5);
        TextView followText = (TextView) row.findViewById(R.id.concern_text);
        assertEquals(app.getString(R.string.concern_somebody), followText.getText().toString());
        // The same button toggles: the first tap follows, the next unfollows, each confirmed on
        // the server's user.
        row.findViewById(R.id.concern).performClick();
        waitUntil("the follow", () -> app.getString(R.string.cancel_concern).equals(followText.getText().toString()));
        assertTrue(server.store().users.get(StubServer.PHONE_USER_ID).stars.contains(6));
        row.findViewById(R.id.concern).performClick();
        waitUntil("the unfollow", () -> app.getString(R.string.concern_somebody).equals(followText.getText().toString()));
        assertFalse(server.store().users.get(StubServer.PHONE_USER_ID).stars.contains(6));
    }

    @Test
    public void starListWithUserIdShowsThatUsersFollowedStars() {
        // Passing a user id lists only the stars that user follows.
        StarListActivity_ list = openList(StarListActivity_.intent(app).userId(3).get());
        waitUntil("the followed stars", () -> list.mEmptyView.getVisibility() != View.VISIBLE && list.mDataList.size() > 0);
        assertEquals(server.store().users.get(3).stars.size(), list.mDataList.size());
        int starId = server.store().users.get(3).stars.iterator().next();
        assertEquals(server.store().stars.get(starId).name, rowText(list, 0, R.id.star_name));
        assertEquals("关注的明星", ((TextView) list.findViewById(R.id.title)).getText().toString());

        // the followed stars come whole, however many: a pull from the end has nothing to add
        synchronized (server.store()) {
            // Makes user 3 follow every star, so the next load must bring more than one page at
            // once.
            server.store().users.get(3).stars.addAll(server.store().stars.keySet());
        }
        // Starts a refresh from the start without the scroll animation.
        list.mListView.setRefreshing(false);
        waitUntil("all the followed stars", () -> list.mDataList.size() == server.store().stars.size());
        // The followed-star list comes whole, so even with every star in it no pull from the end
        // is offered.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.mListView.getMode());
    }

    @Test
    public void aRowOpensTheDetailAndItsFollowStateComesBack() {
        StarListActivity_ list = openList(new Intent(app, StarListActivity_.class));
        waitUntil("the stars", () -> list.mDataList.size() > 0);
        ListView listView = list.mListView.getRefreshableView();
        // Clicks row 5, which is star 6, at its header-adjusted position.
        listView.performItemClick(row(list, 5), 5 + listView.getHeaderViewsCount(), 5);
        Intent started = nextStarted();
        assertEquals(StarDetailActivity_.class.getName(), started.getComponent().getClassName());

        StarDetailActivity_ detail = launch(StarDetailActivity_.class, started);
        waitUntil("the star", () -> server.store().stars.get(6).name.equals(detail.mNameView.getText().toString()));
        click(detail, R.id.attention_layout);
        waitUntil("the follow", () -> app.getString(R.string.cancel_concern).equals(detail.mAttentionTextView.getText().toString()));
        assertTrue(server.store().users.get(StubServer.PHONE_USER_ID).stars.contains(6));
        click(detail, R.id.back);
        assertTrue(detail.isFinishing());
        // Leaving the detail always gives RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // Hands the detail's result intent back to the list, which updates that row's follow text.
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        idle();
        assertEquals(app.getString(R.string.cancel_concern), rowText(list, 5, R.id.concern_text));
    }

    @Test
    public void starDetailShowsTheStarTogglesFollowAndOpensItsGroups() {
        Store.StarItem star = server.store().stars.get(1);
        StarDetailActivity_ detail = openDetail(1);
        waitUntil("the star", () -> star.name.equals(detail.mNameView.getText().toString()));
        assertEquals(star.name, detail.mTitleName.getText().toString());
        assertEquals(CommonUtils.getConstellationStringByType(star.constellation), detail.mConstellationView.getText().toString());
        assertEquals(star.birthday, detail.mBirthdayView.getText().toString());
        assertEquals(star.introduction, detail.mIntroduction.getText().toString());
        assertEquals(star.images.size(), detail.mViewPager.getAdapter().getCount());
        IconPageIndicator indicator = detail.mPageIndicator;
        assertEquals(star.images.size(), ((android.view.ViewGroup) indicator.getChildAt(0)).getChildCount());

        // star 1 is followed: the toggle unfollows
        assertEquals(app.getString(R.string.cancel_concern), detail.mAttentionTextView.getText().toString());
        click(detail, R.id.attention_layout);
        waitUntil("the unfollow", () -> app.getString(R.string.concern_somebody).equals(detail.mAttentionTextView.getText().toString()));
        assertFalse(server.store().users.get(StubServer.PHONE_USER_ID).stars.contains(1));

        // The groups button needs the user's info, which holds the group passed on as mGroup.
        waitUntil("the user's info", () -> detail.mUserInfoResp != null);
        click(detail, R.id.bottom_right_layout);
        Intent groups = nextStarted();
        assertEquals(GroupListActivity_.class.getName(), groups.getComponent().getClassName());
        assertEquals(1, groups.getIntExtra("mStarId", 0));
        // The group handed on is the user's own group, matched by its id.
        assertEquals(server.store().users.get(StubServer.PHONE_USER_ID).groupId, ((Group) groups.getSerializableExtra("mGroup")).Id);
    }

    @Test
    public void anUnknownStarShowsTheServersMessage() {
        StarDetailActivity_ detail = openDetail(999);
        waitUntil("the error", () -> "明星不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", detail.mNameView.getText().toString());
    }

    @Test
    public void withTheServerOutOfReachBackStillAnswersAndTheGroupsButtonTellsWhy() {
        // With the server stopped, every request fails without a response.
        server.stop();
        StarDetailActivity_ detail = openDetail(1);
        // The message for a call with no response, which the screen shows as a toast.
        String unreached = BaseResponse.getErrorMessage(null);
        waitUntil("the error", () -> unreached.equals(ShadowToast.getTextOfLatestToast()));
        // Lets every failed call finish, so the toast count below changes only because of the tap.
        settle();
        int toasts = ShadowToast.shownToastCount();
        // Without the user's info, the groups button shows the same message once and starts
        // nothing.
        click(detail, R.id.bottom_right_layout);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(unreached, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Back still finishes with RESULT_OK, even though nothing loaded.
        click(detail, R.id.back);
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    private StarListActivity_ openList(Intent intent) {
        // Launches with the given intent, so the same helper serves the full list and the per-user
        // list.
        StarListActivity_ list = launch(StarListActivity_.class, intent);
        nextStarted(); // welcome back
        return list;
    }

    private StarDetailActivity_ openDetail(int starId) {
        // Opens the detail for a star id, known or not.
        StarDetailActivity_ detail = launch(StarDetailActivity_.class, StarDetailActivity_.intent(app).mStarId(starId).get());
        nextStarted(); // welcome back
        return detail;
    }

    private static View row(StarListActivity list, int position) {
        // Builds a fresh row view from the star adapter, with the refreshable ListView as parent.
        return list.mStarItemAdapter.getView(position, null, list.mListView.getRefreshableView());
    }

    private static String rowText(StarListActivity list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

}
