package com.galriria.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.ActiveSession;

/**
 * Sends ActiveSession with the installed packages' names, again after the reply's 'next'
 * seconds, until the service is stopped or a reply says the heartbeat is not running.
 */
public class Heartbeat extends Service {

	private static final int DEFAULT_NEXT = 60;
	private volatile boolean stopped = false;
	private Thread worker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (worker == null) {
			worker = new Thread() {
				@Override
				public void run() {
					beat();
				}
			};
			worker.start();
		}
		return START_STICKY;
	}

	private void beat() {
		while (!stopped) {
			ActiveSession session = new ActiveSession(this);
			// Only a reply whose Runing attribute is false stops the beat.
			GlobalVariable.iActiveHeartbeat = true;
			if (session.doSubmit(installedPackages()) && !GlobalVariable.iActiveHeartbeat) {
				stopSelf();
				return;
			}
			int next = session.getResult().iResult.iNext;
			try {
				Thread.sleep((next > 0 ? next : DEFAULT_NEXT) * 1000L);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private String installedPackages() {
		StringBuilder names = new StringBuilder();
		for (PackageInfo info : getPackageManager().getInstalledPackages(0)) {
			if (names.length() > 0) {
				names.append(',');
			}
			names.append(info.packageName);
		}
		return names.toString();
	}

	@Override
	public void onDestroy() {
		stopped = true;
		if (worker != null) {
			worker.interrupt();
		}
		super.onDestroy();
	}
}
