/*
 * JSON-bound record with all of Fan's fields plus Value and Change; unknown properties are ignored
 * during deserialization.
 */
package com.ralledex.fansv5.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FansRank {
	public int Id;
	public int Value;
	public int Change;
	public String NickName;
	public String HeadImage;
	public int Gender;
	public int Constellation;
	public String Birthday;
	public boolean IsAttention;
}
