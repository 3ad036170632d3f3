/*
 * JSON-bound record with Title, Tag, Summury and CreateTime; unknown properties are ignored.
 */
package com.ralledex.fansv5.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Video {
	public int Id;
	public String Title;
	public String Tag;
	public String Summury;
	public String CreateTime;
}
