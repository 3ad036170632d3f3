/*
 * Parses a full user profile, including nested City and Group objects, and is Java-serializable.
 * Because BaseResponse is not serializable, ResponseStatus is not serialized, and serialization
 * also requires the held City and Group objects to be serializable.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralledex.fansv5.message.City;
import com.ralledex.fansv5.message.Group;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfoResponse extends BaseResponse implements Serializable {
	private static final long serialVersionUID = 0L;
	public int Id;
    public String HeadImage;
    public String Background;
    public String UserName;
    public String NickName;
    public int Gender;
    public int FansCount;
    public int AttentionCount;
    public int Vip;
    /**
     * Coin is a long, unlike the int counters around it.
     */
    public long Coin;
    public String Birthday;
    public int Constellation;
    public City City;
	public String Sign;
	public Group Group;
	public boolean IsAttention;
}
