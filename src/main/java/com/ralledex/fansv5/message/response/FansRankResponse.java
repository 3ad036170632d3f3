/*
 * Parses FansRank entries with Count and Offset; missing ints remain 0.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralledex.fansv5.message.FansRank;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FansRankResponse extends BaseResponse {
	
	public List<FansRank> DataList;
	public int Count;
	public int Offset;
	

}
