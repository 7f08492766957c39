package com.galriria.rmi.bean;

public class GetMobileResultResp {
	public String code;
	public String mobile;
}
