/* Stand-in for salvage's RecyclingPagerAdapter (not served in a form this app can call): a
 * PagerAdapter whose pages come from getView, which is handed a page view removed earlier to
 * reuse (or null). */
package com.jakewharton.salvage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /**
     * One scrap list serves every page here, while salvage keeps a separate scrap list for each
     * view type that getItemViewType returns.
     */
    private final ArrayList<View> mScrapViews = new ArrayList<View>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = mScrapViews.isEmpty() ? null : mScrapViews.remove(mScrapViews.size() - 1);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mScrapViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
