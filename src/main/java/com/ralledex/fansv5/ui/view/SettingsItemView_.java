/*
 * Extends SettingsItemView so that it fills itself from view_common_setting_item, binds the child
 * views to the inherited fields and then runs afterViews. Each constructor registers the instance
 * as a listener on its own notifier. onFinishInflate inflates the layout once and fires that
 * notifier, which calls back into onViewChanged. The static build methods call onFinishInflate
 * themselves, for callers that construct the view in code rather than from XML.
 */
package com.ralledex.fansv5.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralledex.fansv5.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsItemView_
    extends SettingsItemView
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Guards against a second inflation: when onFinishInflate runs again, the children are not
     * added twice and the fields are not rebound.
     */
    private boolean alreadyInflated_ = false;

    public SettingsItemView_(Context context) {
        super(context);
        init_();
    }

    public SettingsItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SettingsItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_common_setting_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, including when inflation was skipped, so the parent's own finish
        // handling still happens.
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this instance's notifier in so the static register call attaches the listener to
        // it, then restores the previous notifier so views built around this one keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SettingsItemView build(Context context) {
        SettingsItemView_ instance = new SettingsItemView_(context);
        // A view made with new is not inflated by a layout inflater, so onFinishInflate is called
        // here to inflate and bind before the view is returned.
        instance.onFinishInflate();
        return instance;
    }

    public static SettingsItemView build(Context context, AttributeSet attrs) {
        SettingsItemView_ instance = new SettingsItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SettingsItemView build(Context context, AttributeSet attrs, int defStyle) {
        SettingsItemView_ instance = new SettingsItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id that is missing from the layout leaves its field null. afterViews runs only after
        // all seven fields are assigned, so it can use any of them.
        mIcon = ((ImageView) hasViews.findViewById(R.id.icon));
        mGuideArrow = ((ImageView) hasViews.findViewById(R.id.item_guide_arrow));
        mStatusText = ((TextView) hasViews.findViewById(R.id.item_status_text));
        mCheckBox = ((CheckBox) hasViews.findViewById(R.id.item_check_box));
        mTitle = ((TextView) hasViews.findViewById(R.id.item_title));
        mBadge = hasViews.findViewById(R.id.item_badge);
        mInfo = ((TextView) hasViews.findViewById(R.id.item_info));
        afterViews();
    }

}
