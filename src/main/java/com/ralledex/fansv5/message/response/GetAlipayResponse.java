/*
 * Reads PayInfo as a single string, which is null when absent.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetAlipayResponse extends BaseResponse {
    public String PayInfo;
}
