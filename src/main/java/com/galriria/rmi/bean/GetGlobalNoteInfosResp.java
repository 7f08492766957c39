package com.galriria.rmi.bean;

import java.util.ArrayList;
import java.util.List;

public class GetGlobalNoteInfosResp {
	public Result iResult = new Result();
	public List<Info> iInfos = new ArrayList<Info>();

	public static class Result {
		public int iCode;
		public int iCount;
	}

	public static class Info {
		public String iTitle;
		public String iMessages;
	}
}
