/*
 * Holds profile edits; the int fields, Mask included, stay 0 and the strings stay null unless the
 * caller sets them.
 */
package com.ralledex.fansv5.message.request;

public class ChangeUserInfoRequest {
	public int Mask;
	public String NickName;
	public int Gender;
	public String Birthday;
	public int Constellation;
	public String Sign;
	public int CityId;
}
