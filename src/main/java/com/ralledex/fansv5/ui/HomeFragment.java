/*
 * Home tab showing an ads banner above a pull-to-refresh list of fan activities, plus the daily
 * check-in button and its dialog. Pulling down calls refresh, which fetches every activity in one
 * background request and replaces mDataList on the UI thread. Tapping an activity opens its URL.
 * Check-in status is fetched on each resume and whenever the tab is shown again, and the stored
 * response both reveals the check-in button and fills the dialog that onBtnCheckIn builds.
 */
package com.ralledex.fansv5.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.FansActivity;
import com.ralledex.fansv5.message.response.ActivityListResponse;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.CheckInResponse;
import com.ralledex.fansv5.message.response.CheckInStatusResponse;
import com.ralledex.fansv5.ui.view.AdsBannerView;
import com.ralledex.fansv5.ui.view.BonusView;
import com.ralledex.fansv5.utils.CommonUtils;
import com.ralledex.fansv5.utils.Consts;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_home)
public class HomeFragment extends Fragment {

	@App
	MyApplication mApp;
	@ViewById(R.id.drawer)
	ImageView mDrawerIcon;
	@ViewById(R.id.list)
	PullToRefreshListView mListView;

	@Pref
	MyPrefs_ mPrefs;	
	@Bean
	ActivityHelper activityHelper;
	@ViewById(R.id.hint_checkin)
	TextView hintCheckin;
	@ViewById(R.id.btn_checkin)
	View btnCheckIn;
	@ViewById(R.id.bonus)
	BonusView bonusView;

	/**
	 * List header, built in init. It is started and stopped with resume, pause and hidden changes.
	 */
	AdsBannerView mAdsView;
	ListAdapter mAdapter;

	List<FansActivity> mDataList = new ArrayList<FansActivity>();

	Dialog mDlgCheckIn;
	/**
	 * Latest successful check-in status. onBtnCheckIn reads its bonus list and day count, and the
	 * button stays hidden until this is set.
	 */
	CheckInStatusResponse mCheckInStatusResponse;
	
	@Click(R.id.drawer)
	void openDrawer() {
		// Assumes the host is MainActivity; any other host would fail the cast.
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.mDrawer.toggleMenu(true);
	}

	@Click(R.id.search)
	void toSearchPage() {
		SearchActivity_.intent(getActivity()).start();
	}

	@Click(R.id.btn_checkin)
	void onBtnCheckIn() {
		// Builds the check-in dialog from mCheckInStatusResponse. Bonus amounts go into views
		// num1, num2 and so on, and the loop stops at the first index with no such view.
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_checkin, null);

		int index = 1;
		for (Integer bonus : mCheckInStatusResponse.BonusList) {
			int id = getNumTextViewId(index);
			TextView tv = (TextView) layout.findViewById(id);
			if (tv == null)
				break;

			tv.setText(bonus.toString());
			index++;
		}

		// Days already checked in, capped at 6, mark checked1 to checkedN. For example, Days 3
		// shows checked1 to checked3 and makes day4 the clickable cell, while Days 10 is capped to
		// 6 and day7 becomes clickable.
		int pos = 1;
		int days = mCheckInStatusResponse.Days;
		if (days > 6)
			days = 6;
		for (int i = 0; i < days; i++) {
			int id = getCheckedViewId(pos);
			View v = layout.findViewById(id);
			if (v == null)
				break;

			v.setVisibility(View.VISIBLE);
			pos++;
		}

