/*
 * JSON-bound record with Title, Tag, Summury, Author and CreateTime, the last kept as text;
 * unknown properties are ignored.
 */
package com.ralledex.fansv5.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class News {
	public int Id;
	public String Title;
	public String Tag;
	public String Summury;
	public String Author;
	public String CreateTime;
}
