/*
 * Reads Nickname and an int UserId, which is 0 when absent.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

//注册接口response
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterResponse extends BaseResponse {
	public String Nickname;
	public int UserId;
}
