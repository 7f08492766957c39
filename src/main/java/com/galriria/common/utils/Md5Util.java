package com.galriria.common.utils;

import java.security.MessageDigest;

public class Md5Util {
	/** Lowercase hex MD5 of the UTF-8 text; "" for null or empty text. */
	public static String toMd5(String text) {
		if (StringUtil.isEmpty(text)) {
			return "";
		}
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
