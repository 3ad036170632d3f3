package com.ralledex.fansv5.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.ralledex.fansv5.message.City;
import com.ralledex.fansv5.message.Fan;
import com.ralledex.fansv5.message.Group;
import com.ralledex.fansv5.message.request.ConcernFanRequest;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.FanListResponse;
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
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Shows fans filtered by exactly one of name, city or group at a time. Pull-down reloads from the
 * first page and pull-up appends the next page.
 */
@EFragment(R.layout.fragment_fans_search)
public class FansSearchFragment extends Fragment {
    @App MyApplication mApp;
    @Pref MyPrefs_ mPrefs;

    /**
     * Each code routes a result to its own handler below, so the three values must stay distinct.
     */
    private static final int REQUEST_CODE_GROUP = 1;
    private static final int REQUEST_CODE_CITY = 2;
    private static final int REQUEST_CODE_PORTRAIT = 3;

    @ViewById(R.id.fans_list_view) PullToRefreshListView mListView;
    @ViewById(R.id.empty_view) TextView mEmptyView;

    @ViewById(R.id.city_layout) RelativeLayout mCityLayout;
    @ViewById(R.id.cancel_layout) RelativeLayout mCancelLayout;
    @ViewById(R.id.fans_layout) RelativeLayout mFansLayout;
    @ViewById(R.id.name_filter) EditText mEditText;
    @ViewById(R.id.edit_text_img) ImageView mEditTextImg;
    @ViewById(R.id.search_icon) ImageView mSearchIconImg;

    Context mContext;
    ActivityHelper_ mActivityHelper;
    LayoutInflater mLayoutInflater;
    int mMyUserId;
    MyRestClient mRestClient;
    /**
     * True while the search bar is expanded, from the first touch on the edit text until cancel is
     * tapped.
     */
    private boolean isAnimationed = false;
    int animationDuration = 500;
    int screenWidth;
    int screenHeight;

    /**
     * The empty string and 0 are the values written when a filter is cleared. Each search path
     * sets one filter and clears the other two.
     */
    String mNameFilter = "";
    int mCityIdFilter = 0;
    int mGroupIdFilter = 0;
    int mOffset = 0;
    /**
     * Page size. It is also the threshold for deciding that no further page exists.
     */
    int mLimit = 20;
    MyListAdapter mAdapter = new MyListAdapter();
    List<Fan> mDataList = new ArrayList<Fan>();

    /**
     * A name search drops any group or city filter. setRefreshing then reloads through the
     * pull-down handler.
     */
    @Click(R.id.btn_search)
    void onSearch() {
        CommonUtils.hideSoftInput(mContext,mEditText.getWindowToken());
        mGroupIdFilter = 0;
        mCityIdFilter = 0;
        mNameFilter = mEditText.getText().toString();
        mListView.setRefreshing();
    }

    @Click(R.id.filter_by_group)
    void onSelectGroup() {
        GroupListActivity_.intent(this).
                mSelecter(true).
                mCanCreateGroup(false).
                startForResult(REQUEST_CODE_GROUP);
    }

    @Click(R.id.filter_by_city)
    void onSelectCity() {
        CityListActivity_.intent(this).startForResult(REQUEST_CODE_CITY);
    }

