/*
 * JSON-bound record holding two MovieProduct lists, ProductList and RelatedList, under an Id and a
 * Name.
 */
package com.ralledex.fansv5.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MovieProductRecommended {
	public int Id;
	public String Name;
	public List<MovieProduct> ProductList;
	public List<MovieProduct> RelatedList;
}
