/*
 * Shared display options for the image loader: images are cached in memory and on disk and drawn
 * with corners rounded to a radius of 10 pixels.
 */
package com.galriria.helper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class StaticConfig {
	public static DisplayImageOptions universal_imageloader_options_OpenAllCacheAndRadius = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(10))
			.build();
}
