/*
 * Stores and reads one string per private SharedPreferences file, using the file name as the entry
 * key as well, so each file holds at most one value.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.download;

import android.content.Context;
import android.content.SharedPreferences;

public class GetAppIdAndAppKey {
	public static final String APPID = "GetAppIdAndAppKey.appId";
	public static final String APPKEY = "GetAppIdAndAppKey.appkey";

	public static String getIdOrKey(Context context, String filename) {
		// 取得SharedPreferences的实例
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(filename, Context.MODE_PRIVATE);
		// 调用实例方法返回Preferences的值
		String result = sharedPreferences.getString(filename, null);
		return result;
	}

	public static void setIdOrKey(Context context, String idOrKey,
			String filename) {
		// 取得SharedPreferences的实例
		SharedPreferences sharedPreferences = context
				.getSharedPreferences(filename, Context.MODE_PRIVATE);
		// 设置SharedPreferences的值
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(filename, idOrKey);
		// commit writes synchronously, so the value is saved before the method returns.
		editor.commit();

	}
}
