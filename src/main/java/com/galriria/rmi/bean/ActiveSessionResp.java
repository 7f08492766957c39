package com.galriria.rmi.bean;

import java.util.ArrayList;
import java.util.List;

public class ActiveSessionResp {
	public Result iResult = new Result();
	public Config iConfig = new Config();
	public List<String> iAction = new ArrayList<String>();

	public static class Result {
		public int iCode;
		public int iNext;
		public int iUseLongConn;
		public boolean iUninstallable;
	}

	public static class Config {
		public String iServicePhone;
		public String iServerUrl;
		public boolean iUninstallable;
		public boolean iSetStartupAutorun;
		public boolean iForceStartupAutorun;
		public boolean iSetCallerNumber;
		public boolean iSetCallerDisplay;
		public String iPreferentialInfo;
		public String iUserRecommend;
		public boolean iEnableSignIn;
	}
}
