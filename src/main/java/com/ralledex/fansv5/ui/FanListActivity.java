/*
 * Lists the fans of the user given by the mUserId extra, one page at a time, and lets the
 * signed-in user follow or unfollow each one. Pull-down reloads from offset 0, and pull-up fetches
 * from mOffset, the number of fans already held. getFansResult, on the UI thread, merges each page
 * into mDataList and turns pull-up off once a page comes back short. Tapping a row opens that
 * fan's profile. The follow control sends its request in the background and updates the row when
 * the request succeeds.
 */
package com.ralledex.fansv5.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.Fan;
import com.ralledex.fansv5.message.request.ConcernFanRequest;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.FanListResponse;
import com.ralledex.fansv5.rest.MyRestClient;
import com.ralledex.fansv5.utils.Consts;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_fans)
public class FanListActivity extends BaseActivity {
	
	@ViewById(R.id.list_view)
	PullToRefreshListView mListView;
	
	ActivityHelper_ mActivityHelper ;
	
	LayoutInflater mLayoutInflater;
	
	@App
	MyApplication mApp;
	
	@Pref
	MyPrefs_ mPrefs;
	
	/**
	 * Id of the user whose fans are listed; mMyUserId, from prefs, is the signed-in user who
	 * follows or unfollows.
	 */
	@Extra
	int mUserId;
	
    MyRestClient mRestClient;
    
    int mMyUserId;
    
    /**
     * Offset for the next pull-up page; getFansResult keeps it equal to the size of mDataList.
     */
    int mOffset = 0;
    
    int mLimit = 20;
    
    MyListAdapter mAdapter = new MyListAdapter();
    List<Fan> mDataList = new ArrayList<Fan>();
    
	@Click(R.id.backBtn)
	void onBackButtonClick() {
		   finish();
	}
	
