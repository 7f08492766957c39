package com.galriria.rmi.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReceiveMessageResp {
	public Result iResult = new Result();
	public List<Message> iMessages = new ArrayList<Message>();

	public static class Result {
		public int iCode;
		public int iCount;
	}

	public static class Message {
		public String iNumber;
		public Date iDateTime;
		public String iMessage;
	}
}
