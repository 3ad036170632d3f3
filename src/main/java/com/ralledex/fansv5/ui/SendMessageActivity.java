/*
 * Sends a text message to the receiver id given as an extra. The optional title extra replaces the
 * screen title. The title bar's custom click reads the text, ignores empty input and calls doSend
 * on a background thread. doSend wraps the createMessage call in a loading dialog, shows the error
 * or success toast, and on success closes the screen through the helper.
 */
package com.ralledex.fansv5.ui;

import android.view.View;
import android.widget.EditText;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.CreateMessageResponse;
import com.ralledex.fansv5.ui.view.CommonTitle;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_send_message)
public class SendMessageActivity extends BaseActivity {

    @App MyApplication mApp;
    @Extra String mTitle;
    @Extra int mReceiverId;
    @ViewById(R.id.common_title) CommonTitle mCommonTitle;
    @ViewById(R.id.edit_text) EditText mEditText;
    @Bean ActivityHelper mHelper;

    @AfterViews
    void afterViews() {
        if(mTitle != null && !mTitle.isEmpty()) {
            mCommonTitle.setTitle(mTitle);
        }

        mCommonTitle.setCustomOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = mEditText.getText().toString();
                // An empty message is ignored, with no feedback to the user.
                if (message == null || message.isEmpty())
                    return;
                doSend(mReceiverId,message);
            }
        });
    }

    @Background
    void doSend(int receiverId, String message) {
        // The dialog stays up for the duration of the blocking createMessage call.
        mHelper.showLoadingDialog("");
        CreateMessageResponse response = mApp.restClient().createMessage(receiverId, message);
        mHelper.dismissLoadingDialog();
        if (BaseResponse.hasError(response)) {
            mHelper.showShortToast(BaseResponse.getErrorMessage(response));
        } else {
            mHelper.showShortToast(getString(R.string.send_msg_succuess));
            mHelper.postFinish(this, false);
        }
    }

}
