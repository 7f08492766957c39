package com.galriria.rmi.bean;

public class SignResp {
	public int iCode;
	public int iDay;
	public int ieffectDay;
	public String iBeginTime;
}
