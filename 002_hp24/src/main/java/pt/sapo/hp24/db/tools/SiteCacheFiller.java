/*
 * Warms HTTP caches for a site in two phases. First it requests every section page and two article
 * paths per news item on each frontend. Once all of those have finished, it requests resized
 * thumbnails for the same items. Both phases submit work to a 24-thread pool and block on a
 * CountDownLatch sized to the URL count, so thumbnails never start while page requests are still
 * running. Every request goes through one HTTP client held by a private singleton, and failures
 * are logged rather than thrown.
 */
package pt.sapo.hp24.db.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.caudexorigo.ErrorAnalyser;
import org.caudexorigo.concurrent.CustomExecutors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.sapo.hp24.api.Image;
import pt.sapo.hp24.api.NewsItem;
import pt.sapo.hp24.tools.Articles;

public class SiteCacheFiller
{
	static private Logger log = LoggerFactory.getLogger(SiteCacheFiller.class);

	/**
	 * Single instance, so every warming task shares the one client built in the constructor.
	 */
	private static final SiteCacheFiller instance = new SiteCacheFiller();

	private static final DevNullResponseHandler dev_null_handler = new DevNullResponseHandler();

	private CloseableHttpClient httpclient;

	private SiteCacheFiller()
	{
		httpclient = HttpClientBuilder.get();
	}

	public static void fill(String hostname, List<NewsItem> articles, List<String> frontends)
	{

		// The pool is local to each call and is shut down in the finally block, so concurrent fill
		// calls each get their own threads.
		ExecutorService exec = CustomExecutors.newThreadPool(24, "cache-warmer-exec");
		try
		{
			log.info("Fill cache for {} articles", articles.size());

			List<String> urls = buildUrlList(frontends, articles);
			// Sized to the full URL list. Each task counts down in its finally block, so the wait
			// below returns even when requests fail.
			CountDownLatch latch_pages = new CountDownLatch(urls.size());
			for (String url : urls)
			{
				warmArticles(exec, latch_pages, hostname, url);
			}

			// An interrupt here comes back from wait as a RuntimeException, which the outer catch
			// logs before the pool is shut down.
			wait(latch_pages);

			log.info("Article cache is done");

			List<String> thumb_urls = buildImageUrlList(articles);

			// Shuffled so that consecutive requests mix articles and sizes instead of following
			// list order.
			Collections.shuffle(thumb_urls);

			CountDownLatch latch_thumbs = new CountDownLatch(thumb_urls.size());

			log.info("Fetch {} thumbs", thumb_urls.size());

			int nrCalls = 0;

			long start = System.currentTimeMillis();
			for (String thumb_url : thumb_urls)
			{
				// Throttles submission, not completion: on calls 0, 19, 38 and so on it pauses
				// before submitting. If the last 19 submissions took 300 ms, it sleeps 1100 - 300
				// = 800 ms. If a second or more has passed, it still sleeps a full 1000 ms. The
				// very first pass sleeps about 1.1 s, because start was set just before the loop.
				if (nrCalls++ % 19 == 0)
				{
					long now = System.currentTimeMillis();
					final long delta = now - start;

					if (delta < 1_000)
					{
						log.debug("i: {}, delta: {}", nrCalls, delta);
						Thread.sleep(1_100 - delta);
					}
					else
					{
						Thread.sleep(1_000);
					}
					// start is taken before the sleep, so the next delta includes that sleep.
					// After an 800 ms sleep and 50 ms of submits, delta is 850 and the next pause
					// is 250 ms.
					start = now;
				}

				warmImages(exec, latch_thumbs, thumb_url);
			}

			wait(latch_thumbs);
			log.info("Thumb fetching is done");
		}
		catch (Throwable t)
		{
			final Throwable r = ErrorAnalyser.findRootCause(t);
			log.error(r.getMessage(), r);
		}
		finally
		{
			exec.shutdown();
			log.info("Site cache is done");
		}
	}

	/**
	 * Blocks until the latch reaches zero. On interrupt it restores the thread's interrupt flag
	 * and rethrows unchecked.
	 */
	private static void wait(CountDownLatch latch)
	{
		try
		{
			latch.await();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		}
	}

	/**
	 * For each frontend it adds seven section pages, then an article URL and an async_article URL
	 * per item. So n frontends and m articles give n × (7 + 2m) URLs. An empty frontend list
	 * yields no URLs and a zero latch.
	 */
	private static List<String> buildUrlList(List<String> frontends, List<NewsItem> articles)
	{
		List<String> lst = new ArrayList<>();
		for (String frontend : frontends)
		{
			lst.add(String.format("http://%s/", frontend));
			lst.add(String.format("http://%s/desporto", frontend));
			lst.add(String.format("http://%s/economia", frontend));
			lst.add(String.format("http://%s/vida", frontend));
			lst.add(String.format("http://%s/actualidade", frontend));
			lst.add(String.format("http://%s/tecnologia", frontend));
			lst.add(String.format("http://%s/opiniao", frontend));

			for (NewsItem ni : articles)
			{
				lst.add(String.format("http://%s/article/%s", frontend, ni.getSlug()));
				lst.add(String.format("http://%s/async_article/%s", frontend, ni.getSlug()));
			}
		}
		return lst;
	}

