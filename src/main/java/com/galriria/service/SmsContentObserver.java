package com.galriria.service;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.galriria.common.utils.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * On an SMS change, reads the newest inbox message and sends its verification code (the first
 * run of 4-6 digits) to the handler as a Message with what 0 and the code as obj. Without READ_SMS
 * nothing is sent.
 */
public class SmsContentObserver extends ContentObserver {

	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");
	private Context context;
	private Handler handler;

	public SmsContentObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor;
		try {
			cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, null, null, "date desc");
		} catch (SecurityException e) {
			LogUtil.e("SmsContentObserver: " + e);
			return;
		}
		if (cursor == null) return;
		try {
			if (cursor.moveToFirst()) {
				String body = cursor.getString(0);
				Matcher m = CODE.matcher(body == null ? "" : body);
				if (m.find()) {
					handler.obtainMessage(0, m.group()).sendToTarget();
				}
			}
		} finally {
			cursor.close();
		}
	}
}
