/*
 * Deserializes a list of FansActivity items plus Offset and Limit, skipping unknown JSON keys; the
 * status comes from BaseResponse.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralledex.fansv5.message.FansActivity;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityListResponse extends BaseResponse {
	
	public List<FansActivity> DataList;
	/**
	 * Offset and Limit are primitive ints, so a reply that omits them leaves them at 0.
	 */
	public int Offset;
	public int Limit;
	
}
