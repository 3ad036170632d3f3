/*
 * Reads two long coin amounts, ShakeResultCoin and LeftCoin, each 0 when missing.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShakeResponse extends BaseResponse {
	public long ShakeResultCoin;
	public long LeftCoin;
}
