package com.galriria.rmi.bean;

import java.util.HashMap;
import java.util.Map;

public class SetRoamingNumberResp {
	public int iCode;
	public String iDefaultNumber;
	/** Number -> its Verified value. */
	public Map<String, String> iMobile = new HashMap<String, String>();
}