		// the cell of the next day triggers the check-in
		int id = getDayViewId(days + 1);
		View v = layout.findViewById(id);
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				checkIn();
			}
		});

		mDlgCheckIn = new Dialog(getActivity(), R.style.dialog);
		mDlgCheckIn.setContentView(layout);
		mDlgCheckIn.show();
	}

	/**
	 * Looks up, at run time, the view id named num followed by pos. getIdentifier returns 0 when
	 * no resource has that name.
	 */
	private int getNumTextViewId(int pos) {
		String name = String.format("num%1$d", pos);

		Resources res = getResources();
		int resId = res.getIdentifier(name, "id", getActivity()
				.getPackageName());
		return resId;
	}

	/**
	 * Same lookup, for checked followed by pos.
	 */
	private int getCheckedViewId(int pos) {
		String name = String.format("checked%1$d", pos);

		Resources res = getResources();
		int resId = res.getIdentifier(name, "id", getActivity()
				.getPackageName());
		return resId;
	}

	/**
	 * Same lookup, for day followed by pos.
	 */
	private int getDayViewId(int pos) {
		String name = String.format("day%1$d", pos);

		Resources res = getResources();
		int resId = res.getIdentifier(name, "id", getActivity()
				.getPackageName());
		return resId;
	}

	@AfterViews
	void init() {
		mAdapter = new ListAdapter();

		// Inflated for the list, so it has layout params before its first layout: the banner reads
		// them when its ads arrive, which can be first when the home tab starts hidden.
		mAdsView = (AdsBannerView) getActivity().getLayoutInflater().inflate(
				R.layout.fragment_home_banner, mListView.getRefreshableView(), false);
		// Added as a non-selectable header. Together with the list's own header row, this puts the
		// first data item at position 2.
		mListView.getRefreshableView().addHeaderView(mAdsView, null, false);
		View footView = getActivity().getLayoutInflater().inflate(
				R.layout.list_item_friendwall_footer, null);
		mListView.getRefreshableView().addFooterView(footView, null, false);
			
		// Pull-down only: the data arrives in one request, so pulling up has nothing to load.
		mListView.setMode(Mode.PULL_FROM_START);
		mListView.setScrollingWhileRefreshingEnabled(false);
		mListView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pullup_to_loadmore));
		mListView.getLoadingLayoutProxy(true, true).setRefreshingLabel(
				getString(R.string.pull_loading));
		mListView.getLoadingLayoutProxy(true, true).setReleaseLabel(
				getString(R.string.release_to_loadmore));

		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm");
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"最后更新时间：" + format.format(new Date()));
				refresh();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
			}
		});

		mListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});

		mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and 1 are header rows, so data starts at 2. A URL that cannot be
				// parsed or opened is ignored.
				if (position > 1) {
					FansActivity activity = mDataList.get(position - 2);
					try {
						Uri uri = Uri.parse(activity.Url);
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (Exception e) {
					}
				}
			}
		});

		mListView.setAdapter(mAdapter);
		// Starts a refresh without scrolling the header into view, which triggers the first load
		// through the listener.
		mListView.setRefreshing(false);
				
		// The check-in controls stay hidden until refreshCheckInStateDone has a status.
		btnCheckIn.setVisibility(View.INVISIBLE);
		hintCheckin.setVisibility(View.INVISIBLE);
		bonusView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdsView.start();
		updateDrawIcon();
		
		// Re-fetched on every resume, so the button follows the server's state.
		refreshCheckInState();
	}

	@Override
	public void onPause() {
		super.onPause();
		mAdsView.stop();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hiding a fragment does not pause it, so the banner is stopped here too. The status and
		// unread icon are refreshed when the tab reappears.
		super.onHiddenChanged(hidden);

		if (hidden) {
			mAdsView.stop();
		} else {
			mAdsView.start();
			
			refreshCheckInState();
			updateDrawIcon();
		}
	}

	/**
	 * Shows the unread drawer icon when either unread count stored in preferences is positive.
	 */
	void updateDrawIcon() {
		int unreadMsgCount = mPrefs.unreadMsgCount().get();
		int unreadSysMsgCount = mPrefs.unreadSystemMsgCount().get();

		if (unreadMsgCount > 0 || unreadSysMsgCount > 0) {
			mDrawerIcon.setImageResource(R.drawable.btn_drawer_unread);
		} else {
			mDrawerIcon.setImageResource(R.drawable.btn_drawer);
		}
	}

	@Background
	void refreshCheckInState() {
		CheckInStatusResponse resp = mApp.restClient().getCheckInStatues();
		refreshCheckInStateDone(resp);
	}

	@UiThread
	void refreshCheckInStateDone(CheckInStatusResponse resp) {
		// On error, the previous status and button state are kept unchanged.
		String error = BaseResponse.getErrorMessage(resp);
		if (error == null) {
			mCheckInStatusResponse = resp;
			
			// The button is enabled and shown only while today's check-in is still pending.
			btnCheckIn.setEnabled(!resp.IsCheckIn);
			btnCheckIn.setVisibility(resp.IsCheckIn ? View.INVISIBLE : View.VISIBLE);
			
			// hint stays visible while today's check-in is pending
			hintCheckin.setVisibility(!resp.IsCheckIn ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Background
	void checkIn() {
		CheckInResponse resp = mApp.restClient().checkIn();
		checkInDone(resp);
	}

	@UiThread
	void checkInDone(CheckInResponse resp) {
		String error = BaseResponse.getErrorMessage(resp);
		// On error the dialog stays open, so the day cell can be tapped again.
		if (error != null) {
			activityHelper.showMessageBox(getString(R.string.error), error);
		} else {
			// The dialog is dropped after success; a new one is built on the next button tap.
			mDlgCheckIn.dismiss();
			mDlgCheckIn = null;

			btnCheckIn.setEnabled(false);
			btnCheckIn.setVisibility(View.INVISIBLE);
			hintCheckin.setVisibility(View.INVISIBLE);
			// The bonus and VIP bonus are shown anchored on the hint view.
			bonusView.showBonusForView(hintCheckin, resp.Bonus, resp.VipBonus);
		}
	}

	void refresh() {
		getData();
	}

	@Background
	void getData() {
		// One request with offset 0 and limit 100000 fetches the whole list, so there is no
		// paging.
		ActivityListResponse resp = mApp.restClient().getActivities(0, 100000);
		getDataResult(resp);
	}	

	@UiThread
	void getDataResult(ActivityListResponse resp) {
		mListView.onRefreshComplete();
		
		if (BaseResponse.hasError(resp)) {
			activityHelper.showShortToast(BaseResponse.getErrorMessage(resp));
		} else {
			// The list is replaced, not merged. The adapter reads the field on each call, so it
			// sees the new list.
			mDataList = resp.DataList;
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Binds each activity to a recycled row through a ListItemView kept in the row's tag.
	 */
	public class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ListItemView listItemView;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.list_item_home_activity, null);
				listItemView = new ListItemView(convertView);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			FansActivity activity = mDataList.get(position);
			listItemView.setData(activity);
			return convertView;
		}

		public final class ListItemView {

			TextView title;

			TextView location;

			TextView time;

			FetchableImageView cover;

			ListItemView(View view) {
				title = (TextView) view.findViewById(R.id.title);
				location = (TextView) view.findViewById(R.id.location);
				time = (TextView) view.findViewById(R.id.time);

				cover = (FetchableImageView) view.findViewById(R.id.cover);
			}

			void setData(FansActivity activity) {
				// The cover URL is built from the REST root URL and the activity id; the time is
				// formatted by CommonUtils.
				String imageUrl = String.format(
						Consts.ACTIVITY_IMAGE_FORMATTER, mApp.restClient()
								.getRootUrl(), activity.Id);
				cover.setImage(imageUrl);
				title.setText(activity.Description);
				location.setText(activity.Address);
				time.setText(CommonUtils.getTimeString(activity.Time));
			}
		}
	}

}
