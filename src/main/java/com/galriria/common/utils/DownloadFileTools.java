/*
 * Packs one downloadable file's id, url, name and package name into a Bundle under the KEY_
 * constants, which ApkUtils.startApp reads back to launch the package or open the url.
 */
package com.galriria.common.utils;

import android.os.Bundle;

public class DownloadFileTools {
	public static final String KEY_FILE_ID = "fileID";
	public static final String KEY_URL = "url";
	public static final String KEY_NAME = "name";
	public static final String KEY_PACKAGE_NAME = "packageName";

	public static Bundle getFileStateBundle(int fileID, String url, String name, String packageName) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_FILE_ID, fileID);
		bundle.putString(KEY_URL, url);
		bundle.putString(KEY_NAME, name);
		bundle.putString(KEY_PACKAGE_NAME, packageName);
		return bundle;
	}
}
