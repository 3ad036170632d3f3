/*
 * Reads two int counts, Count and SystemCount, each 0 when missing.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetMsgUnReadCountResponse extends BaseResponse {
	public int Count;
	public int SystemCount;
}
