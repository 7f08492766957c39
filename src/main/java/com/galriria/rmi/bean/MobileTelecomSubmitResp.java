package com.galriria.rmi.bean;

public class MobileTelecomSubmitResp {
	public int code;
	public String appID;
	public String orderNo;
}
