/*
 * Parses a list of EventComment items with Count and Offset, skipping unknown keys; the status and
 * error helpers come from BaseResponse.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralledex.fansv5.message.EventComment;

import java.util.List;

//评论列表response
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventCommentListResponse extends BaseResponse {
    public List<EventComment> DataList;
    public int Count;
    public int Offset;
}
