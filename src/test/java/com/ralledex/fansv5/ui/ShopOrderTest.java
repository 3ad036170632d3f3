/*
 * Checks the order list and order detail screens against the orders seeded in the stub server's
 * store, after logging in with the phone account before each test. Each test launches a screen,
 * waits for its data to arrive, then compares the rendered rows or detail fields with the Store
 * records they came from. The helpers render one list row through the adapter, read TextView or
 * SettingsItemView text, open the detail screen directly by order id, and pick the first seeded
 * order that matches a predicate. The detail tests wait until tv_name is filled before checking,
 * because the order loads asynchronously.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.ui.view.SettingsItemView;
import com.ralledex.stubserver.Store;
import com.ralledex.stubserver.StubServer;

import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Orders (ShopOrderListActivity, ShopOrderDetailActivity). */
public class ShopOrderTest extends AppTestBase {

    /**
     * Runs before every test so that each screen loads this account's orders.
     */
    @Before
    public void logIn() {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
    }


    /**
     * Asks the adapter for a new view of a data row. The header count is added because the
     * pull-to-refresh list puts its header views before the data, so position 0 is the first order
     * and not a header. A null convertView makes the adapter build a new row.
     */
    private View row(PullToRefreshListView listView, int position) {
        ListView rows = listView.getRefreshableView();
        return rows.getAdapter().getView(rows.getHeaderViewsCount() + position, null, rows);
    }

