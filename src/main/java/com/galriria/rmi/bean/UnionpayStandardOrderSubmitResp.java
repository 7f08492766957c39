package com.galriria.rmi.bean;

public class UnionpayStandardOrderSubmitResp {
	public int iCode;
	public String iTN;
}
