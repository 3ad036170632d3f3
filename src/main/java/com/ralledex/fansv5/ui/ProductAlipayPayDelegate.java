/*
 * Buys a shop product through a payment SDK: payProduct creates a shop order for productId and the
 * given delivery address, asks the server for payment info for that order, and hands it to
 * PayTask. Requests and payment run synchronously and the method returns only after they finish,
 * so it belongs on a background thread. Each outcome is reported to the listener, when one is
 * given, as an error message, or null on success.
 */
package com.ralledex.fansv5.ui;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.message.PayAddress;
import com.ralledex.fansv5.message.request.CreateShopOrderRequest;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.CreateShopOrderResponse;
import com.ralledex.fansv5.message.response.GetAlipayResponse;
import com.ralledex.fansv5.pay.alipay.PayResult;

class ProductAlipayPayDelegate implements ProductPayDelegate {
	MyApplication application;
	int productId;
	
	ProductAlipayPayDelegate(MyApplication application,int productId){
		this.application = application;
		this.productId = productId;
	}
	
	@Override
	public String payDoingMessage(){
		return "商品购买中...";
	}
	
	@Override
	public String paySuccessMessage(){
		return "商品购买成功,请到我的记录中查看购买记录";
	}
	
	@Override
	public boolean payProduct(final Activity activity, PayAddress address, PayCompletionListener listener){
		// Stays false on every path except a "9000" payment status.
		boolean success = false;
		CreateShopOrderRequest request = new CreateShopOrderRequest();
		request.ProductId = productId;
		request.Address = address.Address;
		request.Recipient = address.Recipient;
		request.Contact = address.Contact;
		request.Zipcode = address.Zipcode;
		request.UserComment = address.UserComment;
		
		CreateShopOrderResponse response = application.restClient().createShopOrder(request);
		if (BaseResponse.hasError(response)) {
			if(listener != null) listener.onProductPayCompletion(this,BaseResponse.getErrorMessage(response));
		} else {
			// Payment info is requested only after the order exists, because it needs the new
			// order's Id.
			GetAlipayResponse resp = application.restClient().getAlipay(response.Id);
			if(BaseResponse.hasError(resp)){
				if(listener != null) listener.onProductPayCompletion(this,BaseResponse.getErrorMessage(resp));
			}else {
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(resp.PayInfo);
				PayResult payResult = new PayResult(result);
				payResult.getResult();
				final String resultStatus = payResult.getResultStatus();
				String err = null;
				// "9000" counts as success and leaves err null; "8000" gets its own message and
				// any other status a generic failure message.
				if (TextUtils.equals(resultStatus, "9000")) {
					success = true;	
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						err = "支付结果确认中";
					} else {
						err = "支付失败";
					}
					success = false;
				}
				// The listener is called on success too, with err still null.
				if(listener != null) listener.onProductPayCompletion(this,err);
			}
		}
		return success;
	}
}
