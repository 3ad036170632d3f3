/*
 * Layout that keeps its height proportional to its width, using a ratio from an XML attribute
 * written either as one number or as width:height.
 */
package com.ralledex.fansv5.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralledex.fansv5.R;

public class RatioItemFrame extends RelativeLayout {
	float ratio = 0.0f;
	
	public RatioItemFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RatioItemFrame);
        try {
        	String ratioStr =  typedArray.getString(0);
        	// "4:3" gives about 1.333; anything unparsable, or a missing attribute, leaves the
        	// ratio at 0, which turns the constraint off.
        	if (ratioStr != null) {
        		String[] nums = ratioStr.split(":");
        		if (nums.length == 1) {
        			ratio = Float.parseFloat(nums[0]);
        		} else {
        			ratio = Float.parseFloat(nums[0]) / Float.parseFloat(nums[1]);
        		}
        	}
        } catch (Exception e) {
        	ratio = 0.0f;
        }
        typedArray.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (ratio > 0.0f) {
			// The first pass fixes the width; the second remeasures with both sizes exact, e.g.
			// width 400 with ratio 1.333 gives height 300.
			int height = Math.round(getMeasuredWidth() / ratio);
	    	super.onMeasure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
	    			MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}
}
