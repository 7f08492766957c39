package com.galriria.rmi.bean;

public class GetNationCodeResp {
	public int iCode;
	public String iNationCode;
}
