/*
 * An ImageView that remembers the last bitmap given to setImageBitmap and, while auto-recycle is
 * on, recycles that bitmap when a different one replaces it, when the view leaves its window, or
 * on finalization. Callers should not reuse a handed-over bitmap unless auto-recycle is off.
 */
package com.ralledex.fansv5.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AutoImageView extends ImageView {

	private Bitmap bitmap;
	private boolean autoRecycle=true;

	public AutoImageView(Context context) {
		super(context);
	}

	public AutoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setAutoRecycle(boolean recycle){
		autoRecycle = recycle;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Setting the same bitmap again never recycles it, so re-setting the current image is
		// harmless.
		if(bitmap != bm){
			if(autoRecycle){
				if(bitmap!=null){
					bitmap.recycle();
				}
			}			
		}
		
		bitmap = bm;
		super.setImageBitmap(bm);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setImageBitmap(null);
	}

	@Override
	protected void finalize() throws Throwable {
		if(bitmap!=null && autoRecycle){
			bitmap.recycle();
		}
		super.finalize();
	}
	
}
