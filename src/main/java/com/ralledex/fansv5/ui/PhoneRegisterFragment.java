/*
 * Registers a new account by phone number. SMSSDK texts a verification code, then the phone
 * number, encoded password and code go to the REST client, and the returned identity is stored in
 * preferences. init creates the receiver, while onStart and onStop register and release both it
 * and mSmsHandler, so send results and incoming codes are handled only while the fragment is
 * started. mHandler runs a one-second countdown on the send button, which
 * restoreVerificationButton cancels. onRegister validates the fields and register runs in the
 * background, with onRegisterSuccess or onRegisterFail reporting back on the UI thread.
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
import android.support.v4.app.Fragment;
import android.telephony.SmsMessage;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.request.RegisterRequest;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.RegisterResponse;
import com.ralledex.fansv5.rest.MyRestClient;
import com.ralledex.fansv5.utils.CommonUtils;
import com.ralledex.fansv5.utils.Consts;
import com.ralledex.fansv5.utils.EncodeHandler;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Implements VerifyCodeReadListener so SMSReceiver can deliver codes read from incoming messages
 * to this fragment.
 */
@EFragment(R.layout.fragment_phone_register)
public class PhoneRegisterFragment extends Fragment implements SMSSDK.VerifyCodeReadListener {
    @App
    MyApplication mApp;

    @Pref
    MyPrefs_ mPrefs;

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
     * Assigned in init; click handlers rely on them being set once the views are bound.
     */
    ActivityHelper_ mActivityHelper;
    MyRestClient mRestClient;

    /**
     * Number of seconds the send button stays disabled; mRetryTime counts down from this value and
     * returns to it on every reset.
     */
    private static final int RETRY_INTERVAL = 60;
    private static final int EVENT_RETRY_COUNTER = 1;
    private int mRetryTime = RETRY_INTERVAL;
    private SMSReceiver mSmsReceiver;
    /**
     * Host activity cached in init and used for the receiver, the helper and the result; init runs
     * when the views are bound, which comes before onStart registers the receiver.
     */
    private Activity mActivity;

