/*
 * Hosts the star bus home page: four entries that open other activities, a drawer button and an
 * ads banner. The banner runs only while the fragment is visible. It starts in onResume or when
 * shown and stops in onPause or when hidden. Each time the fragment becomes visible, the drawer
 * icon is refreshed from the unread counts in preferences.
 */
package com.ralledex.fansv5.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.ui.view.AdsBannerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_starbus)
public class StarbusFragment extends Fragment {

	Context context;

	@App
	MyApplication mApp;

	@Pref
	MyPrefs_ mPrefs;

	@ViewById(R.id.ads_banner)
	AdsBannerView mAdsView;
	@ViewById(R.id.drawer)
	ImageView mDrawerIcon;

	@Click(R.id.drawer)
	void openDrawer() {
		// The host must be MainActivity; the cast fails for any other activity.
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.mDrawer.toggleMenu(true);
	}

	@Click(R.id.starstoreroom)
	void toStarStoreroom() {
		StarListActivity_.intent(context).start();
	}

	@Click(R.id.video)
	void toVideo() {
		VideoMainActivity_.intent(context).start();
	}

	@Click(R.id.trace)
	void toTrace() {
		TraceListActivity_.intent(context).start();
	}

	@Click(R.id.exclusive_news)
	void toExclusiveNews() {
		NewsActivity_.intent(context).start();
	}

	@AfterViews
	void init() {
		// The launch methods below use this context to start their activities.
		context = getActivity();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdsView.start();
		updateDrawIcon();
	}

	@Override
	public void onPause() {
		super.onPause();
		mAdsView.stop();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Showing or hiding does not pause or resume the fragment, so the banner is also stopped
		// and started here.
		super.onHiddenChanged(hidden);
		if (hidden)
			mAdsView.stop();
		else {
			mAdsView.start();
			updateDrawIcon();
		}
	}
	
	void updateDrawIcon() {
		int unreadMsgCount = mPrefs.unreadMsgCount().get(); 
		int unreadSysMsgCount = mPrefs.unreadSystemMsgCount().get();
		// Any unread chat or system message switches the drawer to the unread icon.
		if ((unreadMsgCount > 0) || (unreadSysMsgCount > 0))
			mDrawerIcon.setImageResource(R.drawable.btn_drawer_unread);
		else mDrawerIcon.setImageResource(R.drawable.btn_drawer);
	}
}
