package com.galriria.rmi.bean;

import java.util.List;

public class SendMessageResp {
	public Result result = new Result();
	/** Null until the parser records a first entry. */
	public List<SMSSendInfo> sendInfoList;

	public static class Result {
		public int code;
		public int count;
	}

	public static class SMSSendInfo {
		public int status;
		public double sentfee;
		public String recNumber;
	}
}
