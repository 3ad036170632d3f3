/* Stand-in for Shutterbug's FetchableImageView (not served in a form this app can call): an
 * ImageView that shows a placeholder, fetches its URL through ShutterbugManager and shows the
 * bitmap, telling an optional listener how the fetch ended. */
package com.applidium.shutterbug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.applidium.shutterbug.utils.ShutterbugManager;

public class FetchableImageView extends ImageView {

    public interface FetchableImageViewListener {
        void onImageFetched(Bitmap bitmap, String url);

        void onImageFailure(String url);
    }

    private FetchableImageViewListener mListener;
    private String mUrl;

    public FetchableImageView(Context context) {
        super(context);
    }

    public FetchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FetchableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(FetchableImageViewListener listener) {
        mListener = listener;
    }

    public void setImage(String url) {
        setImage(url, null, -1, -1);
    }

    public void setImage(String url, int placeholderRes) {
        setImage(url, getResources().getDrawable(placeholderRes), -1, -1);
    }

    /** The image is decoded no smaller than about desiredWidth x desiredHeight. */
    public void setImage(String url, int desiredWidth, int desiredHeight) {
        setImage(url, null, desiredWidth, desiredHeight);
    }

    public void setImage(String url, Drawable placeholder, int desiredWidth, int desiredHeight) {
        mUrl = url;
        setImageDrawable(placeholder);
        if (url == null || url.length() == 0) {
            return;
        }
        ShutterbugManager.getSharedImageManager(getContext()).download(url, desiredWidth, desiredHeight,
                new ShutterbugManager.DownloadListener() {
                    @Override
                    public void onDownloaded(String url, Bitmap bitmap) {
                        // A later setImage on this view (a recycled row) wins over an older fetch.
                        if (!url.equals(mUrl)) {
                            return;
                        }
                        if (bitmap != null) {
                            setImageBitmap(bitmap);
                            if (mListener != null) {
                                mListener.onImageFetched(bitmap, url);
                            }
                        } else if (mListener != null) {
                            mListener.onImageFailure(url);
                        }
                    }
                });
    }
}
