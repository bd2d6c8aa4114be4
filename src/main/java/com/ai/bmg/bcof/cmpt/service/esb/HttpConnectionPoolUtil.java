/*
 * Builds one pooled Apache HttpClient at class load and sends every post through it, returning the
 * response body decoded as UTF-8. Pool limits and the timeout are read through ApplicationUtil
 * only then, so later changes to the settings do not reach the client. The response is closed in a
 * finally block, which gives its connection back to the pool even when reading the body throws.
 */
package com.ai.bmg.bcof.cmpt.service.esb;

import java.io.IOException;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * Posts to the ESB over one shared, pooled HttpClient; pool size and timeout come from
 * application.properties, with a default where a key is absent.
 */
public class HttpConnectionPoolUtil {
	private static final String CHARSET = "UTF-8";
	private static final CloseableHttpClient httpClient;

	static {
		PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager();
		connManager.setMaxTotal(getIntegerVal("http_pool_max_total", 200));
		// The per-route cap counts connections to one host and port, so with the defaults at most
		// 50 of the 200 can go to the ESB at once.
		connManager.setDefaultMaxPerRoute(getIntegerVal("http_pool_max_per_route", 50));
		// One value covers the wait for a free pooled connection, the connect and each socket
		// read; with the default 30000 each may take up to 30 seconds.
		int timeout = getIntegerVal("http_timeout_ms", 30000);
		RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(timeout)
				.setConnectTimeout(timeout).setSocketTimeout(timeout).build();
		httpClient = HttpClients.custom().setConnectionManager(connManager).setDefaultRequestConfig(requestConfig).build();
	}

	private static int getIntegerVal(String key, int defaultVal) {
		Integer val = ApplicationUtil.getIntegerVal(key);
		return val == null ? defaultVal : val;
	}

	public static String post(String url, String body) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new StringEntity(body, CHARSET));
		CloseableHttpResponse response = httpClient.execute(httpPost);
		try {
			return EntityUtils.toString(response.getEntity(), CHARSET);
		} finally {
			response.close();
		}
	}
}
