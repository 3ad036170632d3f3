/*
 * JSON-bound record; unknown properties are ignored. RefEvent nests another Event, so one payload
 * can carry a referenced event inside it. Images and ImageSizes are separate lists, and nothing
 * here enforces that they pair up.
 */
package com.ralledex.fansv5.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Event {
	public int Id;
	public int UserId;
	public String CreateTime;
	public String NickName;
	public boolean Vip;
	public int CommentCount;
	public int PlusCount;
	public boolean IsPublic;
	public boolean IsPlus;
	public String Content;
	public List<Integer> Images;
	public int RefCount;
	public int RefId;
	public Event RefEvent;
	public List<ImageSize> ImageSizes;
}
