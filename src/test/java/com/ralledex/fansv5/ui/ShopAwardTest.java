/*
 * Drives the award code screen. The @Before logs in and opens FansShopAwardActivity_, and enter
 * types a code and taps confirm. A valid code must lead to ProductExchangeActivity_ showing
 * product 1 with the saved address. Confirming there must mark the gift code used and store a gift
 * order, which then appears under the star-coin tab of the order records. An empty or unknown code
 * must open nothing beyond the tolerated WelcomeBackActivity_.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.ui.view.SettingsItemView;
import com.ralledex.stubserver.Store;
import com.ralledex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Award codes (FansShopAwardActivity, then ProductExchangeActivity with ProductAwardPayDelegate). */
public class ShopAwardTest extends AppTestBase {
    private FansShopAwardActivity_ award;

    @Before
    public void open() {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
        award = launch(FansShopAwardActivity_.class);
    }


    private void enter(String code) {
        ((EditText) award.findViewById(R.id.edit_text)).setText(code);
        click(award, R.id.btn_confirm);
    }

    @Test
    public void codeOpensItsGiftWhoseConfirmExchangesIt() {
        enter(StubServer.VALID_GIFT_CODE);
        // The intent the award screen started is relaunched as is, so its extras reach the
        // exchange screen.
        ProductExchangeActivity_ screen = launch(ProductExchangeActivity_.class, nextOpened(ProductExchangeActivity_.class));
        assertEquals(award.getString(R.string.fanshop_award), ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(server.store().products.get(1).name, ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        SettingsItemView recipient = (SettingsItemView) screen.findViewById(R.id.item_recipient);
        waitUntil("the saved address", () -> "测试粉丝".equals(recipient.getStatusText()));

        click(screen, R.id.btn_confirm);
        waitUntil("the exchange to finish", screen::isFinishing);
        assertEquals("奖品兑换成功,请到我的记录中查看兑换记录", ShadowToast.getTextOfLatestToast());
        // The loop leaves last at the final entry of orders.values(), taken to be the order just
        // created; every read here holds the store's lock.
        Store.Order last = null;
        synchronized (server.store()) {
            assertTrue(server.store().giftCodes.get(StubServer.VALID_GIFT_CODE).used);
            for (Store.Order o : server.store().orders.values()) {
                last = o;
            }
            assertTrue(last.gift);
            assertEquals(StubServer.VALID_GIFT_CODE, last.exchangeCode);
            assertEquals("北京市朝阳区示例路1号", last.address);
        }
        // the prize is listed in the records, under star coins
        Store.Order prize = last;
        ShopOrderListActivity_ records = launch(ShopOrderListActivity_.class);
        // rbtn_right is the tab whose list must show the new prize first in mDataList.
        click(records, R.id.rbtn_right);
        waitUntil("the prize in the star-coin records", () -> !records.mDataList.isEmpty() && records.mDataList.get(0).Id == prize.id);
    }

    @Test
    public void emptyCodeAsksNothingAndAnUnknownCodeShowsTheServersMessage() {
        enter("");
        // settle lets anything the empty code triggered run before checking that no toast
        // appeared.
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());

        enter("NO-SUCH-CODE");
        waitUntil("the message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("兑换码无效", ShadowToast.getTextOfLatestToast());
        Intent next;
        // Drains started activities; only WelcomeBackActivity_ is allowed, so the unknown code
        // must not have opened the exchange screen.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertEquals(WelcomeBackActivity_.class.getName(), next.getComponent().getClassName());
        }
    }
}
