package com.ralledex.fansv5.ui;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.ui.view.AdsBannerView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Shop entry screen. The banner runs only while the fragment is both resumed and shown.
 */
@EFragment(R.layout.fragment_shop)
public class FansShopFragment extends Fragment
{
    @ViewById(R.id.ads_banner) AdsBannerView mAdsView;
    @ViewById(R.id.drawer) ImageView mDrawerIcon;

    @Pref MyPrefs_ mPrefs;

    @Click(R.id.btnDrawer)
    void openDrawer()
    {
        // Only works when hosted by MainActivity. Any other host throws ClassCastException here.
        MainActivity act = (MainActivity)getActivity();
        act.mDrawer.toggleMenu(true);
    }

    @Click(R.id.movie)
    void onThemeClick() {
        MovieShopMainActivity_.intent(getActivity()).start();
    }

    @Click(R.id.exchange)
    void onExchangeClick() {
        ShopProductListActivity_.intent(getActivity()).start();
    }

    @Click(R.id.record)
    void onRecordClick() {
        ShopOrderListActivity_.intent(getActivity()).start();
    }

    @Click(R.id.lucky)
    void onLuckyClick() {
        FanshopLuckyActivity_.intent(getActivity()).start();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A hidden tab's banner stays stopped until onHiddenChanged shows it.
        if (!isHidden()) {
            mAdsView.start();
        }
        updateDrawIcon();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mAdsView.stop();
    }

    /**
     * Show and hide do not pass through onPause or onResume, so the banner is stopped and started
     * here as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mAdsView.stop();
        } else {
            mAdsView.start();
            updateDrawIcon();
        }
    }

    /**
     * The unread badge appears when either the message count or the system message count is above
     * zero.
     */
    void updateDrawIcon()
    {
        int unread = mPrefs.unreadMsgCount().get();
        int systemUnread = mPrefs.unreadSystemMsgCount().get();
        if (unread > 0 || systemUnread > 0) {
            mDrawerIcon.setImageResource(R.drawable.btn_drawer_unread);
        } else {
            mDrawerIcon.setImageResource(R.drawable.btn_drawer);
        }
    }
}
