package com.ralledex.fansv5.ui;

import android.widget.EditText;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.GiftInfoResponse;
import com.ralledex.fansv5.ui.view.AdsBannerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Looks up the prize for an exchange code, then opens the exchange screen with it.
 */
@EActivity(R.layout.activity_award)
public class FansShopAwardActivity extends BaseActivity
{

    @ViewById(R.id.edit_text) EditText mEditText;
    @ViewById(R.id.ads_banner) AdsBannerView mAdsBannerView;

    @Bean ActivityHelper mHelper;

    @App MyApplication mApp;

    @AfterViews
    void init()
    {
    }

    @Click(R.id.btn_confirm)
    void onConfirm()
    {
        String text = mEditText.getText().toString();
        // An empty code sends no request.
        if (text != null && text.length() > 0) {
            getGiftInfo(text);
        }
    }

    /**
     * Network call off the UI thread. The code is passed through so the next screen can use it.
     */
    @Background
    void getGiftInfo(String exchangeCode)
    {
        mHelper.showLoadingDialog("获取奖品信息");
        GiftInfoResponse response = mApp.restClient().getGiftInfo(exchangeCode);
        afterGetGiftInfo(response, exchangeCode);
    }

    @UiThread
    void afterGetGiftInfo(GiftInfoResponse response, String exchangeCode)
    {
        // The dialog is closed before either branch, so it also closes on error.
        mHelper.dismissLoadingDialog();
        if (BaseResponse.hasError(response)) {
            mHelper.showShortToast(BaseResponse.getErrorMessage(response));
        } else {
            // Only a response without error reaches the exchange screen, titled as an award.
            ProductExchangeActivity_.intent(this)
                    .mTitle(getString(R.string.fanshop_award))
                    .mExchangeCode(exchangeCode)
                    .mGiftInfoResponse(response)
                    .start();
        }
    }

    /**
     * The banner runs only while the activity is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAdsBannerView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdsBannerView.stop();
    }
}
