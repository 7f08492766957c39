// Stand-in for the WeChat SDK's factory (not on Maven Central): it talks to the installed
// WeChat app only through a plain ACTION_SEND intent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;

public class WXAPIFactory {

	private static final String WX_PACKAGE = "com.tencent.mm";

	/**
	 * The appId and checkSignature arguments are ignored here. The real SDK registers the app id
	 * and can check the installed WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private boolean installed() {
				try {
					context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean registerApp(String id) {
				return installed();
			}

			@Override
			public int getWXAppSupportAPI() {
				return installed() ? 0x21020001 : 0;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				if (!installed()) return false;
				Object media = req.message.mediaObject;
				String text = media instanceof WXTextObject ? ((WXTextObject) media).text : req.message.description;
				Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(WX_PACKAGE)
						.putExtra(Intent.EXTRA_TEXT, text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}
		};
	}
}
