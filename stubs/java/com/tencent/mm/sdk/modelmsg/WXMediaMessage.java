// Stand-in for the WeChat SDK's media message (not on Maven Central).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public Object mediaObject;
	public String description;
}
