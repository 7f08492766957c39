// Stand-in for the WeChat SDK's text object (not on Maven Central).
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject {
	public String text;
}
