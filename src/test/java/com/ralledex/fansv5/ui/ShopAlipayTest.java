/*
 * Buys product 2 with Alipay twice on ProductExchangeActivity_. The first PayTask answer is unpaid
 * and must leave the screen open with a failure dialog. The second is set to status 9000 and must
 * close the screen with a success toast. ordersOf counts this user's orders for a product in the
 * server store, and the counts show that each confirm creates an order whether or not the payment
 * goes through.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.ListShopOrderInfo;
import com.ralledex.fansv5.ui.view.SettingsItemView;
import com.ralledex.stubserver.Store;
import com.ralledex.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying with Alipay (ProductAlipayPayDelegate, PayResult and the PayTask stand-in). */
public class ShopAlipayTest extends AppTestBase {

    /**
     * Copies under the store's monitor, as the other store reads in these tests do, and leaves out
     * orders of other users.
     */
    private List<Store.Order> ordersOf(int productId) {
        synchronized (server.store()) {
            List<Store.Order> list = new ArrayList<Store.Order>();
            for (Store.Order o : server.store().orders.values()) {
                if (o.productId == productId && o.userId == StubServer.PHONE_USER_ID) {
                    list.add(o);
                }
            }
            return list;
        }
    }

    @Test
    public void unpaidAnswerShowsTheFailureAndOnlyAPaidAnswerCompletesThePurchase() {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
        int before = ordersOf(2).size();
        Intent intent = new Intent(app, ProductExchangeActivity_.class).putExtra("mProductId", 2);
        ProductExchangeActivity_ screen = launch(ProductExchangeActivity_.class, intent);
        waitUntil("the product", () -> screen.payDelegate != null);
        // Alipay prices are in cents
        assertEquals("¥19.90", ((SettingsItemView) screen.findViewById(R.id.item_price)).getTitle());
        assertEquals(screen.getString(R.string.confirm_buy), ((TextView) screen.findViewById(R.id.btn_confirm)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.panel_address).getVisibility());

        // the stand-in answers unpaid unless told otherwise
        click(screen, R.id.btn_confirm);
        // ProgressDialog is excluded because the loading dialog is an AlertDialog too and may be
        // the latest one shown while the request runs.
        waitUntil("the failure message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("支付失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(screen.isFinishing());
        // the order was created before paying and stays unpaid
        assertEquals(before + 1, ordersOf(2).size());
        // get(before) picks the new order only if orders.values() yields orders in creation order,
        // putting the newest at index before.
        assertEquals(ListShopOrderInfo.ShopOrderStatus.New.mValue, ordersOf(2).get(before).status);

        // Sets the status the next PayTask answer carries, the one this test expects to complete
        // the purchase; the first click ran without it.
        PayTask.setNextResultStatus("9000");
        click(screen, R.id.btn_confirm);
        waitUntil("the purchase to finish", screen::isFinishing);
        assertEquals("商品购买成功,请到我的记录中查看购买记录", ShadowToast.getTextOfLatestToast());
        // Two new orders in all: the unpaid one stays, and the paid attempt adds another rather
        // than reusing it.
        assertEquals(before + 2, ordersOf(2).size());
    }
}
