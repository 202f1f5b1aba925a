/*
 * Fetches highlight lists as JSON over HTTP from the highlights API, whose base URL comes from the
 * highlights.api system property. Static methods delegate to one private instance, so every call
 * shares one pooled HTTP client. Each fetch builds a query URL, issues a GET, and lets a response
 * handler turn the body into a list. Any failure is logged and replaced by an empty list.
 */
package pt.sapo.hp24.indexer;

import java.util.Collections;
import java.util.List;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.caudexorigo.ErrorAnalyser;
import org.caudexorigo.Shutdown;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HighLightFetcher
{
	private static Logger log = LoggerFactory.getLogger(HighLightFetcher.class);

	/**
	 * Read once when the class loads; changing the property later has no effect.
	 */
	private static final String API = System.getProperty("highlights.api", "http://highlights-api.example:8089");

	/**
	 * Single shared instance. The constructor is private, so all traffic goes through this one
	 * client and connection pool.
	 */
	private static final HighLightFetcher instance = new HighLightFetcher();

	private CloseableHttpClient httpclient;

	private final JsonResponseHandler rsp_handler = new JsonResponseHandler();
	
	private final JsonLusaResponseHandler rsp_lusa_handler = new JsonLusaResponseHandler();

	private HighLightFetcher()
	{
		final PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
		// Caps open connections at ten in total across all routes.
		cm.setMaxTotal(10);

		// Both connecting and waiting for data time out after 30000 ms (30 s). The failure then
		// ends in the catch of doHttpRequest.
		RequestConfig config = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(30000).build();

		this.httpclient = HttpClients.custom().setDefaultRequestConfig(config).setConnectionManager(cm).build();

	}

	private List<Highlight> doFetchEditorial()
	{
		// %% becomes a literal % under String.format, so the URL-encoded filter text survives
		// formatting unchanged.
		final String api_fmt = API + "/highlights/list?filter=Source.Name%%20eq%%20Backoffice%%3BisActive%%3Atrue%%3B";
		String api_url = String.format(api_fmt, 10, 0);
		return doFetch(api_url);
	}
	
	private List<Highlight> doFetchSAPOEditorial()
	{
		// Issues the same query as doFetchEditorial.
		final String api_fmt = API + "/highlights/list?filter=Source.Name%%20eq%%20Backoffice%%3BisActive%%3Atrue%%3B";
		String api_url = String.format(api_fmt, 10, 0);
		return doFetch(api_url);
	}

	private List<Highlight> doFetchMain(int limit, int skip)
	{
		// The change date is sorted descending. For example, limit 500 and skip 0 end the URL with
		// "limit=500&skip=0".
		final String api_fmt = API + "/highlights/list?sort=_InternalRefs.ChangeDate%%20desc&filter=_InternalRefs.canBeOnline:true&limit=%s&skip=%s";
		String api_url = String.format(api_fmt, limit, skip);
		return doFetch(api_url);
	}

	private List<Highlight> doFetchHeadLines()
	{
		// Requests up to 1000 active items whose set position is 1.
		final String api_fmt = API + "/highlights/list?filter=isActive:true;Set.Position=1&sort=_InternalRefs.RegisterDate&limit=%s";
		String api_url = String.format(api_fmt, 1000);
		return doFetch(api_url);
	}
	
	private List<Highlight> doFetchLusa()
	{
		final String api_fmt = API + "/highlights/list?filter=Domain%%20eq%%20newswire.example;isActive:true&sort=_InternalRefs.ChangeDate%%20desc&limit=%s";
		String api_url = String.format(api_fmt, 10);
		return doFetch(api_url);
	}
	
	/**
	 * Takes a complete URL from the caller and parses the response with the Lusa handler into
	 * LusaHighlight objects.
	 */
	public List<LusaHighlight> doFetchLusa(String api_url)
	{
		System.out.println("HighLightFetcher.doFetch.api_url: "+api_url);
		return doHttpGetLusa(api_url, this.rsp_lusa_handler);
	}

	private List<Highlight> doFetch(String api_url)
	{
		System.out.println("HighLightFetcher.doFetch.api_url: "+api_url);
		return doHttpGet(api_url, this.rsp_handler);
	}

	private List<Highlight> doHttpGet(String api_url, JsonResponseHandler rsp_handler)
	{
		HttpGet httpget = new HttpGet(api_url);
		return doHttpRequest(httpget, rsp_handler);
	}
	
	private List<LusaHighlight> doHttpGetLusa(String api_url, JsonLusaResponseHandler rsp_handler)
	{
		HttpGet httpget = new HttpGet(api_url);
		return doHttpRequestLusa(httpget, rsp_handler);
	}

	@SuppressWarnings("unused")
	private List<Highlight> doHttpPost(String api_url, String body, JsonResponseHandler rsp_handler)
	{
		HttpPost post = new HttpPost(api_url);

		StringEntity json = new StringEntity(body, ContentType.create("application/json", "UTF-8"));

		post.setEntity(json);

		return doHttpRequest(post, rsp_handler);
	}

	/**
	 * Any failure, including a network error or an exception from the handler, is logged with its
	 * root cause and returns an empty list. Callers therefore see a failure and an empty result
	 * the same way.
	 */
	private List<Highlight> doHttpRequest(HttpRequestBase request, JsonResponseHandler rsp_handler)
	{
		HttpContext context = new BasicHttpContext();

		try
		{
			// The handler turns the response into the list, and HttpClient consumes and releases
			// the connection once the handler returns.
			return httpclient.execute(request, rsp_handler, context);
		}
		catch (Throwable t)
		{
			Throwable r = ErrorAnalyser.findRootCause(t);
			log.error(String.format("Can't execute call to HighLight API - %s%n", r.getMessage()));

			return Collections.emptyList();
		}
	}
	
	/**
	 * Same error handling as doHttpRequest, with the Lusa handler and result type.
	 */
	private List<LusaHighlight> doHttpRequestLusa(HttpRequestBase request, JsonLusaResponseHandler rsp_handler)
	{
		HttpContext context = new BasicHttpContext();

		try
		{
			return httpclient.execute(request, rsp_handler, context);
		}
		catch (Throwable t)
		{
			Throwable r = ErrorAnalyser.findRootCause(t);
			log.error(String.format("Can't execute call to LusaHighlight API - %s%n", r.getMessage()));

			return Collections.emptyList();
		}
	}

	/**
	 * Takes a full request URL rather than a filter, so the caller must include the API base
	 * itself.
	 */
	public static final List<Highlight> fetchByQuery(String api_url)
	{
		return instance.doFetch(api_url);
	}

	public static final List<Highlight> fetchEditorial()
	{
		return instance.doFetchEditorial();
	}
	
	public static final List<Highlight> fetchSAPOEditorial()
	{
		return instance.doFetchSAPOEditorial();
	}

	public static final List<Highlight> fetchMain(int limit, int skip)
	{
		return instance.doFetchMain(limit, skip);
	}

	public static final List<Highlight> fetchHeadlines()
	{
		return instance.doFetchHeadLines();
	}
	
	public static final List<Highlight> fetchLusa()
	{
		return instance.doFetchLusa();
	}
	
	public static final List<LusaHighlight> fetchLusa(String url)
	{
		return instance.doFetchLusa(url);
	}

	/**
	 * Manual check that prints how many of the first 500 main highlights were returned; any
	 * failure goes to Shutdown.now.
	 */
	public static void main(String[] args)
	{
		try
		{
			System.out.println(HighLightFetcher.fetchMain(500, 0).size());
		}
		catch (Throwable t)
		{
			Shutdown.now(t);
		}
	}
}
