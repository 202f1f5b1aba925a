/*
 * Sends data to HTTP endpoints by POST. endpoint() posts a byte array through a shared pooled
 * client with short timeouts and only logs failures. chunked() streams a file with chunked
 * transfer encoding on a client created and closed per call. It returns the status code and lets
 * exceptions reach the caller.
 */
package pt.sapo.hp24.db.tools;

import java.io.File;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.caudexorigo.ErrorAnalyser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadTo
{
	private static Logger log = LoggerFactory.getLogger(UploadTo.class);

	private static final UploadTo instance = new UploadTo();

	private CloseableHttpClient httpclient;

	private UploadTo()
	{
		// The pool allows at most two open connections in total, so a third concurrent upload
		// waits until one is released.
		PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
		cm.setMaxTotal(2);

		// Both the connect and socket-read timeouts are 3000 ms.
		RequestConfig config = RequestConfig.custom().setSocketTimeout(3000).setConnectTimeout(3000).build();

		httpclient = HttpClients.custom().setDefaultRequestConfig(config).setConnectionManager(cm).build();
	}

	private void doHttpPost(String api_url, byte[] body)
	{
		HttpPost post = new HttpPost(api_url);
		ByteArrayEntity entity = new ByteArrayEntity(body, ContentType.create("application/octet-stream"));
		post.setEntity(entity);

		doHttpRequest(post, new AcceptResponseHandler());
	}

	private void doHttpRequest(HttpRequestBase request, AcceptResponseHandler rsp_handler)
	{
		HttpContext context = new BasicHttpContext();
		try
		{
			httpclient.execute(request, rsp_handler, context);
		}
		catch (Throwable t)
		{
			final Throwable r = ErrorAnalyser.findRootCause(t);
			// Only the root-cause message is logged, and the caller of endpoint gets no sign of
			// the failure.
			log.error(String.format("%s%n", r.getMessage()));
		}
	}

	public static void endpoint(String endpoint, byte[] body)
	{
		log.info("Upload to: {}", endpoint);
		instance.doHttpPost(endpoint, body);
	}

	public static int chunked(String url, final File file) throws Exception
	{
		int code = 0;

		CloseableHttpClient httpclient = HttpClients.createDefault();
		try
		{
			HttpPost httppost = new HttpPost(url);

			// Chunked mode sends the file as a series of chunks, without a Content-Length header.
			FileEntity entity = new FileEntity(file, "binary/octet-stream");
			entity.setChunked(true);
			httppost.setEntity(entity);

			System.out.println("Executing request: " + httppost.getRequestLine());
			CloseableHttpResponse response = httpclient.execute(httppost);
			try
			{
				System.out.println("----------------------------------------");
				System.out.println(response.getStatusLine());
				// The body is read to its end before the response is closed.
				EntityUtils.consume(response.getEntity());

				// If an exception skips this line, it propagates to the caller instead of a 0
				// being returned.
				code = response.getStatusLine().getStatusCode();
			}
			finally
			{
				response.close();
			}
		}

		finally
		{
			httpclient.close();
		}

		return code;
	}
}
