/*
 * JSON-bound record of Id, Url and Content; unknown JSON properties are ignored.
 */
package com.ralledex.fansv5.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Ads {
	public int Id;
	public String Url;
	public String Content;
}
