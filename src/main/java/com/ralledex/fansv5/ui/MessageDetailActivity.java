/*
 * Shows one message passed in through intent extras, hiding the sender avatar, name and reply
 * button when it is a system message. Once the views are laid out, an unread message is marked
 * read on a background thread. The delete button removes the message on the server and, on
 * success, asks the helper to finish the screen. The reply button opens the send screen addressed
 * to the sender.
 */
package com.ralledex.fansv5.ui;

import android.view.View;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_message_detail)
public class MessageDetailActivity extends BaseActivity {

  @Extra
  int mId;
  @Extra
  boolean mIsRead;
  @Extra
  String mNickName;
  @Extra
  String mContent;
  @Extra
  String mDateTime;
  @Extra
  int mSenderId;
  @Extra
  boolean mIsSystemMsg;

  @App
  MyApplication mApp;
  @Bean
  ActivityHelper mHelper;

  @ViewById(R.id.image_view)
  FetchableImageView mImageView;
  @ViewById(R.id.tv_name)
  TextView mNameTextView;
  @ViewById(R.id.tv_date)
  TextView mDateTextView;
  @ViewById(R.id.tv_content)
  TextView mContentTextView;
  @ViewById(R.id.btn_reply)
  View mReplyView;


  @AfterViews
  void afterViews(){

    if (mIsSystemMsg) {
      mReplyView.setVisibility(View.GONE);
      mImageView.setVisibility(View.GONE);
      mNameTextView.setVisibility(View.GONE);
    } else {

      mReplyView.setVisibility(View.VISIBLE);
      mImageView.setVisibility(View.VISIBLE);
      mNameTextView.setVisibility(View.VISIBLE);

      // The avatar URL is the REST root followed by /users/<sender id>/headimage, so sender 42
      // gives the root plus "/users/42/headimage".
      String url = String.format("%s/users/%d/headimage", mApp.restClient().getRootUrl(), mSenderId);
      mImageView.setImage(url, R.drawable.head);
      mNameTextView.setText(mNickName);

    }

    mDateTextView.setText(CommonUtils.getTimeString(mDateTime));
    mContentTextView.setText(mContent);

    // Only an unread message triggers a server call, and markRead discards the response.
    if (!mIsRead) {
      markRead();
    }
  }

  @Background
  void markRead() {
    List<Integer> ids = new ArrayList<>();
    ids.add(mId);
    mApp.restClient().markReadMessage(ids);
  }

  @Click(R.id.btn_reply)
  void onReplyClick(){
    // The reply is addressed to mSenderId, titled with "回复" followed by the sender's nickname.
    // System messages hide this button, so it is reached only for private ones.
    SendMessageActivity_.intent(this)
            .mTitle(String.format("回复%s", mNickName))
            .mReceiverId(mSenderId)
            .start();
  }

  @Click(R.id.btn_delete)
  void onDeleteClick(){
    doDelete();
  }

  @Background
  void doDelete() {

    // Runs off the UI thread. The dialog stays up until the single-id delete call returns, and
    // then the response decides between an error toast and finishing.
    mHelper.showLoadingDialog("");
    List<Integer> ids = new ArrayList<>();
    ids.add(mId);
    BaseResponse response = mApp.restClient().deleteMessage(ids);
    mHelper.dismissLoadingDialog();
    if (BaseResponse.hasError(response)) {
      mHelper.showShortToast(BaseResponse.getErrorMessage(response));
    } else {
      mHelper.postFinish(this, false);
    }
  }

}
