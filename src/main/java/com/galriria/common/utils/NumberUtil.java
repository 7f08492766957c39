package com.galriria.common.utils;

import java.util.Random;

public class NumberUtil {
	private static final Random random = new Random();

	/** The current time in milliseconds followed by four random digits. */
	public static String getRandomSerialNumber() {
		return System.currentTimeMillis() + String.valueOf(1000 + random.nextInt(9000));
	}
}
