/*
 * Parses a list of AddressInfo entries; the nested class is static, so Jackson can build it
 * without an outer instance.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressResponse extends BaseResponse {
	public List<AddressInfo> DataList;

	public static class AddressInfo {
		public int Id;
		public boolean IsDefault;
		public String Recipient;
		public String Contact;
		public String Zipcode;
		public String Address;
	}
}
