/*
 * Lists the user's messages in two modes, system and private, chosen by the radio title; each
 * switch reloads the list through the inherited paging. Pages come from loadData, getItemView
 * builds rows with one layout per mode, and a tap opens the detail screen for a result. Unread
 * counts are cached in preferences so the title flags show at once. They are refreshed from the
 * server after start, after a bulk mark-read or delete from the popup menu, and whenever the
 * detail screen returns.
 */
package com.ralledex.fansv5.ui;

import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.GetMessagesResponse;
import com.ralledex.fansv5.message.response.GetMsgUnReadCountResponse;
import com.ralledex.fansv5.ui.view.SwitchTitle;
import com.ralledex.fansv5.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity
public class MessageListActivity extends RefreshListActivity<GetMessagesResponse.MessageInfo> {

  /**
   * Selects which message kind is loaded and drawn; true matches the left radio button. loadData,
   * getItemView and onItemClick all read it, so it must be set before reload() runs.
   */
  boolean mShowSystemMsg = true;

  static final int REQ_START_DETAIL = 1;

  @App
  MyApplication mApp;
  @Bean
  ActivityHelper mHelper;
  @Pref
  MyPrefs_ mPrefs;

  @ViewById(R.id.switch_title)
  SwitchTitle mSwitchTitle;

  @Override
  protected int getContentView() {
    return R.layout.activity_message_list;
  }

