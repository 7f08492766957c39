package com.galriria.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class ApkUtils {

	/**
	 * Starts the bundle's package when installed, else opens its download url.
	 * The bundle comes from DownloadFileTools.getFileStateBundle.
	 */
	public static void startApp(Context context, Bundle bundle) {
		String packageName = bundle.getString(DownloadFileTools.KEY_PACKAGE_NAME);
		Intent intent = null;
		if (packageName != null) {
			intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		}
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bundle.getString(DownloadFileTools.KEY_URL)));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
