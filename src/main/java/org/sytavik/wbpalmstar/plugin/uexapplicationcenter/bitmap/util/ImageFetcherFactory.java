package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.bitmap.util;

import android.content.Context;

// SKELETON: to be written
public class ImageFetcherFactory {
	public static ImageFetcher getAppImageFetcher(Context context, String cacheDirName, int size) { return new ImageFetcher(); }
}
