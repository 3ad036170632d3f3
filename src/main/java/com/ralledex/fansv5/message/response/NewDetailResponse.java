/*
 * Parses one item made of Title, Tag, Summury, Author, CreateTime and Content strings plus Integer
 * Images; renaming Summury would change the key it binds to.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewDetailResponse extends BaseResponse {
	
	public int Id;
	public String Title;
	public String Tag;
	public String Summury;
	public String Author;
	public String CreateTime;
	public String Content;
	public List<Integer> Images;

	
}
