/*
 * Shows a searchable, paged list of stars with a follow toggle on each row. A pull-down or the
 * search button reloads from the first page, using the text in the search box as a name filter. A
 * pull-up asks for the next page from mStart. GetDataTask fetches each page off the UI thread
 * through loadData and merges it into mDataList, the list that StarItemAdapter draws. Follow taps
 * go to onAttentionStar in the background and return to onAttentionStarResult on the UI thread,
 * while a result from the star detail screen updates the matching row's flag. Tapping the search
 * box and the cancel image animates the box between its full and shortened width.
 */
package com.ralledex.fansv5.ui;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_star_search)
public class StarSearchFragment extends Fragment {
	@ViewById(R.id.star_list_view)
	PullToRefreshListView mListView;

	// ListView中的数据
	List<Star> mDataList = new ArrayList<Star>();

	@App
	MyApplication mApp;
	@Pref
	MyPrefs_ mPrefs;

	@ViewById(R.id.empty_view)
	TextView mEmptyView;
	@ViewById(R.id.cancel_layout)
	RelativeLayout mCancelLayout;
	@ViewById(R.id.cancel_img)
	ImageView mCancelImg;
	@ViewById(R.id.search_icon)
	ImageView mSearchIconImg;
	@ViewById(R.id.edit_text_img)
	ImageView mEditTextImg;
	@ViewById(R.id.search_edit_text)
	EditText mEditText;

	int screenWidth;
	int screenHeight;

	MyRestClient mRestClient;
	ActivityHelper_ mActivityHelper;

	// 上下文
	Context mContext = null;
	// 布局填充器
	LayoutInflater mLayoutInflater = null;

	// 列表中的Adapter
	StarItemAdapter mStarItemAdapter = null;

