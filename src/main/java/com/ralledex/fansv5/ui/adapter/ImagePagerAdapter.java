/*
 * Each page is a FetchableImageView that loads the image at one URL, either at its default size or
 * at the target size given through setImageDestSize. RecyclingPagerAdapter hands old page views
 * back to getView, which reuses them. getPosition maps a page position to a list index and is the
 * identity here. The list is held, not copied.
 */
package com.ralledex.fansv5.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.applidium.shutterbug.FetchableImageView;
import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.ralledex.fansv5.R;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

/**
 * Image pager: each page shows the image at one URL of the list. Every indicator icon uses the
 * same drawable.
 */
public class ImagePagerAdapter extends RecyclingPagerAdapter implements IconPagerAdapter {

    /**
     * -1 means no target size, so images load at their default size until setImageDestSize is
     * given positive values.
     */
    protected int imageDestWidth = -1;
    protected int imageDestHeight = -1;
    protected Context context;
    protected ArrayList<String> imageList;

    public ImagePagerAdapter(Context context, ArrayList<String> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    /**
     * Both sizes must be positive; otherwise the previous size is kept and false is returned.
     */
    public boolean setImageDestSize(int width, int height) {
        // E.g. (0, 300) is rejected and leaves any earlier size, or -1 and -1, in place.
        if (width > 0 && height > 0) {
            imageDestWidth = width;
            imageDestHeight = height;

            return true;
        }

        return false;
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.pager_indicator;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    /**
     * getView reads every URL through this mapping.
     */
    int getPosition(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        String url = imageList.get(getPosition(position));
        FetchableImageView imageView;
        // A recycled page is reused as-is; its image is overwritten below.
        if (view == null) {
            imageView = new FetchableImageView(context);
            // The page fills the whole pager.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view = imageView;
        } else {
            imageView = (FetchableImageView) view;
        }

        // Both sizes are positive only after a successful setImageDestSize, e.g. 720x480 asks the
        // loader for that size; a later size change applies only to pages bound after it.
        if (imageDestWidth > 0 && imageDestHeight > 0) {
            imageView.setImage(url, imageDestWidth, imageDestHeight);
        } else {
            imageView.setImage(url);
        }

        return view;
    }
}
