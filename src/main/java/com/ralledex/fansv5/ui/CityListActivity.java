/*
 * Shows a list of cities fetched from the REST client and returns the tapped city to the caller as
 * the "city" extra with RESULT_OK. init wires the views and starts getItemDatas on a worker
 * thread; its result reaches setDataList on the UI thread, which pushes it into the adapter, and a
 * swipe refresh repeats that fetch. mDataList is shared by the adapter, the click handler and the
 * fetch result, and it is replaced whole on each successful load. AnimationExecutor animates
 * header expand and collapse by changing height, and it remembers each view's full height in a
 * weak map.
 */
package com.ralledex.fansv5.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.City;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.CityListResponse;
import com.ralledex.fansv5.rest.MyRestClient;
import com.ralledex.fansv5.ui.adapter.CityListItemAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@EActivity(R.layout.activity_city_list)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class CityListActivity extends BaseActivity {
    @ViewById(R.id.city_list)
    StickyListHeadersListView mListView;
    @ViewById(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshDataLayout;

    @App
    MyApplication mApp;
    MyRestClient mRestClient;
    @Bean
    ActivityHelper mActivityHelper;

    CityListItemAdapter mCityItemAdapter;

    /**
     * The start of 0, the limit of 10000 and the empty name filter go to getCityList unchanged, so
     * one request asks for up to 10000 cities with no paging.
     */
    int mStart = 0;
    int mLimit = 10000;
    String mNameFilter = "";

    List<City> mDataList = new ArrayList<City>();
    /**
     * Keys are held weakly, so discarded row views drop out of the pool without explicit removal.
     */
    WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<View, Integer>();

    @Click(R.id.back_btn)
    void backBtnClick() {
        finish();
    }

    @AfterViews
    void init() {
        mRestClient = mApp.restClient();
        mListView.setEmptyView(findViewById(R.id.empty));
        // The fetch starts before the adapter exists. This works because setDataList is queued to
        // the UI thread and cannot run until init, which itself runs on the UI thread, has
        // returned and set mCityItemAdapter.
        getItemDatas();
        mCityItemAdapter = new CityListItemAdapter(this, mDataList);
        mListView.setAdapter(mCityItemAdapter);
        mRefreshDataLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After one second the spinner stops, a new fetch starts, and the adapter is
                // restored with the list held at that moment. The fresh list replaces it later
                // through setDataList. The no-argument Handler binds to the UI thread's looper
                // because this listener runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshDataLayout.setRefreshing(false);
                        getItemDatas();
                        mCityItemAdapter.restore(mDataList);
                    }
                }, 1000);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mDataList directly, which assumes the adapter shows the
                // same list in the same order.
                City city = mDataList.get(position);
                Intent intent = new Intent();
                intent.putExtra("city", city);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Background
    void getItemDatas() {
        CityListResponse resp = mRestClient.getCityList(mStart, mLimit, mNameFilter);
        // On error only a toast is shown, and the previous list stays on screen.
        if (BaseResponse.hasError(resp))
            mActivityHelper.showShortToast(BaseResponse.getErrorMessage(resp));
        else
            setDataList(resp.DataList);
    }

    @UiThread
    void setDataList(List<City> dataList) {
        // The reference is replaced, not copied, so the adapter and the click handler then work on
        // the response's own list.
        mDataList = dataList;
        mCityItemAdapter.restore(mDataList);
    }

    class AnimationExecutor implements ExpandableStickyListHeadersListView.IAnimationExecutor {

        @Override
        public void executeAnim(final View target, final int animType) {
            // nothing to do when the view is already in the target state
            if (animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND && target.getVisibility() == View.VISIBLE
                    || animType == ExpandableStickyListHeadersListView.ANIMATION_COLLAPSE && target.getVisibility() != View.VISIBLE) {
                return;
            }


            // A view's height is recorded only the first time it is seen, so later collapses that
            // shrink the layout height never overwrite it. For example, a 120 px view expands from
            // 0 to 120 and collapses from 120 to 0 over 200 ms.
            if (mOriginalViewHeightPool.get(target) == null) {
                mOriginalViewHeightPool.put(target, target.getHeight());
            }
            final int viewHeight = mOriginalViewHeightPool.get(target);
            float animStartY = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? 0f : viewHeight;
            float animEndY = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? viewHeight : 0f;

            final android.view.ViewGroup.LayoutParams lp = target.getLayoutParams();
            ValueAnimator animator = ValueAnimator.ofFloat(animStartY, animEndY);
            animator.setDuration(200);

            // The view is made visible before the animation starts, so a collapsed view can be
            // seen growing from height 0.
            target.setVisibility(View.VISIBLE);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND) {
                        target.setVisibility(View.VISIBLE);
                    } else {
                        target.setVisibility(View.GONE);
                    }
                    // The height goes back to the stored full height after both kinds of run. A
                    // collapsed view is then hidden by GONE rather than by a zero height, so the
                    // next measurement still sees its real size.
                    target.getLayoutParams().height = viewHeight;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // The animated float is truncated to whole pixels, so 59.7 becomes 59, and the
                    // same LayoutParams object is written back on every frame.
                    lp.height = ((Float) valueAnimator.getAnimatedValue()).intValue();
                    target.setLayoutParams(lp);
                    target.requestLayout();
                }
            });
            animator.start();
        }
    }
}
