package com.galriria.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galriria.rmi.ReportEvaluation;

import java.util.Map;

/**
 * On "com.galriria.ui.resubmit_earn_money" resubmits every market report kept in the
 * "ToMarketSp" preferences (package name -> retries made).
 */
public class SaveCallService extends Service {

	private static final String ACTION_RESUBMIT_EARN_MONEY = "com.galriria.ui.resubmit_earn_money";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_RESUBMIT_EARN_MONEY.equals(intent.getAction())) {
			final Map<String, ?> kept = getSharedPreferences("ToMarketSp", MODE_PRIVATE).getAll();
			new Thread() {
				@Override
				public void run() {
					for (Map.Entry<String, ?> entry : kept.entrySet()) {
						if (entry.getValue() instanceof Integer) {
							new ReportEvaluation(SaveCallService.this, entry.getKey(),
									(Integer) entry.getValue()).doSubmit();
						}
					}
				}
			}.start();
		}
		return START_NOT_STICKY;
	}
}
