/*
 * Reads the int UserId, Token, Nickname, HeadImage string and int Vip from a login reply.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse extends BaseResponse {
	public int UserId;
	public String Token;
	public String Nickname;
	public String HeadImage;
	public int Vip;
}
