/*
 * Checks connectivity through the application-wide context, so callers need no Context. The result
 * is false both when no network is active and when the active one is not yet connected.
 */
package com.galriria.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import im.wecall.phone.SaveCallApplication;

public class NetworkUtil {
	/** True when the active network is connected. */
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) SaveCallApplication.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
