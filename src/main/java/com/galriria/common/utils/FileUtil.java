/*
 * Deletes one file by path and returns File.delete's success flag.
 */
package com.galriria.common.utils;

import java.io.File;

public class FileUtil {

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
