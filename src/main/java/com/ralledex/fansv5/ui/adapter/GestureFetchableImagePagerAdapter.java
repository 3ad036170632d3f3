/*
 * Shows a list of image URLs as pager pages, each a gesture-enabled fetchable image view. It uses
 * the superclass's list, context, position mapping and target size. getView reuses a recycled page
 * when given one and otherwise inflates a new one, then loads the URL at the target size if one
 * was set.
 */
package com.ralledex.fansv5.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralledex.fansv5.R;
import com.ralledex.fansv5.ui.view.GestureFetchableImageView_;

import java.util.ArrayList;

public class GestureFetchableImagePagerAdapter extends ImagePagerAdapter {

    LayoutInflater mInflater;

    public GestureFetchableImagePagerAdapter(Context context, ArrayList<String> imageList) {
            super(context, imageList);

            mInflater = LayoutInflater.from(context);
        }

    @Override
    public View getView(int position, View view, ViewGroup container) {

        String url = imageList.get(getPosition(position));
        GestureFetchableImageView_ imageView = null;
        if (view == null) {
            // The layout's root must be a GestureFetchableImageView_, because the inflated view is
            // cast to it and used directly as the page.
            imageView = (GestureFetchableImageView_) LayoutInflater.from(context).inflate(R.layout.gesture_fetchable_item, null);
            view = imageView;
        } else {
            imageView = (GestureFetchableImageView_) view;
        }

        if (imageDestWidth > 0 && imageDestHeight > 0) {
            imageView.setImage(url, imageDestWidth, imageDestHeight);
        } else {
            imageView.setImage(url);
        }

        return view;
    }
}
