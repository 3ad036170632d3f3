/*
 * Shows one shop order, given by the mOrderId extra. afterViews starts loadData on a background
 * thread, which fetches the order over REST and, on success, hands the response to updateProductUI
 * on the UI thread. updateProductUI fills the text items and shows the address panel only for
 * orders where IsReal is set. It also picks the price and status wording, then calls setupImages
 * to build the image pager. On a failed fetch the screen shows the error as a toast and asks the
 * helper to finish, and no view is filled.
 */
package com.ralledex.fansv5.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.ListShopOrderInfo;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.GetShopOrderResponse;
import com.ralledex.fansv5.ui.adapter.ImagePagerAdapter;
import com.ralledex.fansv5.ui.view.SettingsItemView;
import com.ralledex.fansv5.utils.Consts;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_order_detail)
public class ShopOrderDetailActivity extends BaseActivity {

    @App
    MyApplication mApp;
    @Bean
    ActivityHelper mHelper;
    @ViewById(R.id.view_pager)
    ViewPager mViewPager;
    @ViewById(R.id.indicator)
    IconPageIndicator mPageIndicator;
    @ViewById(R.id.tv_name)
    TextView mNameTextView;
    @ViewById(R.id.tv_description)
    TextView mDescriptionTextView;
    @ViewById(R.id.item_order_status)
    SettingsItemView mOrderStatusItem;
    @ViewById(R.id.item_order_id)
    SettingsItemView mOrderIdItem;
    @ViewById(R.id.item_order_time)
    SettingsItemView mOrderTimeItem;
    @ViewById(R.id.item_exchange_type)
    SettingsItemView mExchangeTypeItem;
    @ViewById(R.id.panel_address)
    View mAddressPanel;
    @ViewById(R.id.item_address)
    SettingsItemView mAddressItem;
    @ViewById(R.id.item_contact)
    SettingsItemView mContactItem;
    @ViewById(R.id.item_zipcode)
    SettingsItemView mZipCodeItem;
    @ViewById(R.id.item_recipient)
    SettingsItemView mRecipientItem;
    @ViewById(R.id.item_comment)
    SettingsItemView mCommentItem;

    /**
     * Id of the order to show, read from the launching intent; it drives both the fetch and the
     * image URLs.
     */
    @Extra
    int mOrderId;

    @AfterViews
    void afterViews() {
        loadData();
    }

    @Background
    void loadData() {

        // The dialog is dismissed at the end of this method on both the error path and the success
        // path.
        mHelper.showLoadingDialog("获取商品信息");

        GetShopOrderResponse resp = mApp.restClient().getShopOrder(mOrderId);

        if (BaseResponse.hasError(resp)) {
            mHelper.showShortToast(BaseResponse.getErrorMessage(resp));
            // No UI update happens on this path, so the views keep their layout contents until the
            // screen closes.
            mHelper.postFinish(this, false);
        } else {
            updateProductUI(resp);
        }

        // updateProductUI is posted to the UI thread rather than run here, so the dialog may be
        // dismissed before the views are filled.
        mHelper.dismissLoadingDialog();
    }

    @UiThread
    void updateProductUI(GetShopOrderResponse info) {

        if (info.IsReal) {
            mAddressPanel.setVisibility(View.VISIBLE);

            mAddressItem.setInfo(info.Address);
            mContactItem.setStatusText(info.Contact);
            mZipCodeItem.setStatusText(info.Zipcode);
            mRecipientItem.setStatusText(info.Recipient);
            mCommentItem.setInfo(info.UserComment);
        } else {
            // GONE also frees the panel's space, so the rest of the details move up.
            mAddressPanel.setVisibility(View.GONE);
        }

        mOrderIdItem.setStatusText(String.format("%d", info.Id));
        // Keeps only the first ten characters of CreateTime, so the string must be at least that
        // long; a timestamp that begins with a year-month-day date shows just that date.
        mOrderTimeItem.setStatusText(info.CreateTime.substring(0, 10));

        // Alipay prices are in hundredths: a Price of 1999 shows as ￥19.99, and only this branch
        // retitles the time item and the exchange-type item. Any other price type shows the raw
        // integer followed by 星币, e.g. 500星币, under the layout's own titles.
        if (info.PriceType == Consts.PRICTTYPE_ALIPAY) {
            mOrderTimeItem.setTitle(getString(R.string.buy_time));
            mExchangeTypeItem.setTitle(getString(R.string.product_price));
            mExchangeTypeItem.setStatusText(String.format("￥%.2f", info.Price / 100.0d));
        } else {
            mExchangeTypeItem.setStatusText(String.format("%d星币", info.Price));
        }

        mNameTextView.setText(info.Name);
        mDescriptionTextView.setText(info.Description);

        // A status matching none of the three enum values leaves the status item as the layout set
        // it.
        if (info.Status == ListShopOrderInfo.ShopOrderStatus.New.mValue) {
            mOrderStatusItem.setStatusText(getString(R.string.order_status_new));
        } else if (info.Status == ListShopOrderInfo.ShopOrderStatus.Finish.mValue) {
            mOrderStatusItem.setStatusText(getString(R.string.order_status_finish));
        } else if (info.Status == ListShopOrderInfo.ShopOrderStatus.Cancel.mValue) {
            mOrderStatusItem.setStatusText(getString(R.string.order_status_cancel));
        }

        // Image URLs are built from the extra mOrderId, not from info.Id.
        setupImages(mOrderId, info.Images);
    }

    void setupImages(int orderId, List<Integer> imageIdList) {

        // 设置图片ID列表
        ArrayList<String> urlList = new ArrayList<String>();
        // Each image id becomes one pager page; e.g. root URL R, order 7 and image 3 give
        // R/shop/orders/7/images/3.json. An empty list gives an adapter with no pages.
        for (Integer id : imageIdList) {

            String url = String.format("%s/shop/orders/%d/images/%d.json",
                    mApp.restClient().getRootUrl(), orderId, id);

            urlList.add(url);
        }

        // 设置ViewPager Adapter
        ImagePagerAdapter adapter = new ImagePagerAdapter(this, urlList);
        // Decode size is taken from the pager's current width and height.
        adapter.setImageDestSize(mViewPager.getWidth(), mViewPager.getHeight());
        mViewPager.setAdapter(adapter);

        // 设置ViewPager指示器
        if (imageIdList.size() > 1) {
            mPageIndicator.setViewPager(mViewPager);
            mPageIndicator.setCurrentItem(0);
        }
    }
}
