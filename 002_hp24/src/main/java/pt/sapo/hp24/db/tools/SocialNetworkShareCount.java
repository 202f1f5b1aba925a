/*
 * Fetches share counts for a URL from several social network APIs over one shared HTTP client held
 * by a private singleton. Each network has a method that builds its API URL, or a JSON-RPC body
 * for the one POST call. It passes that with a handler that reads the count at a JSON path.
 * getCounts queries four networks one after another and sums the results. getShareCounts queries
 * three in parallel on a four-thread pool and fills further network keys with -1. A failed call
 * counts as 0 instead of throwing.
 */
package pt.sapo.hp24.db.tools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.caudexorigo.ErrorAnalyser;
import org.caudexorigo.Shutdown;
import org.caudexorigo.concurrent.CustomExecutors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.sapo.hp24.tools.Url;

public class SocialNetworkShareCount
{
	static private Logger log = LoggerFactory.getLogger(SocialNetworkShareCount.class);

	private static final SocialNetworkShareCount instance = new SocialNetworkShareCount();

	private CloseableHttpClient httpclient;

	/**
	 * Shared by all getShareCounts calls; it lives as long as the singleton and is not shut down
	 * in this class.
	 */
	private final ExecutorService exec = CustomExecutors.newThreadPool(4, "social-exec");

	/**
	 * Each handler pairs a network name, used in error logs, with the JSON path of the count in
	 * that network's response.
	 */
	private final JsonResponseHandler fb_rsp_handler = new JsonResponseHandler("Facebook", "/0/share_count");
	private final JsonResponseHandler twiter_rsp_handler = new JsonResponseHandler("Twitter", "/count");
	private final JsonResponseHandler gplus_rsp_handler = new JsonResponseHandler("GPlus",
			"/0/result/metadata/globalCounts/count");

	private final JsonPResponseHandler linkedin_rsp_handler = new JsonPResponseHandler("LinkedIn", "/fCnt");

	private SocialNetworkShareCount()
	{
		httpclient = HttpClientBuilder.get();
	}

	private int fbCount(String eurl)
	{
		String fb_api_fmt = "http://api.facebook.com/method/links.getStats?format=json&urls=%s";
		// api() runs before format, so the %s placeholder survives the host rewrite.
		String fb_api_url = String.format(api(fb_api_fmt), eurl);
		return doHttpGet(fb_api_url, fb_rsp_handler);
	}

	private int twitterCount(String eurl)
	{
		String twitter_api_fmt = "http://urls.api.twitter.com/1/urls/count.json?url=%s";
		String twitter_api_url = String.format(api(twitter_api_fmt), eurl);

		return doHttpGet(twitter_api_url, twiter_rsp_handler);
	}

	private int linkedinCount(String eurl)
	{
		String linkedin_api_fmt = "https://www.linkedin.com/countserv/count/share?url=%s";
		String linkedin_api_url = String.format(api(linkedin_api_fmt), eurl);
		return doHttpGet(linkedin_api_url, linkedin_rsp_handler);
	}

	private int gplusCount(String eurl)
	{
		String json_request_fmt = "[{\"method\":\"pos.plusones.get\",\"id\":\"p\",\"params\":{\"nolog\":true,\"id\":\"%s\",\"source\":\"widget\",\"userId\":\"@viewer\",\"groupId\":\"@self\"},\"jsonrpc\":\"2.0\",\"key\":\"p\",\"apiVersion\":\"v1\"}]";
		// This body embeds the raw URL, not the encoded form the GET methods put into query
		// strings.
		String json_request = String.format(json_request_fmt, eurl);

		return doHttpPost(api("https://clients6.google.com/rpc?key=YOUR_API_KEY"), json_request,
				gplus_rsp_handler);
	}

	/**
	 * With the setting sharecount.api, its value replaces the scheme and host of the API URL.
	 */
	private static String api(String url)
	{
		String base = System.getProperty("sharecount.api");
		return base == null ? url : base + url.replaceFirst("^https?://[^/]+", "");
	}

	private int doHttpGet(String api_url, JsonResponseHandler rsp_handler)
	{
		HttpGet httpget = new HttpGet(api_url);
		return doHttpRequest(httpget, rsp_handler);
	}

	private int doHttpPost(String api_url, String body, JsonResponseHandler rsp_handler)
	{
		HttpPost post = new HttpPost(api_url);
		StringEntity json = new StringEntity(body, ContentType.create("application/json", "UTF-8"));
		post.setEntity(json);

		return doHttpRequest(post, rsp_handler);
	}

	/**
	 * Any failure, including one from the handler, is logged with the network name and returns 0.
	 * One unreachable API therefore lowers the total instead of aborting it.
	 */
	private int doHttpRequest(HttpRequestBase request, JsonResponseHandler rsp_handler)
	{
		HttpContext context = new BasicHttpContext();
		try
		{
			return httpclient.execute(request, rsp_handler, context);
		}
		catch (Throwable t)
		{
			final Throwable r = ErrorAnalyser.findRootCause(t);
			log.error(String.format("Can't execute call to %s - %s%n", rsp_handler.getNet(), r.getMessage()));
			return 0;
		}
	}

	/**
	 * The four calls run in sequence, so the total waits on the sum of their latencies.
	 */
	private final int doGetCounts(String url)
	{
		String eurl = Url.enc(url);

		int total_count = 0;

		total_count += fbCount(eurl);
		total_count += twitterCount(eurl);
		total_count += linkedinCount(eurl);
		total_count += gplusCount(url);

		return total_count;
	}

	public static final int getCounts(String url)
	{
		return instance.doGetCounts(url);
	}

	public static final Map<String, Integer> getShareCounts(String url)
	{
		final String eurl = Url.enc(url);
		final ConcurrentMap<String, Integer> result = new ConcurrentHashMap<>();

		// The count must match the three tasks submitted below. Each task counts down only after
		// storing its value, so all three keys are present once await returns.
		final CountDownLatch latch = new CountDownLatch(3);

		Runnable facebook = () ->
		{
			result.put("facebook", instance.fbCount(eurl));
			latch.countDown();
		};

		Runnable twitter = () ->
		{
			result.put("twitter", instance.twitterCount(eurl));
			latch.countDown();
		};

		Runnable gplus = () ->
		{
			result.put("gplus", instance.gplusCount(url));
			latch.countDown();
		};

		instance.exec.execute(facebook);
		instance.exec.execute(twitter);
		instance.exec.execute(gplus);

		try
		{
			latch.await();
		}
		catch (final InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		}

		// These keys, including linkedin, are set to -1 without any request being made.
		result.put("linkedin", -1);
		result.put("stumbleupon", -1);
		result.put("reddit", -1);
		result.put("pinterest", -1);
		result.put("hi5", -1);
		result.put("habbo", -1);
		result.put("orkut", -1);
		result.put("instagram", -1);
		result.put("netlog", -1);
		result.put("myspace", -1);

		return new HashMap<>(result);
	}

	public static void main(String[] args)
	{
		System.out.println(getShareCounts("http://www.sol.pt/noticia/117872"));
		System.out.println(getShareCounts("http://www.publico.pt/sociedade/noticia/pasta-da-colgate-contem-substancia-associada-a-cancro-em-animais-mas-cumpre-regras-europeias-1666301"));
		Shutdown.now();
	}
}
