/*
 * Shows a pull-to-refresh list of news items with thumbnail, title and time, and opens the detail
 * screen for a tapped item. Paging is kept in mStart and mLimit. loadMore resets mStart for a
 * pull-down, and getData fetches from mStart on a background thread. getDataResult then applies
 * the result on the UI thread: it advances mStart to the list size, turns pull-up on or off, and
 * shows the empty view when nothing is loaded. NewsAdapter reads mDataList through a cached holder
 * per row view.
 */
package com.ralledex.fansv5.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.News;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.NewsListResponse;
import com.ralledex.fansv5.rest.MyRestClient;
import com.ralledex.fansv5.utils.CommonUtils;
import com.ralledex.fansv5.utils.Consts;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_exclusive_news)
public class NewsActivity extends BaseActivity {

	@App
	MyApplication mApp;

	@ViewById(R.id.news_list_view)
	PullToRefreshListView mListView;

	@ViewById(R.id.empty_view)
	TextView mEmptyView;

	NewsAdapter mNewsAdapter;
	List<News> mDataList = new ArrayList<News>();
	/**
	 * Offset of the next page request; reset to 0 by a pull-down and set to the list size after
	 * each successful load, so 20 loaded items make the next pull-up request from 20.
	 */
	int mStart = 0;
	int mLimit = 10;

	MyRestClient mRestClient;
	ActivityHelper_ mActivityHelper;

	@AfterViews
	void init() {
		mRestClient = mApp.restClient();
		mActivityHelper = ActivityHelper_.getInstance_(this);
		mNewsAdapter = new NewsAdapter();
		// Starts with both directions enabled; getDataResult narrows it to pull-down only when a
		// page comes back shorter than mLimit.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setScrollingWhileRefreshingEnabled(false);
		mListView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pullup_to_loadmore));
		mListView.getLoadingLayoutProxy(true, true).setRefreshingLabel(
				getString(R.string.pull_loading));
		mListView.getLoadingLayoutProxy(true, true).setReleaseLabel(
				getString(R.string.release_to_loadmore));

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm");
				refreshView
						.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								"最后更新时间：" + dateFormat.format(new Date()));
				loadMore(true);
			}

			// A pull-up also stamps the last-updated label before appending the next page.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm");
				refreshView
						.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								"最后更新时间：" + dateFormat.format(new Date()));
				loadMore(false);
			}
		});

		mListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The header shifts every row down by one, so tapped position 1 maps to mDataList
				// index 0.
				if (pos > 0) {// position 0 is the list header
					News news = mDataList.get(pos - 1);
					NewsDetailActivity_.intent(NewsActivity.this)
							.mNewsId(news.Id).start();
				}
			}
		});
		mListView.setAdapter(mNewsAdapter);
		// Starts the first load without scrolling to the header; the pull-down callback then
		// resets mStart and fetches the first page.
		mListView.setRefreshing(false);
	}

	void loadMore(boolean isFresh) {
		if (isFresh) {
			mStart = 0;
		}
		getData(isFresh);
	}

	@Background
	void getData(boolean isFresh) {
		// Reads the shared mStart set by loadMore or by the last successful result.
		NewsListResponse resp = mRestClient.getNewsList(mStart, mLimit);
		getDataResult(isFresh, resp);
	}

	@UiThread
	void getDataResult(boolean isFresh, NewsListResponse resp) {
		// Dismisses the refresh indicator before the error check, so it stops on both outcomes.
		mListView.onRefreshComplete();
		// On error the list and paging state stay unchanged, but the empty-view check below still
		// runs, so a failed first load shows the empty view.
		if (BaseResponse.hasError(resp)) {// error
			mActivityHelper.showShortToast(BaseResponse.getErrorMessage(resp));
		} else {
			if (isFresh) {
				mDataList.clear();
			}
			mDataList.addAll(resp.DataList);
			mStart = mDataList.size();
			mNewsAdapter.notifyDataSetChanged();
			// A page shorter than mLimit means no more items, so pull-up is turned off; a full
			// page of 10 keeps both directions.
			if (resp.DataList.size() < mLimit) {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
		// The empty view follows the list size after every result, whether the load succeeded or
		// failed.
		if (mDataList.size() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.INVISIBLE);
		}
	}

	@Click(R.id.back_btn)
	void backBtnClick() {
		finish();
	}

	public class NewsAdapter extends BaseAdapter {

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
			ListItemView listItemView = null;
			// Builds and tags a holder only for a newly inflated row; recycled rows reuse the
			// holder from the tag.
			if (null == convertView) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_news, null);
				listItemView = new ListItemView();
				listItemView.newsImg = (FetchableImageView) convertView
						.findViewById(R.id.new_image);
				listItemView.newsTitle = (TextView) convertView
						.findViewById(R.id.new_title);
				listItemView.newsTime = (TextView) convertView
						.findViewById(R.id.new_time);

				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			News item = mDataList.get(position);
			// The thumbnail URL comes from the REST client's root URL and the news id through the
			// formatter constant.
			String imgPath = String.format(Consts.NEWS_THUMBNAIL_IMAGE_FORMATTER,
					mRestClient.getRootUrl(), item.Id);
			listItemView.newsImg.setImage(imgPath);
			listItemView.newsTitle.setText(item.Title);

			String timeString = CommonUtils.getTimeString(item.CreateTime);
			listItemView.newsTime.setText(timeString);

			return convertView;
		}

		private final class ListItemView {
			public FetchableImageView newsImg;
			public TextView newsTitle;
			public TextView newsTime;
		}
	}
}
