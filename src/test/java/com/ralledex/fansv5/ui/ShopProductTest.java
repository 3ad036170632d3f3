/*
 * Checks the product list screen after open() logs in and waits for the first page of 15 products.
 * Rows are rendered through the adapter to check their name and price text. A pull-up loads the
 * rest of the products, and tapping a row must start the exchange screen with that product's id
 * and title. The filter helper opens the popup menu from the title-bar button and fires the chosen
 * item, then idles so the reload starts before the test waits on it.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.stubserver.StubServer;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

/** The product list (ShopProductListActivity): pages, filter menu, opening a product. */
public class ShopProductTest extends AppTestBase {
    /**
     * Set up by open() before every test and shared by the helpers.
     */
    private ShopProductListActivity_ list;
    private PullToRefreshListView listView;

    @Before
    public void open() {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
        list = launch(ShopProductListActivity_.class);
        listView = (PullToRefreshListView) list.findViewById(R.id.list_view);
        waitUntil("the first page", () -> list.mDataList.size() == 15);
    }


    /**
     * Adds the header count, as the other list tests do, so position 0 is the first product.
     */
    private String rowText(int position, int id) {
        View row = listView.getRefreshableView().getAdapter()
                .getView(listView.getRefreshableView().getHeaderViewsCount() + position, null, listView.getRefreshableView());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void filter(int menuId) {
        list.findViewById(R.id.btn_custom_tv).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's click listener directly with the item found by id, as a tap on that
        // item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuId));
        idle();
    }

    @Test
    public void productsLoadByPagesAndOpenTheExchangeScreen() throws Exception {
        assertEquals(server.store().products.get(1).name, rowText(0, R.id.tv_name));
        assertEquals("50", rowText(0, R.id.tv_price));
        // Mode BOTH means more can still be loaded from the end of the list.
        assertEquals(Mode.BOTH, listView.getMode());

        // The second page brings the total to 24 (15 + 9). After this last page the list allows
        // pulling from the start only, so it stops asking for more.
        pullUp(listView);
        waitUntil("the second page", () -> list.mDataList.size() == 24);
        assertEquals(Mode.PULL_FROM_START, listView.getMode());

        ListView rows = listView.getRefreshableView();
        // Clicks the third data row. Row 0 is product 1, so the expected id here is 3.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 2, 2);
        Intent started = nextOpened(ProductExchangeActivity_.class);
        assertEquals(3, started.getIntExtra("mProductId", 0));
        assertEquals(list.getString(R.string.fanshop_exchange), started.getStringExtra("mTitle"));
    }

    @Test
    public void filterMenuListsExchangeableProductsOnlyOrAll() {
        filter(R.id.menu_filter_can_exchange_only);
        // star-coin products in stock that the 500 coins pay for: 1, 3, 5, 7, 9
        waitUntil("the exchangeable products", () -> list.mDataList.size() == 5);
        // The fifth and last exchangeable product is product 9.
        assertEquals(server.store().products.get(9).name, list.mDataList.get(4).Name);

        // Choosing "all" again reloads from the first page of 15.
        filter(R.id.menu_filter_all);
        waitUntil("all products", () -> list.mDataList.size() == 15);
    }
}
