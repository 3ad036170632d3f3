package com.ralledex.fansv5.message;

/**
 * No Jackson annotations, unlike the message classes; hotValue is a long.
 */
public class FansRankStruct {
	public int rankNum; //排名等级
	public String name; //粉丝名字
	public long hotValue; //粉丝热度
	public String headImg; //头像
	public int upOrDown; //上下小箭头状态
}
