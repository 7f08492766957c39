package com.galriria.rmi.bean;

import java.util.ArrayList;
import java.util.List;

/** A package as the package lists describe it. */
public class Combo {
	public String iItem;
	public String iIcon;
	public String iDesc;
	public int iAmount;
	public String iResidual;
	public int iUnit;
	public String iTitle;
	public int iDisabled;
	public List<PayChannel> payChannels = new ArrayList<PayChannel>();
}
