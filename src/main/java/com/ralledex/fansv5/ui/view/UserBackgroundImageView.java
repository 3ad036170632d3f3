/*
 * An image view whose measured height follows its width times a ratio taken from XML, defaulting
 * to 0.68. The width comes from the normal measurement and the height spec is replaced.
 */
package com.ralledex.fansv5.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.applidium.shutterbug.FetchableImageView;
import com.ralledex.fansv5.R;

public class UserBackgroundImageView extends FetchableImageView {

    /**
     * Stays 0 when built with the context-only constructor, because initialise is not run there,
     * and a ratio of 0 gives a measured height of 0.
     */
    float mAttrRatio;

    public UserBackgroundImageView(Context context) {
        super(context);
    }

    public UserBackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise(attrs);
    }

    public UserBackgroundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialise(attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures first so the width is known. Its measured height is then
        // overwritten.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        // Truncates toward zero; for example, a width of 1080 with ratio 0.68 gives 734.4, which
        // becomes a height of 734.
        int measuredHeight = (int) (measuredWidth * mAttrRatio);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private void initialise(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.UserBackgroundImageView);
        mAttrRatio = ta.getFloat(0, 0.68f);
        ta.recycle();
    }
}