	/**
	 * Read once from preferences in init and sent with every follow or unfollow request.
	 */
	int mMyUserId;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked; requestCode is not looked at.
		switch (resultCode) {
		case Activity.RESULT_OK:
			// -1 stands for a missing star id, in which case no row is changed.
			int starId = data.getIntExtra("starId", -1);
			boolean isAttention = data.getBooleanExtra("IsAttention", false);
			if (starId != -1) {
				for (Star star : mDataList) {
					// Only the first star with that id is updated; the row is redrawn when the
					// adapter is notified in onResume.
					if (star.Id == starId) {
						star.IsAttention = isAttention;
						break;
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// Redraws rows so that follow flags changed in onActivityResult show after returning from
		// the detail screen. mStarItemAdapter is created in init, which runs once the views are
		// bound.
		mStarItemAdapter.notifyDataSetChanged();
		super.onResume();
	}

	// 时间按搜索按钮是否已经被动画
	private boolean isAnimationed = false;
	/**
	 * Length in milliseconds of both the expand and the collapse animation.
	 */
	int animationDuration = 500;

	@AfterViews
	void init() {
		mRestClient = mApp.restClient();
		mActivityHelper = ActivityHelper_.getInstance_(getActivity());
		mMyUserId = mPrefs.userId().get();

		initScreenWidthHeight();
		mContext = getActivity();
		mLayoutInflater = LayoutInflater.from(mContext);
		mStarItemAdapter = new StarItemAdapter();

		// BOTH allows pull-down refresh and pull-up paging; onPostExecute narrows this to
		// pull-down only once a short page arrives.
		mListView.setMode(Mode.BOTH);
		mListView.setScrollingWhileRefreshingEnabled(false);

		// 设置PullToRefreshListView上提加载时的加载提示
		mListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pullup_to_loadmore));
		// These two labels apply to both the header and the footer loading views, while the pull
		// label above is set on the footer only.
		mListView.getLoadingLayoutProxy(true, true).setRefreshingLabel(getString(R.string.pull_loading));
		mListView.getLoadingLayoutProxy(true, true).setReleaseLabel(getString(R.string.release_to_loadmore));

		// 实现上拉加载更多、下拉刷新的介面
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间：" + dateFormat.format(new Date()));
				// A pull-down restarts from the first page with the current search text.
				loadMore(true, mEditText.getText().toString());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up continues from mStart, the count of rows already loaded.
				loadMore(false, mEditText.getText().toString());
			}
		});

		mListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 belongs to the list's header view, so data indexes are shifted by
				// one; for example, a tap on position 3 opens mDataList.get(2).
				if (position > 0) {
					Star star = mDataList.get(position - 1);
					// Started for a result so the detail screen can send the star's new follow
					// flag back to onActivityResult.
					StarDetailActivity_.intent(StarSearchFragment.this).mStarId(star.Id).startForResult(0);
					intentStarId = star.Id;
				}
			}
		});

		// 为列表添加Adapter
		mListView.setAdapter(mStarItemAdapter);

		// 装载数据
		mListView.setRefreshing(false);

		// 取消按钮的点击事件
		mCancelImg.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Collapses only when the box is currently expanded.
				if (isAnimationed) {
					ObjectAnimator btnAnimator = ObjectAnimator.ofFloat(mCancelLayout, "alpha", 1.0f, 0.0f);
					btnAnimator.addListener(new AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}
					});

					// Uses the same ratio as the expand step. For example, a 600 px box image and
					// a 120 px cancel area give (600 - 120) / 600 = 0.8, so the box scales back
					// from 0.8 to full width.
					float widthRatio = (float) (mEditTextImg.getWidth() - mCancelLayout.getWidth())
							/ mEditTextImg.getWidth();
					ObjectAnimator editScaleXAni = ObjectAnimator.ofFloat(mEditTextImg, "scaleX", widthRatio, 1f);

					// Animating to translationX 0 undoes the left shift applied while expanding.
					ObjectAnimator editMoveXAni = ObjectAnimator.ofFloat(mEditTextImg, "translationX", 0f);

					// Animating x to the view's left edge brings its translationX back to 0.
					ObjectAnimator searchIconAni = ObjectAnimator.ofFloat(mSearchIconImg, "x",
							mSearchIconImg.getLeft());

					AnimatorSet editAnimatorSet = new AnimatorSet();
					editAnimatorSet.playTogether(btnAnimator, editScaleXAni, editMoveXAni, searchIconAni);
					editAnimatorSet.setDuration(animationDuration);
					editAnimatorSet.start();

					// Clears the search text; no reload is started here.
					mEditText.setText(null);

					isAnimationed = false;
				}
			}
		});

		// 搜索输入框的点击事件
		mEditText.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Expands only once; further taps in the box do nothing until cancel collapses it.
				if (!isAnimationed) {
					ObjectAnimator btnAnimator = ObjectAnimator.ofFloat(mCancelLayout, "alpha", 0.0f, 1.0f);
					btnAnimator.addListener(new AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
							// The cancel area becomes visible as its fade-in starts; collapsing
							// only fades it back to alpha 0.
							mCancelLayout.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}
					});

					float widthRatio = (float) (mEditTextImg.getWidth() - mCancelLayout.getWidth())
							/ mEditTextImg.getWidth();
					// Scaling keeps the view's centre fixed, so shrinking a 600 px image to 0.8
					// moves each edge in by 60 px.
					ObjectAnimator editScaleXAni = ObjectAnimator.ofFloat(mEditTextImg, "scaleX", 1f, widthRatio);

					// Shifting left by half the cancel width, 60 px for a 120 px area, puts the
					// left edge back and leaves 120 px free on the right. The half uses integer
					// division, so an odd width rounds toward zero.
					ObjectAnimator editMoveXAni = ObjectAnimator.ofFloat(mEditTextImg, "translationX",
							-mCancelLayout.getWidth() / 2);

					// The search icon moves left by the full cancel width.
					ObjectAnimator searchIconAni = ObjectAnimator.ofFloat(mSearchIconImg, "translationX",
							-mCancelLayout.getWidth());

					AnimatorSet editAnimatorSet = new AnimatorSet();
					editAnimatorSet.playTogether(btnAnimator, editScaleXAni, editMoveXAni, searchIconAni);
					editAnimatorSet.setDuration(animationDuration);
					editAnimatorSet.start();

					isAnimationed = true;
				}
			}
		});
	}

	/**
	 * 获取屏幕的宽高
	 */
	private void initScreenWidthHeight() {
		// Width and height come from the default display, in pixels.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	// 获取列表数据
	List<Map<String, Object>> getStarListItemsData() {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

		return items;
	}

	// 分页起始位置与每页条数
	int mStart = 0;
	/**
	 * mStart is where the next page begins, and after each successful load it equals the number of
	 * rows held; mLimit is the page size.
	 */
	int mLimit = 10;

	@Click(R.id.search_btn)
	void searchByNameFilter() {
		// A search always restarts from the first page.
		loadMore(true, mEditText.getText().toString());
	}

	void loadMore(boolean isDropDown, String nameFilter) {
		// A pull-down or search resets paging. A pull-up keeps mStart, for example 20 after two
		// full pages, and asks for rows from 20 onward.
		if (isDropDown)
			mStart = 0;
		// The start value is copied into the task, so the request uses mStart as it is at this
		// moment.
		new GetDataTask(isDropDown, mStart, mLimit, nameFilter).execute();
	}

	protected boolean loadOneTime() {
		// Returning true would make every load end paging, because onPostExecute then switches to
		// pull-down only.
		return false;
	}

	// 从网络上获取数据
	protected LoadDataResult loadData(int start, int limit, String nameFilter) {
		LoadDataResult result = new LoadDataResult();
		result.isSuccess = false;
		StarListResponse resp = mRestClient.getStarList(start, limit, nameFilter);
		// The error text is taken before the checks, so it is available for the toast when the
		// load fails.
		result.errorMsg = BaseResponse.getErrorMessage(resp);
		// Success needs a response with a status whose Message is null; any message counts as
		// failure.
		if ((resp != null) && (resp.ResponseStatus != null) && (resp.ResponseStatus.Message == null)) {
			result.isSuccess = true;
			result.dataList = resp.DataList;
		}
		return result;
	}

	// 加载结果
	protected class LoadDataResult {
		/**
		 * Rows of this page; set only on success.
		 */
		List<Star> dataList;
		boolean isSuccess;
		String errorMsg;
	}

	// 数据获取任务
	private class GetDataTask extends AsyncTask<Void, Void, LoadDataResult> {
		private boolean isDropDown;
		private int start;
		private int limit;
		private String nameFilter;

		public GetDataTask(boolean isDropDown, int start, int limit, String nameFilter) {
			this.isDropDown = isDropDown;
			this.start = start;
			this.limit = limit;
			this.nameFilter = nameFilter;
		}

		@Override
		protected LoadDataResult doInBackground(Void... params) {
			// Runs on a worker thread, keeping the network call in loadData off the UI thread.
			return loadData(start, limit, nameFilter);
		}

		@Override
		protected void onPostExecute(LoadDataResult result) {
			if (result != null) {
				if (!result.isSuccess) {
					mActivityHelper.showShortToast(result.errorMsg);
					// the list leaves its refreshing state, so it can be pulled again
					mListView.onRefreshComplete();
					return;
				}
				// A pull-down or search replaces the rows; a pull-up appends to them.
				if (isDropDown) {
					mDataList.clear();
				}

				mDataList.addAll(result.dataList);
				// The next pull-up starts after the last row held.
				mStart = mDataList.size();
				mStarItemAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();

				if (result != null) {
					// A page shorter than mLimit means no more rows. For example, 7 rows with a
					// limit of 10 turn off pull-up, while a full page of 10 keeps it on.
					if ((result.dataList.size() < mLimit) || loadOneTime()) {
						mListView.setMode(Mode.PULL_FROM_START);
					} else {
						mListView.setMode(Mode.BOTH);
					}
				}
				// The empty view shows only when no rows are held.
				mEmptyView.setVisibility(mDataList.size() > 0 ? View.GONE : View.VISIBLE);
				super.onPostExecute(result);
			} else {
				mActivityHelper.showShortToast("暂时无法获取明星列表，请稍后再试...");
			}
		}
	}

	// 自定义Adapter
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row looks up its views once and keeps them in a ViewHolder
			// stored as its tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mLayoutInflater.inflate(R.layout.list_item_star, null);
				holder.headImg = (CircleImageView) convertView.findViewById(R.id.star_head_img);
				holder.starName = (TextView) convertView.findViewById(R.id.star_name);
				holder.constellation = (TextView) convertView.findViewById(R.id.constellation);
				holder.birthday = (TextView) convertView.findViewById(R.id.birthday);
				holder.attentionLayout = convertView.findViewById(R.id.concern);
				holder.attentionBtn = (ImageView) convertView.findViewById(R.id.concern_image);
				holder.attentionText = (TextView) convertView.findViewById(R.id.concern_text);
				// The listener is attached once per inflated row. It reads the star from the tag
				// set below, so it follows the row when the row is reused.
				holder.attentionLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onAttentionStar(v);
					}
				});

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Star item = mDataList.get(position);
			// The head image URL is built from the REST root and the star id.
			String url = String.format(Consts.STAR_HEAD_IMAGE_FORMATTER, mRestClient.getRootUrl(), item.Id);
			holder.headImg.setImage(url, R.drawable.head);
			holder.starName.setText(item.Name);
			// A missing birthday falls back to a default string.
			if (item.Birthday != null) {
				holder.birthday.setText(item.Birthday);
			} else {
				holder.birthday.setText(getString(R.string.birthday_default));
			}

			holder.constellation.setText(CommonUtils.getConstellationStringByType(item.Constellation));

			checkAttention(holder, item.IsAttention);

			// Points the follow area at this row's star, for the click handler and for the check
			// in onAttentionStarResult.
			holder.attentionLayout.setTag(item);

			return convertView;
		}

		/**
		 * Shows the followed icon with the unfollow label, or the unfollowed icon with the follow
		 * label.
		 */
		void checkAttention(ViewHolder holder, boolean isAttentioned) {
			if (isAttentioned) {
				holder.attentionBtn.setImageResource(R.drawable.attentioned);
				holder.attentionText.setText(R.string.cancel_concern);
			} else if (!isAttentioned) {
				holder.attentionBtn.setImageResource(R.drawable.disattention);
				holder.attentionText.setText(R.string.concern_somebody);
			}
		}

		private final class ViewHolder {
			public TextView starName;
			public CircleImageView headImg;
			public TextView constellation;
			public TextView birthday;
			public View attentionLayout;
			public ImageView attentionBtn;
			public TextView attentionText;
		}
	}

	@Background
	void onAttentionStar(View view) {
		// The star comes from the tag set in getView.
		Star star = (Star) view.getTag();
		BaseResponse resp = null;
		// A star already followed gets an unfollow request; otherwise a follow request carrying
		// the star id is sent.
		if (star.IsAttention) {
			resp = mRestClient.cancelStarAttention(mMyUserId, star.Id);
		} else if (!star.IsAttention) {
			ConcernStarRequest req = new ConcernStarRequest();
			req.StarId = star.Id;
			resp = mRestClient.takeStarAttention(mMyUserId, req);
		}

		// Passes the same view so the UI-thread step can check that it still shows this star.
		onAttentionStarResult(resp, star, view);
	}

	@UiThread
	void onAttentionStarResult(BaseResponse resp, Star star, View view) {
		// Here a null status also counts as success, unlike in loadData; only a non-null Message
		// marks failure.
		if ((resp != null) && ((resp.ResponseStatus == null) || (resp.ResponseStatus.Message == null))) {
			// The local flag is flipped only after the server accepts the change.
			star.IsAttention = !star.IsAttention;
			// A row recycled for another star meanwhile is left alone; this star's row shows the
			// new flag when it is drawn again.
			if (view.getTag() != star)
				return;
			ImageView attentionBtn = (ImageView) view.findViewById(R.id.concern_image);
			TextView attentionText = (TextView) view.findViewById(R.id.concern_text);
			if (star.IsAttention) {
				attentionBtn.setImageResource(R.drawable.attentioned);
				attentionText.setText(R.string.cancel_concern);
			} else if (!star.IsAttention) {
				attentionBtn.setImageResource(R.drawable.disattention);
				attentionText.setText(R.string.concern_somebody);
			}
		} else if ((resp != null) && (resp.ResponseStatus.Message != null)) {
			// A message from the server is shown as is; a null response gets the generic toast
			// below.
			mActivityHelper.showShortToast(resp.ResponseStatus.Message);
		} else
			mActivityHelper.showShortToast("关注/取消关注操作异常，请重试");
	}

	int intentStarId;
}
