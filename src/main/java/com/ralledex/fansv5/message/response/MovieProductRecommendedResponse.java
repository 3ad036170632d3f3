/*
 * Parses only a list of MovieProductRecommended items, with no Count or Offset.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralledex.fansv5.message.MovieProductRecommended;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MovieProductRecommendedResponse extends BaseResponse {
    public List<MovieProductRecommended> DataList;
}
