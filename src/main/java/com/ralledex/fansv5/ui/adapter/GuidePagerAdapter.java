/*
 * Builds a new ImageView for each page in instantiateItem and removes it in destroyItem. The view
 * itself is the page key, which isViewFromObject checks by identity. The context supplies the
 * images and, on the last page, is cast to Activity to be finished, so it must be an Activity.
 */
package com.ralledex.fansv5.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralledex.fansv5.R;
import com.ralledex.fansv5.ui.LoginActivity_;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

/**
 * One full-page image per drawable id. The guide is shown after the launch screen has finished, so
 * a tap on the last page leads on to the login screen and closes the guide.
 */
public class GuidePagerAdapter extends PagerAdapter implements IconPagerAdapter {

    private Context context;
    private List<Integer> drawableIds;

    public GuidePagerAdapter(Context context, List<Integer> drawableIds) {
        this.context = context;
        this.drawableIds = drawableIds;
    }

    @Override
    public int getIconResId(int index) {
        // Every indicator dot uses the same drawable, whatever the page.
        return R.drawable.pager_indicator;
    }

    @Override
    public int getCount() {
        return drawableIds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(drawableIds.get(position));

        // Only the last page gets a click handler, e.g. page 2 when there are three ids.
        if (position == drawableIds.size() - 1) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The login screen is started before the guide finishes, so the user never
                    // lands on an empty task.
                    LoginActivity_.intent(context).start();
                    ((Activity) context).finish();
                }
            });
        }

        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView returned by instantiateItem for this page.
        container.removeView((View) object);
    }
}