  @AfterViews
  void afterViews() {

    mSwitchTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rbtn_left) {
          mShowSystemMsg = true;
        } else {
          mShowSystemMsg = false;
        }
        reload();
      }
    });
    // The flags first reflect the counts cached by the last fetch, so they appear before
    // fetchUnreadCount answers.
    mSwitchTitle.showRightFlag(mPrefs.unreadMsgCount().get() > 0);
    mSwitchTitle.showLeftFlag(mPrefs.unreadSystemMsgCount().get() > 0);
    mSwitchTitle.setCustomOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showPopup(v);
      }
    });

    fetchUnreadCount();
  }

  void showPopup(View v) {

    PopupMenu popup = new PopupMenu(this, v);
    MenuInflater inflater = popup.getMenuInflater();
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
          case R.id.menu_mark_all_read:
            markAllRead();
            break;
          case R.id.menu_delete_all:
            deleteAll();
            break;
          // Unknown item ids return false so the click is not reported as handled.
          default:
            return false;
        }
        return true;
      }
    });
    inflater.inflate(R.menu.message_list, popup.getMenu());
    popup.show();
  }

  @Background
  void markAllRead() {

    mHelper.showLoadingDialog("");
    List<Integer> ids = new ArrayList<>();
    // Collects the id of every message currently held in mDataList and sends them all in one
    // request.
    for (GetMessagesResponse.MessageInfo data : mDataList) {
       ids.add(data.Id);
    }
    BaseResponse response = mApp.restClient().markReadMessage(ids);
    if (BaseResponse.hasError(response)) {
      mHelper.showShortToast(BaseResponse.getErrorMessage(response));
    } else {
      // On success, opFinish moves to the UI thread to refresh the counts and the list; the dialog
      // is dismissed either way.
      opFinish();
    }
    mHelper.dismissLoadingDialog();
  }

  @Background
  void deleteAll() {

    mHelper.showLoadingDialog("");
    List<Integer> ids = new ArrayList<>();
    // Uses the same id collection as markAllRead, so the delete covers exactly the messages
    // currently in mDataList.
    for (GetMessagesResponse.MessageInfo data : mDataList) {
      ids.add(data.Id);
    }
    BaseResponse response = mApp.restClient().deleteMessage(ids);
    if (BaseResponse.hasError(response)) {
      mHelper.showShortToast(BaseResponse.getErrorMessage(response));
    } else {
      opFinish();
    }
    mHelper.dismissLoadingDialog();
  }

  @UiThread
  void opFinish() {
    fetchUnreadCount();
    reload();
  }

  @Background
  void fetchUnreadCount(){
    // On an error response nothing is updated, leaving the cached counts and flags as they were.
    GetMsgUnReadCountResponse response = mApp.restClient().getMsgUnReadCount();
    if (!BaseResponse.hasError(response)) {
      fetchUnreadFinish(response);
    }
  }

  @UiThread
  void fetchUnreadFinish(GetMsgUnReadCountResponse response){
    // Count drives the private (right) flag and SystemCount the system (left) flag. Both are
    // stored so the next start can show them immediately.
    mPrefs.unreadMsgCount().put(response.Count);
    mPrefs.unreadSystemMsgCount().put(response.SystemCount);

    mSwitchTitle.showRightFlag(response.Count > 0);
    mSwitchTitle.showLeftFlag(response.SystemCount > 0);
  }

  @Override
  protected View getItemView(View view, GetMessagesResponse.MessageInfo data) {

    // A recycled row carries a Boolean tag naming the layout it was inflated from. If the tag
    // differs from the current mode, the row is dropped and a fresh layout is inflated; for
    // example, a system row (tag true) reused after switching to private (false).
    if (view != null) {
      Boolean isSystem = (Boolean)view.getTag();
      if (isSystem != mShowSystemMsg) {
        view = null;

      }
    }

    TextView contentTextView;
    View flagView;
    TextView dateTextView;
    if (mShowSystemMsg) {

      if (view == null) {
        view = LayoutInflater.from(this).inflate(R.layout.list_item_system_msg, null);
        view.setTag(true);
      }

      contentTextView = (TextView) view.findViewById(R.id.tv_content);
      flagView = view.findViewById(R.id.ic_unread_flag);
      dateTextView = (TextView) view.findViewById(R.id.tv_date);
    } else {

      if (view == null) {
        view = LayoutInflater.from(this).inflate(R.layout.list_item_private_msg, null);
        view.setTag(false);
      }

      contentTextView = (TextView) view.findViewById(R.id.tv_content);
      flagView = view.findViewById(R.id.ic_unread_flag);
      dateTextView = (TextView) view.findViewById(R.id.tv_date);

      TextView nameTextView  = (TextView)view.findViewById(R.id.tv_name);
      nameTextView.setText(data.SenderName);

      FetchableImageView imageView = (FetchableImageView) view.findViewById(R.id.image_view);
      String url = String.format("%s/users/%d/headimage", mApp.restClient().getRootUrl(), data.SenderId);
      imageView.setImage(url, R.drawable.head);
    }

    contentTextView.setText(data.Content);
    // INVISIBLE rather than GONE keeps the flag's space, so the row layout does not shift between
    // read and unread.
    flagView.setVisibility(data.IsRead ? View.INVISIBLE : View.VISIBLE);
    dateTextView.setText(CommonUtils.getTimeString(data.CreateTime));

    return view;
  }

  @Override
  protected LoadDataResult loadData(int offset, int pageSize) {

    GetMessagesResponse response;
    if (mShowSystemMsg) {
      response = mApp.restClient().getSystemMessages(offset, pageSize, false);
    } else {
      response = mApp.restClient().getMessages(offset, pageSize, false);
    }

    LoadDataResult result = new LoadDataResult();
    result.errorMsg = BaseResponse.getErrorMessage(response);
    result.isSuccess = !BaseResponse.hasError(response);
    // A null response yields an empty list, while isSuccess and errorMsg come from the
    // BaseResponse helpers.
    result.dataList = response != null ? response.DataList : new ArrayList<GetMessagesResponse.MessageInfo>();
    return result;
  }

  @Override
  protected void onItemClick(GetMessagesResponse.MessageInfo info) {

    // The detail screen gets every field it displays as extras, plus the current mode so it can
    // hide the sender parts for system messages. It is started for a result so that onResult can
    // refresh afterwards.
    MessageDetailActivity_.intent(this)
            .mId(info.Id)
            .mContent(info.Content)
            .mDateTime(info.CreateTime)
            .mIsRead(info.IsRead)
            .mNickName(info.SenderName)
            .mSenderId(info.SenderId)
            .mIsSystemMsg(mShowSystemMsg)
            .startForResult(REQ_START_DETAIL);
  }

  /**
   * Fires when the detail screen returns, which may have marked the message read or deleted it, so
   * the counts and the list are fetched again.
   */
  @OnActivityResult(REQ_START_DETAIL)
  void onResult(){
    fetchUnreadCount();
    reload();
  }

}
