/*
 * Login screen for account and password sign-in, and for QQ, Weibo and WeChat sign-in through
 * ShareSDK. Each path validates or authorizes on the UI thread, sends its request through the REST
 * client on a background thread, and returns to the UI thread. There it either toasts the error or
 * saves the session cookie, user info and credentials to preferences. The mAccount, mPassword and
 * mThirdParty* fields carry input from the UI step to the background request and on to the success
 * handler. After success, the main screen opens unless mFinishAfterLogin is set.
 */
package com.ralledex.fansv5.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.applidium.shutterbug.utils.ShutterbugManager;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.request.LoginRequest;
import com.ralledex.fansv5.message.request.ThirdPartyLoginRequest;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.LoginResponse;
import com.ralledex.fansv5.rest.MyRestClient;
import com.ralledex.fansv5.utils.CommonUtils;
import com.ralledex.fansv5.utils.Consts;
import com.ralledex.fansv5.utils.EncodeHandler;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements PlatformActionListener {

    @ViewById(R.id.textAccount) EditText mEditAccount;
    @ViewById(R.id.textPassword) EditText mEditPassword;

    /**
     * When true, the caller only wants the result back: the main screen is not opened, and the
     * activity finishes with RESULT_OK.
     */
    @Extra boolean mFinishAfterLogin;

    @App MyApplication mApp;
    ActivityHelper_ mActivityHelper;

    @Pref MyPrefs_ mPrefs;

    private static final int REQUEST_CODE_REGISTER = 1;

    /**
     * These hold the typed credentials between login() and onLoginSuccess(). The password is kept
     * raw here and encoded only when sent or saved.
     */
    private String mAccount, mPassword;

    /**
     * Set by onThirdPartyLoginSuccess and read by thirdPartyLoginBackground and onLoginSuccess.
     * The refresh token is filled only for WeChat.
     */
    private String mThirdPartyToken, mThirdPartyUserId, mThirdPartyRefreshToken;

    MyRestClient myRestClient;

    /**
     * The checks stop at the first failure and focus the offending field: empty account, then
     * empty password, then an account that is neither a phone number nor an email. For example,
     * "abc" with any password fails the format check.
     */
    @Click(R.id.button_sign_in) void login() {
        String account = mEditAccount.getText().toString();
        String password = mEditPassword.getText().toString();
        if (account.isEmpty()) {
            mActivityHelper.showShortToast(getString(R.string.account_empty));
            mEditAccount.requestFocus();
        }
        else if (password.isEmpty()) {
            mActivityHelper.showShortToast(getString(R.string.hint_password));
            mEditPassword.requestFocus();
        }
        else {
            boolean isPhoneNumber = CommonUtils.isValidPhoneNumber(account);
            boolean isEmailAddress = CommonUtils.isValidEmail(account);
            if (!isPhoneNumber && !isEmailAddress) {
                mActivityHelper.showShortToast(getString(R.string.account_format_error));
                mEditAccount.requestFocus();
            }
            else {
                // Stored in fields because loginBackground takes no arguments, and onLoginSuccess
                // later saves these same values.
                mAccount = account;
                mPassword = password;
                mActivityHelper.showLoadingDialog(getString(R.string.login_wait));
                loginBackground();
            }
        }
    }

    @Click(R.id.textRegister) void register() {
        RegistrationActivity_.intent(this).startForResult(REQUEST_CODE_REGISTER);
    }

    @Click(R.id.icon_qq) void qqLogin() {
        Platform platform = ShareSDK.getPlatform(this, QQ.NAME);
        platform.setPlatformActionListener(this);
        platform.authorize();
    }

    @Click(R.id.icon_weibo) void weiboLogin() {
        Platform platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        platform.setPlatformActionListener(this);
        platform.authorize();
    }

    @Click(R.id.icon_weixin) void weixinLogin() {
        Platform platform = ShareSDK.getPlatform(this, Wechat.NAME);
        platform.setPlatformActionListener(this);
        platform.authorize();
    }

    @Click(R.id.text_forget_password) void findPassword() {
        PasswordActivity_.intent(this).start();
    }

    @Click(R.id.textLookAround) void lookAround() {
        NewsActivity_.intent(this).start();
    }

    /**
     * Sets up the helper and REST client that every click and background method relies on.
     * ShareSDK is started here and stopped in onDestroy.
     */
    @AfterViews void init() {
        mActivityHelper = ActivityHelper_.getInstance_(this);
        myRestClient = mApp.restClient();
        //init third-party login sdk
        ShareSDK.initSDK(this);
    }

    /**
     * Rebuilds a login request from the credentials onLoginSuccess last saved and picks the
     * endpoint by the stored login type. An unmatched type leaves the response null, which still
     * goes to afterLogin.
     */
    @Background void autoLogin() {
        LoginResponse response = null;
        int loginType = mPrefs.loginType().get();
        switch (loginType) {
            case Consts.LOGIN_TYPE_NORMAL: {
                LoginRequest request = new LoginRequest();
                request.OS = CommonUtils.getOsName();
                request.UserName = mPrefs.account().get();
                request.Password = mPrefs.password().get();
                request.Version = mApp.getVersion();
                request.DeviceId = CommonUtils.getLocalMacAddress(this);
                response = myRestClient.login(request);
            }
            break;
            case Consts.LOGIN_TYPE_QQ: {
                ThirdPartyLoginRequest request = new ThirdPartyLoginRequest();
                request.Token = mPrefs.thirdPartyToken().get();
                request.UserId = mPrefs.thridPartyUserId().get();
                request.DeviceId = CommonUtils.getLocalMacAddress(this);
                request.OS = CommonUtils.getOsName();
                request.Version = mApp.getVersion();
                response = myRestClient.qqLogin(request);
            }
            break;
            case Consts.LOGIN_TYPE_WEIBO: {
                ThirdPartyLoginRequest request = new ThirdPartyLoginRequest();
                request.Token = mPrefs.thirdPartyToken().get();
                request.UserId = mPrefs.thridPartyUserId().get();
                request.DeviceId = CommonUtils.getLocalMacAddress(this);
                request.OS = CommonUtils.getOsName();
                request.Version = mApp.getVersion();
                response = myRestClient.weiboLogin(request);
            }
            break;
            case Consts.LOGIN_TYPE_WEIXIN: {
                ThirdPartyLoginRequest request = new ThirdPartyLoginRequest();
                request.Token = mPrefs.thirdPartyToken().get();
                request.UserId = mPrefs.thridPartyUserId().get();
                request.DeviceId = CommonUtils.getLocalMacAddress(this);
                request.OS = CommonUtils.getOsName();
                request.Version = mApp.getVersion();

                //customize refresh token
                request.RefreshToken = mPrefs.wechatRefreshToken().get();
                response = myRestClient.wechatLogin(request);
            }
            break;
        }
        afterLogin(response);
    }

    /**
     * On an error result it only closes the dialog and shows no message. On success, a token in
     * the response overwrites the stored third-party token, for any login type.
     */
    @UiThread void afterLogin(LoginResponse response) {

        mActivityHelper.dismissLoadingDialog();

        if (!BaseResponse.hasError(response)) {
            setCookie();

            //always save token
            if (response.Token != null)
                mPrefs.edit().thirdPartyToken().put(response.Token).apply();
            if (!mFinishAfterLogin) {
                MainActivity_.intent(this)
                        .start();
            }
            finish();
        }
    }

    /**
     * A successful registration counts as logged in: the cookie is taken from the REST client, and
     * the same routing and RESULT_OK rules as a login apply.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_REGISTER && resultCode == Activity.RESULT_OK) {
            setCookie();
            if (!mFinishAfterLogin) {
                MainActivity_.intent(this)
                        .start();
            }
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK();
    }

    /**
     * Copies the ss-id cookie the REST client now holds into preferences. It also sets that cookie
     * as a Cookie header on the shared Shutterbug image manager, so image requests carry the
     * session. It must run after a login request has returned.
     */
    void setCookie() {
        mPrefs.edit().cookie().put(myRestClient.getCookie("ss-id")).apply();

        String cookie = "ss-id=" + myRestClient.getCookie("ss-id");
        ShutterbugManager.getSharedImageManager(this).setRequestProperty("Cookie", cookie);
    }

    /**
     * A null response is shown as a network error. A status with a message is a failure, reported
     * with the first entry of Errors when there is one, or the status message otherwise. Anything
     * else is success.
     */
    @Background void loginBackground() {
        LoginRequest request = new LoginRequest();
        request.OS = CommonUtils.getOsName();
        request.UserName = mAccount;
        // The same encoding is applied again when the password is saved in onLoginSuccess.
        request.Password = EncodeHandler.encode(mPassword);
        request.Version = mApp.getVersion();
        request.DeviceId = CommonUtils.getLocalMacAddress(this);
        LoginResponse response = myRestClient.login(request);
        if (response == null)
            onLoginFail(getString(R.string.login_error_network));
        else if (response.ResponseStatus != null && response.ResponseStatus.Message != null) {
            String err;
            if (response.ResponseStatus.Errors != null && response.ResponseStatus.Errors.size() > 0) {
                err = response.ResponseStatus.Errors.get(0).Message;
            }
            else {
                err = response.ResponseStatus.Message;
            }
            onLoginFail(err);
        }
        else
            onLoginSuccess(response, Consts.LOGIN_TYPE_NORMAL);
    }

    @Background void thirdPartyLoginBackground(int loginType) {
        ThirdPartyLoginRequest request = new ThirdPartyLoginRequest();
        request.Token = mThirdPartyToken;
        request.UserId = mThirdPartyUserId;
        request.DeviceId = CommonUtils.getLocalMacAddress(this);
        request.OS = CommonUtils.getOsName();
        request.Version = mApp.getVersion();
        LoginResponse response;
        // Any type other than QQ or Weibo goes to the WeChat endpoint, and only that request
        // carries the refresh token.
        if (loginType == Consts.LOGIN_TYPE_QQ)
            response = myRestClient.qqLogin(request);
        else if (loginType == Consts.LOGIN_TYPE_WEIBO)
            response = myRestClient.weiboLogin(request);
        else {
            request.RefreshToken = mThirdPartyRefreshToken;
            response = myRestClient.wechatLogin(request);
        }
        if (response == null)
            onLoginFail(getString(R.string.login_error_network));
        else if (response.ResponseStatus != null && response.ResponseStatus.Message != null) {
            String err;
            if (response.ResponseStatus.Errors != null && response.ResponseStatus.Errors.size() > 0) {
                err = response.ResponseStatus.Errors.get(0).Message;
            }
            else {
                err = response.ResponseStatus.Message;
            }
            onLoginFail(err);
        }
        else
            onLoginSuccess(response, loginType);
    }

    /**
     * Any name that matches neither QQ.NAME nor SinaWeibo.NAME yields the WeChat type.
     */
    int getTypeByPlatformName(String platformName) {
        return platformName == QQ.NAME ? Consts.LOGIN_TYPE_QQ : platformName == SinaWeibo.NAME ? Consts.LOGIN_TYPE_WEIBO : Consts.LOGIN_TYPE_WEIXIN;
    }

    /**
     * The cookie is captured first. The login type saved here decides which credentials autoLogin
     * reads later. A normal login saves the account and encoded password; a third-party login
     * saves the token and user id, plus the refresh token for WeChat.
     */
    @UiThread void onLoginSuccess(LoginResponse response, int loginType) {
        setCookie();

        mPrefs.edit().userId().put(response.UserId).apply();
        mPrefs.edit().userName().put(response.Nickname).apply();
        mPrefs.edit().userVip().put(response.Vip).apply();

        mActivityHelper.dismissLoadingDialog();

        mPrefs.edit().loginType().put(loginType).apply();
        if (loginType == Consts.LOGIN_TYPE_NORMAL) {
            mPrefs.edit().account().put(mAccount).apply();
            mPrefs.edit().password().put(EncodeHandler.encode(mPassword)).apply();
        }
        else {
            mPrefs.edit().thirdPartyToken().put(mThirdPartyToken).apply();
            mPrefs.edit().thridPartyUserId().put(mThirdPartyUserId).apply();
            if (loginType == Consts.LOGIN_TYPE_WEIXIN)
                mPrefs.edit().wechatRefreshToken().put(mThirdPartyRefreshToken).apply();
        }
        if (!mFinishAfterLogin) {
            MainActivity_.intent(this)
                    .start();
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    @UiThread void onLoginFail(String error) {
        mActivityHelper.dismissLoadingDialog();
        mActivityHelper.showShortToast(error);
    }

    /**
     * Copies the token and user id that the platform holds after authorization into fields. Then
     * it shows the loading dialog and starts the server login for the type derived from the
     * platform name.
     */
    @UiThread void onThirdPartyLoginSuccess(Platform platform) {
        PlatformDb db = platform.getDb();
        String token = db.getToken();
        String userId = db.getUserId();
        int loginType = getTypeByPlatformName(platform.getName());
        mThirdPartyToken = token;
        mThirdPartyUserId = userId;
        if (loginType == Consts.LOGIN_TYPE_WEIXIN)
            mThirdPartyRefreshToken = db.get("refresh_token");
        mActivityHelper.showLoadingDialog(getString(R.string.login_wait));
        thirdPartyLoginBackground(loginType);
    }

    @UiThread void onThirdPartyLoginFail(String error) {
        mActivityHelper.showShortToast(error);
    }
    @UiThread void onThirdPartyLoginCancel() {}

    @Override public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        onThirdPartyLoginSuccess(platform);
    }

    @Override public void onError(Platform platform, int action, Throwable throwable) {
        onThirdPartyLoginFail(throwable.getMessage());
    }

    @Override public void onCancel(Platform platform, int action) {
        onThirdPartyLoginCancel();
    }

    /**
     * finishAffinity also closes the activities below this one in the task, so Back leaves the app
     * instead of returning to an earlier screen.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();
        finishAffinity();
    }
}
