package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util;

import android.content.Context;

// SKELETON: to be written
public class FileUtil {
	public static String getDownloadDir() { return null; }
	public static String getAppDataDir(Context context) { return null; }
	public static void unzip(String zipPath, String outDir) { }
	public static void delete(String path) { }
	public static void installApk(Context context, String apkPath) { }
	public static void uninstallApk(Context context, String pkgName) { }
	public static boolean isAppInstalled(Context context, String pkgName) { return false; }
}
