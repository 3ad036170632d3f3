/*
 * Holds a list of City entries with Count and Offset; unlike most replies here, it declares no
 * annotation of its own.
 */
package com.ralledex.fansv5.message.response;

import com.ralledex.fansv5.message.City;

import java.util.List;

public class CityListResponse extends BaseResponse {
	public List<City> DataList;
	public int Count;
	public int Offset;
}
