/*
 * Writes all of the app's log lines under one fixed tag: i and logLink at info level, e at error
 * level and writeLog at debug level, so one logcat filter on the tag shows them all.
 */
package com.galriria.common.utils;

import android.util.Log;

import org.apache.http.client.methods.HttpUriRequest;

public class LogUtil {
	private static final String TAG = "WeCall";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void writeLog(String msg) {
		Log.d(TAG, msg);
	}

	/** Logs the method and address of a request. */
	public static void logLink(HttpUriRequest request, CharSequence url) {
		Log.i(TAG, request.getMethod() + " " + url);
	}
}
