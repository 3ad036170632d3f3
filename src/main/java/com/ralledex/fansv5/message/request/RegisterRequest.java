/*
 * Holds the same fields as LoginRequest plus VerifyCode and AutoLogin, which is typed String
 * rather than boolean.
 */
package com.ralledex.fansv5.message.request;

//注册接口所需参数
public class RegisterRequest {
	public String UserName;
	public String Password;
	public String VerifyCode;
	public String OS;
	public String Version;
	public String DeviceId;
	public String AutoLogin;
}
