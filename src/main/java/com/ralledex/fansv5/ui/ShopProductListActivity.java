/*
 * Lists shop products in pages and lets the user narrow the list to products that can be
 * exchanged. Tapping the title's custom button opens a popup menu; choosing a filter different
 * from mCanExchangeOnly stores it and calls reload. loadData sends the flag, with start and count,
 * to the product list request. Rows show a thumbnail, the name and the price, and tapping a row
 * opens ProductExchangeActivity with the product id.
 */
package com.ralledex.fansv5.ui;

import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.ListShopProductInfo;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.GetShopProductListResponse;
import com.ralledex.fansv5.ui.view.CommonTitle;
import com.ralledex.fansv5.utils.Consts;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ShopProductListActivity extends RefreshListActivity<ListShopProductInfo> {

    @App
    MyApplication mApp;

    @ViewById(R.id.common_title)
    CommonTitle mCommonTitle;

    /**
     * Filter sent with every page request; starts false, meaning all products.
     */
    boolean mCanExchangeOnly = false;

    @Override
    protected int getContentView() {
        return R.layout.activity_shop_product_list;
    }

    @AfterViews
    void afterViews() {

        mCommonTitle.setCustomOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPopup(v);
            }
        });
    }

    void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Returns true only when the filter actually changed and a reload was started.
                boolean isChanged = false;
                boolean canExchangeOnly = false;

                switch (item.getItemId()) {
                    // The can-exchange item sets the flag and falls through to the all item's
                    // break; the all item leaves it false. Any other menu item returns false
                    // without touching the filter.
                    case R.id.menu_filter_can_exchange_only:
                        canExchangeOnly = true;
                    case R.id.menu_filter_all:
                        break;
                    default:
                        return isChanged;
                }

                // Picking the filter already in use neither reloads nor changes anything.
                if (canExchangeOnly != mCanExchangeOnly) {
                    mCanExchangeOnly = canExchangeOnly;
                    ShopProductListActivity.this.reload();
                    isChanged = true;
                }

                return isChanged;
            }
        });
        // The menu is inflated into the popup's own menu just before it is shown.
        inflater.inflate(R.menu.shop_product_list, popup.getMenu());
        popup.show();
    }

    @Override
    protected View getItemView(View convertView, ListShopProductInfo info) {

        if (convertView == null) {
            convertView = LayoutInflater.from(this).inflate(R.layout.list_item_shop_product, null);
        }

        FetchableImageView imageView = (FetchableImageView) convertView.findViewById(R.id.image_view);
        TextView nameTextView = (TextView) convertView.findViewById(R.id.tv_name);
        TextView priceTextView = (TextView) convertView.findViewById(R.id.tv_price);

        // The thumbnail URL comes from SHOP_PRODUCT_THUMBNAIL_FORMATTER filled with the root URL
        // and the product id.
        String imageUrl = String.format(Consts.SHOP_PRODUCT_THUMBNAIL_FORMATTER,
                mApp.restClient().getRootUrl(), info.Id);

        imageView.setImage(imageUrl);

        nameTextView.setText(info.Name);

        // Price is shown as a bare integer, with no currency or price-type handling.
        priceTextView.setText(String.format("%d", info.Price));

        return convertView;
    }

    @Override
    protected LoadDataResult loadData(int start, int count) {

        GetShopProductListResponse resp = mApp.restClient().getShopProductList(start, count, mCanExchangeOnly);

        LoadDataResult result = new LoadDataResult();

        result.errorMsg = BaseResponse.getErrorMessage(resp);
        result.isSuccess = !BaseResponse.hasError(resp);
        // A null response yields an empty list; otherwise DataList is passed through as received.
        result.dataList = resp != null ? resp.DataList :
                new ArrayList<ListShopProductInfo>();

        return result;
    }

    @Override
    protected void onItemClick(ListShopProductInfo info) {

        // Passes a fixed exchange title and the product id as extras through the generated
        // builder.
        ProductExchangeActivity_.intent(this).
                mTitle(getString(R.string.fanshop_exchange)).
                mProductId(info.Id).start();
    }
}
