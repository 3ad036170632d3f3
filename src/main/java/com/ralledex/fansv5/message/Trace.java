/*
 * JSON-bound record tying a Title, Tag and EventTime to StarId and StarName.
 */
package com.ralledex.fansv5.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Trace {
	public int Id;
	public int StarId;
	public String StarName;
	public String Title;
	public String EventTime;
	public String Tag;
}
