/*
 * Adds Url to the inherited product fields; unknown JSON properties are ignored.
 */
package com.ralledex.fansv5.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MovieProduct extends ListShopProductInfo {
	//影片url
	public String Url;
}
