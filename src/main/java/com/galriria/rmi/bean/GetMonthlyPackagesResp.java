package com.galriria.rmi.bean;

import java.util.ArrayList;
import java.util.List;

public class GetMonthlyPackagesResp {
	public int iCode;
	public List<Combo> combos = new ArrayList<Combo>();
}
