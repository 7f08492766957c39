package com.galriria.rmi.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A login's reply (UserLogin, UserFastLogin). */
public class AuthenticationResp {
	public int iResult;
	public long iUserID;
	public String iSessionKey;
	public String iMobile;
	public Config iConfig = new Config();
	public Phone iPhone = new Phone();
	public Chat iChat = new Chat();

	public static class Config {
		public String iDefaultNumber;
		/** Roaming number -> its Verified value. */
		public Map<String, String> iMobile = new HashMap<String, String>();
		public Boolean iVerifiedCallerFlag;
		public Boolean iDisplayCallerFlag;
		public Boolean iEnableIntegralWall;
		public Boolean iEnableReviewing;
		public String iServicePhone;
		public String iPreferentialInfo;
		public String iUserRecommend;
		public String iSmsSignature;
		public String iServiceTime;

		public static class Mobile {
			public String iNumber;
			public String iVerified;
		}
	}

	public static class Phone {
		public String iSipServer;
		public String iSipAccount;
		public String iSipPassword;
		public List<String> sipCodecList = new ArrayList<String>();
	}

	public static class Chat {
		public String iIMServer;
		public String iIMAccount;
		public String iIMPassword;
		public String iIMDomain;
		public int iIMPort;
		public boolean iIMEnableSSL;
		public boolean iIMEnableZip;
	}
}
