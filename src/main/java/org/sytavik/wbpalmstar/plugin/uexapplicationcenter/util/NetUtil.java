package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util;

// SKELETON: to be written
public class NetUtil {
	public static String requestAppListData(String url) { return ""; }
	public static String checkUpdate(String url, String appId, String curVersion) { return ""; }
}
