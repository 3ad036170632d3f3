/*
 * JSON-bound record linking EventId, UserId and ReplyUserId to Content; unknown properties are
 * ignored.
 */
package com.ralledex.fansv5.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventComment {
	public int Id;
	public int EventId;
	public int UserId;
	public int ReplyUserId;
	public String NickName;
	public String Content;
	public String CreateTime;
}