    /**
     * The cast is unchecked, so id must name a TextView inside view.
     */
    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }


    /**
     * Opens the detail screen without going through the list. The order id goes in the "mOrderId"
     * extra, which is the key the screen reads.
     */
    private ShopOrderDetailActivity_ openDetail(int orderId) {
        Intent intent = new Intent(app, ShopOrderDetailActivity_.class).putExtra("mOrderId", orderId);
        return launch(ShopOrderDetailActivity_.class, intent);
    }

    /**
     * Walks the store's orders in their iteration order and returns the first match. If none
     * matches it throws an AssertionError, so the test fails here instead of passing a null on.
     */
    private Store.Order seeded(Predicate<Store.Order> which) {
        for (Store.Order o : server.store().orders.values()) {
            if (which.test(o)) {
                return o;
            }
        }
        throw new AssertionError("no such seeded order");
    }

    /**
     * Detail fields are SettingsItemView rows, and each field's value is read from its status
     * text.
     */
    private String status(ShopOrderDetailActivity_ detail, int id) {
        return ((SettingsItemView) detail.findViewById(id)).getStatusText();
    }

    @Test
    public void moneyAndCoinTabsListOrdersByPagesAndOpenTheDetail() throws Exception {
        ShopOrderListActivity_ list = launch(ShopOrderListActivity_.class);
        PullToRefreshListView listView = (PullToRefreshListView) list.findViewById(R.id.list_view);
        // money orders first: 17 seeded, newest first
        waitUntil("the money orders", () -> list.mDataList.size() == 15);
        // Money orders show their price with the yen sign in front.
        assertTrue(text(row(listView, 0), R.id.tv_price).startsWith("￥"));
        // the newest money order is still unpaid
        assertEquals(list.getString(R.string.order_status_new), text(row(listView, 0), R.id.tv_status));
        // With 17 seeded money orders and 15 per page, the pull-up fetches the remaining 2, so the
        // list grows from 15 to 17.
        pullUp(listView);
        waitUntil("the second page", () -> list.mDataList.size() == 17);

        // Switching to the right-hand tab reloads the list with coin orders. The wait also checks
        // PriceType 0 on the first entry, because the money page still on screen has 15 rows too
        // and would otherwise pass the check.
        click(list, R.id.rbtn_right);
        waitUntil("the coin orders", () -> list.mDataList.size() == 15 && list.mDataList.get(0).PriceType == 0);
        View first = row(listView, 0);
        // Looks up the first listed order in the store by id, so the expected price and product
        // name come from the same record.
        Store.Order newest = server.store().orders.get(list.mDataList.get(0).Id);
        assertEquals(newest.price + "星币", text(first, R.id.tv_price));
        assertEquals(server.store().products.get(newest.productId).name, text(first, R.id.tv_name));

        ListView rows = listView.getRefreshableView();
        // The click position is the first data row, after the headers. The detail intent it starts
        // is then launched, so the screen the list opened is the one being checked.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        ShopOrderDetailActivity_ detail = launch(ShopOrderDetailActivity_.class, nextOpened(ShopOrderDetailActivity_.class));
        waitUntil("the order", () -> !text(detail.getWindow().getDecorView(), R.id.tv_name).isEmpty());
        // The detail shows the same order that was tapped.
        assertEquals(String.valueOf(newest.id), status(detail, R.id.item_order_id));
    }

    @Test
    public void detailShowsTheOrderAndForRealGoodsTheAddress() {
        // the oldest seeded order: product 1, real goods paid with coins, cancelled
        Store.Order order = seeded(o -> o.productId == 1);
        // The store is shared with the stub server, so the comment is set while holding its lock.
        synchronized (server.store()) {
            order.userComment = "工作日送货";
        }
        ShopOrderDetailActivity_ detail = openDetail(order.id);
        waitUntil("the order", () -> !text(detail.getWindow().getDecorView(), R.id.tv_name).isEmpty());
        assertEquals(server.store().products.get(1).name, text(detail.getWindow().getDecorView(), R.id.tv_name));
        assertEquals(server.store().products.get(1).description, text(detail.getWindow().getDecorView(), R.id.tv_description));
        assertEquals(String.valueOf(order.id), status(detail, R.id.item_order_id));
        assertEquals(detail.getString(R.string.order_status_cancel), status(detail, R.id.item_order_status));
        // Only the length of the time text is checked, not its value.
        assertEquals(10, status(detail, R.id.item_order_time).length());
        assertEquals("50星币", status(detail, R.id.item_exchange_type));
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.view_pager)).getAdapter().getCount());
        // Real goods show the address panel, filled from the account's stored address and
        // recipient.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.panel_address).getVisibility());
        assertEquals("北京市朝阳区示例路1号", ((SettingsItemView) detail.findViewById(R.id.item_address)).getInfo());
        assertEquals("测试粉丝", status(detail, R.id.item_recipient));
        assertEquals("100000", status(detail, R.id.item_zipcode));
        assertEquals("工作日送货", ((SettingsItemView) detail.findViewById(R.id.item_comment)).getInfo());
    }

    @Test
    public void virtualGoodsDetailHidesTheAddressAndShowsTheMoneyPrice() {
        // product 2: virtual goods bought with Alipay
        ShopOrderDetailActivity_ detail = openDetail(seeded(o -> o.productId == 2 && o.status == 0).id);
        waitUntil("the order", () -> !text(detail.getWindow().getDecorView(), R.id.tv_name).isEmpty());
        // For virtual goods the address panel is GONE, so it takes no space at all.
        assertEquals(View.GONE, detail.findViewById(R.id.panel_address).getVisibility());
        // A money price is shown with the yen sign and two decimals, and the row's title switches
        // to the product price label.
        assertEquals("￥19.90", status(detail, R.id.item_exchange_type));
        assertEquals(detail.getString(R.string.product_price), ((SettingsItemView) detail.findViewById(R.id.item_exchange_type)).getTitle());
        assertEquals(detail.getString(R.string.order_status_new), status(detail, R.id.item_order_status));
    }

    @Test
    public void unknownOrderShowsTheServersMessageAndCloses() {
        // Order 99999 is missing from the seeded store, so the server answers with an error
        // message.
        ShopOrderDetailActivity_ detail = openDetail(99999);
        // The screen closes itself on the error. settle() then lets the toast be posted before its
        // text is read.
        waitUntil("the screen to close", detail::isFinishing);
        settle();
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
    }
}
