/*
 * JSON-bound product record with sold and stock counts; MovieProduct extends it and adds Url.
 */
package com.ralledex.fansv5.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListShopProductInfo {
	public int Id;
	//名称
    public String Name;
    //1是实物，0是虚拟
    public boolean IsReal;
    //金额或积分
    public long Price;
    //0是金额，1是积分
    public int PriceType;
    //售出数
    public int SoldCount;
    //库存
    public int RepoCount;
}