	/**
	 * The countdown sits in finally, so a failing fetch cannot leave fill waiting forever.
	 */
	private static void warmImages(ExecutorService exec, CountDownLatch latch, String thumb_url)
	{
		exec.execute(() -> { try
		{
			SiteCacheFiller.get(thumb_url, dev_null_handler);
		}
		catch (Throwable t)
		{
			final Throwable r = ErrorAnalyser.findRootCause(t);
			log.error("thumb_url: {}", thumb_url);
			log.error(r.getMessage(), r);
		}
		finally
		{
			latch.countDown();
		} });
	}

	/**
	 * Items whose categories contain the opinion label get two square sizes, and all other items
	 * get five. Each gallery image adds one 320x240 thumb. A regular item with a three-image
	 * gallery therefore yields up to eight URLs, fewer after doAppend's filter.
	 */
	private static List<String> buildImageUrlList(List<NewsItem> articles)
	{
		List<String> thumb_urls = new ArrayList<>();
		for (NewsItem ni : articles)
		{
			if (ni.getCategories().contains("opinião"))
			{
				append(thumb_urls, ni, 190, 190);
				append(thumb_urls, ni, 240, 240);
			}
			else
			{
				append(thumb_urls, ni, 960, 540);
				append(thumb_urls, ni, 640, 360);
				append(thumb_urls, ni, 480, 270);
				append(thumb_urls, ni, 320, 240);
				append(thumb_urls, ni, 640, 480);
			}

			if (ni.getHasImageGallery())
			{
				Set<Image> imgs = ni.getImageGallery().getImages();

				for (Image img : imgs)
				{
					append(thumb_urls, img, 320, 240);
				}
			}
		}
		return thumb_urls;
	}

	/**
	 * The URL targets the frontend address, but the Host header carries the site hostname, so each
	 * frontend answers as it would for that site.
	 */
	private static void warmArticles(ExecutorService exec, CountDownLatch latch, String hostname, String url)
	{
		exec.execute(() -> { try
		{
			HttpGet httpget = new HttpGet(url);
			httpget.setHeader("Host", hostname);
			httpget.setHeader("User-Agent", "CACHE-WARM");
			httpget.setHeader("Accept-Encoding", "gzip");

			SiteCacheFiller.get(httpget, dev_null_handler);
		}
		catch (Throwable t)
		{
			final Throwable r = ErrorAnalyser.findRootCause(t);
			log.error(r.getMessage(), r);
		}
		finally
		{
			latch.countDown();
		} });
	}

	/**
	 * Both get overloads delegate to the singleton's client. The String form sends a bare GET
	 * without the headers that warmArticles sets.
	 */
	public static void get(HttpGet httpget, DevNullResponseHandler dev_null)
	{
		instance.doHttpGet(httpget, dev_null);
	}

	public static void get(String api_url, DevNullResponseHandler dev_null)
	{
		instance.doHttpGet(api_url, dev_null);
	}

	/**
	 * Errors are logged and swallowed here, so the catch blocks in the warming tasks only see
	 * failures raised before execute, such as an invalid URL.
	 */
	private void doHttpGet(HttpGet httpget, DevNullResponseHandler dev_null)
	{
		HttpContext context = new BasicHttpContext();

		try
		{
			httpclient.execute(httpget, dev_null, context);
		}
		catch (Throwable t)
		{
			final Throwable r = ErrorAnalyser.findRootCause(t);
			log.error(r.getMessage(), r);
		}
	}

	private void doHttpGet(String api_url, DevNullResponseHandler dev_null)
	{
		HttpGet httpget = new HttpGet(api_url);

		HttpContext context = new BasicHttpContext();

		try
		{
			httpclient.execute(httpget, dev_null, context);
		}
		catch (Throwable t)
		{
			final Throwable r = ErrorAnalyser.findRootCause(t);
			log.error("url: {}, ErrorAnalyser: {}", api_url, r.getMessage());
		}
	}

	private static void append(List<String> thumb_urls, NewsItem ni, int w, int h)
	{
		String u = ni.getThumbnail(w, h);
		doAppend(thumb_urls, u);
	}

	private static void append(List<String> thumb_urls, Image img, int w, int h)
	{
		String u = Articles.getThumb(img.getUrl(), w, h, 70);

		doAppend(thumb_urls, u);
	}

	/**
	 * Keeps only URLs that contain the thumbnail host literal and drops all others. It swaps that
	 * scheme and host for the thumbs.api system property; when the property is unset, the
	 * replacement is identical and the URL is kept as is.
	 */
	private static void doAppend(List<String> thumb_urls, String u)
	{
		if (u.contains("thumbs.web.sapo.io"))
		{
			thumb_urls.add(u.replace("http://thumbs.web.sapo.io", System.getProperty("thumbs.api", "http://thumbs.web.sapo.io")));
		}
	}

}
