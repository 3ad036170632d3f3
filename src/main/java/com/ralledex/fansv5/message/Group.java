/*
 * Serializable, JSON-bound record tying a Name to StarId and StarName, with serialVersionUID fixed
 * at 3; unknown properties are ignored.
 */
package com.ralledex.fansv5.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Group implements Serializable {
	private static final long serialVersionUID = 3L;
	
	public int Id;
	public int StarId;
	public String StarName;
	public String Name;
	public String CreateTime;
	public int CreateUserId;
}
