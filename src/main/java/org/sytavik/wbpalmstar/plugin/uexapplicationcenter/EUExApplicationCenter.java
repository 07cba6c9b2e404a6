package org.sytavik.wbpalmstar.plugin.uexapplicationcenter;

import android.content.Context;

import org.sytavik.wbpalmstar.engine.EBrowserView;

// SKELETON: to be written
public class EUExApplicationCenter {
	public static String appId;
	public static String key;
	public EUExApplicationCenter(Context context, EBrowserView view) { }
}
