/*
 * Parses one product: its strings, a long Price with an int PriceType, Integer Images and two int
 * counts that default to 0.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetShopProductResponse extends BaseResponse {
    public String Name;
    public int Id;
    public String Description;
    public long Price;
    public int PriceType;
    public List<Integer> Images;
    public boolean IsReal;
    public int SoldCount;
    public int RepoCount;
}
