/*
 * Sends store requests with Apache HttpClient and turns every outcome into a string. The two
 * public calls build a GET or a form POST. execute then adds three headers built from the time,
 * the plugin's appId and its key, runs the request with a 30 s timeout and returns the body. A
 * caller can't tell a failure from an empty answer.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.sytavik.wbpalmstar.platform.certificates.Http;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.EUExApplicationCenter;
import org.sytavik.wbpalmstar.plugin.uexapplicationcenter.download.HttpHeader;

/**
 * Requests to the store server. Each answers the response body, or "" when the request fails or
 * the status is not 200.
 */
public class NetUtil {

	private static final String TAG = NetUtil.class.getSimpleName();
	/**
	 * In milliseconds; passed to Http.getHttpClient for the connection.
	 */
	private static final int TIMEOUT = 30000;

	public static String requestAppListData(String url) {
		return execute(new HttpGet(url));
	}

	/**
	 * Posts the app id and current version as the form fields "appId" and "version".
	 */
	public static String checkUpdate(String url, String appId, String curVersion) {
		try {
			HttpPost request = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appId", appId));
			params.add(new BasicNameValuePair("version", curVersion));
			// The form is encoded as UTF-8. An encoding failure lands in the catch below and
			// returns "".
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			return execute(request);
		} catch (Exception e) {
			Utils.printInfo(TAG, "checkUpdate", e.toString());
			return "";
		}
	}

	private static String execute(HttpRequestBase request) {
		try {
			// The same verify headers as DownLoadAsyncTask sends.
			long timeStamp = System.currentTimeMillis();
			// One timestamp feeds both headers, so their times always agree.
			request.addHeader("appverify",
					HttpHeader.getAppVerifyValue(null, timeStamp));
			request.addHeader("x-mas-app-id", EUExApplicationCenter.appId);
			// The value is the MD5 of appId:key:time, then the time, each followed by a semicolon,
			// in the form <md5>;<time>;.
			request.addHeader("varifyApp",
					HttpHeader.getMD5Code(EUExApplicationCenter.appId + ":"
							+ EUExApplicationCenter.key + ":" + timeStamp)
							+ ";" + timeStamp + ";");
			HttpClient httpClient = Http.getHttpClient(TIMEOUT);
			HttpResponse response = httpClient.execute(request);
			// The body is read before the status is checked, so the response is consumed even when
			// the status is not 200.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Utils.printInfo(TAG, "execute", "status="
						+ response.getStatusLine().getStatusCode());
				return "";
			}
			return body;
		} catch (Exception e) {
			Utils.printInfo(TAG, "execute", e.toString());
			return "";
		}
	}
}
