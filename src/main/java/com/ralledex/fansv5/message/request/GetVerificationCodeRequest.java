/*
 * Carries one String, UserName, with no other fields or logic.
 */
package com.ralledex.fansv5.message.request;

//获取验证码接口所需参数
public class GetVerificationCodeRequest {
	public String UserName;
}
