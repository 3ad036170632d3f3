/*
 * Checks the video screens against the films and ads in the stub server's store, after logging in
 * before each test. The tests cover the recommended-video home with its banner, the paged category
 * list, the detail screen's failed load and retry, how the play button chooses between the in-app
 * player and a browser intent, and the player's controls and lifecycle. The home and player tests
 * build their activity through an ActivityController so they can pause and resume it. Time-based
 * behaviour is driven by advance, which keeps idling until the uptime clock has moved on by the
 * given amount.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.VideoRecommended;
import com.ralledex.stubserver.Store;
import com.ralledex.stubserver.StubServer;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Videos: VideoMainActivity, VideoListActivity, VideoDetailActivity, VideoPlayActivity. */
public class ShopVideoTest extends AppTestBase {

    /**
     * Runs before every test so the screens load as the phone account.
     */
    @Before
    public void logIn() {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
    }



    /**
     * The cast is unchecked, so id must name a TextView inside view.
     */
    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads under the store's lock because the stub server shares the store. The returned Article
     * is the stored object itself, so changes to it reach the server.
     */
    private Store.Article film(int id) {
        synchronized (server.store()) {
            return server.store().films.get(id);
        }
    }

    /**
     * Opens the detail screen directly with the video id and a category name in the extras it
     * reads.
     */
    private VideoDetailActivity_ openDetail(int videoId) {
        Intent intent = new Intent(app, VideoDetailActivity_.class).putExtra("mVideoId", videoId).putExtra("mCategoryName", "电影");
        return launch(VideoDetailActivity_.class, intent);
    }

    @Test
    public void recommendedVideosShowByCategoryUnderTheBanner() {
        VideoMainActivity_ main = launch(VideoMainActivity_.class);
        // Waits for all three categories to load before checking the banner and the rows.
        waitUntil("the categories", () -> main.mDataList.size() == 3);
        ViewPager banner = (ViewPager) main.mAdsView.findViewById(R.id.view_pager);
        waitUntil("the video ads", () -> banner.getAdapter() != null);
        assertEquals(server.store().adsByType.get(4).size(), banner.getAdapter().getCount());

        VideoRecommended first = main.mDataList.get(0);
        // Renders the first category's row through the adapter, the same way the list would.
        View row = main.mAdapter.getView(0, null, main.mListView.getRefreshableView());
        assertEquals("电影", text(row, R.id.category));
        assertEquals(first.DataList.get(0).Title, text(row.findViewById(R.id.item_1), R.id.title));

        // The row's title button opens the category list for the first category, id 1, with that
        // category's name.
        row.findViewById(R.id.titlebutton).performClick();
        Intent list = nextOpened(VideoListActivity_.class);
        assertEquals(1, list.getIntExtra("mCategory", 0));
        assertEquals("电影", list.getStringExtra("mCategoryName"));
        // The row's first item opens the detail for the first video in that category's data list.
        row.findViewById(R.id.item_1).performClick();
        Intent detail = nextOpened(VideoDetailActivity_.class);
        assertEquals(first.DataList.get(0).Id, detail.getIntExtra("mVideoId", 0));
    }

    @Test
    public void pausedVideoHomeStopsItsBanner() {
        // Built through a controller so the test can pause the activity later.
        ActivityController<VideoMainActivity_> controller = Robolectric.buildActivity(VideoMainActivity_.class).setup();
        VideoMainActivity_ main = controller.get();
        ViewPager banner = (ViewPager) main.mAdsView.findViewById(R.id.view_pager);
        waitUntil("the video ads", () -> banner.getAdapter() != null);
        // running: it turns a page every 3 s
        advance(3100);
        // After 3.1 seconds the banner has turned exactly once, to page 1.
        assertEquals(1, banner.getCurrentItem());

        // Pausing must stop the banner from turning on its own.
        controller.pause();
        // time for anything the pause may have started to reach the server and back
        settle();
        settle();
        // The page is recorded only after settling, so any turn already queued before the pause
        // does not count.
        int page = banner.getCurrentItem();
        // Twenty steps of 500 ms add up to 10 seconds, more than three turn periods, and the page
        // is checked after every step.
        for (int i = 0; i < 20; i++) {
            advance(500);
            assertEquals(page, banner.getCurrentItem());
        }
    }

    /**
     * Keeps idling until the uptime clock passes the target. The loop ends only when idle() moves
     * SystemClock forward.
     */
    private void advance(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        while (SystemClock.uptimeMillis() < end) {
            idle();
        }
    }

