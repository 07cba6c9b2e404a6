/*
 * Builds an ImageFetcher whose cache folder is cacheDirName under the context's cache dir. The
 * folder itself is created on the fetcher's first cache miss, not here.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.bitmap.util;

import android.content.Context;

import java.io.File;

/**
 * Makes image fetchers whose pictures are kept in a folder of the app's cache dir.
 */
public class ImageFetcherFactory {

	/**
	 * @param cacheDirName
	 *            folder under the app's cache dir that keeps the fetched pictures
	 * @param size
	 *            longest side a picture is decoded at, or 0 or less for its full size
	 */
	public static ImageFetcher getAppImageFetcher(Context context, String cacheDirName, int size) {
		return new ImageFetcher(new File(context.getCacheDir(), cacheDirName), size);
	}
}
