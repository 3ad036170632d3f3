/*
 * Lists a star's fan groups in a paged pull-to-refresh list and lets the user join, leave or
 * create a group, or, in selector mode, pick one and return it. Pulling down or finishing group
 * creation calls loadMore(true), and pulling up calls loadMore(false). getGroups fetches the page
 * on a background thread, and getGroupsResult merges it on the UI thread; mStart and mDataList
 * hold the paging state they share. Join and leave requests use the same background-then-UI pair.
 * mGroup, the group the user is in, decides which row the adapter draws as joined and what the
 * back button returns.
 */
package com.ralledex.fansv5.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.Group;
import com.ralledex.fansv5.message.request.UserIdRequest;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.GroupListResponse;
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

@EActivity(R.layout.activity_group_list)
public class GroupListActivity extends BaseActivity {
	@App
	MyApplication mApp;
	@ViewById(R.id.list_view)
	PullToRefreshListView mListView;
	@ViewById(R.id.empty_view)
	TextView mEmptyView;
	@ViewById(R.id.create_group)
	ImageView mCreateGroupImg;

	@Pref
	MyPrefs_ mPrefs;	
	
	/**
	 * Set in init rather than injected, so these three fields are null until the views are bound.
	 */
	ActivityHelper_ mActivityHelper;	
	MyRestClient mRestClient;
	LayoutInflater mLayoutInflater;

	/**
	 * Offset of the next page to request. After each successful load it equals the number of
	 * groups held, and a refresh resets it to 0.
	 */
	int mStart = 0;
	/**
	 * Page size; a page shorter than this is taken as the last one.
	 */
	int mLimit = 20;
	/**
	 * Read once from preferences in init and sent as the user in join and leave requests.
	 */
	int mMyUserId;

	MyListAdapter mAdapter = new MyListAdapter();
	List<Group> mDataList = new ArrayList<Group>();

	
	/**
	 * Group the user currently belongs to, or null. Its row is drawn as joined, and it is returned
	 * as the result on back when not selecting.
	 */
	@Extra
	Group mGroup;
	/**
	 * Selector mode: tapping a row returns that group, join buttons are hidden, and back cancels.
	 */
	@Extra
	boolean mSelecter = false;
	/**
	 * Star whose groups are listed; it is also passed on to the group creation screen.
	 */
	@Extra
	int mStarId = 0;
	@Extra
	boolean mCanCreateGroup = true;

	@Click(R.id.back_btn)
	void onBackButtonClick() {
		// In selector mode, leaving without a tap means no choice was made. Otherwise the caller
		// gets mGroup as it now stands, which may be null after leaving.
		if (mSelecter) {
			setResult(Activity.RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			data.putExtra("group", mGroup);
			setResult(Activity.RESULT_OK, data);
		}		
		finish();
	}
	
	@Click(R.id.create_group)
	void toCreateGroup() {
		CreateGroupActivity_.intent(this).mStarId(mStarId).startForResult(0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so any RESULT_OK makes the returned group the current
		// one. It then reloads from the first page so the new group appears.
		switch (resultCode) {
		default:
			break;

		case Activity.RESULT_OK:
			mGroup = (Group) data.getSerializableExtra("group");
			loadMore(true);
			break;
		}
	}	
	
	@AfterViews
	void init() {		
		mRestClient = mApp.restClient();
		mLayoutInflater = this.getLayoutInflater();
		mActivityHelper = ActivityHelper_.getInstance_(this);
		mMyUserId = mPrefs.userId().get();
		
		// Starts with both directions allowed; getGroupsResult switches to pull-down only once a
		// short page shows there is nothing more.
		mListView.setMode(Mode.BOTH);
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
						"最后更新时间:" + format.format(new Date()));
				loadMore(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadMore(false);
			}

		});

		mListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				if (mSelecter == true) {
					// The list counts one header row before the data, hence i - 1. Taps outside
					// selector mode do nothing.
					Group group = mDataList.get(i - 1);

					Intent data = new Intent();
					data.putExtra("group", group);
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
		});

		mListView.setAdapter(mAdapter);
		// Starts a refresh without scrolling the header into view; the refresh listener then loads
		// the first page.
		mListView.setRefreshing(false);		
		
		if(!mCanCreateGroup) {
			mCreateGroupImg.setVisibility(View.GONE);
		}
	}

	void loadMore(boolean refresh) {
		// A refresh restarts at offset 0; a pull-up continues from the count already loaded.
		if (refresh)
			mStart = 0;
		getGroups(refresh, mStart, mLimit);
	}

	@Background
	void getGroups(boolean refresh, int start, int limit) {
		// Runs off the UI thread, and the response, error or not, is handed to the UI thread as
		// is.
		GroupListResponse resp = mRestClient.getGroups(start, limit, mStarId, "");
		getGroupsResult(refresh, resp);
	}

	@UiThread
	void getGroupsResult(boolean refresh, GroupListResponse resp) {
		// Ends the pull animation first, so it stops even when the request failed.
		mListView.onRefreshComplete();
		if (BaseResponse.hasError(resp)) {
			mActivityHelper.showShortToast(BaseResponse.getErrorMessage(resp));
		} else {
			if (refresh) {
				mDataList.clear();
			}
			mDataList.addAll(resp.DataList);
			// The next offset is the total held. With a limit of 20, pages of 20 then 7 give
			// offsets 20 then 27, and the 7-item page switches the list to pull-down only.
			mStart = mDataList.size();
			mAdapter.notifyDataSetChanged();
			if (resp.DataList.size() < mLimit) {
				mListView.setMode(Mode.PULL_FROM_START);
			} else {
				mListView.setMode(Mode.BOTH);
			}
		}

		// Checked after errors too, so a failed first load shows the empty view.
		if (mDataList.size() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Draws one row per loaded group from mDataList and reuses recycled row views through a
	 * holder.
	 */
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
			return i;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;

			if (view == null) {
				holder = new ViewHolder();
				view = mLayoutInflater.inflate(R.layout.list_item_group, null);
				holder.headImg = (CircleImageView) view.findViewById(R.id.star_head_img);
				holder.group = (TextView) view.findViewById(R.id.group);
				holder.star = (TextView) view.findViewById(R.id.star);
				holder.join = (Button) view.findViewById(R.id.join);
				
				// Decided once, at inflation. mSelecter is set only from the launch extras, so
				// recycled rows stay consistent.
				if(mSelecter) {
					holder.join.setVisibility(View.GONE);
				}
				
				view.setTag(holder);				
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final Group item = mDataList.get(position);
			// The head image URL is built from the REST root URL and the group's star id.
			String headImageUrl = String.format(Consts.STAR_HEAD_IMAGE_FORMATTER, mRestClient.getRootUrl(), item.StarId);
			holder.headImg.setImage(headImageUrl, R.drawable.head);
			holder.group.setText(item.Name);
			holder.star.setText(item.StarName);
				
			// The row equal to mGroup gets the "joined" style and a listener that leaves the group.
			// Both branches reset text, colour and listener because recycled views keep the
			// previous row's state.
			if(mGroup != null && mGroup.Id == item.Id) {
				holder.join.setText(R.string.joined);
				holder.join.setTextColor(getResources().getColor(R.color.white));
				holder.join.setBackgroundResource(R.drawable.shape_create_group_selected);
				holder.join.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {						
						onJoinGroup(item);
					}
				});				
			} else {
				holder.join.setText(R.string.join);
				holder.join.setTextColor(getResources().getColor(R.color.hotpink));
				holder.join.setBackgroundResource(R.drawable.shape_create_group);
				holder.join.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {					
						  // Joining another group must be confirmed first, while leaving from the
						  // joined row is not. The dialog's negative button only closes it.
						  AlertDialog alertDialog = new AlertDialog.Builder(GroupListActivity.this)
			                .setTitle(R.string.join_group_title)
			                .setMessage(R.string.join_group_msg)
			                .setNegativeButton(R.string.change_group_negative, new DialogInterface.OnClickListener() {
			      
			                    @Override
			                    public void onClick(DialogInterface dialog, int which) {			                        
			                    	dialog.cancel();
			                    }
			                }).setPositiveButton(R.string.change_group_positive, new DialogInterface.OnClickListener() {
			                        @Override
			                        public void onClick(DialogInterface dialog, int which) {			                        	
			                        	onJoinGroup(item);
			                        }
			                }).create();			
			            alertDialog.show();	
					}
				});
			}
			holder.join.setTag(item);

			return view;
		}

		private final class ViewHolder {
			public CircleImageView headImg;
			public TextView group;
			public TextView star;
			public Button join;
		}
	}
	
	@Background
	void onJoinGroup(Group group) {
		// A group equal to mGroup is left and any other is joined. join records which, so the
		// result handler knows whether to set or clear mGroup.
		boolean join = false;
		BaseResponse resp;
		if(mGroup != null && mGroup.Id == group.Id) {
			resp = mRestClient.leaveGroup(group.Id, mMyUserId);
		} else {
			join = true;
			UserIdRequest req = new UserIdRequest();			
			req.UserId = mMyUserId;
			resp = mRestClient.joinGroup(group.Id, req);
		}

		onJoinGroupResult(resp, group, join);
	}
	
	@UiThread 
	void onJoinGroupResult(BaseResponse resp, Group group, boolean join) {
		// Success means a non-null response with no status message; on failure nothing changes and
		// no message is shown. Redrawing moves the joined style to the new group or removes it.
		if(resp != null && (resp.ResponseStatus == null || resp.ResponseStatus.Message == null)) {
			if(join) {
				mGroup = group;				
			} else {
				mGroup = null;
			}
			mAdapter.notifyDataSetChanged();
		} 
	}
}