	@AfterViews
	void init() {
		mMyUserId = mPrefs.userId().get();
		mRestClient = mApp.restClient();
		mActivityHelper = ActivityHelper_.getInstance_(this);
		mLayoutInflater = getLayoutInflater();
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setScrollingWhileRefreshingEnabled(false);
        mListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pullup_to_loadmore));
        mListView.getLoadingLayoutProxy(true, true).setRefreshingLabel(getString(R.string.pull_loading));
        mListView.getLoadingLayoutProxy(true, true).setReleaseLabel(getString(R.string.release_to_loadmore));

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:"+sdf.format(new Date()));
                loadMore(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                loadMore(false);
            }

        });
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position counts the list's header row ahead of the data, so 1 is
				// subtracted to index mDataList.
				Fan fan = mDataList.get(position - 1);
				PortraitActivity_.intent(FanListActivity.this).mUserId(fan.Id).start();
			}

		});
        mListView.setAdapter(mAdapter);
        // Starts refreshing without scrolling; through the refresh listener, this triggers the
        // first page load.
        mListView.setRefreshing(false);	
	}
	
    /**
     * Refresh only resets the offset here; the old rows stay visible until the new page arrives
     * and getFansResult clears them.
     */
    void loadMore(boolean refresh) {
    	if(refresh)
    		mOffset = 0;
        getFans(refresh, mOffset, mLimit);
    }
    
    @Background
    void getFans(boolean refresh, int offset, int limit) {
        FanListResponse resp = mRestClient.getFans(mUserId, offset, limit);
        getFansResult(refresh, resp);
    }
    
    @UiThread
    void getFansResult(boolean refresh, FanListResponse resp) {
        // Stops the refresh indicator first so it ends whether or not the request failed; errors
        // are shown as a short toast.
        mListView.onRefreshComplete();
        if (BaseResponse.hasError(resp)) {
            mActivityHelper.showShortToast(BaseResponse.getErrorMessage(resp));
        } else {
            if (refresh)
            	mDataList.clear();
            mDataList.addAll(resp.DataList);
            // The next offset is the total held. Example: 20 fans, then a page of 7, gives mOffset
            // 27.
            mOffset = mDataList.size();
            mAdapter.notifyDataSetChanged();
            // A page shorter than mLimit means there is nothing more to fetch, so only pull-down
            // stays enabled; a full page turns pull-up back on.
            if (resp.DataList.size() < mLimit) {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }
    
    @Background
    void onConcernFan(View v) {
    	// The tag was set to the row's Fan in getView, so the click handler needs no position
    	// lookup.
    	Fan user = (Fan)v.getTag();
    	BaseResponse resp;
        // The current flag chooses the request: a followed fan is unfollowed, otherwise a follow
        // request names the fan as AttentionUserId.
        if (user.IsAttention) {
        	resp = mRestClient.cancelConcernFan(mMyUserId, user.Id);
        } else {
        	ConcernFanRequest req = new ConcernFanRequest();
        	req.AttentionUserId = user.Id;
        	resp = mRestClient.concernFan(mMyUserId, req);
        }
        onConcernFanResult(resp, user, v);
    }
    
    @UiThread
    void onConcernFanResult(BaseResponse resp, Fan fan, View v) {
        // Counts as success only if a response exists and carries no status message; the flag is
        // flipped only then, so a failed request leaves the row unchanged.
        if (resp != null && (resp.ResponseStatus == null || resp.ResponseStatus.Message == null)) {
        	fan.IsAttention = !fan.IsAttention;
        	// A row recycled for another fan meanwhile is left alone; this fan's row shows the new
        	// flag when it is drawn again.
        	if (v.getTag() != fan)
        		return;
        	ImageView image = (ImageView)v.findViewById(R.id.concern_image);
        	TextView text = (TextView)v.findViewById(R.id.concern_text);
            if (fan.IsAttention) {
            	image.setImageResource(R.drawable.attentioned);
            	text.setText(R.string.cancel_concern);
            } else {
            	image.setImageResource(R.drawable.disattention);
            	text.setText(R.string.concern_somebody);
            }
        }
    }
	
	
    
	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int i) {
            return mDataList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Row ids are just positions.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Views are reused through a ViewHolder stored as the view's tag, so the findViewById
			// lookups run only when a row is first inflated.
			ViewHolder holder=null;
	        if(view == null){
	            holder = new ViewHolder();
	            view = mLayoutInflater.inflate(R.layout.list_item_fans, null);
	            holder.head = (CircleImageView)view.findViewById(R.id.fans_head_img);
	            holder.nickname = (TextView)view.findViewById(R.id.nickname);
	            holder.gender = (ImageView)view.findViewById(R.id.gender);
	            holder.birthday = (TextView)view.findViewById(R.id.birthday);
	            holder.concern = view.findViewById(R.id.concern);
	            holder.concern_image = (ImageView)view.findViewById(R.id.concern_image);
	            holder.concern_text = (TextView)view.findViewById(R.id.concern_text);
	            view.setTag(holder);
	        }
	        else{
	            holder=(ViewHolder)view.getTag();
	        }
	        
	        Fan fan = mDataList.get(i);
	        String url = String.format(Consts.USER_HEAD_IMAGE_FORMATTER, mRestClient.getRootUrl(), fan.Id);
	        holder.head.setImage(url, R.drawable.head);
	        holder.nickname.setText(fan.NickName);
	        // Any gender value other than the two constants clears the icon, so a recycled row
	        // never keeps the previous fan's icon.
	        if (fan.Gender == Consts.GENDER_MALE) {
	    		holder.gender.setImageResource(R.drawable.male);
	    	} else if (fan.Gender == Consts.GENDER_FEMALE) {
	    		holder.gender.setImageResource(R.drawable.female);
	    	} else {
	    		holder.gender.setImageDrawable(null);
	    	}
	    	// A null birthday shows the default text instead.
	    	if (fan.Birthday != null) {
	    		holder.birthday.setText(fan.Birthday);
	    	} else {
	    		holder.birthday.setText(getString(R.string.birthday_default));
	    	}
	    	
	    	if (fan.IsAttention) {
	    		// 展示已关注控件
	    		holder.concern_image.setImageResource(R.drawable.attentioned);
	    		holder.concern_text.setText(R.string.cancel_concern);
	        } else {
	        	// 展示未关注控件
	        	holder.concern_image.setImageResource(R.drawable.disattention);
	        	holder.concern_text.setText(R.string.concern_somebody);
	        }
	        
	        // Tagging the control with the Fan lets onConcernFan know which fan was tapped, and
	        // lets onConcernFanResult check whether the row still belongs to that fan.
	        holder.concern.setTag(fan);
	    	holder.concern.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onConcernFan(view);
				}
			});
	        return view;
		}
		
		private final class ViewHolder{
			public CircleImageView head;
			public TextView nickname;
			public ImageView gender;
			public TextView birthday;
			public View concern;
			public ImageView concern_image;
			public TextView concern_text;
		}
	
	}	

}
