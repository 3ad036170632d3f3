/*
 * Lets the user write a comment on one event and post it. init fetches the event and a callback
 * object from ObjectPassPool using the two long extras, shows the event, and focuses the text box.
 * The send button posts the cleaned text on a background thread. The result comes back on the UI
 * thread: an error opens a message box, and success notifies the delegate and closes the screen.
 */
package com.ralledex.fansv5.ui;

import android.view.View;
import android.widget.EditText;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.Event;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.ui.view.EventContent;
import com.ralledex.fansv5.utils.CommonUtils;
import com.ralledex.fansv5.utils.ObjectPassPool;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_comment_event)
public class EventCommentActivity extends BaseActivity {

    /**
     * Callback through which the opening screen learns which event was commented on.
     */
    public interface Delegate {
        public void didComment(EventCommentActivity who, int eventId);
    }

    @App
    MyApplication mApp;

    @Pref
    MyPrefs_ mPrefs;

    @Bean
    ActivityHelper activityHelper;

    @ViewById(R.id.editContent)
    EditText commentContent;

    @ViewById(R.id.event_content)
    EventContent eventContent;

    @Extra
    long eventExtraId;

    @Extra
    long delegateExtraId;

    Event event;
    Delegate delegate;

    @Click(R.id.customBtn)
    void customBtnClick() {
        // Runs on the UI thread, so the EditText is read here and only the finished string is
        // handed to the background call.
        String content = CommonUtils.removeMoreNewLineAndTrim(commentContent.getText().toString().trim());
        commentEvent(content);
    }

    @Click(R.id.backBtn)
    void backBtnClick() {
        finish();
    }

    @AfterViews
    void init() {
        event = (Event) ObjectPassPool.instance().fetchObject(eventExtraId);
        delegate = (Delegate) ObjectPassPool.instance().fetchObject(delegateExtraId);
        eventContent.setData(event);
        // The event is shown only as context for the comment, so its delete control is hidden.
        eventContent.delBtn.setVisibility(View.GONE);
        commentContent.requestFocus();
    }

    @Background
    void commentEvent(String content) {
        // Blocking network call, kept off the UI thread by @Background; init must already have set
        // event.
        BaseResponse resp = mApp.restClient().commentEvent(content, event.Id);
        commentEventFinished(resp);
    }

    @UiThread
    void commentEventFinished(BaseResponse resp) {
        String errorStr = BaseResponse.getErrorMessage(resp);
        if (errorStr != null) {
            activityHelper.showMessageBox(getString(R.string.error), errorStr);
            return;
        }
        // On success, the delegate gets the event id before the screen closes; both steps sit
        // inside this null check.
        if (delegate != null) {
            delegate.didComment(this, event.Id);
            this.finish();
        }
    }

}
