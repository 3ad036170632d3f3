/*
 * Redeems an award code for a gift: payProduct sends the code and the delivery address in one
 * exchange request. It passes the listener whatever BaseResponse.getErrorMessage gives for the
 * response, and returns true whatever the outcome.
 */
package com.ralledex.fansv5.ui;

import android.app.Activity;

import com.ralledex.fansv5.MyApplication;
import com.ralledex.fansv5.message.PayAddress;
import com.ralledex.fansv5.message.request.GiftExchangeRequest;
import com.ralledex.fansv5.message.response.BaseResponse;

class ProductAwardPayDelegate implements ProductPayDelegate {
	MyApplication application;
	String awardCode;
	
	ProductAwardPayDelegate(MyApplication application,String awardCode){
		this.application = application;
		this.awardCode = awardCode;
	}
	
	@Override
	public String payDoingMessage(){
		return "奖品兑换中...";
	}
	
	@Override
	public String paySuccessMessage(){
		return "奖品兑换成功,请到我的记录中查看兑换记录";
	}
	
	@Override
	public boolean payProduct(final Activity activity, PayAddress address, PayCompletionListener listener){
		
		GiftExchangeRequest request = new GiftExchangeRequest();
		request.ExchangeCode = awardCode;
		request.Address = address.Address;
		request.Recipient = address.Recipient;
		request.Contact = address.Contact;
		request.Zipcode = address.Zipcode;
		// The address's UserComment goes into the request's Comments field.
		request.Comments = address.UserComment;
		
		BaseResponse response = application.restClient().exchangeGift(request);
		if(listener != null) listener.onProductPayCompletion(this,BaseResponse.getErrorMessage(response));
		// Callers learn the outcome only through the listener, since true is returned even when
		// the exchange fails.
		return true;
	}
}
