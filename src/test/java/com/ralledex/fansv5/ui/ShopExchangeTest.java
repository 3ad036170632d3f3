/*
 * Exercises exchanging products for star coins on ProductExchangeActivity_, opened by open with a
 * product id and a title extra. edit taps a settings item and fills the text field of the
 * AlertDialog it opens. messageBox waits for a dialog that is not the loading one. coins,
 * orderCount and lastOrder read the stub server's store under its lock. Starting from 500 coins
 * for the phone user, the tests check how each path changes the balance and the order count: a
 * real product with an address, missing address fields, a virtual product, a price above the
 * balance and an unknown product.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.ui.view.SettingsItemView;
import com.ralledex.stubserver.Store;
import com.ralledex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Exchanging a product for star coins (ProductExchangeActivity, ProductStarCoinPayDelegate). */
public class ShopExchangeTest extends AppTestBase {

    @Before
    public void logIn() {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
    }

    /**
     * The mTitle given here is what the first test expects in the screen's title.
     */
    private ProductExchangeActivity_ open(int productId) {
        Intent intent = new Intent(app, ProductExchangeActivity_.class)
                .putExtra("mProductId", productId).putExtra("mTitle", "兑换");
        return launch(ProductExchangeActivity_.class, intent);
    }

    private SettingsItemView item(ProductExchangeActivity_ screen, int id) {
        return (SettingsItemView) screen.findViewById(id);
    }

    /** Taps a field and types into the edit dialog it opens, then confirms. */
    private void edit(ProductExchangeActivity_ screen, int id, String text) {
        click(screen, id);
        // The latest dialog is the edit box only if the click opened one. Its view is cast
        // straight to EditText, so the dialog's custom view must be the text field itself.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        // idle runs whatever the positive button posted before callers read the item back.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The message of the message box the screen shows (the loading dialog is one too). */
    private String messageBox() {
        waitUntil("a message box", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private long coins() {
        synchronized (server.store()) {
            return server.store().users.get(StubServer.PHONE_USER_ID).coin;
        }
    }

    private int orderCount() {
        synchronized (server.store()) {
            return server.store().orders.size();
        }
    }

    /**
     * Relies on orders.values() iterating in insertion order, so the last entry seen is the newest
     * order.
     */
    private Store.Order lastOrder() {
        synchronized (server.store()) {
            Store.Order last = null;
            for (Store.Order o : server.store().orders.values()) {
                last = o;
            }
            return last;
        }
    }

    @Test
    public void realProductIsExchangedWithThePrefilledAndEditedAddress() {
        ProductExchangeActivity_ screen = open(1);
        // Waiting on the recipient text makes sure the saved address has arrived before the
        // prefilled fields are read.
        waitUntil("the saved address", () -> "测试粉丝".equals(item(screen, R.id.item_recipient).getStatusText()));
        assertEquals("兑换", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(server.store().products.get(1).name, ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(server.store().products.get(1).description,
                ((TextView) screen.findViewById(R.id.tv_description)).getText().toString());
        // Star-coin prices show as a plain number, while the Alipay price in ShopAlipayTest shows
        // as ¥ with two decimals.
        assertEquals("50", item(screen, R.id.item_price).getTitle());
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.panel_address).getVisibility());
        assertEquals("13800000001", item(screen, R.id.item_contact).getStatusText());
        assertEquals("北京市朝阳区示例路1号", item(screen, R.id.item_address).getInfo());
        assertEquals("100000", item(screen, R.id.item_zipcode).getStatusText());

        edit(screen, R.id.item_recipient, "王小明");
        edit(screen, R.id.item_address, "上海市浦东新区测试路2号");
        edit(screen, R.id.item_comment, "周末送货");
        assertEquals("王小明", item(screen, R.id.item_recipient).getStatusText());

        // Counted right before confirm, after the edits, so only the exchange itself can add an
        // order.
        int before = orderCount();
        click(screen, R.id.btn_confirm);
        waitUntil("the exchange to finish", screen::isFinishing);
        assertEquals("商品兑换成功,请到我的记录中查看兑换记录", ShadowToast.getTextOfLatestToast());
        // 500 - 50 = 450: the starting balance less the price shown in item_price.
        assertEquals(450, coins());
        assertEquals(before + 1, orderCount());
        Store.Order order = lastOrder();
        assertEquals(1, order.productId);
        assertEquals("王小明", order.recipient);
        assertEquals("上海市浦东新区测试路2号", order.address);
        // The zip code was not edited, so the prefilled value goes into the order unchanged.
        assertEquals("100000", order.zipcode);
        assertEquals("周末送货", order.userComment);
    }

    @Test
    public void eachEmptyAddressFieldStopsConfirmWithItsMessage() {
        ProductExchangeActivity_ screen = open(1);
        // Waits on the zip code instead of the recipient, since it is the last of the four fields
        // checked below.
        waitUntil("the saved address", () -> "100000".equals(item(screen, R.id.item_zipcode).getStatusText()));
        int before = orderCount();
        int[] fields = {R.id.item_recipient, R.id.item_contact, R.id.item_address, R.id.item_zipcode};
        String[] messages = {"收件人不能为空", "联系电话不能为空", "寄送地址不能为空", "邮编不能为空"};
        // Each field is emptied alone and then refilled with "x", so every pass has exactly one
        // empty field and the toast must name that one; fields and messages are read in step.
        for (int i = 0; i < fields.length; i++) {
            edit(screen, fields[i], "");
            click(screen, R.id.btn_confirm);
            settle();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            edit(screen, fields[i], "x");
        }
        assertFalse(screen.isFinishing());
        // No new order and an unchanged balance show that validation stopped every attempt before
        // anything was exchanged.
        assertEquals(before, orderCount());
        assertEquals(500, coins());
    }

    @Test
    public void virtualProductNeedsNoAddress() {
        ProductExchangeActivity_ screen = open(3);
        // With no address to wait for, a non-null payDelegate is taken as the sign that the
        // product has loaded.
        waitUntil("the product", () -> screen.payDelegate != null);
        assertEquals(View.GONE, screen.findViewById(R.id.panel_address).getVisibility());

        click(screen, R.id.btn_confirm);
        waitUntil("the exchange to finish", screen::isFinishing);
        // A balance of 350 after starting at 500 means product 3 cost 150 coins.
        assertEquals(350, coins());
        Store.Order order = lastOrder();
        assertEquals(3, order.productId);
        // No address was asked for, so the order stores none.
        assertNull(order.address);
    }

    @Test
    public void tooFewCoinsShowsTheServersMessage() {
        ProductExchangeActivity_ screen = open(23);
        waitUntil("the product", () -> screen.payDelegate != null);
        int before = orderCount();

        click(screen, R.id.btn_confirm);
        // The refusal comes in a dialog, not a toast; 99999 and 500 in it are product 23's price
        // and the user's balance.
        assertEquals("星币不足，需要99999星币，你只有500星币", messageBox());
        assertFalse(screen.isFinishing());
        assertEquals(before, orderCount());
        assertEquals(500, coins());
    }

    @Test
    public void failedProductLoadShowsTheMessageAndCloses() {
        // An id the store is expected not to hold, so loading fails and the screen must finish on
        // its own.
        ProductExchangeActivity_ screen = open(999);
        waitUntil("the screen to close", screen::isFinishing);
        // settle after finishing gives the toast time to show before it is read.
        settle();
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
        // payDelegate stays null because the product never loaded.
        assertTrue(screen.payDelegate == null);
    }
}
