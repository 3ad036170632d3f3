/*
 * Lets a user reset a password using a verification code sent to a phone number or an email
 * address, then submits the new password. For a phone account, SMSSDK sends the code and reports
 * back through mSmsHandler. For an email account, sendVerificationCode calls the REST client on a
 * background thread. Both paths end in afterSendVerificationCode on the UI thread. While a code is
 * pending, mHandler counts down once a second on the send button, and SMSReceiver passes incoming
 * texts to SMSSDK so that a code it finds is filled in through onReadVerifyCode. onConfirm
 * validates the fields and starts changePassword, and afterChangePassword closes the activity on
 * success; everything registered in afterView is released in onDestroy.
 */
package com.ralledex.fansv5.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.request.ChangePasswordRequest;
import com.ralledex.fansv5.message.request.GetVerificationCodeRequest;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.rest.MyRestClient;
import com.ralledex.fansv5.utils.CommonUtils;
import com.ralledex.fansv5.utils.EncodeHandler;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Implements VerifyCodeReadListener so the inner SMSReceiver can hand this activity any code
 * SMSSDK reads from an incoming message.
 */
@EActivity(R.layout.activity_password)
public class PasswordActivity extends BaseActivity implements SMSSDK.VerifyCodeReadListener {
    @App
    MyApplication mApp;

    @ViewById(R.id.editAccount)
    EditText mEditAccount;
    @ViewById(R.id.editVerificationCode)
    EditText mEditVerificationCode;
    @ViewById(R.id.editPassword)
    EditText mEditPassword;
    @ViewById(R.id.editConfirmPassword)
    EditText mEditConfirmPassword;
    @ViewById(R.id.btnSendVerificationCode)
    TextView mBtnSendVerificationCode;
    @ViewById(R.id.btnConfirm)
    TextView mBtnConfirm;

    /**
     * Both of these are assigned only in afterView, so nothing may use them before the views are
     * bound.
     */
    MyRestClient myRestClient;
    ActivityHelper_ mActivityHelper;
    /**
     * Number of seconds the send button stays disabled after a request; mRetryTime counts down
     * from it and is reset to it whenever the button is restored.
     */
    private static final int RETRY_INTERVAL = 60;
    private int mRetryTime = RETRY_INTERVAL;

    /**
     * The only message value mHandler acts on; removing messages with this value stops the
     * countdown.
     */
    private static final int EVENT_RETRY_COUNTER = 1;

    /**
     * Reports a cancelled result to the caller before closing, unlike the success path in
     * afterChangePassword, which sets no result.
     */
    @Click(R.id.btnBack)
    void onBackButtonClick() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Runs once the views are bound, and everything registered here stays registered for the whole
     * life of the activity until onDestroy, not just while it is visible.
     */
    @AfterViews
    void afterView() {
        mActivityHelper = ActivityHelper_.getInstance_(this);
        myRestClient = mApp.restClient();

        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        // Without this registration mSmsHandler never learns whether the SMS send succeeded, and
        // the button would stay disabled until the countdown ends.
        SMSSDK.registerEventHandler(mSmsHandler);

        mSmsReceiver = new SMSReceiver(this);
        registerReceiver(mSmsReceiver, new IntentFilter(SMSReceiver.ACTION_SMS_RECEIVER));
    }

