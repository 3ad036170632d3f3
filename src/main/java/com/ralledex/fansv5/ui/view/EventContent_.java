/*
 * Subclass that supplies what the annotations on EventContent ask for. The constructor injects
 * preferences, the application and ActivityHelper and registers this view for view-change notice;
 * onFinishInflate then inflates event_content once and fires that notice, which makes
 * onViewChanged look up every view, attach the click listeners and call afterViews. deleteEvent
 * and deleteEventFinished are overridden to move the parent's work onto a background executor and
 * back onto the main thread.
 */
package com.ralledex.fansv5.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralledex.fansv5.MyApplication_;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.ui.ActivityHelper_;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventContent_
    extends EventContent
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice, since both build and the framework can call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper so posted work runs on the UI thread whichever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public EventContent_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For creation in code: no layout inflater will call onFinishInflate, so it is called here to
     * inflate and wire the children.
     */
    public static EventContent build(Context context, AttributeSet attrs) {
        EventContent_ instance = new EventContent_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.event_content, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the listener registration below lands on it, then
        // restores the previous one so an outer view being set up at the same time keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        mPrefs = new MyPrefs_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MyApplication_.getInstance();
        activityHelper = ActivityHelper_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        myContent = ((TextView) hasViews.findViewById(R.id.content));
        refHeadView = ((CircleImageView) hasViews.findViewById(R.id.ref_head_image));
        time = ((TextView) hasViews.findViewById(R.id.time));
        imageGrid = ((EventImageGridView) hasViews.findViewById(R.id.image_area));
        refContent = ((TextView) hasViews.findViewById(R.id.ref_content));
        refName = ((TextView) hasViews.findViewById(R.id.ref_name));
        headArea = hasViews.findViewById(R.id.head_area);
        icVip = hasViews.findViewById(R.id.vip);
        delBtn = hasViews.findViewById(R.id.btn_delete);
        refInfoArea = hasViews.findViewById(R.id.ref_info_area);
        name = ((TextView) hasViews.findViewById(R.id.name));
        refBackground = hasViews.findViewById(R.id.ref_background);
        headView = ((CircleImageView) hasViews.findViewById(R.id.head_image));
        // Listeners are attached only to views the layout actually contains.
        if (headView!= null) {
            headView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    EventContent_.this.onHeadClick();
                }

            }
            );
        }
        if (refHeadView!= null) {
            refHeadView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    EventContent_.this.onRefHeadClick();
                }

            }
            );
        }
        if (delBtn!= null) {
            delBtn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    EventContent_.this.onDelBtn();
                }

            }
            );
        }
        // Runs after all lookups so afterViews can use imageGrid and the other fields.
        afterViews();
    }

    @Override
    public void deleteEventFinished(final int eventId, final BaseResponse rsp) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // Runs the parent's handler on the UI thread with the captured id and response.
                EventContent_.super.deleteEventFinished(eventId, rsp);
            }

        }
        );
    }

    @Override
    public void deleteEvent(final int eventId) {
        // Task with an empty id and serial and zero delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EventContent_.super.deleteEvent(eventId);
                } catch (Throwable e) {
                    // Hands any failure to the default uncaught handler so it is not lost on the
                    // worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
