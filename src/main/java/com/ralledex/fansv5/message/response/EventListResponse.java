/*
 * Parses Event items with Count and Offset; the ints stay 0 and the list stays null when their
 * keys are missing.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralledex.fansv5.message.Event;

import java.util.List;

//活动列表response
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventListResponse extends BaseResponse {
    public List<Event> DataList;
    public int Count;
    public int Offset;
}
