package com.ralledex.fansv5;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * Stored in the "MyPrefs" file; loginType defaults to -1, other ints to 0, strings to "".
 */
@SharedPref(value=SharedPref.Scope.UNIQUE)
public interface MyPrefs {
	@DefaultInt(0)
	int userId();
	
	String wechatRefreshToken();
	String userName();
	
	@DefaultInt(0)
	int userVip();
	
	String account();
	/** The password as EncodeHandler encodes it for the server, never as typed. */
	String password();
	String thirdPartyToken();
	String thridPartyUserId();
	
	@DefaultInt(-1)
	int loginType();
	
	int unreadMsgCount();
	
	int unreadSystemMsgCount();
	
	String cookie();
}
