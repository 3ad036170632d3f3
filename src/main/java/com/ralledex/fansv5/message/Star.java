/*
 * Serializable, JSON-bound record with serialVersionUID fixed at 1. Constellation is an int code
 * and Birthday a string, both stored unparsed; unknown properties are ignored.
 */
package com.ralledex.fansv5.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Star implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int Id;
	public String Name;
	public String ImageHref;
	public boolean IsAttention;
	//0是男，1是女
	public int Gender;
	//星座
	public int Constellation;
	//生日
	public String Birthday;
}
