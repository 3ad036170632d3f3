/*
 * Parses ListShopOrderInfo entries with Count and Offset, and defines OrderListType, an enum whose
 * mValue carries an int code.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralledex.fansv5.message.ListShopOrderInfo;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetShopOrderListResponse extends BaseResponse {
	public enum OrderListType {
		/**
		 * These codes match declaration order: All 0, Coin 1, Exchange 2, Yuan 3.
		 */
		All(0), Coin(1), Exchange(2), Yuan(3);
		
		public int mValue = 0;
		private OrderListType(int value) {
			this.mValue = value;
		}
	}
	
    public List<ListShopOrderInfo> DataList;
    public int Count;
    public int Offset;
}
