/*
 * Holds an external UserId with Token and RefreshToken, plus the same OS, Version and DeviceId
 * strings as LoginRequest.
 */
package com.ralledex.fansv5.message.request;

public class ThirdPartyLoginRequest {
	public String UserId;
	public String Token;
	public String RefreshToken;
	public String OS;
	public String Version;
	public String DeviceId;
}
