/*
 * Shows a remote image with a progress bar while it loads, then adds pinch and double-tap zoom
 * once the image arrives. Either setImage overload shows the spinner and starts the fetch, and the
 * image view reports back through onImageFetched or onImageFailure, both of which hide it. The
 * zoom attacher is created on the first successful fetch and refreshed on later ones, and a single
 * tap on the image closes the hosting Activity.
 */
package com.ralledex.fansv5.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.applidium.shutterbug.FetchableImageView;
import com.ralledex.fansv5.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoViewAttacher;

@EViewGroup(R.layout.gesture_fetchable_imageview)
public class GestureFetchableImageView extends RelativeLayout
		implements FetchableImageView.FetchableImageViewListener, PhotoViewAttacher.OnViewTapListener {

	@ViewById(R.id.progressBar)
	ProgressBar mProgress;
	
	@ViewById(R.id.image)
	FetchableImageView mImage;
	
	/**
	 * Kept so a single tap can close the screen; only an Activity context has anything to finish.
	 */
	Context mContext;
	PhotoViewAttacher mAttacher;
	
	public GestureFetchableImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureFetchableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GestureFetchableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	void init(Context context) {
		mContext = context;
	}
	
    @AfterViews
    void afterViews() {
    	// Runs once the child views are bound, so mImage is non-null here; without this
    	// registration no fetch callbacks reach this view and the spinner never hides.
    	mImage.setListener(this);
    }

    public void setImage(String url) {
    	mProgress.setVisibility(View.VISIBLE);
    	mImage.setImage(url);
    }
    
    public void setImage(String url, int desiredWidth, int desiredHeight) {
    	mProgress.setVisibility(View.VISIBLE);
    	mImage.setImage(url, desiredWidth, desiredHeight);
    }

	// PhotoViewAttacher监听
	@Override
	public void onViewTap(View view, float x, float y) {
		// Any other context type, such as an application context, makes the tap a no-op.
		if (mContext instanceof Activity) {
			((Activity) mContext).finish();
		}
	}

	// FetchableImageViewListener
	@Override
	public void onImageFetched(Bitmap image, String url) {
		mProgress.setVisibility(View.INVISIBLE);
		// A new bitmap changes the drawable's size, so an existing attacher must recompute its
		// matrix; otherwise this is the first fetch and zoom is attached now, which means a load
		// that fails first leaves the image without gestures until one succeeds.
		if (mAttacher != null) {
			mAttacher.update();
		} else {
			mAttacher = new PhotoViewAttacher(mImage);
			mAttacher.setOnDoubleTapListener(new OnViewDoubleTapListener(mAttacher));
			mAttacher.setOnViewTapListener(this);
		}
	}

	@Override
	public void onImageFailure(String url) {
		mProgress.setVisibility(View.INVISIBLE);
	}
	

	private class OnViewDoubleTapListener extends DefaultOnDoubleTapListener {
		private final PhotoViewAttacher photoViewAttacher;

		public OnViewDoubleTapListener(PhotoViewAttacher pa) {
			super(pa);
			photoViewAttacher = pa;
		}

		@Override
		public boolean onDoubleTap(MotionEvent ev) {
			if (null != photoViewAttacher) {
				try {
					final float scale = photoViewAttacher.getScale();
					final float x = ev.getX();
					final float y = ev.getY();

					// Toggles: any scale below the maximum jumps to the maximum, and at the
					// maximum it returns to the minimum, zooming about the tapped point.
					if (scale < photoViewAttacher.getMaximumScale()) {
						photoViewAttacher.setScale(photoViewAttacher.getMaximumScale(), x, y, true);
					} else {
						photoViewAttacher.setScale(photoViewAttacher.getMinimumScale(), x, y, true);
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					
				}
				return true;
			}
			return false;
		}
	}
}
