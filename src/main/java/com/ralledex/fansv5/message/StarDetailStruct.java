package com.ralledex.fansv5.message;

/**
 * Unlike Star, constellation here is a String and there is no Id.
 */
public class StarDetailStruct {
	public String headImg; //头像
	public String name; //名字
	public String introduce; //简介
	public boolean ifAttentioned; //是否关注了
	public String constellation; //星座
	public String birthday; //生日
}
