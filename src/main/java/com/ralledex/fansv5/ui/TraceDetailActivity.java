/*
 * Shows one trace, chosen by the mTraceId extra. init sets up the helpers, shows the progress bar
 * and starts getTraceDetail. That method fetches the detail on a background thread and hands it to
 * updateTraceDetail on the UI thread. updateTraceDetail hides the progress bar, then either shows
 * the error as a toast or fills in the head image, title, star name, time, image pager and text.
 */
package com.ralledex.fansv5.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.TraceDetailResponse;
import com.ralledex.fansv5.rest.MyRestClient;
import com.ralledex.fansv5.ui.adapter.ImagePagerAdapter;
import com.ralledex.fansv5.utils.CommonUtils;
import com.ralledex.fansv5.utils.Consts;
import com.viewpagerindicator.IconPageIndicator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 行迹详情 Activity
 * 
 */
@EActivity(R.layout.activity_trace_detail)
public class TraceDetailActivity extends BaseActivity {

	@App
	MyApplication mApp;

	@Extra
	int mTraceId;

	@ViewById(R.id.progressBar)
	ProgressBar mProgressBar;
	@ViewById(R.id.content_title)
	TextView mTitle;
	@ViewById(R.id.head_image)
	CircleImageView headView;
	@ViewById(R.id.name)
	TextView mStarName;
	@ViewById(R.id.time)
	TextView mTraceTime;
	@ViewById(R.id.view_pager)
	ViewPager mViewPager;
	@ViewById(R.id.indicator)
	IconPageIndicator mPageIndicator;
	@ViewById(R.id.content)
	TextView mContent;

	MyRestClient mRestClient;
	ActivityHelper_ mActivityHelper;

	/**
	 * 点击返回按钮的点击事件
	 */
	@Click(R.id.btn_back)
	void backBtnClick() {
		this.finish();
	}

	@AfterViews
	void init() {
		mRestClient = mApp.restClient();
		mActivityHelper = ActivityHelper_.getInstance_(this);

		// 初始化ShareSDK
		ShareSDK.initSDK(this);

		// The bar stays visible until updateTraceDetail runs, which hides it on both success and
		// error.
		mProgressBar.setVisibility(View.VISIBLE);
		getTraceDetail();
	}

	@Background
	void getTraceDetail() {
		TraceDetailResponse resp = mRestClient.getTraceDetail(mTraceId);
		updateTraceDetail(resp);
	}

	@UiThread
	void updateTraceDetail(TraceDetailResponse resp) {
		mProgressBar.setVisibility(View.GONE);
		// On error no field is filled, and the views keep their layout defaults.
		if (BaseResponse.hasError(resp)) {
			mActivityHelper.showShortToast(BaseResponse.getErrorMessage(resp));
		} else {
			// The head image URL is built from the REST root and the trace's star id.
			String url = String.format(Consts.STAR_HEAD_IMAGE_FORMATTER, mRestClient.getRootUrl(), resp.StarId);
			headView.setImage(url, R.drawable.head);

			mTitle.setText(resp.Title);

			mStarName.setText(resp.StarName);

			// The event time is turned into display text by CommonUtils before it is shown.
			String date = CommonUtils.getTimeString(resp.EventTime);
			mTraceTime.setText(date);

			ArrayList<String> imgUrlList = new ArrayList<String>();
			for (Integer id : resp.Images) {
				// Each image URL combines the REST root, the trace id and the image id.
				String imageUrl = String.format(Consts.TRACE_IMAGE_FORMATTER, mRestClient.getRootUrl(), resp.Id, id);
				imgUrlList.add(imageUrl);
			}
			ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(this, imgUrlList);
			// The pager's current width and height in pixels are passed as the target size for its
			// images.
			pagerAdapter.setImageDestSize(mViewPager.getWidth(), mViewPager.getHeight());
			mViewPager.setAdapter(pagerAdapter);
			// The indicator is bound only when there are two or more images; with one or none it
			// stays unbound.
			if (resp.Images.size() > 1) {
				mPageIndicator.setViewPager(mViewPager);
				mPageIndicator.setCurrentItem(0);
			}

			mContent.setText(resp.Content);
		}
	}
}
