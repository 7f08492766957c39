package com.galriria.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriria.common.utils.LogUtil;
import com.galriria.entity.RechargeAmount;

import im.wecall.phone.R;
import im.wecall.phone.RechargeTypeActivity;
import im.wecall.phone.SaveCallApplication;

public class RechargeAmountItemView extends LinearLayout {
	Activity activity;
	RechargeAmount rechargeAmount;
	ImageView iv_recharge_hot;
	ImageView iv_recharge_money;
	TextView tv_recharge_title;
	TextView tv_recharge_desc;
	boolean first;
	boolean last;

	public RechargeAmountItemView(Activity activity,
			RechargeAmount rechargeAmount,boolean first,boolean last) {
		super(activity);
		LayoutInflater.from(activity).inflate(R.layout.view_recharge_amount,
				this, true);
		this.activity = activity;
		this.rechargeAmount = rechargeAmount;
		this.first = first;
		this.last = last;
		init();
	}

	private void init() {
		iv_recharge_hot = (ImageView) findViewById(R.id.iv_recharge_hot);
		iv_recharge_money = (ImageView) findViewById(R.id.iv_recharge_money);
		tv_recharge_title = (TextView) findViewById(R.id.tv_recharge_title);
		// Only the 50 amount gets the hot badge; every other value hides it.
		if (rechargeAmount.value == 50) {
			iv_recharge_hot.setVisibility(View.VISIBLE);
		} else {
			iv_recharge_hot.setVisibility(View.GONE);
		}
		SaveCallApplication.getImageLoader().displayImage(rechargeAmount.icon,iv_recharge_money);
		tv_recharge_title.setText(rechargeAmount.title);
		View linear_recharge_amount = findViewById(R.id.linear_recharge_amount);
		// first is checked before last, so a single item marked as both gets only the top rounded
		// background.
		if(first){
			linear_recharge_amount.setBackgroundResource(R.drawable.view_bg_top_rounded_selector);
		}else if(last){
			// The last item also drops its trailing spacer, so nothing hangs below the rounded
			// bottom.
			linear_recharge_amount.setBackgroundResource(R.drawable.view_bg_bottom_rounded_selector);
			findViewById(R.id.view_space).setVisibility(View.GONE);
		}
		linear_recharge_amount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.writeLog("linear_recharge_amount onClick");
				Intent intent = new Intent(activity,RechargeTypeActivity.class);
				// Pay channels go through a static field, not the intent, and are set before the
				// activity starts.
				RechargeTypeActivity.payChannels = rechargeAmount.payChannels;
				intent.putExtra("amount",rechargeAmount.value);
				intent.putExtra("recharge_desc",rechargeAmount.description);
				// Request code 1 is the code the hosting activity receives in onActivityResult.
				activity.startActivityForResult(intent, 1);
			}
		});
	}

}
