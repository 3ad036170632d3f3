/*
 * A banner that fetches ads from the REST client and shows them as an auto-scrolling image pager
 * with a page indicator. Its height is held to a fixed ratio of its width. The ratio and ad type
 * come from XML attributes at construction, and afterViews then takes the REST client from the
 * application; start relies on that client. start loads on a background thread and hands the
 * response to the UI thread, which builds the pager items and begins scrolling. stop only halts
 * auto-scrolling.
 */
package com.ralledex.fansv5.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.Ads;
import com.ralledex.fansv5.message.response.AdsListResponse;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.rest.MyRestClient;
import com.ralledex.fansv5.ui.adapter.AdsImagePagerAdapter;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.ads_banner_view)
public class AdsBannerView extends RelativeLayout {

    @ViewById(R.id.view_pager)
    AutoScrollViewPager viewPager;
    @ViewById(R.id.indicator)
    IconPageIndicator indicator;
    @App
    MyApplication mApp;

    MyRestClient mRestClient;
    AdsImagePagerAdapter pagerAdapter;
    float mAttrRatio;
    int mAttrAdsType;

    public AdsBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise(attrs);
    }

    private void initialise(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.AdsBannerView);

        // Attributes are read by position: index 1 is the ratio, defaulting to 0.5 (height half
        // the width), and index 0 the ad type, defaulting to 0.
        mAttrRatio = a.getFloat(1, 0.5f);
        mAttrAdsType = a.getInt(0, 0);
        a.recycle();
    }

    @AfterViews
    void afterViews(){
        mRestClient = mApp.restClient();
    }

    public void stop(){
        viewPager.stopAutoScroll();
    }

    public void start(){
        getData();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height follows the width scaled by the configured ratio
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int headerSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int imageSpec = View.MeasureSpec.makeMeasureSpec((int) (width * mAttrRatio), View.MeasureSpec.AT_MOST);

        // The computed size is also written into the layout params, which getDataResult later
        // passes to the adapter as the image target size. For example a width of 720 with ratio
        // 0.5 gives 720 x 360.
        getLayoutParams().width = width;
        getLayoutParams().height = (int) (width * mAttrRatio);

        super.onMeasure(headerSpec, imageSpec);
    }

    @Background
    void getData(){
        // Runs off the UI thread, so the network call blocks here; the result is then posted back
        // through getDataResult.
        AdsListResponse resp = mRestClient.getAdsList(mAttrAdsType);
        getDataResult(resp);
    }

    @UiThread
    void getDataResult(AdsListResponse resp){
        // A response that BaseResponse.hasError flags leaves the banner unchanged: no adapter is
        // replaced and no scrolling starts.
        if(!BaseResponse.hasError(resp)) {
            List<AdsImagePagerAdapter.ItemData> dataList = new ArrayList<>();
            for (int i=0;i<resp.DataList.size();i++){
                AdsImagePagerAdapter.ItemData data = new AdsImagePagerAdapter.ItemData();
                Ads ads = resp.DataList.get(i);
                // Each ad's image is addressed by its id under the REST root: id 12 gives the root
                // followed by /imageAds/12/image.json.
                data.mImageUrl = String.format("%s/imageAds/%d/image.json", mRestClient.getRootUrl(),ads.Id);
                data.mUrl = ads.Url;
                data.mContent = ads.Content;
                dataList.add(data);
            }

            pagerAdapter = new AdsImagePagerAdapter(getContext(), dataList);
            pagerAdapter.setImageDestSize(getLayoutParams().width, getLayoutParams().height);
            viewPager.setAdapter(pagerAdapter);
            // The indicator reads its pages from the pager, so the adapter must be set first.
            indicator.setViewPager(viewPager);

            // A single ad, or none, gets no indicator; INVISIBLE keeps the indicator's space in
            // the layout.
            if(dataList.size()>1) {
                indicator.setVisibility(VISIBLE);
                indicator.notifyDataSetChanged();
            }else{
                indicator.setVisibility(INVISIBLE);
            }
            // Pages advance every 3000 ms and wrap back to the first after the last.
            viewPager.setCycle(true);
            viewPager.setInterval(3000);
            viewPager.startAutoScroll();
        }
    }
}
