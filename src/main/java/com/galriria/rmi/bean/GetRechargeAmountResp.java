package com.galriria.rmi.bean;

import com.galriria.entity.RechargeAmount;

import java.util.ArrayList;
import java.util.List;

public class GetRechargeAmountResp {
	public int iCode;
	public List<RechargeAmount> amounts = new ArrayList<RechargeAmount>();
}
