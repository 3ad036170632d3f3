/*
 * Checks the ad banner on the award screen against the stub server's type 7 ads. openBanner
 * launches the screen and waits for the banner's pager to get an adapter. page jumps to a position
 * and finds the child whose caption matches, and advance runs the main looper until enough uptime
 * has passed for timed page turns to fire. One test compares the pager with the stored list and
 * follows the automatic cycling. The other replaces the stored list with ads covering each link
 * form and checks the intent each click starts.
 */
package com.ralledex.fansv5.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralledex.fansv5.AppTestBase;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.Ads;
import com.ralledex.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Ad banners (AdsBannerView, AdsImagePagerAdapter), here the one of the award screen (type 7). */
public class ShopAdsTest extends AppTestBase {
    /**
     * Key into the server store's adsByType map; both tests read or overwrite the entry under it.
     */
    private static final int AWARD_ADS = 7;

    @Before
    public void logIn() {
        login(StubServer.PHONE_ACCOUNT, StubServer.PASSWORD);
    }

    /**
     * Returns only once the pager has an adapter, so callers can use getCount and setCurrentItem
     * right away.
     */
    private ViewPager openBanner() {
        FansShopAwardActivity_ award = launch(FansShopAwardActivity_.class);
        ViewPager pager = (ViewPager) award.findViewById(R.id.ads_banner).findViewById(R.id.view_pager);
        waitUntil("the ads", () -> pager.getAdapter() != null);
        return pager;
    }

    /** The page view the pager shows for the ad with this caption. */
    private View page(ViewPager pager, int position, String content) {
        // A jump with smoothScroll false runs no animation, and idle then lets the pager lay out
        // the pages around that position before its children are searched.
        pager.setCurrentItem(position, false);
        idle();
        // The pager keeps neighbouring pages as children too, so the page is matched by caption
        // text rather than by child index; a child without a content view is skipped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView caption = (TextView) pager.getChildAt(i).findViewById(R.id.content);
            if (caption != null && content.equals(caption.getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        // Reaching here means no laid-out child carries the caption, which fails the test.
        throw new AssertionError("no page for " + content);
    }


    /**
     * Calls idle until SystemClock.uptimeMillis is ms past the start, so the loop ends only if
     * idling or real time moves that clock forward; with ms of zero or less it runs no pass.
     */
    private void advance(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        while (SystemClock.uptimeMillis() < end) {
            idle();
        }
    }

    @Test
    public void adsOfTheBannersTypeLoadAndCycle() {
        // Read from the same store the server answers from, so the expected count and captions
        // follow whatever type 7 ads the store holds.
        List<Ads> ads = server.store().adsByType.get(AWARD_ADS);
        ViewPager pager = openBanner();
        assertEquals(ads.size(), pager.getAdapter().getCount());
        for (int i = 0; i < ads.size(); i++) {
            assertNotNull(page(pager, i, ads.get(i).Content));
        }
        // Goes back to the first page because the caption checks above left the pager on the last
        // one.
        pager.setCurrentItem(0, false);
        idle();

        // a turn every 3 s, back to the first after the last
        advance(3000);
        assertEquals(1, pager.getCurrentItem());
        advance(3000);
        assertEquals(2, pager.getCurrentItem());
        advance(3000);
        // Wrapping to 0 after the third turn holds only when the store has exactly three ads of
        // this type; with four, the third turn would land on page 3.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void eachLinkOpensItsTarget() {
        // Ad i gets Id 100 + i and the caption "ad i", so page(pager, i, ...) can find it by its
        // caption.
        String[] links = {"http://www.example.com/promo", "app://shake", "app://award", "app://news/4",
                "app://trace/5", "app://star/6", "app://shopproduct/7", "app://fans/8"};
        List<Ads> ads = new ArrayList<Ads>();
        for (int i = 0; i < links.length; i++) {
            Ads ad = new Ads();
            ad.Id = 100 + i;
            ad.Url = links[i];
            ad.Content = "ad " + i;
            ads.add(ad);
        }
        // A ninth ad whose Url has no scheme; added last, it sits at index links.length.
        Ads plain = new Ads();
        plain.Id = 200;
        plain.Url = "www.example.com/promo";
        plain.Content = "no scheme";
        ads.add(plain);
        // Overwriting the store's entry before openBanner means the screen loads these ads instead
        // of the stored ones.
        server.store().adsByType.put(AWARD_ADS, ads);
        ViewPager pager = openBanner();

        page(pager, 0, "ad 0").performClick();
        // The web link must start an ACTION_VIEW intent carrying the link unchanged as its data.
        Intent browser = nextOpened();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(links[0], browser.getDataString());

        // targets and extras are indexed in step with links. Index 0 is null because the web link
        // is checked above, and a null extra means that link carries no id.
        Class<?>[] targets = {null, FanshopLuckyActivity_.class, FansShopAwardActivity_.class, NewsDetailActivity_.class,
                TraceDetailActivity_.class, StarDetailActivity_.class, ProductExchangeActivity_.class, PortraitActivity_.class};
        String[] extras = {null, null, null, "mNewsId", "mTraceId", "mStarId", "mProductId", "mUserId"};
        for (int i = 1; i < links.length; i++) {
            page(pager, i, "ad " + i).performClick();
            Intent started = nextOpened();
            assertEquals(links[i], targets[i].getName(), started.getComponent().getClassName());
            if (extras[i] != null) {
                assertEquals(links[i], i + 1, started.getIntExtra(extras[i], 0));
            }
        }

        // a link without a scheme opens nothing
        page(pager, links.length, "no scheme").performClick();
        // Drains every activity the click started, and only WelcomeBackActivity_ is tolerated, so
        // any other start fails the test.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertEquals(WelcomeBackActivity_.class.getName(), next.getComponent().getClassName());
        }
    }
}
