/*
 * One amount parsed by GetRechargeAmount. payChannels starts empty, so the parser can append to it
 * directly.
 */
package com.galriria.entity;

import com.galriria.rmi.bean.PayChannel;

import java.util.ArrayList;
import java.util.List;

public class RechargeAmount {
	public String title;
	public String icon;
	public String description;
	public int value;
	public List<PayChannel> payChannels = new ArrayList<PayChannel>();
}
