/*
 * Stand-in for the host engine's resource helper (the engine is not part of this plug-in):
 * looks a resource up by its name and type in the app's own package.
 */
package org.sytavik.wbpalmstar.engine.universalex;

import android.content.Context;

public class EUExUtil {

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	private static int getResId(String name, String type) {
		if (sContext == null || name == null) {
			return 0;
		}
		return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
	}

	public static int getResLayoutID(String name) {
		return getResId(name, "layout");
	}

	public static int getResIdID(String name) {
		return getResId(name, "id");
	}

	public static int getResStyleID(String name) {
		return getResId(name, "style");
	}

	public static int getResDrawableID(String name) {
		return getResId(name, "drawable");
	}

	public static int getResColorID(String name) {
		return getResId(name, "color");
	}

	public static int getResStringID(String name) {
		return getResId(name, "string");
	}

	public static int getResAnimID(String name) {
		return getResId(name, "anim");
	}
}
