/*
 * Parses one record of string fields, the int StarId and Integer Images; EventTime stays a string,
 * and no date parsing happens here.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

//行程详情response
@JsonIgnoreProperties(ignoreUnknown = true)
public class TraceDetailResponse extends BaseResponse {
	
	public int Id;
	public String Title;
	public String StarName;
	public String Tag;
	public String Content;
	public String EventTime;
	public int StarId;
	public List<Integer> Images;
	
}
