/*
 * Starts the site's HTTP server on a free loopback port over a news.db written by NewsDb.build and
 * a separate Solr process seeded with searchable documents, then fetches pages over HTTP and
 * checks the returned HTML or XML for expected links, titles and status codes. start must run
 * before every test: it writes news.db, starts Solr and sets solr.endpoints before the router is
 * created, and only then starts the server. All tests share the static client, the base URL and
 * one fixed data set, so each expectation rests on the slugs, hosts, categories and ages chosen in
 * start.
 */
package pt.sapo.hp24.site;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.caudexorigo.http.netty4.NettyHttpServer;
import org.caudexorigo.netty.NettyContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.NodeList;

import pt.sapo.hp24.api.NewsDb;
import pt.sapo.hp24.api.NewsItem;
import pt.sapo.hp24.classifier.NaiveClassifier;
import pt.sapo.hp24.db.tools.NewsItemBuilder;
import stubs.SolrProcess;

/**
 * Each page through the real router, template engine and controller: news.db built by NewsDb from
 * items made by the db builder's NewsItemBuilder, and a Solr started here for search and fallback.
 */
class PageRenderTest
{
	static final HttpClient http = HttpClient.newHttpClient();
	static SolrProcess solr;
	/**
	 * Kept in a field so stop can shut down the same boss and worker thread groups the server was
	 * given.
	 */
	static NettyContext netty = new NettyContext();
	/**
	 * Base URL of the running server; it is null until the end of start.
	 */
	static String site;

	static SolrInputDocument doc(String slug, String host, String category, int minutesAgo, String title)
	{
		SolrInputDocument d = new SolrInputDocument();
		d.addField("Slug", slug);
		d.addField("Url", "http://" + host + "/n/" + slug);
		d.addField("Hostname", host);
		d.addField("Title", title);
		d.addField("Lead", "Lead " + slug);
		d.addField("Body", "<p>Body " + slug + "</p>");
		d.addField("Author", "--");
		d.addField("Categories", category);
		d.addField("PublishDate", new Date(System.currentTimeMillis() - minutesAgo * 60000L));
		d.addField("ChangedDate", new Date());
		return d;
	}

	/**
	 * Copies every field of doc into a SolrDocument, so news.db items and Solr documents share one
	 * field layout, then builds the NewsItem from it and lets NaiveClassifier assign its sections
	 * before returning it.
	 */
	static NewsItem item(String slug, String host, String category, int minutesAgo)
	{
		SolrDocument d = new SolrDocument();
		doc(slug, host, category, minutesAgo, "Title " + slug).forEach((k, f) -> d.setField(k, f.getValue()));
		NewsItem ni = new NewsItemBuilder(d).get();
		NaiveClassifier.assignSections(ni, false);
		return ni;
	}

	/**
	 * Wraps the items in an ArrayList instead of handing over the fixed-size view that
	 * Arrays.asList returns.
	 */
	static List<NewsItem> list(NewsItem... items)
	{
		return new ArrayList<>(Arrays.asList(items));
	}

	@BeforeAll
	static void start() throws Throwable
	{
		// h1 and h2 are reused across lists: h1 goes into headlines and into the latest map, and
		// h2 into headlines and into the last list, so one item can be checked on several pages.
		NewsItem h1 = item("h1", "www.publico.pt", "Desporto", 20), h2 = item("h2", "sapo24.blogs.sapo.pt", "Opinião", 25);
		NewsItem a2 = item("a2", "www.publico.pt", "Economia", 10);
		HashMap<String, List<NewsItem>> latest = new HashMap<>();
		latest.put("www.publico.pt", list(h1, a2));
		// Argument order is editorial (e1, e2, e3), headlines (h1, h2), articles (a1, a2, a3), the
		// per-host latest map, a list with w1 and a list with h2. The feed and section tests
		// depend on this exact placement.
		NewsDb.build(list(item("e1", "24.sapo.pt", "Economia", 5), item("e2", "24.sapo.pt", "Desporto", 50), item("e3", "24.sapo.pt", "Vida", 15)), list(h1, h2),
				list(item("a1", "24.sapo.pt", "Desporto", 30), a2, item("a3", "lusa.sapo.pt", "Economia", 40)), latest, list(item("w1", "lusa.sapo.pt", "Vida", 35)), list(h2));

		solr = SolrProcess.start();
		System.setProperty("solr.endpoints", solr.getCoreUrl());
		try (HttpSolrClient client = new HttpSolrClient(solr.getCoreUrl()))
		{
			// Twelve documents s1 to s12 share the word comum, and only the first ten also carry
			// extra. s1 is the newest at one minute old. A query for comum therefore finds 12
			// hits, which at 10 per page gives "1 / 2", while extra finds 10 hits on a single "1 /
			// 1" page.
			for (int i = 1; i <= 12; i++)
				client.add(doc("s" + i, "24.sapo.pt", "Vida", i, "Tema comum " + i + (i <= 10 ? " extra" : "")));
			// old1 exists only in Solr, so serving /article/old1 shows that lookups fall back to
			// Solr when news.db lacks the slug.
			client.add(doc("old1", "24.sapo.pt", "Economia", 3000, "Arquivo antigo"));
			// The commit makes the added documents visible to search before any test queries them.
			client.commit();
		}

		int port;
		// Binding port 0 lets the OS pick a free port, and the socket is closed again so the
		// server below can bind that same number.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		NettyHttpServer server = new NettyHttpServer("127.0.0.1", port);
		server.setNettyContext(netty);
		// Here the router gets the canonical wwwroot URI and null where SiteTest passes a broker
		// client.
		server.setRouter(new AppRouter(new File("wwwroot").getCanonicalFile().toURI(), null));
		server.setResponseFormatter(new Sapo24ResponseFormatter(false));
		server.start();
		site = "http://127.0.0.1:" + port;
	}