    /**
     * Checks for an empty account first, then for a value that is neither a phone number nor an
     * email; either case shows a toast and focuses the field without sending or starting the
     * countdown.
     */
    @Click(R.id.btnSendVerificationCode)
    void sendConfirmCode() {
        String account = mEditAccount.getText().toString();
        if(account.isEmpty()) {
            mActivityHelper.showShortToast(getString(R.string.account_empty));
            mEditAccount.requestFocus();
        } else {

            boolean isValidPhoneNumber = CommonUtils.isValidPhoneNumber(account);
            boolean isValidEmail = CommonUtils.isValidEmail(account);
            if(!isValidPhoneNumber && !isValidEmail) {
                mActivityHelper.showShortToast(getString(R.string.account_format_error));
                mEditAccount.requestFocus();
            } else {
                // is phone number; use SMSSDK to send verification code
                if(isValidPhoneNumber) {
                    SMSSDK.getVerificationCode("86", account);
                } else { // is email address; use myRestClient to send verification code.
                    sendVerificationCode(account);
                }

                // The button is disabled before the outcome is known: with RETRY_INTERVAL at 60 it
                // shows 60, and the first tick after 1000 ms shows 59; a failed send restores it
                // early through afterSendVerificationCode.
                mBtnSendVerificationCode.setText(String.format(getString(R.string.verification_code_retry), RETRY_INTERVAL));
                mBtnSendVerificationCode.setEnabled(false);
                mHandler.sendEmptyMessageDelayed(EVENT_RETRY_COUNTER, 1000);
            }
        }
    }

    /**
     * Checks in order the account, the account format, the code, the new password and the
     * confirmation, stopping at the first problem; an empty confirmation gives the same mismatch
     * message as a different one. Only equal passwords show the loading dialog and start
     * changePassword, whose result path must dismiss it.
     */
    @Click(R.id.btnConfirm)
    void onConfirm() {
        String account = mEditAccount.getText().toString();
        if(account.isEmpty()) {
            mActivityHelper.showShortToast(getString(R.string.account_empty));
            mEditAccount.requestFocus();
        } else {
            boolean isMobilePhone = CommonUtils.isValidPhoneNumber(account);
            boolean isEmailAddress = CommonUtils.isValidEmail(account);
            if( !isMobilePhone && !isEmailAddress) {
                mActivityHelper.showShortToast(getString(R.string.account_format_error));
                mEditAccount.requestFocus();
            } else {
                String verificationCode = mEditVerificationCode.getText().toString();
                if(verificationCode.isEmpty()) {
                    mActivityHelper.showShortToast(getString(R.string.hint_verification_code));
                    mEditVerificationCode.requestFocus();
                } else {
                    String password = mEditPassword.getText().toString();
                    if(password.isEmpty()) {
                        mActivityHelper.showShortToast(getString(R.string.hint_new_password));
                        mEditPassword.requestFocus();
                    } else {
                        String confirmPassword = mEditConfirmPassword.getText().toString();
                        if(confirmPassword.isEmpty()) {
                            mActivityHelper.showShortToast(getString(R.string.password_not_match));
                            mEditConfirmPassword.requestFocus();
                        } else {
                            if(password.equals(confirmPassword)) {
                                mActivityHelper.showLoadingDialog(getString(R.string.change_password_wait));
                                changePassword(account, password, verificationCode);
                            } else {
                                mActivityHelper.showShortToast(getString(R.string.password_not_match));
                                mEditConfirmPassword.requestFocus();
                            }
                        }
                    }
                }
            }
        }
    }


