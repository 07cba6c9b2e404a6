/*
 * Logs "method()" or "method() : info" at info level. The list check treats a null list as empty.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util;

import android.util.Log;

import java.util.List;

public class Utils {

	public static void printInfo(String tag, String method) {
		Log.i(tag, method + "()");
	}

	public static void printInfo(String tag, String method, String info) {
		Log.i(tag, method + "() : " + info);
	}

	/**
	 * True when the list holds a string equal to value. A null list holds nothing.
	 */
	public static boolean contain(List<String> list, String value) {
		return list != null && list.contains(value);
	}
}
