/*
 * Extends SwitchTitle so that it inflates switch_title into itself and binds the eight child views
 * before afterViews runs. The constructor registers the instance with its private notifier, and
 * onFinishInflate inflates once and fires it, which leads to onViewChanged. Only the
 * context-and-attributes constructor exists, because the parent reads its styled attributes in the
 * constructor. For the same reason build also needs attributes.
 */
package com.ralledex.fansv5.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralledex.fansv5.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SwitchTitle_
    extends SwitchTitle
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Set on the first onFinishInflate, so later calls skip the inflation and rebinding.
     */
    private boolean alreadyInflated_ = false;

    public SwitchTitle_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.switch_title, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is replaced only for the duration of the register call, then restored so
        // that no other view is registered on it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SwitchTitle build(Context context, AttributeSet attrs) {
        SwitchTitle_ instance = new SwitchTitle_(context, attrs);
        // Drives inflation and binding by hand for instances created in code.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every field that afterViews touches is assigned before afterViews runs.
        mCustomTextButton = ((TextView) hasViews.findViewById(R.id.btn_custom_tv));
        mBackButton = hasViews.findViewById(R.id.btn_back);
        mLeftButton = ((RadioButton) hasViews.findViewById(R.id.rbtn_left));
        mRightFlag = hasViews.findViewById(R.id.ic_right_flag);
        mRadioGroup = ((RadioGroup) hasViews.findViewById(R.id.radio_group));
        mLeftFlag = hasViews.findViewById(R.id.ic_left_flag);
        mCustomButton = ((ImageView) hasViews.findViewById(R.id.btn_custom));
        mRightButton = ((RadioButton) hasViews.findViewById(R.id.rbtn_right));
        afterViews();
    }

}
