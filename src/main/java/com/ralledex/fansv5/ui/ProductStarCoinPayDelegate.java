/*
 * Pays for a product with star coins. It creates a shop order from the product id and the address
 * fields, then hands the server's error message to the listener.
 */
package com.ralledex.fansv5.ui;

import android.app.Activity;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.message.PayAddress;
import com.ralledex.fansv5.message.request.CreateShopOrderRequest;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.CreateShopOrderResponse;

class ProductStarCoinPayDelegate implements ProductPayDelegate {
    MyApplication application;
    int productId;

    ProductStarCoinPayDelegate(MyApplication application, int productId) {
        this.application = application;
        this.productId = productId;
    }

    @Override
    public String payDoingMessage() { return "商品兑换中..."; }

    @Override
    public String paySuccessMessage() { return "商品兑换成功,请到我的记录中查看兑换记录"; }

    /**
     * Runs synchronously on the caller's thread, so the listener fires before this returns, and it
     * returns true whether or not the order succeeds.
     */
    @Override
    public boolean payProduct(Activity activity, PayAddress address, PayCompletionListener listener) {
        CreateShopOrderRequest orderRequest = new CreateShopOrderRequest();
        orderRequest.ProductId = productId;
        // The address must be non-null. For items that need no shipping the activity passes a
        // fresh PayAddress, so these fields carry its defaults.
        orderRequest.Address = address.Address;
        orderRequest.Recipient = address.Recipient;
        orderRequest.Contact = address.Contact;
        orderRequest.Zipcode = address.Zipcode;
        orderRequest.UserComment = address.UserComment;

        CreateShopOrderResponse orderResponse = application.restClient().createShopOrder(orderRequest);
        if (listener != null) {
            // The activity treats a null message as success and any other value as the error text
            // to display.
            listener.onProductPayCompletion(this, BaseResponse.getErrorMessage(orderResponse));
        }

        return true;
    }
}
