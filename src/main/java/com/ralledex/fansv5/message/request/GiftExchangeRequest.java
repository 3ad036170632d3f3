/*
 * Carries an ExchangeCode string and five delivery-detail strings, all null until assigned.
 */
package com.ralledex.fansv5.message.request;

public class GiftExchangeRequest {
	public String ExchangeCode;
	public String Recipient;
	public String Contact;
	public String Zipcode;
	public String Address;
	public String Comments;
}
