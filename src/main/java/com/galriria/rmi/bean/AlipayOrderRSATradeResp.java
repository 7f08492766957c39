package com.galriria.rmi.bean;

public class AlipayOrderRSATradeResp {
	public int iCode;
	public String sign;
	/** Starts empty: the parser appends each text chunk. */
	public String content = "";
}
