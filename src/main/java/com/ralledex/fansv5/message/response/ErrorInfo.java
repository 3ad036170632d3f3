/*
 * One field-level error entry; BaseResponse.getErrorMessage reads Message from the first of these
 * in ResponseStatus.Errors.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorInfo {
	public String ErrorCode;
	public String FieldName;
	public String Message;
}