    @OnActivityResult(REQUEST_CODE_GROUP)
    void onSelectGroupResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Group group = (Group)data.getSerializableExtra("group");
            mGroupIdFilter = group.Id;
            mCityIdFilter = 0;
            mNameFilter = "";
            mListView.setRefreshing();
        }
    }

    @OnActivityResult(REQUEST_CODE_CITY)
    void onSelectCityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            City city = (City)data.getSerializableExtra("city");
            mGroupIdFilter = 0;
            mCityIdFilter = city.Id;
            mNameFilter = "";
            mListView.setRefreshing();
        }
    }

    @OnActivityResult(REQUEST_CODE_PORTRAIT)
    void onPortraitResult(int resultCode, Intent data) {
        // Reloads from the first page whenever the portrait screen returns, whatever its result
        // code.
        mListView.setRefreshing(false);
    }

    @AfterViews
    void init() {
        // Runs before mContext is assigned, so it reads the activity directly.
        initScreenWidthHeight();

        mContext = getActivity();
        mMyUserId = mPrefs.userId().get();
        mRestClient = mApp.restClient();
        mActivityHelper = ActivityHelper_.getInstance_(mContext);
        mLayoutInflater = getActivity().getLayoutInflater();
        // Both directions start enabled. getFansResult narrows this to pull-down only once a short
        // page arrives.
        mListView.setMode(Mode.BOTH);
        // Blocks scrolling and a second pull while a request is in flight.
        mListView.setScrollingWhileRefreshingEnabled(false);
        // (false, true) targets only the bottom layout; (true, true) targets both the top and
        // bottom layouts.
        mListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pullup_to_loadmore));
        mListView.getLoadingLayoutProxy(true, true).setRefreshingLabel(getString(R.string.pull_loading));
        mListView.getLoadingLayoutProxy(true, true).setReleaseLabel(getString(R.string.release_to_loadmore));
        mListView.setOnRefreshListener(new OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                 // The header shows when this pull started, not when the data arrived.
                 SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");//设置日期格式
                 refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间：" + df.format(new Date()));
                 loadMore(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                loadMore(false);
            }

        });
        mListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts its header row as position 0, so data index =
                // position - 1.
                Fan fan = mDataList.get(position - 1);
                PortraitActivity_.intent(FansSearchFragment.this).mUserId(fan.Id).startForResult(REQUEST_CODE_PORTRAIT);
            }
        });
        mListView.setAdapter(mAdapter);
        // Triggers the first load through the pull-down handler without scrolling the header into
        // view.
        mListView.setRefreshing(false);
        mCancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After collapsing, the layout stays VISIBLE at alpha 0. This flag is what makes
                // taps on it do nothing.
                if (isAnimationed) {
                    CommonUtils.hideSoftInput(mContext,mEditText.getWindowToken());
                    // Animating "x" back to each view's layout left undoes the offsets applied by
                    // the expand animation.
                    ObjectAnimator fansAni = ObjectAnimator.ofFloat(mFansLayout, "x", mFansLayout.getLeft());
                    ObjectAnimator cityAni = ObjectAnimator.ofFloat(mCityLayout, "x", mCityLayout.getLeft());
                    ObjectAnimator cancelLayoutMoveAni = ObjectAnimator.ofFloat(mCancelLayout, "x", mCancelLayout.getLeft());
                    ObjectAnimator cancelLayoutAlpha = ObjectAnimator.ofFloat(mCancelLayout, "alpha", 1.0f, 0.0f);
                    ObjectAnimator searchIconAni = ObjectAnimator.ofFloat(mSearchIconImg, "x", mSearchIconImg.getLeft());
                    // Scale that widens the search image to fill the gap left of the cancel and
                    // icon views. Example: (1080 - 150 - 60) / 600 = 1.45.
                    float scale = (float)(screenWidth - mCancelLayout.getWidth() - mSearchIconImg.getWidth()) / (float)mEditTextImg.getWidth();
                    ObjectAnimator editScaleXAni = ObjectAnimator.ofFloat(mEditTextImg, "scaleX",scale,1.0f);
                    ObjectAnimator editMoveXAni = ObjectAnimator.ofFloat(mEditTextImg,"translationX",0);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(fansAni, cityAni, cancelLayoutMoveAni, cancelLayoutAlpha, editScaleXAni, editMoveXAni, searchIconAni);
                    animatorSet.setDuration(animationDuration);
                    animatorSet.start();
                    // Clears only the text box. mNameFilter and the loaded list are left as they
                    // were.
                    mEditText.setText(null);
                    isAnimationed = false;
                }
            }
        });
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Expands only once per touch sequence, and only while collapsed. Returning false
                // lets the EditText still take focus and open the keyboard.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !isAnimationed) {
                    // Pushes the fans and city blocks off the right edge of the screen.
                    ObjectAnimator fansAni = ObjectAnimator.ofFloat(mFansLayout, "x", screenWidth + 100);
                    ObjectAnimator cityAni = ObjectAnimator.ofFloat(mCityLayout, "x", screenWidth);
                    ObjectAnimator cancelLayoutMoveAni = ObjectAnimator.ofFloat(mCancelLayout, "x", screenWidth - mCancelLayout.getWidth());
                    ObjectAnimator cancelLayoutAlpha = ObjectAnimator.ofFloat(mCancelLayout, "alpha", 0.0f, 1.0f);
                    // The layout is made visible as the fade-in starts, so it appears from alpha 0
                    // upward.
                    cancelLayoutAlpha.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            mCancelLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    ObjectAnimator searchIconAni = ObjectAnimator.ofFloat(mSearchIconImg, "x", screenWidth - mCancelLayout.getWidth() - mSearchIconImg.getWidth());
                    float scale = (float)(screenWidth - mCancelLayout.getWidth() - mSearchIconImg.getWidth()) / (float)mEditTextImg.getWidth();
                    ObjectAnimator editScaleXAni = ObjectAnimator.ofFloat(mEditTextImg, "scaleX",1.0f, scale);
                    // Integer division before conversion to float. Example: (300 + 300 - 150) / 2
                    // = 225.
                    ObjectAnimator editMoveXAni = ObjectAnimator.ofFloat(mEditTextImg,"translationX",(mFansLayout.getWidth() + mCityLayout.getWidth() - mCancelLayout.getWidth()) / 2);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(fansAni, cityAni, cancelLayoutMoveAni, cancelLayoutAlpha, editScaleXAni, editMoveXAni, searchIconAni);
                    animatorSet.setDuration(animationDuration);
                    animatorSet.start();
                    // Set at the start rather than at the end, so touches during the animation
                    // cannot restart it.
                    isAnimationed = true;
                }
                return false;
            }
        });
    }
    private void initScreenWidthHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
    /**
     * A refresh restarts at offset 0. Otherwise the current mOffset is used.
     */
    void loadMore(boolean refresh) {
        if (refresh) {
            mOffset = 0;
        }
        getFans(refresh, mOffset, mLimit, mNameFilter, mCityIdFilter, mGroupIdFilter);
    }

    /**
     * Runs off the UI thread. The filters are passed as values, so changes made during the request
     * do not affect it.
     */
    @Background
    void getFans(boolean refresh,int offset, int limit,String nameFilter, int cityIdFilter, int groupFilter) {
        FanListResponse resp = mRestClient.getFans(offset, limit, nameFilter, cityIdFilter, groupFilter);
        getFansResult(refresh, resp);
    }

    @UiThread
    void getFansResult(boolean refresh, FanListResponse resp) {
        // Stops the spinner on both the error and the success path.
        mListView.onRefreshComplete();
        if (BaseResponse.hasError(resp)) {
            mActivityHelper.showShortToast(BaseResponse.getErrorMessage(resp));
        }
        else {
            if (refresh) {
                // A refresh replaces the list object itself. The adapter reads mDataList on every
                // call, so it picks up the new list.
                mDataList = resp.DataList;
            } else {
                mDataList.addAll(resp.DataList);
            }
            mOffset = mDataList.size();
            mAdapter.notifyDataSetChanged();
            // A page shorter than mLimit means nothing is left to fetch, so pull-up is switched
            // off. Example: limit 20, 7 returned.
            if (resp.DataList.size() < mLimit) {
                mListView.setMode(Mode.PULL_FROM_START);
            } else {
                mListView.setMode(Mode.BOTH);
            }
        }
        // Runs after errors too, using whatever list is currently held.
        if (mDataList.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        else {
            mEmptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The clicked view's tag is the Fan set in getView. This toggles following that user.
     */
    @Background
    void onConcernFan(View view) {
        Fan fan = (Fan)view.getTag();
        BaseResponse resp;
        if (fan.IsAttention) {
            resp = mRestClient.cancelConcernFan(mMyUserId, fan.Id);
        }
        else {
            ConcernFanRequest req = new ConcernFanRequest();
            req.AttentionUserId = fan.Id;
            resp = mRestClient.concernFan(mMyUserId, req);
        }
        onConcernFanResult(resp, fan, view);
    }

    @UiThread
    void onConcernFanResult(BaseResponse resp, Fan fan, View view) {
        // Success is a non-null response with no status message. The local flag is then flipped
        // and the row updated without a reload.
        if (resp != null && (resp.ResponseStatus == null || resp.ResponseStatus.Message == null)) {
            fan.IsAttention = !fan.IsAttention;
            ImageView image = (ImageView)view.findViewById(R.id.concern_image);
            TextView text = (TextView)view.findViewById(R.id.concern_text);
            if (fan.IsAttention) {
                image.setImageResource(R.drawable.attentioned);
                text.setText(R.string.cancel_concern);
            }
            else {
                image.setImageResource(R.drawable.disattention);
                text.setText(R.string.concern_somebody);
            }
        }
    }

    private final class ViewHolder {
        public CircleImageView head;
        public TextView nickname;
        public ImageView gender;
        public TextView birthday;
        public View concern;
        public ImageView concern_image;
        public TextView concern_text;
    }
    class MyListAdapter extends BaseAdapter {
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only for new
            // rows.
            if (view == null) {
                holder=new ViewHolder();
                view = mLayoutInflater.inflate(R.layout.list_item_fans, null);
                holder.head = (CircleImageView) view.findViewById(R.id.fans_head_img);
                holder.nickname = (TextView) view.findViewById(R.id.nickname);
                holder.gender = (ImageView) view.findViewById(R.id.gender);
                holder.birthday = (TextView) view.findViewById(R.id.birthday);
                holder.concern = view.findViewById(R.id.concern);
                holder.concern_image = (ImageView)view.findViewById(R.id.concern_image);
                holder.concern_text = (TextView)view.findViewById(R.id.concern_text);

                view.setTag(holder);
            }
            else {
                holder = (ViewHolder)view.getTag();
            }
            Fan item = mDataList.get(position);
            // Example: Id 42 gives "<root>/users/42/headimage.json".
            String url = String.format(Consts.USER_HEAD_IMAGE_FORMATTER, mRestClient.getRootUrl(), item.Id);
            holder.head.setImage(url, R.drawable.head);
            holder.nickname.setText(item.NickName);
            // Codes 1 and 2 pick an icon. Any other value clears the icon so a recycled row does
            // not keep the previous one.
            if (item.Gender == Consts.GENDER_MALE) {
                holder.gender.setImageResource(R.drawable.male);
            } else if (item.Gender == Consts.GENDER_FEMALE) {
                holder.gender.setImageResource(R.drawable.female);
            }
            else {
                holder.gender.setImageDrawable(null);
            }
            // Every branch sets the text, because recycled rows would otherwise show another fan's
            // birthday.
            if (item.Birthday != null) {
                holder.birthday.setText(item.Birthday);
            }
            else {
                holder.birthday.setText(getString(R.string.birthday_default));
            }
            if (item.IsAttention) {
                holder.concern_image.setImageResource(R.drawable.attentioned);
                holder.concern_text.setText(R.string.cancel_concern);
            }
            else {
                holder.concern_image.setImageResource(R.drawable.disattention);
                holder.concern_text.setText(R.string.concern_somebody);
            }
            // The tag carries the Fan to onConcernFan, and the listener is reattached on every
            // bind.
            holder.concern.setTag(item);
            holder.concern.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onConcernFan(view);
                }
            });
            return view;
        }
    }
}
