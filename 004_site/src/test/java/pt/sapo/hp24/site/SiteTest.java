/*
 * Runs the site twice inside this JVM. One copy starts through Main's command line and the other
 * is a NettyHttpServer built while the environment property is production. Both serve a copied
 * wwwroot and share one broker, one Solr process and one outside-services server, whose addresses
 * reach the site through system properties. start writes two news.db images with NewsDb.build and
 * keeps their bytes, so tests can POST them to /updatedb. The served database is live state shared
 * by all tests, and several of them expect dbA, so the update test posts dbA again before it ends.
 * KPI events sent to the broker are collected by a subscription that fills the kpis queue.
 */
package pt.sapo.hp24.site;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.caudexorigo.http.netty4.NettyHttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import pt.com.broker.client.nio.BrokerClient;
import pt.com.broker.client.nio.events.NotificationListenerAdapter;
import pt.com.broker.client.nio.server.HostInfo;
import pt.com.broker.types.NetAction.DestinationType;
import pt.com.broker.types.NetNotification;
import pt.sapo.hp24.api.NewsDb;
import pt.sapo.hp24.api.NewsItem;
import pt.sapo.hp24.db.tools.NewsItemBuilder;
import pt.sapo.hp24.site.handler.RedirectByUA;
import pt.sapo.hp24.site.handler.RedirectByUrl;
import stubs.SolrProcess;
import stubs.broker.BrokerServer;
import stubs.services.OutsideServices;

/**
 * The site's non-page routes through Main (development) and a production server, both in this JVM,
 * with the loopback broker, Solr and the outside-services stand-in. Root: a copy of wwwroot plus a
 * stylesheet.
 */
class SiteTest
{
	static final ObjectMapper json = new ObjectMapper();
	static final HttpClient http = HttpClient.newHttpClient();
	/**
	 * Filled with each KPI message payload by the broker listener's callback and drained by the
	 * KPI test.
	 */
	static final BlockingQueue<String> kpis = new LinkedBlockingQueue<>();
	static SolrProcess solr;
	static BrokerServer broker;
	static OutsideServices services;
	static String site, prod;
	/**
	 * Raw bytes of two news.db builds: dbA is the database most tests expect, and dbB is the
	 * alternative used to check replacement.
	 */
	static byte[] dbA, dbB;

	static NewsItem item(String slug, String host, String category, int minutesAgo)
	{
		SolrDocument d = new SolrDocument();
		d.setField("Url", "http://" + host + "/" + slug);
		d.setField("Slug", slug);
		d.setField("Hostname", host);
		d.setField("Title", "Title " + slug);
		d.setField("Categories", Arrays.asList(category));
		d.setField("Images", Arrays.asList("http://img.example/" + slug + ".jpg"));
		d.setField("PublishDate", new Date(System.currentTimeMillis() - minutesAgo * 60000L));
		d.setField("ChangedDate", new Date());
		NewsItem ni = new NewsItemBuilder(d).get();
		ni.setSocialShares(new HashMap<>(Map.of("facebook", minutesAgo, "twitter", 1)));
		return ni;
	}

	/**
	 * NewsDb.build always writes news.db in the working directory, so the bytes are read straight
	 * away, before the next build overwrites the file.
	 */
	static byte[] build(List<NewsItem> editorial, List<NewsItem> headlines, List<NewsItem> articles) throws Exception
	{
		NewsDb.build(editorial, headlines, articles, new HashMap<>(), new ArrayList<>(), new ArrayList<>());
		return Files.readAllBytes(Paths.get("news.db"));
	}

