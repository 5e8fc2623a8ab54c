/*
 * Builds Apache HTTP clients with fixed connect and read timeouts, and turns request exceptions
 * into user-facing Chinese messages and numeric error codes. The message and code methods test the
 * same two exception classes.
 */
package com.altalix.zej2.network;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientHelper {
	// 超时时间
	static int connectionTimeout = 10000;
	/**
	 * Both timeouts are in milliseconds and are mutable statics, so a change only affects clients
	 * built afterwards.
	 */
	static int readTimeout = 10000;

	public static HttpClient getHttpClient() {
		HttpParams param = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(param, connectionTimeout);

		HttpConnectionParams.setSoTimeout(param, readTimeout);

		@SuppressWarnings("deprecation")
		HttpClient http_client = new DefaultHttpClient(param);
		return http_client;
	}

	public static String getExceptionString(Exception e) {
		String msg;

		// An exact class match means a subclass of either exception falls through to getMessage(),
		// which may return null.
		if (e.getClass() == ConnectTimeoutException.class) {
			msg = "网络连接超时";
		} else if (e.getClass() == HttpHostConnectException.class) {
			msg = "连接服务器失败，请检查网络连接";
		} else {
			msg = e.getMessage();
		}
		return msg;
	}

	public static int getExceptionCode(Exception e) {
		int errCode = -1;
		// Both connection failures share code 1 and every other exception yields -1.
		if (e.getClass() == ConnectTimeoutException.class) {
			errCode = 1;
		} else if (e.getClass() == HttpHostConnectException.class) {
			errCode = 1;
		}
		return errCode;
	}
}
