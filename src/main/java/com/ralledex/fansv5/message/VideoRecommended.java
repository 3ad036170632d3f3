/*
 * JSON-bound record grouping a list of Video under a Category number and a Name.
 */
package com.ralledex.fansv5.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoRecommended {
	public int Category;
	public String Name;
	public List<Video> DataList;
}
