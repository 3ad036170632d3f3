/*
 * Status block of every reply; a non-null Message makes BaseResponse.hasError return true, and
 * Errors can override that text.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseStatus {
	public String ErrorCode;
	public String Message;
	public List<ErrorInfo> Errors;
}
