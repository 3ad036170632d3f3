/*
 * Reads the int Id of the reply, which defaults to 0 if absent.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateShopOrderResponse extends BaseResponse {
    public int Id;
}
