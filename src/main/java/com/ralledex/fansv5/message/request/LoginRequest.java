/*
 * Five string fields, credentials plus device details, all null until set; nothing here checks
 * them.
 */
package com.ralledex.fansv5.message.request;

//登陆接口所需参数
public class LoginRequest {
	public String UserName;
	public String Password;
	public String OS;
	public String Version;
	public String DeviceId;
}
