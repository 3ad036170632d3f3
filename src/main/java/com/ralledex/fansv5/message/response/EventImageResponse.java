/*
 * Reads one int Id and, unlike most replies here, has no annotation of its own.
 */
package com.ralledex.fansv5.message.response;

public class EventImageResponse extends BaseResponse {
	public int Id;
}
