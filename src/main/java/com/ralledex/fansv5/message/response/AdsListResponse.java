/*
 * Parses a list of Ads, ignoring unknown keys; DataList stays null when the key is absent.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralledex.fansv5.message.Ads;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdsListResponse extends BaseResponse {
	public List<Ads> DataList;

}
