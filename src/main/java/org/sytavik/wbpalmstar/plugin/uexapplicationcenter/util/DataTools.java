/*
 * Converts density-independent pixels to whole pixels for views that size themselves in code.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util;

import android.content.Context;

public class DataTools {

	/**
	 * Density-independent pixels to pixels, rounded: 5 dip at density 1.5 gives 8.
	 */
	public static int dip2px(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}
}
