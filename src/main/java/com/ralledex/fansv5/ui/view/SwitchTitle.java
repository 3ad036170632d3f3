/*
 * A title bar with a back button, a two-option radio group with a flag marker beside each option,
 * and a custom button shown either as an image or as text. The constructor copies the XML
 * attributes into fields. afterViews applies them once the child views are bound, so the
 * attributes must be read before the views exist. The public setters and show methods act directly
 * on the bound views, so they may only be called after binding. Flags and buttons are hidden with
 * INVISIBLE, which keeps their space, so the bar's layout does not shift.
 */
package com.ralledex.fansv5.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralledex.fansv5.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.switch_title)
public class SwitchTitle extends RelativeLayout {

    @ViewById(R.id.btn_back)
    View mBackButton;

    @ViewById(R.id.ic_left_flag)
    View mLeftFlag;

    @ViewById(R.id.rbtn_left)
    RadioButton mLeftButton;

    @ViewById(R.id.rbtn_right)
    RadioButton mRightButton;

    @ViewById(R.id.ic_right_flag)
    View mRightFlag;

    @ViewById(R.id.radio_group)
    RadioGroup mRadioGroup;

    @ViewById(R.id.btn_custom)
    ImageView mCustomButton;

    @ViewById(R.id.btn_custom_tv)
    TextView mCustomTextButton;

    String mAttrLeftText, mAttrRightText;
    boolean mAttrEnableBack;
    int mAttrCustomBg;
    String mAttrCustomText;

    public SwitchTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise(attrs);
    }

    private void initialise(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SwitchTitle);
        // Positional indices into the SwitchTitle styleable, one per field. The back button
        // defaults to shown, and a custom background of 0 means that no image was given.
        mAttrLeftText = ta.getString(3);
        mAttrRightText = ta.getString(4);
        mAttrEnableBack = ta.getBoolean(2, true);
        mAttrCustomBg = ta.getResourceId(0, 0);
        mAttrCustomText = ta.getString(1);
        // The typed array is returned to the system here, so every value has already been copied
        // into fields.
        ta.recycle();
    }

    @AfterViews
    void afterViews() {
        mBackButton.setVisibility(mAttrEnableBack ? VISIBLE : INVISIBLE);
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                // Finishes the host only when the view's context is an Activity itself; with any
                // other context the click does nothing.
                if(context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            }
        });

        mLeftButton.setText(mAttrLeftText);
        mRightButton.setText(mAttrRightText);

        // The image takes precedence. With a resource given, the text button is left untouched.
        // With neither a resource nor text given, the image is hidden and the text button keeps
        // its layout visibility.
        if(mAttrCustomBg == 0) {
            mCustomButton.setVisibility(INVISIBLE);

            if(mAttrCustomText != null && !mAttrCustomText.isEmpty()) {
                mCustomTextButton.setVisibility(VISIBLE);
                mCustomTextButton.setText(mAttrCustomText);
            }
        }
        else {
            mCustomButton.setImageResource(mAttrCustomBg);
            mCustomButton.setVisibility(VISIBLE);
        }
    }

    /**
     * The same listener goes on both forms, so the caller does not need to know whether the image
     * or the text is showing.
     */
    public void setCustomOnClickListener(View.OnClickListener onClickListener) {
        mCustomButton.setOnClickListener(onClickListener);
        mCustomTextButton.setOnClickListener(onClickListener);
    }

    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        mRadioGroup.setOnCheckedChangeListener(listener);
    }

    public void showLeftFlag(boolean visible) {
        mLeftFlag.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void showRightFlag(boolean visible) {
        mRightFlag.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Enables or disables both forms together, whichever one is visible.
     */
    public void setCustomButtonEnable(boolean enable) {
        mCustomButton.setEnabled(enable);
        mCustomTextButton.setEnabled(enable);
    }

    /**
     * Each button is toggled only if its attribute was given, so an unconfigured one keeps its
     * current visibility; with both given only the image is, as it takes precedence over text.
     */
    public void showCustomButton(boolean visible) {
        if(mAttrCustomBg != 0)
            mCustomButton.setVisibility(visible ? VISIBLE : INVISIBLE);
        else if(mAttrCustomText != null && !mAttrCustomText.isEmpty())
            mCustomTextButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
