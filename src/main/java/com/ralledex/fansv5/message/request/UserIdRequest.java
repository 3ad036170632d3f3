/*
 * Wraps one int UserId, which stays 0 when unset.
 */
package com.ralledex.fansv5.message.request;

public class UserIdRequest {
	public int UserId;
}
