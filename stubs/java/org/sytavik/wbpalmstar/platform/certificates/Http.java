/*
 * Stand-in for the host engine's HTTP helper: an Apache HttpClient with the given timeout.
 */
package org.sytavik.wbpalmstar.platform.certificates;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

public class Http {

	public static HttpClient getHttpClient(int timeoutMillis) {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(timeoutMillis)
				.setConnectionRequestTimeout(timeoutMillis).setSocketTimeout(timeoutMillis).build();
		return HttpClients.custom().setDefaultRequestConfig(config).build();
	}
}