    @AfterViews
    void init() {
        mActivity = getActivity();
        mActivityHelper = ActivityHelper_.getInstance_(mActivity);

        mRestClient = mApp.restClient();

        SMSSDK.initSDK(mActivity, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        // Only created here; it is registered in onStart, so it must exist before the fragment
        // first starts.
        mSmsReceiver = new SMSReceiver(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start and released in onStop, so a code sent or received while the
        // fragment is stopped is neither reported nor filled in.
        SMSSDK.registerEventHandler(mSmsHandler);
        mActivity.registerReceiver(mSmsReceiver, new IntentFilter(SMSReceiver.ACTION_SMS_RECEIVER));
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.unregisterReceiver(mSmsReceiver);
        SMSSDK.unregisterEventHandler(mSmsHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the countdown is cleared here, because the receiver and event handler were already
        // released in onStop.
        mHandler.removeMessages(EVENT_RETRY_COUNTER);
    }

    /**
     * Accepts phone numbers only; an empty or malformed number shows a toast and focuses the
     * field. Otherwise SMSSDK is asked to send the code and the button is disabled at once,
     * showing 60 and then 59 after the first 1000 ms tick.
     */
    @Click(R.id.btnSendVerificationCode)
    void sendConfirmCode() {
        String phone = mEditAccount.getText().toString();
        if(phone.isEmpty()) {
            mActivityHelper.showShortToast(getString(R.string.hint_phone));
            mEditAccount.requestFocus();
        } else {
            boolean isValidPhoneNumber = CommonUtils.isValidPhoneNumber(phone);

            if(!isValidPhoneNumber) {
                mActivityHelper.showShortToast(getString(R.string.phone_format_error));
                mEditAccount.requestFocus();
            } else {
                SMSSDK.getVerificationCode("86", phone);

                mBtnSendVerificationCode.setText(String.format(getString(R.string.verification_code_retry), RETRY_INTERVAL));
                mBtnSendVerificationCode.setEnabled(false);
                mHandler.sendEmptyMessageDelayed(EVENT_RETRY_COUNTER, 1000);
            }
        }
    }

    /**
     * Checks in order the phone, its format, the password, the code and the confirmation, which
     * differs from the password screen's order; the first failure stops with a toast and focus. An
     * empty confirmation gives the mismatch message, and matching passwords show the loading
     * dialog that onRegisterSuccess or onRegisterFail dismisses.
     */
    @Click(R.id.btnConfirm)
    void onRegister() {
        String phone =  mEditAccount.getText().toString();
        if(phone.isEmpty()) {
            mActivityHelper.showShortToast(getString(R.string.hint_phone));
            mEditAccount.requestFocus();
        } else {
            boolean isMobilePhone = CommonUtils.isValidPhoneNumber(phone);
            if(!isMobilePhone) {
                mActivityHelper.showShortToast(getString(R.string.phone_format_error));
                mEditAccount.requestFocus();
            } else {
                String password = mEditPassword.getText().toString();
                if(password.isEmpty()) {
                    mActivityHelper.showShortToast(getString(R.string.hint_password));
                    mEditPassword.requestFocus();
                } else {
                    String verificationCode = mEditVerificationCode.getText().toString();
                    if(verificationCode.isEmpty()) {
                        mActivityHelper.showShortToast(getString(R.string.hint_verification_code));
                        mEditVerificationCode.requestFocus();
                    } else {
                        String confirmPassword = mEditConfirmPassword.getText().toString();
                        if(confirmPassword.isEmpty()) {
                            mActivityHelper.showShortToast(getString(R.string.password_not_match));
                            mEditConfirmPassword.requestFocus();
                        } else {
                            if(password.equals(confirmPassword)) {
                                mActivityHelper.showLoadingDialog(getString(R.string.register_wait));
                                register(phone, password, verificationCode);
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
                    onSendVerificationCodeResult(true);
                } else {
                    onSendVerificationCodeResult(false);
                }
            }
        }
    };

    /**
     * Builds the request on a background thread with the encoded password, AutoLogin fixed to "1",
     * the OS name, the app version and the value from getLocalMacAddress as DeviceId. The raw
     * password, not the encoded one, goes to onRegisterSuccess.
     */
    @Background
    void register(String userName, String password, String verifyCode) {
        RegisterRequest request = new RegisterRequest();
        request.OS = CommonUtils.getOsName();
        request.UserName = userName;
        request.Password = EncodeHandler.encode(password);
        request.AutoLogin = "1";
        request.VerifyCode = verifyCode;
        request.Version = mApp.getVersion();
        request.DeviceId = CommonUtils.getLocalMacAddress(mActivity);
        RegisterResponse resp = mRestClient.register(request);
        if(BaseResponse.hasError(resp)) {
            onRegisterFail(BaseResponse.getErrorMessage(resp));
        } else {
            onRegisterSuccess(resp, userName, password);
        }
    }

    /**
     * Stores the user id, nickname, login type, account and password in preferences, each with its
     * own apply; the password is encoded the same way register sent it. Then it closes the host
     * activity with RESULT_OK.
     */
    @UiThread
    void onRegisterSuccess(RegisterResponse resp, String account, String password) {
        mPrefs.edit().userId().put(resp.UserId).apply();
        mPrefs.edit().userName().put(resp.Nickname).apply();
        mPrefs.edit().loginType().put(Consts.LOGIN_TYPE_NORMAL).apply();
        mPrefs.edit().account().put(account).apply();
        mPrefs.edit().password().put(EncodeHandler.encode(password)).apply();

        mActivityHelper.dismissLoadingDialog();
        mActivityHelper.showShortToast(getString(R.string.register_success));
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    /**
     * Leaves the form as typed so the user can correct it and submit again.
     */
    @UiThread
    void onRegisterFail(String errorMessage) {
        mActivityHelper.dismissLoadingDialog();
        mActivityHelper.showShortToast(errorMessage);
    }


    /**
     * On failure it re-enables the send button at once; on success it only shows a toast while the
     * countdown keeps running.
     */
    @UiThread
    void onSendVerificationCodeResult(boolean result) {
        if(result) {
            mActivityHelper.showShortToast(getString(R.string.sms_verification_code_sent));
        } else {
            mActivityHelper.showShortToast(getString(R.string.sms_verification_code_send_error));
            restoreVerificationButton();
        }
    }

    /**
     * Each tick lowers mRetryTime and re-posts itself after 1000 ms; at 0 the button is restored,
     * so from 60 it runs 60 ticks, about a minute.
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

    /**
     * A code that has arrived ends the wait, so the countdown is cancelled and the button is
     * re-enabled.
     */
    @UiThread
    void onGetVerificationSms(String code) {
        mEditVerificationCode.setText(code);
        restoreVerificationButton();
    }

    @Override
    public void onReadVerifyCode(String verificationCode) {
        onGetVerificationSms(verificationCode);
    }

    /**
     * Removing queued ticks first stops a pending one from overwriting the restored label;
     * mRetryTime returns to 60 for the next send.
     */
    private void restoreVerificationButton() {
        mHandler.removeMessages(EVENT_RETRY_COUNTER);
        mRetryTime = RETRY_INTERVAL;
        mBtnSendVerificationCode.setText(R.string.send_verification_code);
        mBtnSendVerificationCode.setEnabled(true);
    }

    /**
     * Static, so it reaches the fragment only through listener; the no-argument constructor leaves
     * listener null.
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
            // Builds one SmsMessage per raw PDU in the broadcast and hands every non-null one to
            // SMSSDK, which calls the listener when it finds a code; missing extras or PDUs return
            // without doing anything.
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
