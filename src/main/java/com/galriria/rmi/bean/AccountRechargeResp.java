package com.galriria.rmi.bean;

public class AccountRechargeResp {
	public int iResult;
}
