/*
 * Parent of every Response class here: it holds the parsed ResponseStatus and two static helpers
 * that read it. A reply counts as failed when it is null or its status carries a Message.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponse {

	public ResponseStatus ResponseStatus; // resp status

	/**
	 * Returns a fixed network-failure text for a null reply and null when there is no status
	 * Message; otherwise the first Errors entry overrides the top Message, so Message "A" with
	 * Errors [{Message "B"}] yields "B".
	 */
	public static String getErrorMessage(BaseResponse resp) {

		if (resp == null)
			return "网络不给力，请稍候再试";

		if (resp.ResponseStatus == null
				|| resp.ResponseStatus.Message == null)
			return null;

		String errorMsg = resp.ResponseStatus.Message;

		if (resp.ResponseStatus.Errors != null
				&& resp.ResponseStatus.Errors.size() > 0) {
			errorMsg = resp.ResponseStatus.Errors.get(0).Message;
		}
		return errorMsg;
	}

	/**
	 * True for a null reply or any non-null status Message; Errors and ErrorCode are not checked,
	 * so a status with only ErrorCode set counts as success.
	 */
	public static boolean hasError(BaseResponse resp) {
		if (resp == null) {
			return true;
		} else {
			if (resp.ResponseStatus == null
					|| resp.ResponseStatus.Message == null)
				return false;
			else
				return true;
		}
	}
}
