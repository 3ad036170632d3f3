/*
 * Compound button made of a Button, an icon and a label, configured entirely from XML attributes.
 * The constructor reads the attributes into fields, and afterViews copies them onto the child
 * views once they are bound; click listeners are handed to the inner Button.
 */
package com.ralledex.fansv5.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralledex.fansv5.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.large_flat_button)
public class LargeFlatButton extends RelativeLayout {
	@ViewById(R.id.button)
	Button mButton;
	@ViewById(R.id.image)
	ImageView mImageView;
	@ViewById(R.id.text)
	TextView mTextView;
	
	int mAttrBackground;
	int mAttrIcon;
	int mAttrTextIcon;
	String mAttrText;

	public LargeFlatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
        initialise(attrs);
	}
	
    private void initialise(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LargeFlatButton);
        
        mAttrText = typedArray.getString(3);
        // Resource attributes fall back to 0 when absent, and the text falls back to null.
        mAttrIcon = typedArray.getResourceId(1, 0);
        mAttrBackground = typedArray.getResourceId(0, 0);
        mAttrTextIcon = typedArray.getResourceId(2, 0);

        typedArray.recycle();
    }
	
    @AfterViews
    void afterViews() {
        mButton.setBackgroundResource(mAttrBackground);
        // The icon is drawn above the button's text as its top compound drawable.
        mButton.setCompoundDrawablesWithIntrinsicBounds(0, mAttrIcon, 0, 0);
        
        mImageView.setImageResource(mAttrTextIcon);
        mTextView.setText(mAttrText);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
    	// Forwards the listener to the inner Button instead of registering it on this container.
    	mButton.setOnClickListener(l);
    }
}
