/*
 * Id holds a list of Integers, not one int, and is null if absent.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MarkReadMessageResponse extends BaseResponse {
    public List<Integer> Id;
}
