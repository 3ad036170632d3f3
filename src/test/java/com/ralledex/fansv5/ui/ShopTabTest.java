/*
 * Checks the shop tab and the VIP tab of the main screen after logging in with the phone account.
 * The tests switch tabs with the bottom radio buttons. The shop test checks the banner's page
 * count against the stored ads, checks that each shop entry opens its own screen, and checks that
 * the drawer button opens and then closes the drawer. The VIP tests check that the drawer icon
 * depends on whether unread messages exist, which depends on the unread count the app stores in
 * its preferences after login.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.stubserver.Store;
import com.ralledex.stubserver.StubServer;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;

/** The shop tab (FansShopFragment) and the VIP tab (VipFragment) of the main screen. */
public class ShopTabTest extends AppTestBase {

    /**
     * Logs in before launching, so the main screen starts as the phone account.
     */
    private MainActivity_ openMain() {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
        return launch(MainActivity_.class);
    }

    /**
     * Clicks twice and waits for each state in turn, so the second click acts on a fully open
     * drawer and not on one still opening.
     */
    private void toggleDrawerWith(MainActivity_ main, View button) {
        button.performClick();
        waitUntil("the drawer to open", () -> main.mDrawer.getDrawerState() == MenuDrawer.STATE_OPEN);
        button.performClick();
        waitUntil("the drawer to close", () -> main.mDrawer.getDrawerState() == MenuDrawer.STATE_CLOSED);
    }

    /**
     * The check that the right screen started is done by nextOpened with the expected class.
     */
    private void assertOpens(View entry, Class<?> screen) {
        // the tap lands on the entry's inner button, which carries its listener
        entry.findViewById(R.id.button).performClick();
        nextOpened(screen);
    }

    /**
     * Returns the resource id the drawable was created from, as Robolectric's shadow records it,
     * so the icon can be compared with R.drawable ids.
     */
    private int iconOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shopTabShowsItsBannerOpensItsEntriesAndTogglesTheDrawer() {
        MainActivity_ main = openMain();
        click(main, R.id.rb_fans);
        View shop = main.mFragmentShop.getView();
        ViewPager banner = (ViewPager) shop.findViewById(R.id.ads_banner).findViewById(R.id.view_pager);
        // The banner has no adapter until the ads arrive, so the test waits for one.
        waitUntil("the shop ads", () -> banner.getAdapter() != null);
        assertEquals(server.store().adsByType.get(6).size(), banner.getAdapter().getCount());

        assertOpens(shop.findViewById(R.id.movie), MovieShopMainActivity_.class);
        assertOpens(shop.findViewById(R.id.exchange), ShopProductListActivity_.class);
        assertOpens(shop.findViewById(R.id.record), ShopOrderListActivity_.class);
        assertOpens(shop.findViewById(R.id.lucky), FanshopLuckyActivity_.class);

        toggleDrawerWith(main, shop.findViewById(R.id.btnDrawer));
    }

    @Test
    public void vipTabDrawerIconShowsUnreadMessagesAndTogglesTheDrawer() {
        MainActivity_ main = openMain();
        // Waits for the unread count to be stored before opening the tab, so the icon is chosen
        // with the count already known.
        waitUntil("the unread count", () -> prefs.unreadMsgCount().get() > 0);
        click(main, R.id.rb_vip);
        ImageView drawer = (ImageView) main.mFragmentVip.getView().findViewById(R.id.drawer);
        assertEquals(R.drawable.btn_drawer_unread, iconOf(drawer));

        toggleDrawerWith(main, drawer);
    }

    @Test
    public void vipTabDrawerIconIsPlainWhenAllIsRead() {
        // Marks every stored message read before logging in, so the count that comes back is zero.
        for (Store.Message m : server.store().messages.values()) {
            m.read = true;
        }
        MainActivity_ main = openMain();
        // Waits only for the preference to exist, because zero is its expected value and a check
        // for zero could not tell "stored" from "not yet stored".
        waitUntil("the unread count", () -> prefs.unreadMsgCount().exists());
        click(main, R.id.rb_vip);
        ImageView drawer = (ImageView) main.mFragmentVip.getView().findViewById(R.id.drawer);
        assertEquals(R.drawable.btn_drawer, iconOf(drawer));
    }
}
