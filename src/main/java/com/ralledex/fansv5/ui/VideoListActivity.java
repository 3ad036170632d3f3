/*
 * Shows a paged list of videos for one category, with pull-down to reload and pull-up to fetch the
 * next page. init sets up the pull-to-refresh list and then triggers a refresh, whose listener
 * calls loadMore. getData works out the offset from the rows already held and fetches in the
 * background. getDataResult then either replaces or extends mDataList, depending on the offset the
 * server echoes back. It also turns pull-up on or off by whether the page came back full.
 */
package com.ralledex.fansv5.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.Video;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.VideoListResponse;
import com.ralledex.fansv5.ui.view.CommonTitle;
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
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_video_list)
public class VideoListActivity extends BaseActivity {

	@App
	MyApplication mApp;
	
	@Extra
	int mCategory;
	
	@Extra
	String mCategoryName;
	
	@ViewById(R.id.list)
	PullToRefreshListView mListView;
	
	@ViewById(R.id.empty_view)
	TextView mEmptyView;
	
	@Bean
	ActivityHelper activityHelper;
	
	/**
	 * Holds every page loaded so far in server order; the adapter and getData's offset both read
	 * it.
	 */
	List<Video> mDataList = new ArrayList<Video>();
	
	@ViewById(R.id.common_title)
	CommonTitle mCommonTitle;
	
	ListAdapter mAdapter;	
	/**
	 * Page size for each request, and also the test for whether more pages may exist.
	 */
	static final int FETCH_LIMIT = 20;
	
	@Click(R.id.btn_back)
	void backBtnClick() {
		finish();
	}
	
	@AfterViews
	void init() {
		mCommonTitle.setTitle(mCategoryName);
		
		mAdapter = new ListAdapter();
		
		// Both ends start active: the top end refreshes and the bottom end loads the next page.
		mListView.setMode(Mode.BOTH);
		mListView.setScrollingWhileRefreshingEnabled(false);
		
		// The proxy flags pick the ends: (false, true) sets the pull label on the bottom end only,
		// and (true, true) sets the other labels on both.
		mListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pullup_to_loadmore));
		mListView.getLoadingLayoutProxy(true, true).setRefreshingLabel(getString(R.string.pull_loading));
		mListView.getLoadingLayoutProxy(true, true).setReleaseLabel(getString(R.string.release_to_loadmore));
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
					// Both pull directions stamp the last-updated label with the current time as
					// yyyy/MM/dd HH:mm before loading.
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间：" + sdf.format(new Date()));
					loadMore(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间：" + sdf.format(new Date()));
				loadMore(false);
			}

		});
		
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
			}
		});
		
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the pull-to-refresh header
				if (position > 0) {
					// Row n in the list maps to index n-1 in mDataList.
					Video video = mDataList.get(position - 1);
					VideoDetailActivity_.intent(VideoListActivity.this).mVideoId(video.Id).mCategoryName(mCategoryName).start();
				}
			}
		});
		
		mListView.setAdapter(mAdapter);
		// Starts a refresh without scrolling the header into view; the library then calls
		// onPullDownToRefresh, which does the first load.
		mListView.setRefreshing(false);
	}
	
	void loadMore(boolean isRefresh) {
		getData(isRefresh);
	}
	
	@Background
	void getData(boolean isRefresh) {
		// A refresh asks from offset 0; a load-more asks from the rows already held, so with 40
		// rows it requests offset 40 and limit 20.
		int offset = (isRefresh) ? 0 : mDataList.size();		
		VideoListResponse resp = mApp.restClient().getVideoList(mCategory, offset, FETCH_LIMIT);
		getDataResult(resp);
	}
	
	@UiThread
	void getDataResult(VideoListResponse resp) {
		// Completed before anything else so the refresh header closes on error as well.
		mListView.onRefreshComplete();
		
		if (BaseResponse.hasError(resp)) {
			activityHelper.showShortToast(BaseResponse.getErrorMessage(resp));
		} else {
			// The server's echoed Offset, not the request flag, decides whether to replace: offset
			// 0 clears the list and anything else appends.
			if (resp.Offset == 0)
				mDataList.clear();
			mDataList.addAll(resp.DataList);

			mAdapter.notifyDataSetChanged();
			// A short page means no more data, so pull-up is turned off. For example, 13 rows back
			// when 20 were asked for leaves only pull-from-start; a full page turns both ends back
			// on.
			if (resp.DataList.size() < FETCH_LIMIT) {
				mListView.setMode(Mode.PULL_FROM_START);
			}
			else {
				mListView.setMode(Mode.BOTH);
			}
		}
		
		if (mDataList.size() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.INVISIBLE);
		}
	}
	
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
	        // Uses the video's server Id as the row id.
	        return mDataList.get(position).Id;
	    }

	    /**
	     * Caches a row's subviews so each lookup runs once per inflated row. setData fills them
	     * from one Video.
	     */
	    private final class ListItemView {
	    	public FetchableImageView cover;
	    	public TextView title;
	    	public TextView time;
	    	public TextView tag;
	    	
	    	ListItemView(View convertView) {
		    	cover = (FetchableImageView)convertView.findViewById(R.id.cover);
		    	tag = (TextView) convertView.findViewById(R.id.tag);
		    	title = (TextView) convertView.findViewById(R.id.title);
		    	time = (TextView) convertView.findViewById(R.id.time);
		    	
	    	}
	    	void setData(Video item) {
	    		String imagesrc = String.format(Consts.VIDEO_THUMBNAIL_IMAGE_FORMATTER,
	    				mApp.restClient().getRootUrl(), item.Id);
	 	        cover.setImage(imagesrc);
	 	        
	 	        title.setText(item.Title);
	 	        
		    	String date = CommonUtils.getTimeString(item.CreateTime);
		    	time.setText(date);
		    	
		    	// A null or empty tag hides the label but keeps its space. Visibility is set both
		    	// ways because rows are recycled.
		    	if (item.Tag == null || item.Tag.isEmpty()) {
		    		tag.setVisibility(View.INVISIBLE);
		    	}
		    	else {
		    		tag.setText(item.Tag);
		    		tag.setVisibility(View.VISIBLE);
		    	}
	    	}
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	    	ListItemView listItemView;
	    	// A new row is inflated with its holder attached as its tag; a recycled row reuses the
	    	// holder from its tag.
	    	if (convertView == null) {
	                convertView = getLayoutInflater().inflate(R.layout.list_item_video, null);
	                listItemView = new ListItemView(convertView);
	                convertView.setTag(listItemView);
	        } else {
	    		listItemView = (ListItemView)convertView.getTag();
	        }
	        Video item = mDataList.get(position);
 	        
 	        listItemView.setData(item);
	        return convertView;
	    }
		
	}

}
