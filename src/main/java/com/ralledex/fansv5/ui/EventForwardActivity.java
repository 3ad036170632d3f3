/*
 * Lets the user forward one event with optional text. init fetches the event and a callback object
 * from ObjectPassPool using the long extras, shows the event, and focuses the text box. The send
 * button posts the cleaned text on a background thread. The result returns on the UI thread, where
 * an error shows a message box and success tells the delegate the event id and closes the screen.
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

@EActivity(R.layout.activity_forward_event)
public class EventForwardActivity extends BaseActivity {

    /**
     * Callback through which the opening screen learns which event was forwarded.
     */
    public interface Delegate {
        public void didForward(EventForwardActivity who, int eventId);
    }

    @App
    MyApplication mApp;

    @Pref
    MyPrefs_ mPrefs;

    @Bean
    ActivityHelper activityHelper;

    @ViewById(R.id.event_content)
    EventContent eventContent;

    @Extra
    long eventExtraId;

    @Extra
    long delegateExtraId;

    @ViewById(R.id.editContent)
    EditText forwardContent;

    Event event;
    Delegate delegate;

    @Click(R.id.customBtn)
    void customBtnClick() {
        // The EditText is read on the UI thread; only the resulting string reaches the background
        // method.
        String content = CommonUtils.removeMoreNewLineAndTrim(forwardContent.getText().toString().trim());
        forwardEvent(content);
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
        // The forwarded event is shown for reference only, so its delete control is hidden.
        eventContent.delBtn.setVisibility(View.GONE);
        forwardContent.requestFocus();
    }

    @Background
    void forwardEvent(String content) {
        // Blocking call run on a worker thread by @Background; it needs event to have been set in
        // init.
        BaseResponse resp = mApp.restClient().forwardEvent(content, true, event.Id);
        forwardEventFinished(resp);
    }

    @UiThread
    void forwardEventFinished(BaseResponse resp) {
        String errorStr = BaseResponse.getErrorMessage(resp);
        if (errorStr != null) {
            activityHelper.showMessageBox(getString(R.string.error), errorStr);
            return;
        }
        // On success, the caller is told the event id, and the screen closes only inside this
        // check.
        if (delegate != null) {
            delegate.didForward(this, event.Id);
            this.finish();
        }
    }

}
