/*
 * Loads one news article by mNewsId and shows its title, author, time, image pager and body, with
 * a share action. init gets the REST client and helper, initialises the share SDK and starts
 * getNewsDetail on a background thread. updateNewsDetail then fills the views on the UI thread and
 * stores the response in mResponse, which forward reads. Sharing does nothing until a load has
 * succeeded.
 */
package com.ralledex.fansv5.ui;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.NewDetailResponse;
import com.ralledex.fansv5.rest.MyRestClient;
import com.ralledex.fansv5.ui.adapter.ImagePagerAdapter;
import com.ralledex.fansv5.utils.CommonUtils;
import com.ralledex.fansv5.utils.Consts;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_news_detail)
public class NewsDetailActivity extends BaseActivity {

	@App
	MyApplication mApp;

	/**
	 * Article id passed in the launching intent; NewsActivity sets it from the tapped item.
	 */
	@Extra
	int mNewsId;

	MyRestClient mRestClient;
	ActivityHelper_ mActivityHelper;

	@ViewById(R.id.view_pager)
	ViewPager mViewPager;

	@ViewById(R.id.news_title)
	TextView mTitle;

	@ViewById(R.id.news_author)
	TextView mAuthor;

	@ViewById(R.id.news_create_time)
	TextView mCreateTime;

	@ViewById(R.id.indicator)
	IconPageIndicator mPageIndicator;

	@ViewById(R.id.news_content)
	TextView mContent;

	/**
	 * Stays null until updateNewsDetail receives a response without error; forward returns without
	 * action while it is null.
	 */
	NewDetailResponse mResponse;

	@Click(R.id.back_btn)
	void backBtnClick() {
		finish();
	}

	@Click(R.id.btn_share)
	void forward() {
		if (mResponse != null) {
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			String href = String.format("http://www.newsshare.example/news/%d", mResponse.Id);
			String text = mResponse.Content;
			// Trims long content for the share text. For example, 250 characters become the first
			// 100 plus "...", and the article link is then appended on a new line.
			if (text.length() > 100) {
				text = text.substring(0, 100) + "...";
			}
			text = text + "\n" + href;
			// Uses only the first image as the share picture; with no images, no picture is set.
			if (!mResponse.Images.isEmpty()) {
				String pictureUrl = String.format(
						Consts.NEWS_IMAGE_FORMATTER,
						mRestClient.getRootUrl(), mResponse.Id,
						mResponse.Images.get(0));
				oks.setImageUrl(pictureUrl);
			}
			// 通知栏标题
			oks.setNotification(R.drawable.ic_launcher,
					getString(R.string.app_name));
			// title 标题
			oks.setTitle(getString(R.string.share));
			// titleUrl 是标题的网络链接
			oks.setTitleUrl(href);
			// text 是分享文本
			oks.setText(text);
			// url
			oks.setUrl(href);
			// site 是分享此内容的网站名称
			oks.setSite(getString(R.string.app_name));
			// siteUrl 是分享此内容的网站地址
			oks.setSiteUrl(href);

			// 显示窗口模式
			oks.setDialogMode();
			// 启动分享GUI
			oks.show(this);

		}
	}

	@AfterViews
	void init() {
		mRestClient = mApp.restClient();
		mActivityHelper = ActivityHelper_.getInstance_(this);

		// init share sdk
		ShareSDK.initSDK(this);

		getNewsDetail();
	}

	@Background
	void getNewsDetail() {
		NewDetailResponse resp = mRestClient.getNewDetail(mNewsId);
		updateNewsDetail(resp);
	}

	@UiThread
	void updateNewsDetail(NewDetailResponse resp) {
		if (BaseResponse.hasError(resp)) {// error
			mActivityHelper.showShortToast(BaseResponse.getErrorMessage(resp));
			// On error the views stay empty and mResponse keeps its previous value.
			return;
		}
		mResponse = resp;
		mTitle.setText(resp.Title);
		mAuthor.setText(resp.Author);
		String time = CommonUtils.getTimeString(resp.CreateTime);
		mCreateTime.setText(time);
		ArrayList<String> imgUrlList = new ArrayList<String>();
		// Each image id becomes a full URL built from the root URL, article id and image id, in
		// the order the response lists them.
		for (Integer picId : resp.Images) {
			String imagePath = String.format(Consts.NEWS_IMAGE_FORMATTER,
					mRestClient.getRootUrl(), resp.Id, picId);
			imgUrlList.add(imagePath);
		}
		ImagePagerAdapter adapter = new ImagePagerAdapter(this, imgUrlList);
		// Target image size is taken from the pager's current width and height.
		adapter.setImageDestSize(mViewPager.getWidth(), mViewPager.getHeight());
		mViewPager.setAdapter(adapter);

		// The page indicator is attached only when there is more than one image, since a single
		// image has no pages to switch between.
		if (resp.Images.size() > 1) {
			mPageIndicator.setViewPager(mViewPager);
			mPageIndicator.setCurrentItem(0);
		}

		mContent.setText(resp.Content);
	}

}
