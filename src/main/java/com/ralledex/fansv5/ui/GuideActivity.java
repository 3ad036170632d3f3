/*
 * Shows the three guide images as swipeable pages, with an icon indicator tracking the current
 * page.
 */
package com.ralledex.fansv5.ui;

import android.support.v4.view.ViewPager;

import com.ralledex.fansv5.R;
import com.ralledex.fansv5.ui.adapter.GuidePagerAdapter;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {
	@ViewById(R.id.view_pager)
	ViewPager mViewPager;
	@ViewById(R.id.indicator)
	IconPageIndicator mIndicator;	
		
	@AfterViews
	void init() {		
		List<Integer> drawableIds = new ArrayList<Integer>();
		drawableIds.add(R.drawable.guide1);
		drawableIds.add(R.drawable.guide2);
		drawableIds.add(R.drawable.guide3);
		// Page order follows the order of the list above.
		GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(this, drawableIds);		
        mViewPager.setAdapter(pagerAdapter);
        // Bound after setAdapter, because the indicator reads the pager's adapter when it is
        // attached.
        mIndicator.setViewPager(mViewPager);
	}
}
