package com.galriria.rmi.bean;

import java.util.ArrayList;
import java.util.List;

public class SetCallDisplayResp {
	public int iCode;
	public List<Combo> combos = new ArrayList<Combo>();
}
