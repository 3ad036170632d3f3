/*
 * Parses Group entries with Count and Offset; unknown keys are skipped.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralledex.fansv5.message.Group;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupListResponse extends BaseResponse {
    public List<Group> DataList;
    public int Count;
    public int Offset;
}
