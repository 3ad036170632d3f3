/*
 * Shows one video's title, date, description and cover, loaded by the Id passed in as an extra,
 * and lets the user play it. init hides both content views and starts getVideoDetail on a
 * background thread, which hands the response to getVideoDetailDone on the UI thread. There,
 * either the empty view (error) or the detail view (success) is shown, and videoDetail is stored
 * for the play button. The refresh button repeats the same hide-then-load sequence.
 */
package com.ralledex.fansv5.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.VideoDetailResponse;
import com.ralledex.fansv5.ui.view.CommonTitle;
import com.ralledex.fansv5.utils.CommonUtils;
import com.ralledex.fansv5.utils.Consts;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_video_detail)
public class VideoDetailActivity extends BaseActivity {
	
	@ViewById(R.id.common_title)
	CommonTitle mCommonTitle;

	@Extra
	String mCategoryName = "";
	
	@App
	MyApplication mApp;
	
	@Bean
	ActivityHelper mActivityHelper;
	
	@Extra
	int mVideoId;
	
	@ViewById(R.id.cover)
	FetchableImageView mCover;
	
	@ViewById(R.id.description)
	TextView mDescription;
	
	@ViewById(R.id.video_title)
	TextView mTitle;
	
	@ViewById(R.id.time)
	TextView mCreateTime;
	
	@ViewById(R.id.empty_view)
	TextView mEmptyView;
	
	@ViewById(R.id.video_details)
	View mDetailView;
	
	@ViewById(R.id.btn_play_video)
	View btnPlayVideo;
	
	/**
	 * Set only by a successful load; onPlayClick reads its Url, UrlType and Title.
	 */
	VideoDetailResponse videoDetail;
	
	@Click(R.id.btn_back)
	void backBtnClick() {
		finish();
	}
	
	@Click(R.id.btn_play_video)
	void onPlayClick() {
		if (videoDetail.Url != null) {
			// UrlType 1 or 2 plays inside the app through VideoPlayActivity. Any other type hands
			// the URL to whatever app handles ACTION_VIEW for it.
			if (videoDetail.UrlType == 1 || videoDetail.UrlType == 2) {
				VideoPlayActivity_.intent(this).mTitle(videoDetail.Title).mUrl(videoDetail.Url).start();
			} else {
				Uri uri = Uri.parse(videoDetail.Url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		}
	}
	
	@Click(R.id.btn_refresh)
	void onRefreshClick() {
		// Both views stay hidden until the new result decides which one to show.
		mEmptyView.setVisibility(View.GONE);
		mDetailView.setVisibility(View.GONE);
		getVideoDetail();
	}
	
	@AfterViews
	void init() {
		mEmptyView.setVisibility(View.GONE);
		mDetailView.setVisibility(View.GONE);
		getVideoDetail();
		mCommonTitle.setTitle(mCategoryName);
	}
	
	@Background
	void getVideoDetail() {
		getVideoDetailDone(mApp.restClient().getVideoDetail(mVideoId));
	}
	
	@UiThread
	void getVideoDetailDone(VideoDetailResponse resp) {
		if (BaseResponse.hasError(resp)) {
			mActivityHelper.showShortToast(BaseResponse.getErrorMessage(resp));
			mEmptyView.setVisibility(View.VISIBLE);
			mDetailView.setVisibility(View.GONE);
		}
		else {
			mEmptyView.setVisibility(View.GONE);
			mDetailView.setVisibility(View.VISIBLE);
			videoDetail = resp;
			mTitle.setText(resp.Title);	
			String date = CommonUtils.getTimeString(resp.CreateTime);
			mCreateTime.setText(date);
			mDescription.setText(resp.Content);
			
			// The cover starts as the video's thumbnail and is replaced by the first entry of
			// Images when there is one.
			String url = String.format(Consts.VIDEO_THUMBNAIL_IMAGE_FORMATTER,
					mApp.restClient().getRootUrl(), videoDetail.Id);
			if (videoDetail.Images.size() > 0) {
				url = String.format(Consts.VIDEO_IMAGE_FORMATTER,
						mApp.restClient().getRootUrl(), videoDetail.Id, videoDetail.Images.get(0));
			}
			mCover.setImage(url);
		}
	}
}
