/*
 * Parses Star entries with Count and Offset, ignoring unknown keys.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralledex.fansv5.message.Star;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StarListResponse extends BaseResponse {
    public List<Star> DataList;
    public int Count;
    public int Offset;
}