	@AfterAll
	static void stop() throws Exception
	{
		// A quiet period of 0 and a timeout of 1 second keep the shutdown short.
		netty.getBossGroup().shutdownGracefully(0, 1, TimeUnit.SECONDS);
		netty.getWorkerGroup().shutdownGracefully(0, 1, TimeUnit.SECONDS);
		solr.close();
		// NewsDb.build wrote news.db into the working directory, so it is removed here.
		new File("news.db").delete();
	}

	/**
	 * Returns the response whatever its status, so tests can check 404s; page instead fails on any
	 * status other than 200 and names the path.
	 */
	static HttpResponse<String> get(String path) throws Exception
	{
		return http.send(HttpRequest.newBuilder(URI.create(site + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	static String page(String path) throws Exception
	{
		HttpResponse<String> r = get(path);
		assertEquals(200, r.statusCode(), path);
		return r.body();
	}

	/**
	 * Each part must occur as a substring of the body, and a failure message quotes the whole
	 * body.
	 */
	static void has(String body, String... parts)
	{
		for (String p : parts)
			assertTrue(body.contains(p), p + " in " + body);
	}

	/** Parses the XML answer and gives the text of each element with that tag, in order. */
	static List<String> xml(String path, String tag) throws Exception
	{
		// The body is parsed from its UTF-8 bytes, and getElementsByTagName returns the matching
		// elements in document order, which the feed tests depend on.
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(page(path).getBytes("UTF-8"))).getElementsByTagName(tag);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++)
			texts.add(nodes.item(i).getTextContent());
		return texts;
	}

	@Test
	void homeShowsMainEditorialHeadlinesArticlesAndWire() throws Exception
	{
		has(page("/"), "<a href=\"/article/e1\">Title e1</a>", "/article/e2\">Title e2", "/article/h2\">Title h2", "/article/a3\">Title a3", "/article/w1\">Title w1");
		// The async index answers a fragment that must not contain an html element.
		assertFalse(page("/async_index/desporto").contains("<html"));
		has(page("/unsubscribe"), "<a href=\"/desporto\">");
	}

	@Test
	void sectionPagesKeepTheirSectionAndOpinionHeadlinesComeFromTheBlog() throws Exception
	{
		String desporto = page("/desporto");
		// e2, h1 and a1 are all in Desporto, and their links carry the section prefix.
		has(desporto, "/article/desporto/e2\">Title e2", "/article/desporto/h1\">", "/article/desporto/a1\">");
		// a2 is in Economia, so it must not appear on the Desporto page.
		assertFalse(desporto.contains("Title a2"));
		has(page("/async_index/economia"), "/article/economia/e1\">Title e1", "/article/economia/a3\">");
		// h2 carries the Opinião category and comes from the blog host.
		has(page("/opiniao"), "/article/opiniao/h2\">Title h2");
	}

	@Test
	void newspaperPageListsOnlyItsHostAndUnknownHostIs404() throws Exception
	{
		String np = page("/newspaper/www.publico.pt");
		has(np, "/article/newspaper-popular/h1\">Title h1", "/article/newspaper-popular/a2\">Title a2");
		assertFalse(np.contains("Title e1"));
		assertEquals(404, get("/newspaper/nowhere.example").statusCode());
	}

	@Test
	void articleFromNewsDbThenSolrElse404() throws Exception
	{
		// e1 is served from news.db: its title, its body HTML and a link to its source URL.
		has(page("/article/e1"), "<h1>Title e1</h1>", "<p>Body e1</p>", "href=\"http://24.sapo.pt/n/e1\"");
		has(page("/article/economia/e1"), "<p>Body e1</p>");
		has(page("/async_article/desporto/a1"), "Title a1", "<p>Body a1</p>");
		// The body-only route answers nothing but the article body wrapped in one div.
		assertEquals("<div><p>Body a1</p></div>", page("/async_body_article/a1").trim());
		// old1 is absent from news.db, so this page can only come from Solr.
		has(page("/article/old1"), "<h1>Arquivo antigo</h1>", "<p>Body old1</p>");
		HttpResponse<String> missing = get("/article/nope");
		assertEquals(404, missing.statusCode());
		// Even the 404 for an unknown slug carries a rendered body.
		assertFalse(missing.body().isEmpty());
	}

	@Test
	void errorPagesLoadWhenTheirTemplatesAreMissing() throws Exception
	{
		// Rebuilds the test classpath in a new loader whose parent is the platform loader, so
		// AppRouter and Sapo24ResponseFormatter are loaded a second time, apart from the copies
		// the running server uses.
		List<URL> urls = new ArrayList<>();
		for (String p : System.getProperty("java.class.path").split(File.pathSeparator))
			urls.add(new File(p).toURI().toURL());
		try (URLClassLoader fresh = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader()))
		{
			// The new loader's router root is pointed at an empty temporary directory before the
			// formatter class is loaded. Class.forName with initialize set to true then runs the
			// formatter's static initialisation, and the test passes only if that completes.
			fresh.loadClass(AppRouter.class.getName()).getMethod("setRoot_dir", URI.class).invoke(null, Files.createTempDirectory("no-templates").toUri());
			assertNotNull(Class.forName(Sapo24ResponseFormatter.class.getName(), true, fresh));
		}
	}

	@Test
	void searchHighlightsTitlesAndPages() throws Exception
	{
		String first = page("/search?q=comum");
		// The first page holds s1 (its title is "1 extra") and links to start=10 as the next page,
		// with no previous link.
		has(first, "12 resultados", "Tema <b>comum</b> 1 extra</a>", "<span>1 / 2</span>", "start=10\">Seguinte");
		assertFalse(first.contains("Anterior"));
		String second = page("/search?q=comum&start=10");
		// At start=10 the second page shows s12, links back to start=0 and offers no next page.
		has(second, "Tema <b>comum</b> 12</a>", "<span>2 / 2</span>", "start=0\">Anterior");
		// The substring "comum</b> 1 extra" needs a space after the 1, so it matches s1 only and
		// not s10.
		assertFalse(second.contains("Seguinte") || second.contains("comum</b> 1 extra"));
		String exact = page("/search?q=extra");
		has(exact, "<span>1 / 1</span>");
		assertFalse(exact.contains("Seguinte"));
		// The async search answers the same second page; s11 is the first result there.
		has(page("/async_search?q=comum&start=10"), "/article/s11\">Tema <b>comum</b> 11</a>");
	}

	@Test
	void pubShowsTheProviderEscaped() throws Exception
	{
		// The provider value cp"x is sent URL-encoded as %22 and must come back HTML-escaped
		// inside the attribute.
		has(page("/pub?provider=cp%22x"), "data-provider=\"cp&quot;x\"");
		assertFalse(page("/pub").contains("data-provider"));
	}

	@Test
	void feedsAreXmlNewestFirstOrEditorialFirstWhenPopular() throws Exception
	{
		// Each subList starts at index 1, skipping the first matching element in the document. The
		// default feed lists the articles newest first: a2 at 10, a1 at 30 and a3 at 40 minutes.
		// The popular feed lists editorial e1 to e3 and then the articles in list order.
		assertEquals(List.of("Title a2", "Title a1", "Title a3"), xml("/feed", "title").subList(1, 4));
		assertEquals(List.of("Title e1", "Title e2", "Title e3", "Title a1", "Title a2", "Title a3"), xml("/feed?sort=popular", "title").subList(1, 7));
		// Only lusa.sapo.pt items appear in this feed: w1 at 35 minutes comes before a3 at 40.
		assertEquals(List.of("Title w1", "Title a3"), xml("/feed/lusa", "title").subList(1, 3));
		assertEquals(List.of("http://lusa.sapo.pt/n/w1", "http://lusa.sapo.pt/n/a3"), xml("/feed/lusa", "link").subList(1, 3));
		// These are the 24.sapo.pt items in Desporto, newest first: a1 at 30 minutes before e2 at
		// 50.
		assertEquals(List.of("Title a1", "Title e2"), xml("/feed/24/desporto", "title").subList(1, 3));
	}

	@Test
	void sitemapHoldsNewsDbAndRecentSolrArticles() throws Exception
	{
		List<String> locs = xml("/sitemap.xml", "loc");
		// a1 comes from news.db and s12 only from Solr, at 12 minutes old.
		assertTrue(locs.containsAll(List.of("http://saponow/article/a1", "http://saponow/article/s12")), locs.toString());
	}

	@Test
	void ultimasNewestHeadlinesOrPopularArticlesUpToLimit() throws Exception
	{
		has(page("/services/ultimas/html"), "/article/h1\">Title h1");
		// Headlines come out newest first: h1 at 20 minutes, then h2 at 25.
		assertEquals(List.of("Title h1", "Title h2"), xml("/services/ultimas/xml", "title"));
		// With sort=popular and limit=2, the first two articles in list order are returned.
		assertEquals(List.of("Title a1", "Title a2"), xml("/services/ultimas/xml?sort=popular&limit=2", "title"));
	}
}