	static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	@BeforeAll
	static void start() throws Throwable
	{
		// Removes any news.db left by an earlier run before the first build.
		Files.deleteIfExists(Paths.get("news.db"));
		// dbB is built before dbA, so the news.db left on disk holds dbA when the servers start.
		dbB = build(Arrays.asList(item("old-ed", "24.sapo.pt", "vida", 9)), Arrays.asList(item("old-head", "24.sapo.pt", "vida", 9)), new ArrayList<>());
		// dbA holds three editorial items, headlines h-old (30 minutes) and h-new (5 minutes), and
		// one article op1, which /slugs lists as op1, h-old, h-new.
		dbA = build(new ArrayList<>(Arrays.asList(item("ed1", "24.sapo.pt", "economia", 1), item("ed2", "24.sapo.pt", "vida", 2), item("ed3", "24.sapo.pt", "vida", 3))),
				new ArrayList<>(Arrays.asList(item("h-old", "expresso.sapo.pt", "desporto", 30), item("h-new", "www.publico.pt", "desporto", 5))),
				new ArrayList<>(Arrays.asList(item("op1", "24.sapo.pt", "opinião", 7))));

		solr = SolrProcess.start();
		System.setProperty("solr.endpoints", solr.getCoreUrl());
		try (HttpSolrClient client = new HttpSolrClient(solr.getCoreUrl()))
		{
			// Only Slug and Url are indexed. solr-a backs the redirect from its dn.pt address, and
			// ed1 lets an article link resolve to its source URL.
			for (String[] f : new String[][] { { "solr-a", "http://www.dn.pt/a" }, { "ed1", "http://24.sapo.pt/ed1" } })
			{
				SolrInputDocument doc = new SolrInputDocument();
				doc.addField("Slug", f[0]);
				doc.addField("Url", f[1]);
				client.add(doc);
			}
			client.commit();
		}

		// The broker is given port 0 and reports the port it actually took. The listener
		// subscribes to the KPI topic before either site starts.
		broker = new BrokerServer(0).start();
		BrokerClient listener = new BrokerClient("127.0.0.1", broker.getPort());
		listener.connect();
		listener.subscribe("/sapo/event-agg-kpi/news24.sapo.pt", DestinationType.TOPIC, new NotificationListenerAdapter()
		{
			@Override
			public boolean onMessage(NetNotification n, HostInfo host)
			{
				// The result of add is returned; for this unbounded queue it is true.
				return kpis.add(new String(n.getMessage().getPayload(), StandardCharsets.UTF_8));
			}
		});

		Path data = Files.createTempDirectory("site-data");
		// This URL is not in news.db, so its counts can only come from the share-count service
		// reading this file.
		Files.writeString(data.resolve("shares.json"), "{\"http://elsewhere.example/x\": {\"facebook\": 3, \"twitter\": 5, \"linkedin\": 1, \"gplus\": 2}}");
		Files.writeString(data.resolve("mobile.json"), "{\"http://visao.sapo.pt/a\": \"http://m.visao.sapo.pt/a\"}");
		// One server answers both the share-count and the mobile-link APIs, so both properties get
		// the same base URL.
		services = new OutsideServices(0, null, data.resolve("shares.json"), data.resolve("mobile.json")).start();
		String base = "http://127.0.0.1:" + services.getPort();
		System.setProperty("sharecount.api", base);
		System.setProperty("mobilelink.api", base);

		Path root = data.resolve("wwwroot");
		// Files.walk visits each directory before its contents, so directories are created before
		// their files are copied. The first path is wwwroot itself, which relativizes to an empty
		// path and so creates root.
		try (var files = Files.walk(Paths.get("wwwroot")))
		{
			for (Path p : files.collect(Collectors.toList()))
				Files.copy(p, root.resolve(Paths.get("wwwroot").relativize(p).toString()));
		}
		// The stylesheet is 20 copies of a 23-character line, 460 bytes in all; the gzip test only
		// checks that the decoded text begins with that line.
		Files.writeString(root.resolve("style.css"), "body { color: black; }\n".repeat(20));

		// The broker address must be set before Main.main runs.
		System.setProperty("broker.host", "127.0.0.1");
		System.setProperty("broker.port", Integer.toString(broker.getPort()));
		int port = freePort();
		// Main.main returns once the server is up and leaves it running, so the base URL can be
		// set right after it.
		Main.main(new String[] { "-r", root.toString(), "-h", "127.0.0.1", "-p", Integer.toString(port) });
		site = "http://127.0.0.1:" + port;

		// production is set only while this server is built and started, then cleared so that code
		// running later does not see it.
		System.setProperty("environment", "production");
		int prodPort = freePort();
		NettyHttpServer server = new NettyHttpServer("127.0.0.1", prodPort);
		// stop shuts down the boss and worker groups of this same shared context.
		server.setNettyContext(SiteNettyContext.get());
		server.setRouter(new AppRouter(root.toFile().getCanonicalFile().toURI(), new BrokerClient("127.0.0.1", broker.getPort())));
		server.setResponseFormatter(new Sapo24ResponseFormatter(false));
		server.start();
		System.clearProperty("environment");
		prod = "http://127.0.0.1:" + prodPort;
	}

