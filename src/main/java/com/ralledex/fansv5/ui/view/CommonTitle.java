/*
 * A title bar with a text title, a back button that finishes the hosting Activity, and an optional
 * custom button shown as an image or as text. Its look comes from XML attributes read in the
 * constructor, and afterViews applies them once the child views are injected. The public setters
 * then change the title, click handler, enabled state and visibility of whichever custom button
 * was configured.
 */
package com.ralledex.fansv5.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralledex.fansv5.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.common_title)
public class CommonTitle extends RelativeLayout {
    @ViewById(R.id.title)
    TextView mTitleTextView;
    @ViewById(R.id.btn_back)
    View mBackButton;
    @ViewById(R.id.btn_custom)
    ImageView mCustomButton;
    @ViewById(R.id.btn_custom_tv)
    TextView mCustomTextButton;

    String mAttrCustomText;
    int mAttrCustomBg;
    boolean mAttrEnableBack;
    String mAttrTitle;

    public CommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialise(attrs);

    }

    private void initialise(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CommonTitle);

        mAttrTitle = a.getString(R.styleable.CommonTitle_title);
        // The back button is shown unless enableBack is set to false; a customBg of 0 means no
        // image button.
        mAttrEnableBack = a.getBoolean(R.styleable.CommonTitle_enableBack, true);
        mAttrCustomBg = a.getResourceId(R.styleable.CommonTitle_customBg, 0);
        mAttrCustomText = a.getString(R.styleable.CommonTitle_customText);

        a.recycle();
    }

    @AfterViews
    void afterViews(){
        mTitleTextView.setText(mAttrTitle);
        mBackButton.setVisibility(mAttrEnableBack ? VISIBLE : INVISIBLE);
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getContext();
                // Outside an Activity context the back button does nothing.
                if(context instanceof Activity){
                    ((Activity) context).finish();
                }
            }
        });

        // An image resource takes priority. With one set, the text button keeps its layout
        // visibility and the text attribute is not applied here. Without one, the text button is
        // shown only for non-empty text.
        if(mAttrCustomBg==0){
            mCustomButton.setVisibility(INVISIBLE);
            if(mAttrCustomText!=null&&!mAttrCustomText.isEmpty()){
                mCustomTextButton.setVisibility(VISIBLE);
                mCustomTextButton.setText(mAttrCustomText);
            }
        }else{
            mCustomButton.setImageResource(mAttrCustomBg);
            mCustomButton.setVisibility(VISIBLE);
        }
    }

    public void setCustomOnClickListener(OnClickListener l){
        // The same listener goes to both buttons, so it fires from whichever one is visible.
        mCustomButton.setOnClickListener(l);
        mCustomTextButton.setOnClickListener(l);
    }

    public void setTitle(String text){
        mTitleTextView.setText(text);
    }

    public void setCustomButtonEnable(boolean enable) {
        mCustomButton.setEnabled(enable);
        mCustomTextButton.setEnabled(enable);
    }

    public void showCustomButton(boolean show) {
        // Each variant is toggled only if its attribute was given, so with both an image and text
        // set, showing also reveals the text button.
        if(mAttrCustomBg!=0) {
            mCustomButton.setVisibility(show ? VISIBLE : INVISIBLE);
        }
        if(mAttrCustomText!=null && !mAttrCustomText.isEmpty()) {
            mCustomTextButton.setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }
}
