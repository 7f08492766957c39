package com.galriria.rmi.bean;

public class SetUserPasswordResp {
	public int iCode;
	public String iSessionKey;
}
