/*
 * JSON-bound order record with an enum naming the Status codes. Status itself stays an int, so
 * comparisons go through ShopOrderStatus.mValue.
 */
package com.ralledex.fansv5.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListShopOrderInfo {
	public enum ShopOrderStatus {
		//0是新建
		New(0),
		//1是完成
		Finish(1),
		//2是取消
		Cancel(2);
		
		/**
		 * Compare this against Status; for example, Finish.mValue is 1, matching a Status of 1.
		 */
		public final int mValue;
		
		ShopOrderStatus(int value) {
			this.mValue = value;
		}
	}
	
	
	public int Id;
	//ref ShopProduct
	public int ProductId;
	//名称
	public String Name;
	//1是实物，0是虚拟
    public boolean IsReal;
    //金额或积分
    public long Price;
    //0是金额，1是积分
    public int PriceType;
    //0是新建，1是完成，2是取消
    public int Status;
    //创建时间
    public String CreateTime;
    //退款状态
    public boolean IsRefund;
    //兑换码
    public String ExchangeCode;
}
