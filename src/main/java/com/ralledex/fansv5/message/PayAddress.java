package com.ralledex.fansv5.message;

/**
 * All strings, including Zipcode, so leading zeros in postal codes survive.
 */
public class PayAddress {
	public String Contact;//联系人
	public String Recipient;//收货人
	public String Address;//地址
	public String UserComment;//用户备注
	public String Zipcode;//邮编
}
