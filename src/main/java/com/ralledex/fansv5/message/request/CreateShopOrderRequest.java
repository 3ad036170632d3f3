/*
 * Carries one int ProductId plus five delivery and comment strings, each null until assigned.
 */
package com.ralledex.fansv5.message.request;

public class CreateShopOrderRequest {
    public int ProductId;
    public String Recipient;
    public String Contact;
    public String Zipcode;
    public String Address;
    public String UserComment;
}
