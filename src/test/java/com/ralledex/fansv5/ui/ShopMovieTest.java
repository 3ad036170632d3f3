/*
 * Checks the movie shop's topic list and a topic's product lists against the stub server's store.
 * Rows are built by calling the adapters' getView directly, and clicks go through performClick or
 * ListView.performItemClick. assertOpensExchange and assertOpensBrowser then read the next started
 * intent: main products open ProductExchangeActivity_ with the product id and the buy title, and
 * related products open their Url in a browser. Paging is driven with pullUp, and the list's
 * refresh mode shows whether more pages remain.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.MovieProduct;
import com.ralledex.stubserver.Store;
import com.ralledex.stubserver.StubServer;


import org.junit.Before;
import org.junit.Test;

/** The movie shop (MovieShopMainActivity) and a topic's product lists (MovieProductListActivity). */
public class ShopMovieTest extends AppTestBase {

    @Before
    public void logIn() {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
    }



    /**
     * Expects the exchange screen with mProductId and mTitle set to the fanshop_buy string; the
     * expected id must be non-zero, since 0 is the getIntExtra default.
     */
    private void assertOpensExchange(int productId) {
        Intent started = nextOpened();
        assertEquals(ProductExchangeActivity_.class.getName(), started.getComponent().getClassName());
        assertEquals(productId, started.getIntExtra("mProductId", 0));
        assertEquals(app.getString(R.string.fanshop_buy), started.getStringExtra("mTitle"));
    }

    private void assertOpensBrowser(String url) {
        Intent started = nextOpened();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Always topic 1; main chooses between the topic's main products and its related ones.
     */
    private MovieProductListActivity_ openList(boolean main) {
        Intent intent = new Intent(app, MovieProductListActivity_.class)
                .putExtra("mThemeId", 1).putExtra("mIsMainRecommended", main);
        return launch(MovieProductListActivity_.class, intent);
    }

    @Test
    public void topicsLoadByPagesWithTheirMainAndRelatedProducts() throws Exception {
        MovieShopMainActivity_ shop = launch(MovieShopMainActivity_.class);
        // The first page holds 10 topics and one pull up brings the total to 14, so the store is
        // expected to hold 14 topics.
        waitUntil("the first topics", () -> shop.mDataList.size() == 10);
        assertEquals(Mode.BOTH, shop.mListView.getMode());
        pullUp(shop.mListView);
        waitUntil("the next topics", () -> shop.mDataList.size() == 14);
        // BOTH allowed pulling up for more; after the last page the mode drops to PULL_FROM_START,
        // leaving only refresh.
        assertEquals(Mode.PULL_FROM_START, shop.mListView.getMode());

        // topics.get(1) is taken as the topic shown in row 0, where the first main and related
        // items come from.
        Store.Topic topic = server.store().topics.get(1);
        Store.Product product = server.store().products.get(topic.productIds.get(0));
        MovieProduct related = topic.related.get(0);
        // With a null convertView the adapter builds a fresh row, so the row is checked and
        // clicked without being laid out in the list.
        View row = shop.mAdapter.getView(0, null, shop.mListView.getRefreshableView());
        View main = row.findViewById(R.id.main_group);
        View relatedGroup = row.findViewById(R.id.relative_group);
        assertEquals(product.name, text(main.findViewById(R.id.item_1), R.id.title));
        // Prices are stored in cents and shown as yuan with two decimals; for example, 1990
        // becomes ¥19.90.
        assertEquals(String.format("¥%.2f", product.price / 100.0), text(main.findViewById(R.id.item_1), R.id.price));
        assertEquals(related.Name, text(relatedGroup.findViewById(R.id.item_1), R.id.title));
        // Related items hide the price but keep its space, hence INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, relatedGroup.findViewById(R.id.item_1).findViewById(R.id.price).getVisibility());

        main.findViewById(R.id.item_1).performClick();
        assertOpensExchange(product.id);
        relatedGroup.findViewById(R.id.item_1).performClick();
        assertOpensBrowser(related.Url);

        row.findViewById(R.id.btn_main_recommend).performClick();
        Intent list = nextOpened();
        assertEquals(MovieProductListActivity_.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("mThemeId", 0));
        assertTrue(list.getBooleanExtra("mIsMainRecommended", false));
        row.findViewById(R.id.btn_relative_recommend).performClick();
        list = nextOpened();
        assertEquals(1, list.getIntExtra("mThemeId", 0));
        assertFalse(list.getBooleanExtra("mIsMainRecommended", true));
    }

    @Test
    public void topicMainProductsPageAndOpenTheExchangeScreen() throws Exception {
        MovieProductListActivity_ list = openList(true);
        // 15 on the first page and 18 after the second, so topic 1 is expected to have 18 main
        // products.
        waitUntil("the first page", () -> list.mDataList.size() == 15);
        pullUp((PullToRefreshListView) list.mListView);
        waitUntil("the second page", () -> list.mDataList.size() == 18);

        Store.Product product = server.store().products.get(server.store().topics.get(1).productIds.get(1));
        assertEquals(product.name, list.mDataList.get(1).Name);
        ListView rows = (ListView) list.mListView.getRefreshableView();
        // performItemClick positions count header views, so the second data row sits at
        // getHeaderViewsCount() + 1.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 1);
        assertOpensExchange(product.id);
    }

    @Test
    public void topicRelatedProductsOpenTheirPageInTheBrowser() {
        MovieProductListActivity_ list = openList(false);
        waitUntil("the related products", () -> list.mDataList.size() == 15);
        MovieProduct related = server.store().topics.get(1).related.get(0);
        // This adapter's getView gets mListView itself as the parent, unlike the shop test, which
        // passes the refreshable ListView.
        View row = list.mAdapter.getView(0, null, list.mListView);
        assertEquals(related.Name, text(row, R.id.name));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.price).getVisibility());

        ListView rows = (ListView) list.mListView.getRefreshableView();
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        assertOpensBrowser(related.Url);

        // a product with no link, or with one no installed app opens, leaves the list as it is
        list.mDataList.get(1).Url = null;
        rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 1);
        // Whatever that click started, none of it may be a view intent.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_VIEW, next.getAction());
        }
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException when no activity
        // resolves an intent. The next click on the first row therefore meets a link nothing
        // opens, and the list must stay open.
        shadowOf(app).checkActivities(true);
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        assertFalse(list.isFinishing());
    }
}
