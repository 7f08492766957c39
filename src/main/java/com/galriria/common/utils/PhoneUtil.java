package com.galriria.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtil {

	/**
	 * Local ("13812345678", "02112345678") or international ("008613812345678", "+8613812345678")
	 * form: digits only after an optional "+", 7 to 20 of them.
	 */
	public static boolean isValidNumber(String number) {
		if (number == null) {
			return false;
		}
		if (number.startsWith("+")) {
			number = number.substring(1);
		}
		return number.matches("\\d{7,20}");
	}

	/** Short service numbers (3 to 5 digits, e.g. 110, 10086, 95588) once a leading "0086" is removed. */
	public static boolean isPeculiarNumber(String number) {
		if (number == null) {
			return false;
		}
		if (number.startsWith("0086")) {
			number = number.substring(4);
		}
		return number.matches("\\d{3,5}");
	}

	/** Places the call. */
	public static void saveCall(Activity activity, String number, String name) {
		LogUtil.i("call " + name + " " + number);
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}
}
