/*
 * Reads one int Id from the reply, which is left at 0 if absent.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateGroupResponse extends BaseResponse {
    public int Id;
}
