package pt.sapo.hp24.db.tools;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * A pooled HTTP client for the many concurrent GETs and POSTs of the share counts and the cache
 * warm-up. Connect and socket timeouts are 5 s.
 */
public class HttpClientBuilder
{
	public static CloseableHttpClient get()
	{
		PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
		cm.setMaxTotal(100);
		cm.setDefaultMaxPerRoute(50);

		RequestConfig config = RequestConfig.custom().setSocketTimeout(5000).setConnectTimeout(5000).build();

		return HttpClients.custom().setDefaultRequestConfig(config).setConnectionManager(cm).build();
	}
}
