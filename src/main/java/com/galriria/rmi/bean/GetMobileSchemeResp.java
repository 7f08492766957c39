package com.galriria.rmi.bean;

public class GetMobileSchemeResp {
	public String code;
	public String number;
	public String content;
}
