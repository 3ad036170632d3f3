/*
 * Lists the user's shop orders in pages, either the Yuan list or the Coin list, chosen by the
 * two-button title switch. A switch change stores the new type in mType and calls reload. Every
 * loadData call passes mType.mValue to the REST request along with start and count, so each page
 * matches the current switch. getItemView builds one row per order with a head image, name, price,
 * date and status, and onItemClick opens ShopOrderDetailActivity with the order's Id.
 */
package com.ralledex.fansv5.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.ListShopOrderInfo;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.GetShopOrderListResponse;
import com.ralledex.fansv5.ui.view.SwitchTitle;
import com.ralledex.fansv5.utils.CommonUtils;
import com.ralledex.fansv5.utils.Consts;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ShopOrderListActivity extends RefreshListActivity<ListShopOrderInfo> {

    @App
    MyApplication mApp;

    @ViewById(R.id.switch_title)
    SwitchTitle mSwitchTitle;

    /**
     * List type sent with each page request; Yuan until the switch is first changed.
     */
    GetShopOrderListResponse.OrderListType mType = GetShopOrderListResponse.OrderListType.Yuan;

    @Override
    protected int getContentView() {
        return R.layout.activity_shop_order_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void afterViews() {

        mSwitchTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Only the left button selects Yuan; any other checked id, including -1 when the
                // group is cleared, selects Coin.
                if (checkedId == R.id.rbtn_left) {
                    mType = GetShopOrderListResponse.OrderListType.Yuan;
                } else {
                    mType = GetShopOrderListResponse.OrderListType.Coin;
                }

                // Reloads so the list is fetched again with the new type.
                reload();
            }
        });
    }

    @Override
    protected View getItemView(View convertView, ListShopOrderInfo info) {

        // A recycled row is reused as is, so every field below is overwritten for each order.
        if (convertView == null) {
            // With a null parent the inflated root's layout params are not resolved against the
            // list.
            convertView = LayoutInflater.from(this).inflate(R.layout.list_item_shop_order, null);
        }

        FetchableImageView imageView = (FetchableImageView) convertView.findViewById(R.id.image_view);
        TextView nameTextView = (TextView) convertView.findViewById(R.id.tv_name);
        TextView priceTextView = (TextView) convertView.findViewById(R.id.tv_price);
        TextView dateTextView = (TextView) convertView.findViewById(R.id.tv_date);
        TextView statusTextView = (TextView) convertView.findViewById(R.id.tv_status);

        // e.g. root R and order 42 give R/shop/orders/42/headimage.
        String imageUrl = String.format("%s/shop/orders/%d/headimage",
                mApp.restClient().getRootUrl(), info.Id);

        imageView.setImage(imageUrl);

        nameTextView.setText(info.Name);

        if (info.PriceType == Consts.PRICTTYPE_ALIPAY) {
            // Alipay prices are in hundredths, so 1999 shows as ￥19.99; other price types show the
            // integer followed by 星币.
            priceTextView.setText(String.format("￥%.2f", info.Price / 100.));
        } else {
            priceTextView.setText(String.format("%d星币", info.Price));
        }
        dateTextView.setText(CommonUtils.getTimeString(info.CreateTime));


        // An unknown status shows no text on this row.
        if (info.Status == ListShopOrderInfo.ShopOrderStatus.New.mValue) {
            statusTextView.setText(getString(R.string.order_status_new));
        } else if (info.Status == ListShopOrderInfo.ShopOrderStatus.Finish.mValue) {
            statusTextView.setText(getString(R.string.order_status_finish));
        } else if (info.Status == ListShopOrderInfo.ShopOrderStatus.Cancel.mValue) {
            statusTextView.setText(getString(R.string.order_status_cancel));
        } else {
            // Clearing is needed because a recycled row would otherwise keep the previous order's
            // status text.
            statusTextView.setText("");
        }

        return convertView;
    }

    @Override
    protected LoadDataResult loadData(int start, int count) {

        GetShopOrderListResponse resp = mApp.restClient().getShopOrderList(start, count, mType.mValue);

        LoadDataResult result = new LoadDataResult();

        // errorMsg and isSuccess both come from the BaseResponse helpers, which are handed resp
        // even when it is null.
        result.errorMsg = BaseResponse.getErrorMessage(resp);
        result.isSuccess = !BaseResponse.hasError(resp);
        // A null response yields an empty list rather than null; a non-null response passes its
        // DataList through unchanged.
        result.dataList = resp != null ? resp.DataList :
                new ArrayList<ListShopOrderInfo>();

        return result;
    }

    @Override
    protected void onItemClick(ListShopOrderInfo info) {

        // The generated builder puts info.Id into the detail screen's mOrderId extra.
        ShopOrderDetailActivity_.intent(this).mOrderId(info.Id).start();
    }
}
