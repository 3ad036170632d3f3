/*
 * Registers a new account by email inside its host activity. onRegister checks the inputs in a
 * fixed order and stops at the first failure with a toast and focus on that field; otherwise it
 * shows a loading dialog and calls register on a worker thread. register builds the request and
 * sends the response to onRegisterSuccess or onRegisterFail on the UI thread. Both dismiss the
 * dialog, and success also stores the login details in preferences and finishes the activity with
 * RESULT_OK.
 */
package com.ralledex.fansv5.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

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

@EFragment(R.layout.fragment_email_register)
public class EmailRegisterFragment extends Fragment {
    @App
    MyApplication mApp;
    @Pref
    MyPrefs_ mPrefs;
    ActivityHelper_ mActivityHelper;
    MyRestClient mRestClient;
    /**
     * The host activity, captured in init. register reads it from the worker thread for the device
     * id, and the success path finishes it.
     */
    private Activity mActivity;

    @ViewById(R.id.editAccount)
    EditText mEditAccount;
    @ViewById(R.id.editPassword)
    EditText mEditPassword;
    @ViewById(R.id.editConfirmPassword)
    EditText mEditConfirmPassword;
    @ViewById(R.id.btnConfirm)
    TextView mBtnConfirm;

    @AfterViews
    void init() {
        // The helper is bound to the host activity, so its toasts and dialogs use that activity's
        // context.
        mActivity = getActivity();
        mActivityHelper = ActivityHelper_.getInstance_(mActivity);
        mRestClient=mApp.restClient();
    }

    @Click(R.id.btnConfirm)
    void onRegister() {
        String account = mEditAccount.getText().toString();
        // The checks run in order: empty email, email format, empty password, empty confirmation,
        // then mismatch. For example, a valid email with a blank password stops at the password
        // check and focuses that field.
        if (account.isEmpty()) {
            mActivityHelper.showShortToast(getString(R.string.email_empty));
            mEditAccount.requestFocus();
            return;
        }

        boolean isEmailAddress = CommonUtils.isValidEmail(account);
        if (!isEmailAddress) {
            mActivityHelper.showShortToast(getString(R.string.email_format_error));
            mEditAccount.requestFocus();
            return;
        }

        String password = mEditPassword.getText().toString();
        if (password.isEmpty()) {
            mActivityHelper.showShortToast(getString(R.string.hint_password));
            mEditPassword.requestFocus();
            return;
        }

        String confirmPassword = mEditConfirmPassword.getText().toString();
        if (confirmPassword.isEmpty()) {
            // An empty confirmation reuses the mismatch message rather than a message of its own.
            mActivityHelper.showShortToast(getString(R.string.password_not_match));
            mEditConfirmPassword.requestFocus();
            return;
        }

        if (!password.equals(confirmPassword)) {
            mActivityHelper.showShortToast(getString(R.string.password_not_match));
            mEditConfirmPassword.requestFocus();
            return;
        }

        // The dialog is shown before the background call, and each path out of register ends in a
        // method that dismisses it.
        mActivityHelper.showLoadingDialog(getString(R.string.register_wait));
        register(account, password);
    }

    @Background
    void register(String userName, String password) {
        RegisterRequest request = new RegisterRequest();
        request.OS = CommonUtils.getOsName();
        request.UserName = userName;
        // The password is sent encoded by EncodeHandler, not as typed.
        request.Password = EncodeHandler.encode(password);
        // AutoLogin is sent as the string "1".
        request.AutoLogin = "1";
        request.Version = mApp.getVersion();
        // DeviceId is filled from getLocalMacAddress for the host activity.
        request.DeviceId=CommonUtils.getLocalMacAddress(mActivity);

        RegisterResponse resp = mRestClient.emailRegister(request);

        if (BaseResponse.hasError(resp))
            onRegisterFail(BaseResponse.getErrorMessage(resp));
        else
            onRegisterSuccess(resp, userName, password);
    }

    @UiThread
    void onRegisterSuccess(RegisterResponse resp, String account, String password) {
        // 保存登录状态
        mPrefs.edit().userId().put(resp.UserId).apply();
        // Each preference is written through its own editor and applied separately.
        mPrefs.edit().userName().put(resp.Nickname).apply();
        mPrefs.edit().loginType().put(Consts.LOGIN_TYPE_NORMAL).apply();
        // 保存登录账号、密码
        mPrefs.edit().account().put(account).apply();
        // The stored password is encoded the same way as the one sent to the server, so the typed
        // text is not kept.
        mPrefs.edit().password().put(EncodeHandler.encode(password)).apply();
        mActivityHelper.dismissLoadingDialog();
        mActivityHelper.showShortToast(getString(R.string.register_success));
        // RESULT_OK tells the host's caller that registration succeeded.
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    @UiThread
    void onRegisterFail(String err) {
        mActivityHelper.dismissLoadingDialog();
        mActivityHelper.showShortToast(err);
    }
}