	@AfterAll
	static void stop() throws Exception
	{
		SiteNettyContext.get().getBossGroup().shutdownGracefully(0, 1, TimeUnit.SECONDS);
		SiteNettyContext.get().getWorkerGroup().shutdownGracefully(0, 1, TimeUnit.SECONDS);
		services.close();
		broker.close();
		solr.close();
		// Both database files left in the working directory are removed.
		for (String f : new String[] { "news.db", "buildEditorial.db" })
			new File(f).delete();
	}

	static HttpResponse<byte[]> send(HttpRequest.Builder rb) throws Exception
	{
		return http.send(rb.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	/**
	 * Headers are passed as name and value pairs; an odd count throws on headers[i + 1].
	 */
	static HttpResponse<byte[]> get(String url, String... headers) throws Exception
	{
		HttpRequest.Builder rb = HttpRequest.newBuilder(URI.create(url));
		for (int i = 0; i < headers.length; i += 2)
			rb.header(headers[i], headers[i + 1]);
		return send(rb);
	}

	static String body(HttpResponse<byte[]> r)
	{
		return new String(r.body(), StandardCharsets.UTF_8);
	}

	/**
	 * Null when the response has no Location header.
	 */
	static String location(HttpResponse<byte[]> r)
	{
		return r.headers().firstValue("Location").orElse(null);
	}

	static HttpResponse<byte[]> post(String url, byte[] body) throws Exception
	{
		return send(HttpRequest.newBuilder(URI.create(url)).POST(HttpRequest.BodyPublishers.ofByteArray(body)));
	}

	static String gunzip(byte[] b) throws Exception
	{
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(b)))
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void postedNewsDbBecomesWhatTheSiteServes() throws Exception
	{
		// Posting dbB makes its only headline the whole slug list, because dbB has no articles.
		assertEquals(200, post(site + "/updatedb", dbB).statusCode());
		assertEquals("old-head\n", body(get(site + "/slugs")));
		// A GET on the update route is refused with 500.
		assertEquals(500, get(site + "/updatedb").statusCode());

		assertEquals(200, post(site + "/updatedb", dbA).statusCode());
		assertEquals("op1\nh-old\nh-new\n", body(get(site + "/slugs")));

		// The editorial update replaces the editorial items only: editorial becomes dbB's old-ed
		// while the headlines stay those of dbA. The server runs in this JVM, so NewsDb can be
		// read directly.
		assertEquals(200, post(site + "/updateeditorialdb", dbB).statusCode());
		assertEquals(List.of("old-ed"), NewsDb.getAllEditorial().stream().map(NewsItem::getSlug).collect(Collectors.toList()));
		assertEquals(List.of("h-old", "h-new"), NewsDb.getAllHeadlines().stream().map(NewsItem::getSlug).collect(Collectors.toList()));
		// Restores dbA for the tests that expect it.
		post(site + "/updatedb", dbA);
	}

	@Test
	void shareCountFromNewsDbOrTheApisWithJsonpAndRefusals() throws Exception
	{
		// h-new is in news.db, so its counts come from its own social shares.
		assertEquals(Map.of("facebook", 5, "twitter", 1), json.readValue(get(site + "/sharecount?url=http://www.publico.pt/h-new").body(), Map.class));
		JsonNode counts = json.readTree(get(site + "/sharecount?url=http://elsewhere.example/x").body());
		assertEquals(3, counts.get("facebook").asInt());
		assertEquals(5, counts.get("twitter").asInt());
		assertEquals(2, counts.get("gplus").asInt());
		String jsonp = body(get(site + "/sharecount?url=http://www.publico.pt/h-new&callback=jQuery_1.cb$"));
		assertTrue(jsonp.startsWith("/**/jQuery_1.cb$(") && jsonp.endsWith(");"), jsonp);
		assertEquals(Map.of("facebook", 5, "twitter", 1), json.readValue(jsonp.substring(17, jsonp.length() - 2), Map.class));
		// A callback that is not a plain name gets 500, and so does a request with no url.
		assertEquals(500, get(site + "/sharecount?url=http://www.publico.pt/h-new&callback=alert(1)").statusCode());
		assertEquals(500, get(site + "/sharecount?callback=cb").statusCode());
	}

	@Test
	void imagesListsThumbnailsSquareForOpinion() throws Exception
	{
		String[] lines = body(get(site + "/images")).split("\n");
		// 2 + 5 + 5 lines: two square thumbnails, 190 and 240 pixels, and then wide 960x540 ones.
		assertEquals(2 + 5 + 5, lines.length);
		assertTrue(lines[0].contains("W=190&H=190") && lines[1].contains("W=240&H=240"), lines[0]);
		assertTrue(lines[2].startsWith("http://thumbs.web.sapo.io/") && lines[2].contains("W=960&H=540"), lines[2]);
	}

	@Test
	void redirectByUserAgentAndWhitelist() throws Exception
	{
		String android = "Mozilla/5.0 (Linux; Android 14)";
		// Without a User-Agent the Location is the link itself.
		assertEquals("http://visao.sapo.pt/a", location(get(site + "/redirect?link=http://visao.sapo.pt/a")));
		HttpResponse<byte[]> mobile = get(site + "/redirect?link=http://visao.sapo.pt/a", "User-Agent", android);
		assertEquals(302, mobile.statusCode());
		// An Android agent is sent to the mobile address from mobile.json.
		assertEquals("http://m.visao.sapo.pt/a", location(mobile));
		// no mobile address known, and a host that has no mobile site: the link itself
		assertEquals("http://visao.sapo.pt/b", location(get(site + "/redirect?link=http://visao.sapo.pt/b", "User-Agent", android)));
		assertEquals("http://www.dn.pt/a", location(get(site + "/redirect?link=http://www.dn.pt/a", "User-Agent", android)));

		// Hosts outside the allowed set get a 404 page containing "encontrada", and a non-http
		// scheme gets 404 as well.
		HttpResponse<byte[]> off = get(site + "/redirect?link=http://evil.example/a");
		assertEquals(404, off.statusCode());
		assertTrue(body(off).contains("encontrada"));
		assertEquals(404, get(site + "/redirect?link=ftp://visao.sapo.pt/a").statusCode());
		// the service's "no mobile link" body is read
		assertEquals("http://visao.sapo.pt/b", new RedirectByUA(null).fetchService("http://visao.sapo.pt/b"));
	}

	@Test
	void redirectFromUrlThroughSolr() throws Exception
	{
		// The dn.pt URL is found in Solr, so the redirect goes to the site's article page for
		// solr-a.
		assertEquals("/article/solr-a", location(get(site + "/redirectFromUrl?url=http://www.dn.pt/a")));
		// An unknown URL on a known host is followed as it is, unless follow=false is given, which
		// turns it into a 404.
		assertEquals("http://www.dn.pt/unknown", location(get(site + "/redirectFromUrl?url=http://www.dn.pt/unknown")));
		assertEquals(404, get(site + "/redirectFromUrl?follow=false&url=http://www.dn.pt/unknown").statusCode());
		assertEquals(404, get(site + "/redirectFromUrl?url=http://elsewhere.example/x").statusCode());
		assertEquals("http://visao.sapo.pt/b", new RedirectByUrl().fetchService("http://visao.sapo.pt/b"));
		// The /article/ed1 path on 24.sapo.pt resolves through Solr to ed1's stored Url, and an
		// unknown slug gets 404.
		assertEquals("http://24.sapo.pt/ed1", location(get(site + "/redirectFromUrl?url=http://24.sapo.pt/article/ed1")));
		assertEquals(404, get(site + "/redirectFromUrl?url=http://24.sapo.pt/article/nope").statusCode());
	}

	@Test
	void iconsRedirectToTheHostIcon() throws Exception
	{
		// The host arrives in mixed case, and the Location must equal the 128x128 icon for its
		// lowercase form.
		HttpResponse<byte[]> r = get(site + "/icons?host=WWW.Publico.pt");
		assertEquals(302, r.statusCode());
		assertEquals(pt.sapo.hp24.tools.Host.icon("www.publico.pt", 128, 128), location(r));
	}

	@Test
	void kpiEventsArePublishedOnTheirTopic() throws Exception
	{
		// Clears old messages, then repeats the post, waiting up to 500 ms each time, until a
		// first message arrives or 20 tries pass. The following poll is expected to hold the
		// batch's scroll event.
		kpis.clear();
		byte[] events = ("[{\"e\":\"click\",\"t\":1700000000,\"c\":\"uv1\",\"s\":\"h-new\",\"n\":\"Top\",\"z\":\"hl\",\"m\":\"title\"},"
				+ "{\"e\":\"scroll\",\"t\":1700000001,\"c\":\"uv2\",\"i\":[{\"s\":\"op1\",\"n\":\"side\",\"z\":\"op\"}]}]").getBytes(StandardCharsets.UTF_8);
		String first = null;
		for (int i = 0; i < 20 && first == null; i++)
		{
			assertEquals(200, post(site + "/kpis", events).statusCode());
			first = kpis.poll(500, TimeUnit.MILLISECONDS);
		}
		JsonNode click = json.readTree(first);
		JsonNode scroll = json.readTree(kpis.poll(5, TimeUnit.SECONDS));
		assertEquals("metric", click.get("type").asText());
		// The click's fields come from the event: c becomes swa_uv, and slug h-new resolves to its
		// news.db URL and host. zone is lowercased and zone_type uppercased.
		assertEquals("uv1", click.at("/distinct_attributes/swa_uv").asText());
		assertEquals("http://www.publico.pt/h-new", click.at("/string_attributes/target_url").asText());
		assertEquals("www.publico.pt", click.at("/string_attributes/target_host").asText());
		assertEquals("top", click.at("/string_attributes/zone").asText());
		assertEquals("HL", click.at("/string_attributes/zone_type").asText());
		assertEquals("photo", click.at("/string_attributes/media").asText());
		assertEquals("click", click.at("/metrics/0/name").asText());
		// The scroll event's items become impression metrics that carry the item's slug and zone
		// type.
		assertEquals("impression", scroll.at("/metrics/0/name").asText());
		assertEquals("op1", scroll.at("/string_attributes/slug").asText());
		assertEquals("OP", scroll.at("/string_attributes/zone_type").asText());
		assertEquals("scroll", scroll.at("/string_attributes/event_type").asText());
	}

	@Test
	void ultimasJsonGivesNewestHeadlinesFirst() throws Exception
	{
		JsonNode all = json.readTree(get(site + "/services/ultimas/json").body());
		// Headlines come out newest first: h-new at 5 minutes before h-old at 30.
		assertEquals(List.of("h-new", "h-old"), List.of(all.get(0).get("slug").asText(), all.get(1).get("slug").asText()));
		assertEquals(1, json.readTree(get(site + "/services/ultimas/json?limit=1").body()).size());
	}

	@Test
	void staticFilesAliasHostTemplatesAnd404() throws Exception
	{
		// The stylesheet is gzip-encoded only when the request accepts gzip.
		HttpResponse<byte[]> css = get(site + "/style.css", "Accept-Encoding", "gzip");
		assertEquals("gzip", css.headers().firstValue("Content-Encoding").orElse(""));
		assertEquals("text/css", css.headers().firstValue("Content-Type").orElse(""));
		assertTrue(gunzip(css.body()).startsWith("body { color: black; }"));
		assertEquals("", get(site + "/style.css").headers().firstValue("Content-Encoding").orElse(""));

		// Templates cannot be fetched directly and answer 403.
		assertEquals(403, get(site + "/templates/404.xml").statusCode());
		HttpResponse<byte[]> missing = get(site + "/no/such/page");
		assertEquals(404, missing.statusCode());
		// An unknown path gets a 404 page that contains "encontrada" and not the string jpt.
		assertTrue(body(missing).contains("encontrada") && !body(missing).contains("jpt"));

		// A raw socket is used because java.net.http refuses to let callers set the Host header.
		// Connection: close makes the server end the stream, so readAllBytes returns.
		try (Socket s = new Socket("127.0.0.1", URI.create(site).getPort()))
		{
			s.getOutputStream().write("GET /vida?x=1 HTTP/1.1\r\nHost: www.alt-news.example:80\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			String rsp = new String(s.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
			assertTrue(rsp.startsWith("HTTP/1.1 301"), rsp);
			// The alternate host gets a 301 to news.example that keeps the path and the query.
			assertTrue(rsp.toLowerCase().contains("location: http://news.example/vida?x=1"), rsp);
		}
	}

	@Test
	void accessLogLine() throws Exception
	{
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.err is captured to read the access log and restored in finally even if a request
		// fails.
		System.setErr(new PrintStream(buf, true));
		try
		{
			get(site + "/slugs", "User-Agent", "probe/1");
			get(site + "/slugs", "User-Agent", "CACHE-WARM");
		}
		finally
		{
			System.setErr(err);
		}
		// The expected log line holds the client address, a cache status, the request line, the
		// status code and the User-Agent; requests whose agent is CACHE-WARM are not logged.
		assertTrue(buf.toString().contains("127.0.0.1 ncache:pass-through \"GET /slugs\" - 200 # probe/1"), buf.toString());
		assertFalse(buf.toString().contains("CACHE-WARM"));
	}

	@Test
	void productionCompressesAndCachesPerEncodingAndQueryUntilUpdateDb() throws Exception
	{
		post(prod + "/updatedb", dbA);
		String u = prod + "/services/ultimas/json?limit=1";
		// The first gzip request is a cache miss served compressed, and the repeat is a hit with
		// identical bytes.
		HttpResponse<byte[]> first = get(u, "Accept-Encoding", "gzip");
		assertEquals("miss", first.headers().firstValue("X-NCache").orElse(""));
		assertEquals("gzip", first.headers().firstValue("Content-Encoding").orElse(""));
		assertTrue(gunzip(first.body()).contains("h-new"));
		HttpResponse<byte[]> again = get(u, "Accept-Encoding", "gzip");
		assertEquals("hit", again.headers().firstValue("X-NCache").orElse(""));
		assertArrayEquals(first.body(), again.body());

		// another encoding, another query: their own entries
		HttpResponse<byte[]> plain = get(u);
		assertEquals("miss", plain.headers().firstValue("X-NCache").orElse(""));
		assertTrue(body(plain).contains("h-new"));
		// "gzip, deflate" gets its own cache entry, yet it is still answered with gzip.
		assertEquals("miss", get(u, "Accept-Encoding", "gzip, deflate").headers().firstValue("X-NCache").orElse(""));
		assertEquals("gzip", get(u, "Accept-Encoding", "gzip, deflate").headers().firstValue("Content-Encoding").orElse(""));
		assertEquals("miss", get(prod + "/services/ultimas/json?limit=2", "Accept-Encoding", "gzip").headers().firstValue("X-NCache").orElse(""));

		// Posting the database again empties the cache, so the same request misses once more.
		post(prod + "/updatedb", dbA);
		assertEquals("miss", get(u, "Accept-Encoding", "gzip").headers().firstValue("X-NCache").orElse(""));
		// /sharecount is cached per query but never compressed
		HttpResponse<byte[]> sc = get(prod + "/sharecount?url=http://www.publico.pt/h-new", "Accept-Encoding", "gzip");
		// /sharecount is never compressed, but the repeat of the same query is served from the
		// cache.
		assertEquals("", sc.headers().firstValue("Content-Encoding").orElse(""));
		assertEquals("hit", get(prod + "/sharecount?url=http://www.publico.pt/h-new", "Accept-Encoding", "gzip").headers().firstValue("X-NCache").orElse(""));
	}
}