    @Test
    public void categoryListPagesAndOpensTheDetail() throws Exception {
        Intent intent = new Intent(app, VideoListActivity_.class).putExtra("mCategory", 2).putExtra("mCategoryName", "电视剧");
        VideoListActivity_ list = launch(VideoListActivity_.class, intent);
        // Category 2 holds 22 videos: a first page of 20, then 2 more after the pull-up.
        waitUntil("the first page", () -> list.mDataList.size() == 20);
        pullUp(list.mListView);
        waitUntil("the second page", () -> list.mDataList.size() == 22);
        assertEquals("电视剧", ((TextView) list.mCommonTitle.findViewById(R.id.title)).getText().toString());

        ListView rows = list.mListView.getRefreshableView();
        // Clicks the last row, index 21, which came from the second page.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 21, 21);
        Intent detail = nextOpened(VideoDetailActivity_.class);
        assertEquals(list.mDataList.get(21).Id, detail.getIntExtra("mVideoId", 0));
    }

    @Test
    public void detailRetriesAfterAFailedLoadAndPlaysInTheApp() {
        Store.Article film;
        synchronized (server.store()) {
            // Removes film 5 from the store so the first load of its detail fails. The film is
            // kept so it can be put back.
            film = server.store().films.remove(5);
        }
        VideoDetailActivity_ detail = openDetail(5);
        // On failure the empty view is shown, the server's message appears as a toast, and the
        // detail view stays hidden.
        waitUntil("the failure", () -> detail.mEmptyView.getVisibility() == View.VISIBLE);
        assertEquals("影片不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.mDetailView.getVisibility());

        synchronized (server.store()) {
            // Putting the film back under the lock makes the retry succeed.
            server.store().films.put(5, film);
        }
        // The refresh button loads the same video again, and the empty view gives way to the
        // detail view.
        click(detail, R.id.btn_refresh);
        waitUntil("the video", () -> detail.mDetailView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.mEmptyView.getVisibility());
        assertEquals(film.title, detail.mTitle.getText().toString());
        assertEquals(film.content, detail.mDescription.getText().toString());

        // For this film the play button opens the in-app player, passing the url and title.
        click(detail, R.id.btn_play_video);
        Intent play = nextOpened(VideoPlayActivity_.class);
        assertEquals(film.url, play.getStringExtra("mUrl"));
        assertEquals(film.title, play.getStringExtra("mTitle"));
    }

    @Test
    public void otherUrlTypesOpenInTheBrowser() {
        // With the url type set to 3, the play button hands the url to an ACTION_VIEW intent and
        // does not open the in-app player.
        film(7).urlType = 3;
        film(7).url = "http://video.example.com/watch/7";
        VideoDetailActivity_ detail = openDetail(7);
        waitUntil("the video", () -> detail.mDetailView.getVisibility() == View.VISIBLE);

        click(detail, R.id.btn_play_video);
        Intent view = nextOpened();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://video.example.com/watch/7", view.getDataString());
    }

    @Test
    public void playerPlaysPausesWithItsBarAndResumesAfterThePause() {
        Intent intent = new Intent(app, VideoPlayActivity_.class)
                .putExtra("mUrl", server.rootUrl() + "/films/1/video.mp4").putExtra("mTitle", "精彩片段");
        ActivityController<VideoPlayActivity_> controller = Robolectric.buildActivity(VideoPlayActivity_.class, intent).setup();
        VideoPlayActivity_ player = controller.get();
        ShadowVideoView video = shadowOf(player.videoView);
        assertEquals(server.rootUrl() + "/films/1/video.mp4", video.getVideoURIString());
        // The player starts the video as soon as it is set up.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("精彩片段", ((TextView) player.commonTitle.findViewById(R.id.title)).getText().toString());

        // The pause button pauses the video and shows the play button. The play button then
        // restarts it and shows the pause button again.
        click(player, R.id.btn_pause);
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_play).getVisibility());
        click(player, R.id.btn_play);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_pause).getVisibility());

        // a tap on the picture hides the bar and the title, another shows them
        tap(player.videoView);
        assertEquals(View.INVISIBLE, player.videoControlBar.getVisibility());
        assertEquals(View.INVISIBLE, player.commonTitle.getVisibility());
        tap(player.videoView);
        assertEquals(View.VISIBLE, player.videoControlBar.getVisibility());
        assertEquals(View.VISIBLE, player.commonTitle.getVisibility());

        // leaving pauses the playing video and coming back resumes it
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        controller.resume();
        // After the pause, resuming the activity resumes the video and does not start it from
        // scratch.
        assertEquals(ShadowVideoView.RESUME, video.getCurrentVideoState());
    }

    /**
     * Sends only a down event at (10, 10). The asserts around its calls show that this is enough
     * for the player to toggle its bar and title. The event is recycled once it has been
     * dispatched.
     */
    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
        idle();
    }
}
