/*
 * Holds the three string inputs of a password change: UserName, NewPassword and VerifyCode, each
 * null until set.
 */
package com.ralledex.fansv5.message.request;

public class ChangePasswordRequest {
	public String UserName;
	public String NewPassword;
	public String VerifyCode;
}
