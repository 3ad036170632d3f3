/*
 * JSON-bound record of Id, Time, Url, Description and Address; unknown properties are ignored.
 */
package com.ralledex.fansv5.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FansActivity {
	public int Id;
	public String Time;
	public String Url;
	public String Description;
	public String Address;
}
