package com.galriria.rmi.bean;

public class PayChannel {
	public String name;
	public String payCode;
}
