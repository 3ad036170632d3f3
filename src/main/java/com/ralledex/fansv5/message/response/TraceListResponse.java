/*
 * Parses Trace entries with Count and Offset; missing ints remain 0 and a missing list stays null.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralledex.fansv5.message.Trace;

import java.util.List;

//行程列表response
@JsonIgnoreProperties(ignoreUnknown = true) 
public class TraceListResponse extends BaseResponse {

	public List<Trace> DataList;
	public int Count;
	public int Offset;
	
}
