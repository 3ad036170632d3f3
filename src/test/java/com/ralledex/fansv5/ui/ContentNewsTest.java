/*
 * Checks the news list and the news detail, which a visitor can open without logging in. The list
 * test pages through every stub article until the list stops offering a pull from the end, then
 * checks that a row opens its detail by id. The detail tests compare the shown fields and the
 * share payload with the store's article, and check an unknown id. OnekeyShare.lastShared records
 * the last share and is reset before each test.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.utils.CommonUtils;
import com.ralledex.stubserver.Store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** News is open to visitors: no log-in here. */
public class ContentNewsTest extends AppTestBase {

    @Before
    public void noShareYet() {
        // lastShared is static, so a share left over from another test could otherwise satisfy or
        // break the checks here.
        OnekeyShare.lastShared = null;
    }

    @Test
    public void newsListPagesAndARowOpensItsDetail() throws Exception {
        List<Store.Article> newest = newestFirst();
        NewsActivity_ news = launch(NewsActivity_.class);
        // The first page is complete when the list holds exactly mLimit rows.
        waitUntil("the first page", () -> news.mDataList.size() == news.mLimit);
        assertEquals(newest.get(0).title, rowTitle(news, 0));
        assertEquals(View.INVISIBLE, news.mEmptyView.getVisibility());

        // While more pages exist the list allows pulls from both ends; after the last page it
        // drops the pull from the end and the loop stops.
        while (news.mListView.getMode() == PullToRefreshBase.Mode.BOTH) {
            int size = news.mDataList.size();
            pullUp(news.mListView);
            waitUntil("the next page", () -> news.mDataList.size() > size);
        }
        assertEquals(newest.size(), news.mDataList.size());
        assertEquals(newest.get(newest.size() - 1).title, rowTitle(news, newest.size() - 1));

        ListView listView = news.mListView.getRefreshableView();
        // The clicked view may be null here; the item position still has to count the header
        // views.
        listView.performItemClick(null, 2 + listView.getHeaderViewsCount(), 2);
        Intent started = nextStarted();
        assertEquals(NewsDetailActivity_.class.getName(), started.getComponent().getClassName());
        // The detail is opened with the article's id in the mNewsId extra.
        assertEquals(newest.get(2).id, started.getIntExtra("mNewsId", 0));
    }

    @Test
    public void detailShowsTheArticleAndSharesItCut() {
        // The store's article is changed before launch, so the detail loads the long content from
        // the server.
        Store.Article article = server.store().news.get(1);
        article.content = String.join("", Collections.nCopies(25, "今天的新闻内容")); // 175 characters
        NewsDetailActivity_ detail = launch(NewsDetailActivity_.class, NewsDetailActivity_.intent(app).mNewsId(1).get());
        waitUntil("the article", () -> article.title.equals(detail.mTitle.getText().toString()));
        assertEquals(article.author, detail.mAuthor.getText().toString());
        // The expected time formats the article's time with this pattern, then passes it through
        // the same getTimeString the screen uses.
        assertEquals(CommonUtils.getTimeString(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(article.time)), detail.mCreateTime.getText().toString());
        assertEquals(article.content, detail.mContent.getText().toString());
        assertEquals(article.images.size(), detail.mViewPager.getAdapter().getCount());
        // The indicator's first child holds one icon per image.
        assertEquals(article.images.size(), ((ViewGroup) detail.mPageIndicator.getChildAt(0)).getChildCount());

        click(detail, R.id.btn_share);
        String href = "http://www.newsshare.example/news/1";
        // The shared text keeps the first 100 characters, then an ellipsis and a newline, then the
        // link: the 175-character content is cut to 100.
        assertEquals(article.content.substring(0, 100) + "...\n" + href, OnekeyShare.lastShared.get("text"));
        assertEquals(href, OnekeyShare.lastShared.get("url"));
        // The shared image is the first image of the article, as its JSON URL on the server.
        assertEquals(server.rootUrl() + "/news/1/images/" + article.images.get(0) + ".json",
                OnekeyShare.lastShared.get("imageUrl"));
    }

    @Test
    public void anUnknownArticleShowsTheServersMessageAndSharesNothing() {
        NewsDetailActivity_ detail = launch(NewsDetailActivity_.class, NewsDetailActivity_.intent(app).mNewsId(999).get());
        // The toast shows the error text the server sends for an unknown id.
        waitUntil("the error", () -> "新闻不存在".equals(ShadowToast.getTextOfLatestToast()));
        click(detail, R.id.btn_share);
        // Without a loaded article, the share button shares nothing.
        assertNull(OnekeyShare.lastShared);
        assertTrue(detail.mTitle.getText().toString().isEmpty());
    }

    private List<Store.Article> newestFirst() {
        List<Store.Article> list = new ArrayList<Store.Article>(server.store().news.values());
        // Sorts by time, newest first, the order the list is expected to show.
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return list;
    }

    private static String rowTitle(NewsActivity news, int position) {
        // Builds the row fresh from the adapter and reads its title.
        View row = news.mNewsAdapter.getView(position, null, news.mListView.getRefreshableView());
        return ((TextView) row.findViewById(R.id.new_title)).getText().toString();
    }
}
