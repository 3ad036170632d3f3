/*
 * Parses one gift and is Java-serializable; BaseResponse is not, so ResponseStatus is not written
 * during serialization and is left null after deserialization.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftInfoResponse extends BaseResponse  implements Serializable{

	private static final long serialVersionUID = 2L;

	public int Id;
	public String Name;
	public String Rank;
	public String Description;
	public List<Integer> Images;
	public boolean IsReal;
   
}
