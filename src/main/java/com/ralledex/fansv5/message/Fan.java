/*
 * JSON-bound profile record with Gender, Constellation and Birthday; unknown properties are
 * ignored during deserialization.
 */
package com.ralledex.fansv5.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Fan {
	public int Id;
	public String NickName;
	public String HeadImage;
	public int Gender;
	public int Constellation;
	public String Birthday;
	public boolean IsAttention;
}
