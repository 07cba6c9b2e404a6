/*
 * Builds the MD5 signature values that download requests send as headers, and picks the widget
 * that a browser view should use.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.download;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.EUExApplicationCenter;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class HttpHeader {
	public static String getAppVerifyValue(WWidgetData curWData, long ts) {
		String appId = EUExApplicationCenter.appId;

		String key = EUExApplicationCenter.key;
		// The digest covers appId:key:ts, so the result reads like md5=<32 hex chars>;ts=123;.
		String verify = getMD5Code(appId + ":" + key + ":" + ts);
		return "md5=" + verify + ";ts=" + ts + ";";
	}

	public static String getMD5Code(String orig) {
		String str = null;
		try {
			// A null input is hashed as the empty string.
			if (orig == null) {
				orig = "";
			}
			MessageDigest alg = MessageDigest.getInstance("MD5");
			alg.reset();
			alg.update(orig.getBytes());
			byte[] arr = alg.digest();
			int i;
			StringBuffer sb = new StringBuffer();
			for (int a = 0; a < arr.length; a++) {
				i = arr[a];
				// Java bytes are signed, so adding 256 maps -1 to 255. Values below 16 are padded
				// to two digits (10 gives 0a), which makes 32 characters in all.
				if (i < 0)
					i += 256;
				if (i < 16)
					sb.append("0");
				sb.append(Integer.toHexString(i));
			}
			str = sb.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return str;
	}

	public static WWidgetData getWidgetData(EBrowserView browserView) {
		WWidgetData widgetData = browserView.getCurrentWidget();
		// A current widget of type 0 is replaced by the root widget.
		if (widgetData.m_wgtType == 0) {
			widgetData = browserView.getRootWidget();
		}
		return widgetData;
	}
}
