/*
 * Shows a pull-to-refresh list of stars, or, when a positive userId extra is passed, the stars
 * that user follows, and lets each row follow or unfollow its star. Loading runs loadMore, then
 * getData on a background thread, then getDataResult on the UI thread, which fills the shared
 * mDataList that StarItemAdapter draws from. Follow taps go from the row's tag through
 * onAttentionStar in the background to onAttentionStarResult on the UI thread, which flips the
 * Star's flag. The detail screen is opened for a result so that a follow change made there is
 * copied back into mDataList and redrawn in onResume.
 */
package com.ralledex.fansv5.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.Star;
import com.ralledex.fansv5.message.request.ConcernStarRequest;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.StarListResponse;
import com.ralledex.fansv5.rest.MyRestClient;
import com.ralledex.fansv5.utils.CommonUtils;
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

@EActivity(R.layout.activity_star_storeroom)
public class StarListActivity extends BaseActivity {
	/**
	 * Page size for each catalogue request, and also the threshold getDataResult uses to decide
	 * whether more pages exist.
	 */
	static final int FETCH_LIMIT = 30;
	int intentStarId;
	
    @ViewById(R.id.title)
	TextView titleView;
    
	/**
	 * When above 0, the list shows this user's followed stars and the title changes; the default 0
	 * shows the paged catalogue.
	 */
	@Extra
	int userId = 0;
	
	@App
	MyApplication mApp;

	@ViewById(R.id.list_view)
	PullToRefreshListView mListView;

	@ViewById(R.id.empty_view)
	TextView mEmptyView;

	@Pref
	MyPrefs_ mPrefs;

	LayoutInflater mLayoutInflater;

	ActivityHelper_ mActivityHelper;

	MyRestClient mRestClient;

	List<Star> mDataList = new ArrayList<Star>();

	/**
	 * Logged-in user's id from preferences, sent as the actor for follow and unfollow calls.
	 */
	int mMyUserId;

	StarItemAdapter mStarItemAdapter;

	@Click(R.id.btn_back)
	void backBtnClick() {
		finish();
	}
	
	/**
	 * The detail screen returns the star's id and follow state; only the first matching Star is
	 * updated, and a missing id (-1) changes nothing. The row is redrawn by the notify in
	 * onResume, not here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			int starId = data.getIntExtra("starId", -1);
			boolean isAttention=data.getBooleanExtra("IsAttention",false);
			if (starId == -1) {
			} else {
				for (Star star : mDataList) {
					if (star.Id == starId) {
						star.IsAttention = isAttention;
						break;
					}
				}
			}
			break;
		}
	}
    
    /**
     * Redraws rows so flags changed in onActivityResult show; relies on init having already
     * created the adapter.
     */
    @Override
	public void onResume(){
    	mStarItemAdapter.notifyDataSetChanged();
    	super.onResume();
    }
    

	protected boolean loadOneTime() {
		return false;
	}

