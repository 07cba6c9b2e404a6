/*
 * Stand-in for the host engine's HTTP helper: an Apache HttpClient with the given timeout.
 * It speaks plain http only (the store stand-in on this machine); the engine's own helper also
 * carries its certificates for https.
 */
package org.sytavik.wbpalmstar.platform.certificates;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class Http {

	public static HttpClient getHttpClient(int timeoutMillis) {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(timeoutMillis)
				.setConnectionRequestTimeout(timeoutMillis).setSocketTimeout(timeoutMillis).build();
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		return HttpClients.custom().setConnectionManager(manager).setDefaultRequestConfig(config).build();
	}
}
