/*
 * Parses MessageInfo entries with Count and Offset; the nested static class carries its own
 * ignoreUnknown annotation because the outer one applies only to the outer class.
 */
package com.ralledex.fansv5.message.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetMessagesResponse extends BaseResponse {
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class MessageInfo {
		public int Id;
		public int SenderId;
		public int ReceiverId;
		public String SenderName;
		public String ReceiverName;
		public boolean IsRead;
		public String Content;
		/**
		 * CreateTime is kept as a raw string, and no date parsing happens here.
		 */
		public String CreateTime;
	}

	public List<MessageInfo> DataList;
	public int Count;
	public int Offset;
}