    private EventHandler mSmsHandler = new EventHandler() {
        public void afterEvent(int event, int result, Object data) {

            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    afterSendVerificationCode(true);
                } else {
                    afterSendVerificationCode(false);
                }
            }
        }
    };

    /**
     * Runs on a background thread because the REST call blocks. A null response, or one whose
     * ResponseStatus has a non-null Message, counts as failure; a missing ResponseStatus or one
     * with a null Message counts as success.
     */
    @Background
    void sendVerificationCode(String userName) {
        GetVerificationCodeRequest request = new GetVerificationCodeRequest();
        request.UserName = userName;
        BaseResponse resp = myRestClient.getVerificationCode(request);
        boolean result;
        if (resp == null || (resp.ResponseStatus != null && resp.ResponseStatus.Message != null)) {
            result = false;
        } else {
            result = true;
        }
        afterSendVerificationCode(result);
    }

    /**
     * On success it only shows a toast and leaves the countdown running; on failure it also
     * re-enables the send button at once so the user can retry.
     */
    @UiThread
    void afterSendVerificationCode(boolean result) {
        if(result) {
            mActivityHelper.showShortToast(getString(R.string.sms_verification_code_sent));
        } else {
            mActivityHelper.showShortToast(getString(R.string.sms_verification_code_send_error));
            restoreVerificationButton();
        }
    }

    /**
     * The password goes through EncodeHandler.encode before sending, while the user name and code
     * go as typed; the response, which may be null, is passed unchecked to afterChangePassword.
     */
    @Background
    void changePassword(String userName, String password, String verificationCode) {
        ChangePasswordRequest request = new ChangePasswordRequest();
        request.UserName = userName;
        request.NewPassword = EncodeHandler.encode(password);
        request.VerifyCode = verificationCode;
        BaseResponse resp = myRestClient.changePassword(request);
        afterChangePassword(resp);
    }

    /**
     * Always dismisses the loading dialog that onConfirm showed, on both success and error, so the
     * screen is never left blocked.
     */
    @UiThread
    void afterChangePassword(BaseResponse resp) {
        mActivityHelper.dismissLoadingDialog();
        if(BaseResponse.hasError(resp)) {
            mActivityHelper.showShortToast(BaseResponse.getErrorMessage(resp));
        } else {
            mActivityHelper.showShortToast(getString(R.string.change_password_success));
            finish();
        }
    }

    /**
     * Removes any queued tick so the handler no longer touches the button, and releases the
     * receiver and the SMSSDK handler registered in afterView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mHandler.removeMessages(EVENT_RETRY_COUNTER);
        unregisterReceiver(mSmsReceiver);
        SMSSDK.unregisterEventHandler(mSmsHandler);
    }

    /**
     * Each tick lowers mRetryTime and re-posts itself 1000 ms later; at 0 the button is restored,
     * so starting from 60 the countdown takes 60 ticks, about one minute.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == EVENT_RETRY_COUNTER) {
                mRetryTime--;
                if(mRetryTime == 0) {
                    restoreVerificationButton();
                    mRetryTime = RETRY_INTERVAL;
                } else {
                    mBtnSendVerificationCode.setText(String.format(getString(R.string.verification_code_retry), mRetryTime));
                    mHandler.sendEmptyMessageDelayed(EVENT_RETRY_COUNTER, 1000);
                }
            }
        }
    };

    @Override
    public void onReadVerifyCode(String verifyCode) {
        afterGetSms(verifyCode);
    }

    @UiThread
    void afterGetSms(String verifyCode) {
        mEditVerificationCode.setText(verifyCode);
        restoreVerificationButton();
    }

    /**
     * Shared reset used after a failed send, when a code arrives and when the countdown ends;
     * removing queued ticks first keeps a pending one from overwriting the restored label.
     */
    private void restoreVerificationButton() {
        mHandler.removeMessages(EVENT_RETRY_COUNTER);
        mRetryTime = RETRY_INTERVAL;
        mBtnSendVerificationCode.setText(R.string.send_verification_code);
        mBtnSendVerificationCode.setEnabled(true);
    }

    private SMSReceiver mSmsReceiver;

    /**
     * Static, so it holds no implicit reference to the activity and reaches the screen only
     * through listener; the no-argument constructor leaves listener null.
     */
    private static class SMSReceiver extends BroadcastReceiver {

        private static final String ACTION_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";
        private SMSSDK.VerifyCodeReadListener listener;

        public SMSReceiver(SMSSDK.VerifyCodeReadListener listener) {
            this.listener = listener;
        }

        public SMSReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // Builds one SmsMessage from each raw PDU in the broadcast and passes every non-null
            // one to SMSSDK, which calls the listener when it finds a code; missing extras or PDUs
            // return without doing anything.
            if (ACTION_SMS_RECEIVER.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    if (pdus == null) {
                        return;
                    }
                    SmsMessage[] msgs = new SmsMessage[pdus.length];
                    for (int i = 0; i < pdus.length; i++) {
                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }

                    for (SmsMessage msg : msgs) {
                        if (msg != null) {
                            SMSSDK.readVerificationCode(msg, listener);
                        }
                    }
                }
            }
        }
    }
}
