/*
 * Subclass that inflates the gesture image layout into itself, binds the progress bar and image
 * fields by id, and then runs afterViews. Each constructor registers the instance as a listener on
 * its own notifier; inflation in onFinishInflate then fires that notifier, which calls
 * onViewChanged to bind the views. The static build methods create the view in code, where no
 * inflater calls onFinishInflate.
 */
package com.ralledex.fansv5.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.applidium.shutterbug.FetchableImageView;
import com.ralledex.fansv5.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GestureFetchableImageView_ extends GestureFetchableImageView implements HasViews, OnViewChangedListener {

    /**
     * If onFinishInflate runs more than once, later calls skip inflation and binding and only
     * reach the superclass.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GestureFetchableImageView_(Context context) {
        super(context);
        init_();
    }

    public GestureFetchableImageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public GestureFetchableImageView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Calls onFinishInflate by hand because a view built in code is never finished by an inflater,
     * and its fields would stay null.
     */
    public static GestureFetchableImageView build(Context context) {
        GestureFetchableImageView_ instance = new GestureFetchableImageView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.gesture_fetchable_imageview, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily installs this instance's notifier so the listener registration lands on it,
        // then puts the previous one back so registrations made elsewhere are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static GestureFetchableImageView build(Context context, AttributeSet attrs) {
        GestureFetchableImageView_ instance = new GestureFetchableImageView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static GestureFetchableImageView build(Context context, AttributeSet attrs, int defStyle) {
        GestureFetchableImageView_ instance = new GestureFetchableImageView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mProgress = ((ProgressBar) hasViews.findViewById(R.id.progressBar));
        mImage = ((FetchableImageView) hasViews.findViewById(R.id.image));
        // Called only after both fields are assigned, since afterViews dereferences mImage.
        afterViews();
    }

}
