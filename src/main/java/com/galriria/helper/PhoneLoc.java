/*
 * getLocName removes spaces, dashes and a +86 or 0086 prefix. It then tries prefixes from seven
 * digits down to one against a map that getMap builds on first use and keeps for the life of the
 * process.
 */
package com.galriria.helper;

import com.galriria.common.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import im.wecall.phone.R;
import im.wecall.phone.SaveCallApplication;

/**
 * Place of a phone number, from res/raw/phoneloc.txt (lines "prefix,place").
 */
public class PhoneLoc {
	private static Map<String, String> locMap;

	public static String getLocName(String number) {
		if (number == null) return "";
		String num = number.replace(" ", "").replace("-", "");
		if (num.startsWith("+86")) {
			num = num.substring(3);
		} else if (num.startsWith("0086")) {
			num = num.substring(4);
		}
		Map<String, String> map = getMap();
		// longest prefix first; mobile prefixes have 7 digits
		for (int len = Math.min(num.length(), 7); len > 0; len--) {
			String loc = map.get(num.substring(0, len));
			if (loc != null) return loc;
		}
		return "";
	}

	private static synchronized Map<String, String> getMap() {
		if (locMap == null) {
			Map<String, String> map = new HashMap<String, String>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						SaveCallApplication.appContext.getResources().openRawResource(R.raw.phoneloc), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					int comma = line.indexOf(',');
					// Lines without a comma, or starting with one, are skipped.
					if (comma > 0) {
						map.put(line.substring(0, comma).trim(), line.substring(comma + 1).trim());
					}
				}
				reader.close();
			} catch (IOException e) {
				LogUtil.e("PhoneLoc load: " + e);
			}
			// Assigned even after a read error, so the load is not retried and lookups use
			// whatever lines were read.
			locMap = map;
		}
		return locMap;
	}
}
