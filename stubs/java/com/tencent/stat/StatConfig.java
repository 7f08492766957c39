// Stand-in for the Tencent MTA analytics SDK's StatConfig (not on Maven Central).
package com.tencent.stat;

public class StatConfig {

	public static void setDebugEnable(boolean enable) {
	}
}
