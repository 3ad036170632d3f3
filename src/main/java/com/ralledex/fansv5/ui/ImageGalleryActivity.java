/*
 * Shows the image URLs passed in the intent as a swipeable pager that opens at the given index,
 * with an icon indicator bound to the same pager.
 */
package com.ralledex.fansv5.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralledex.fansv5.R;
import com.ralledex.fansv5.ui.adapter.GestureFetchableImagePagerAdapter;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_event_image_gallery)
public class ImageGalleryActivity extends BaseActivity{
    @ViewById(R.id.view_pager) ViewPager mViewPager;
    @ViewById(R.id.indicator) IconPageIndicator mIndicator;

    @Extra ArrayList mImageUrls;
    @Extra int mCurrentIndex;

    GestureFetchableImagePagerAdapter mPagerAdapter;

    /**
     * Runs after view injection. The adapter must be set on the pager before the indicator is
     * bound, because the indicator takes its pages from the pager.
     */
    @AfterViews void init() {
        mPagerAdapter = new GestureFetchableImagePagerAdapter(this, mImageUrls);
        mViewPager.setAdapter(mPagerAdapter);

        mIndicator.setViewPager(mViewPager);
        mIndicator.setCurrentItem(mCurrentIndex);
        // With one image or none, the indicator is hidden. INVISIBLE keeps its layout space, so
        // the pager does not resize.
        if (mImageUrls.size() > 1) {
            mIndicator.setVisibility(View.VISIBLE);
            mIndicator.notifyDataSetChanged();
        }
        else {
            mIndicator.setVisibility(View.INVISIBLE);
        }
    }
}
