/*
 * Parses a single order: product and price fields, delivery strings, ExchangeCode, an int Status
 * and an IsRefund flag. Price is a long and PriceType an int, both 0 if missing; Images is a list
 * of Integers that stays null when absent.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetShopOrderResponse extends BaseResponse {
	public int Id;
    public int ProductId;
    public String Name;
    public String CreateTime;
    public int PriceType;
    public long Price;
    public String Description;
    public boolean IsReal;
    public List<Integer> Images;
    public String Recipient;
    public String Contact;
    public String Zipcode;
    public String Address;
    public String UserComment;
    public String ExchangeCode;
    public int Status;
    public boolean IsRefund;
}
