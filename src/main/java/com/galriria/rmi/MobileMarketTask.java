package com.galriria.rmi;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.Gravity;

import com.galriria.common.utils.ToastUtil;

import mm.purchasesdk.Purchase;

/**
 * The carrier's in-app purchase of payCode for amount. The outcome (Purchase.PAID or another
 * code) is kept in result and told to the user.
 */
public class MobileMarketTask extends AsyncTask<Void, Void, Integer> {

	private Activity activity;
	private int amount;
	private String payCode;
	public int result = Purchase.UNPAID;

	public MobileMarketTask(String orderId, int count, Activity activity, int type, int amount, String payCode) {
		this.activity = activity;
		this.amount = amount;
		this.payCode = payCode;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return Purchase.purchase(activity, payCode, amount);
	}

	@Override
	protected void onPostExecute(Integer code) {
		result = code;
		if (code == Purchase.PAID) {
			ToastUtil.show(activity, "购买成功", Gravity.BOTTOM);
		} else {
			ToastUtil.show(activity, "购买未完成 #" + code, Gravity.BOTTOM);
		}
	}
}