	@AfterViews
	void init() {
		if(userId>0) titleView.setText("关注的明星");
		mRestClient = mApp.restClient();
		mActivityHelper = ActivityHelper_.getInstance_(this);
		mMyUserId = mPrefs.userId().get();
		mStarItemAdapter = new StarItemAdapter();
		mLayoutInflater = getLayoutInflater();
		// Starts with pull-up only; getDataResult switches the mode after each load.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setScrollingWhileRefreshingEnabled(false);

		mListView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pullup_to_loadmore));
		mListView.getLoadingLayoutProxy(true, true).setRefreshingLabel(
				getString(R.string.pull_loading));
		mListView.getLoadingLayoutProxy(true, true).setReleaseLabel(
				getString(R.string.release_to_loadmore));
		// 处理刷新和加载更多事件
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// 加载新数据
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm");
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										"最后更新时间："
												+ formatter.format(new Date()));
						loadMore(true);
					}

					// 加载更多
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm");
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										"最后更新时间："
												+ formatter.format(new Date()));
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of mDataList because position 0 is not a data row,
				// e.g. position 3 opens mDataList.get(2).
				if (position > 0) {
					final Star star = mDataList.get(position - 1);
					// Started for a result so onActivityResult can copy back the follow state.
					StarDetailActivity_.intent(StarListActivity.this)
							.mStarId(star.Id).startForResult(0);
					intentStarId = star.Id;// 用于保存当前点开的带详情界面的明星ID
				}
			}

		});
		mListView.setAdapter(mStarItemAdapter);
		// Puts the list into the refreshing state to run the first load, without scrolling the
		// loading header into view.
		mListView.setRefreshing(false);
	}

	void loadMore(boolean isRefresh) {
		getData(isRefresh);
	}

	/**
	 * A refresh asks from offset 0, while load-more uses the current row count as the offset, e.g.
	 * 30 rows loaded gives a request for offset 30 and limit 30. The followed-star list is fetched
	 * whole and ignores both.
	 */
	@Background
	void getData(boolean isRefresh) {
		StarListResponse result = null;
		if(userId>0) result = mRestClient.getConcernStarList(userId);
		else result = mRestClient.getStarList(isRefresh ? 0:mDataList.size(), FETCH_LIMIT, "");
		getDataResult(isRefresh, result);
	}

	/**
	 * On error a toast is shown and the rows stay as they were; otherwise a refresh replaces the
	 * rows and a load-more appends the page.
	 */
	@UiThread
	void getDataResult(boolean isRefresh, StarListResponse result) {
		mListView.onRefreshComplete();
		if (BaseResponse.hasError(result)) {
			mActivityHelper.showShortToast(BaseResponse
					.getErrorMessage(result));
		} else {
			if (isRefresh) {
				mDataList.clear();
			}
			mDataList.addAll(result.DataList);
			mStarItemAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
			// A short page means there are no more rows, so only pull-down stays enabled; e.g. 12
			// rows returned leaves load-more off. A full page of 30 enables both directions. A
			// user's followed stars come whole, so they have no more to load.
			if (userId > 0 || result.DataList.size() < FETCH_LIMIT) {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}

		// Runs after errors too, so a failed first load still shows the empty view.
		if (mDataList.size() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Draws mDataList directly, so any change to that list must be followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	public class StarItemAdapter extends BaseAdapter {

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

		/**
		 * Rows are recycled through a ViewHolder kept in the row's tag. The follow click listener
		 * is attached once per inflated row, and the Star is re-stored in attentionLayout's tag on
		 * every bind, so a click always acts on the star the row shows now.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.list_item_star, null);
				holder.headImg = (CircleImageView)convertView
						.findViewById(R.id.star_head_img);
				holder.starName = (TextView) convertView
						.findViewById(R.id.star_name);
				holder.constellation = (TextView) convertView
						.findViewById(R.id.constellation);
				holder.birthday = (TextView) convertView
						.findViewById(R.id.birthday);
				holder.attentionLayout = convertView
						.findViewById(R.id.concern);
				holder.attentionBtn = (ImageView) convertView
						.findViewById(R.id.concern_image);
				holder.attentionText = (TextView) convertView
						.findViewById(R.id.concern_text);

				holder.attentionLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onAttentionStar(v);
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Star item = mDataList.get(position);
			// The head image URL is built from the REST root URL and the star's id, with a default
			// drawable as placeholder.
			String url = String.format(Consts.STAR_HEAD_IMAGE_FORMATTER,
					mRestClient.getRootUrl(), item.Id);
			holder.headImg.setImage(url, R.drawable.head);
			holder.starName.setText(item.Name);
			// A null birthday falls back to the default string so a recycled row never keeps
			// another star's date.
			if(item.Birthday!=null) holder.birthday.setText(item.Birthday);
			else holder.birthday.setText(getString(R.string.birthday_default));
			holder.constellation.setText(CommonUtils
					.getConstellationStringByType(item.Constellation));

			checkAttention(holder, item.IsAttention);
			holder.attentionLayout.setTag(item);
			return convertView;
		}
		
		/**
		 * Sets the icon and label to the action a tap will perform: cancel when followed, follow
		 * otherwise.
		 */
		void checkAttention(ViewHolder holder, boolean isAttentioned) {
			if (isAttentioned) {
				holder.attentionBtn
						.setImageResource(R.drawable.attentioned);
				holder.attentionText.setText(R.string.cancel_concern);
			} else if (!isAttentioned) {
				holder.attentionBtn
						.setImageResource(R.drawable.disattention);
				holder.attentionText.setText(R.string.concern_somebody);
			}
		}

		private final class ViewHolder {
			public CircleImageView headImg;
			public TextView starName;
			public TextView constellation;
			public TextView birthday;
			public View attentionLayout;
			public ImageView attentionBtn;
			public TextView attentionText;
		}
	}

	/**
	 * Runs off the UI thread and reads the Star from the tapped view's tag; a followed star gets a
	 * cancel call, otherwise a follow request carrying the star id. The view is passed along so
	 * the result can update that row.
	 */
	@Background
	void onAttentionStar(View view) {
		Star star = (Star) view.getTag();
		BaseResponse result = null;
		if(star.IsAttention) result = mRestClient.cancelStarAttention(mMyUserId, star.Id);
		else if(!star.IsAttention){
			ConcernStarRequest request = new ConcernStarRequest();
				request.StarId = star.Id;
				result = mRestClient.takeStarAttention(mMyUserId, request);
		}
		onAttentionStarResult(result, star, view);
	}

	/**
	 * Success means a non-null response whose status has no message; only then is the local flag
	 * flipped and, if the row still shows this star, its icon and label updated. A status message
	 * is shown as a toast, and a null response gets a generic retry toast.
	 */
	@UiThread
	void onAttentionStarResult(BaseResponse result, Star star, View view) {
		if(result!=null){
				if(result.ResponseStatus==null||result.ResponseStatus.Message==null){
					star.IsAttention = !star.IsAttention;
					// A row recycled for another star meanwhile is left alone; this star's row
					// shows the new flag when it is drawn again.
					if (view.getTag() != star)
						return;
					
					ImageView attentionBtn = (ImageView) view
					.findViewById(R.id.concern_image);
					TextView attentionText = (TextView) view
							.findViewById(R.id.concern_text);
					if (star.IsAttention) {
						attentionBtn.setImageResource(R.drawable.attentioned);
						attentionText.setText(R.string.cancel_concern);
					} else if (!star.IsAttention) {
						attentionBtn.setImageResource(R.drawable.disattention);
						attentionText.setText(R.string.concern_somebody);
					}
				}else if(result.ResponseStatus.Message!=null){
					mActivityHelper.showShortToast(result.ResponseStatus.Message);
				}
			}else mActivityHelper.showShortToast("关注/取消关注操作异常，请重试");
	}
}
