// Stand-in for the WeChat SDK's API interface (not on Maven Central).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** 0 while the WeChat app is not installed. */
	int getWXAppSupportAPI();

	/** Hands the message text to the WeChat app; false when it is absent. */
	boolean sendReq(SendMessageToWX.Req req);
}
