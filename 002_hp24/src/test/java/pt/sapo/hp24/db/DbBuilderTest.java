/*
 * Integration test of DbBuilder against a real Solr process, a broker server, a share-count HTTP
 * service and an in-process HTTP front end, all on local ports. start seeds Solr with editorial,
 * headline, wire and article documents whose times are offsets from one fixed now. It then points
 * DbBuilder at these servers through system properties and its frontends list. The ordered tests
 * run a full scheduled build first, then indexer-triggered partial rebuilds that depend on the
 * state it left, then a check of the lock during upload. The front end records every upload and
 * GET into queues that the tests poll with timeouts.
 */
package pt.sapo.hp24.db;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.common.SolrInputDocument;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.sun.net.httpserver.HttpServer;

import pt.com.broker.client.nio.BrokerClient;
import pt.com.broker.client.nio.events.NotificationListenerAdapter;
import pt.com.broker.types.NetAction.DestinationType;
import pt.sapo.hp24.api.NewsDb;
import pt.sapo.hp24.api.NewsItem;
import pt.sapo.hp24.classifier.NaiveClassifier;
import pt.sapo.hp24.db.tools.Slug;
import pt.sapo.hp24.db.tools.Videos;
import stubs.SolrProcess;
import stubs.broker.BrokerServer;
import stubs.services.OutsideServices;

/**
 * The db builder as it runs: Solr filled with the fields the indexer writes, the broker, the
 * share-count stand-in and a front end listening for /updatedb and the warm-up GETs.
 */
@TestMethodOrder(OrderAnnotation.class)
class DbBuilderTest {
	static SolrProcess solr;
	static HttpSolrClient client;
	static BrokerServer broker;
	static Broker publisher;
	static OutsideServices services;
	static HttpServer frontend;
	static Path shares;
	/**
	 * Bodies of POSTs to the front end, in arrival order, one per upload.
	 */
	static final BlockingQueue<byte[]> uploads = new LinkedBlockingQueue<>();
	/**
	 * Host header plus request path of each GET, used to detect the cache warm-up.
	 */
	static final BlockingQueue<String> gets = new LinkedBlockingQueue<>();
	/**
	 * Payloads received on the local cache topic.
	 */
	static final BlockingQueue<String> cacheTopic = new LinkedBlockingQueue<>();
	/**
	 * One flag per upload: true when a probe thread blocked on DbBuilder.buildLock while that
	 * upload was being received.
	 */
	static final BlockingQueue<Boolean> lockHeld = new LinkedBlockingQueue<>();
	/**
	 * One fixed time base, so the age gaps between documents stay exact however long setup takes.
	 */
	static final long now = System.currentTimeMillis();
	/**
	 * Files the builder writes in the working directory, removed before and after the run so that
	 * a stale news.db is never loaded.
	 */
	static final String[] written = { "news.db", "news.db.tmp", "train.dat", "classifier.model" };

	@BeforeAll
	static void start() throws Throwable {
		for (String f : written) {
			Files.deleteIfExists(Path.of(f));
		}
		broker = new BrokerServer(0).start();
		// These properties point the builder at the local broker.
		System.setProperty("broker.host", "127.0.0.1");
		System.setProperty("broker.port", Integer.toString(broker.getPort()));
		publisher = new Broker("127.0.0.1", broker.getPort());
		solr = SolrProcess.start();
		shares = Files.createTempFile("shares", ".json");
		// a1 is the only URL with share counts, 50 on facebook and 7 on twitter.
		Files.writeString(shares, "{\"http://www.jornal.pt/a1\": {\"facebook\": 50, \"twitter\": 7}}");
		services = new OutsideServices(0, null, shares, null).start();
		frontend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		frontend.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			if (ex.getRequestMethod().equals("POST")) {
				// whether a rebuild could take the lock while this upload is under way
				Thread probe = new Thread(() -> { synchronized (DbBuilder.buildLock) { } });
				probe.start();
				while (probe.isAlive() && probe.getState() != Thread.State.BLOCKED) {
					Thread.onSpinWait();
				}
				lockHeld.add(probe.isAlive());
				uploads.add(body);
			} else {
				gets.add(ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
			}
			// Status 200 with length -1 sends an empty body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		frontend.start();

		// Must be set before NewsSolrSearch loads, because its static initializer reads
		// solr.endpoints once and uses the first comma-separated URL.
		System.setProperty("solr.endpoints", solr.getCoreUrl());
		System.setProperty("sharecount.api", "http://127.0.0.1:" + services.getPort());
		System.setProperty("environment", "local");

		client = new HttpSolrClient(solr.getCoreUrl());
		List<SolrInputDocument> docs = new ArrayList<>();
		// e1 and e1old share ItemPosition 1. e1 changed 1 hour ago and e1old 8 hours ago, so only
		// e1 should hold that slot.
		docs.add(editorial(doc("www.publico.pt", "e1", "Parlamento aprova nova lei da habitação", "Política", 2), 1, 1));
		docs.add(editorial(doc("www.publico.pt", "e1old", "Parlamento discute lei das rendas", "Política", 9), 1, 8));
		docs.add(editorial(doc("economico.sapo.pt", "e2", "Bolsa de Lisboa fecha em alta", "Economia", 2), 2, 2));
		docs.add(editorial(doc("desporto.sapo.pt", "e3", "Selecção prepara jogo decisivo", "Futebol", 2), 3, 2));
		// h1, h2 and l1 are each their host's newest item, at 1 hour. The older wire items l2 and
		// l3 are expected in the wire list instead of the headlines.
		docs.add(doc("www.rtp.pt", "h1", "Tempestade deixa milhares sem luz no norte", "Sociedade", 1));
		docs.add(doc("desporto.sapo.pt", "h2", "Ciclista vence etapa da Volta", "Ciclismo", 1));
		docs.add(doc("lusa.sapo.pt", "l1", "Governo reúne conselho de ministros", "Política", 1));
		docs.add(doc("lusa.sapo.pt", "l2", "Autarquia abre concurso para escolas", "Lusa", 3));
		docs.add(doc("lusa.sapo.pt", "l3", "Hospital contrata novos médicos", "Saúde", 4));
		docs.add(doc("www.jornal.pt", "a1", "Benfica contrata avançado brasileiro", "Futebol", 3));
		docs.add(doc("www.jornal.pt", "a2", "Inflação abranda pelo terceiro mês", "Economia", 3));
		SolrInputDocument a3 = doc("www.diario.pt", "a3", "Novo smartphone chega às lojas", "Tecnologia", 5);
		a3.addField("Images", "http://img.example.pt/a3.jpg");
		docs.add(a3);
		// a4 and a5 have the same title and nearly the same body, so their TF-IDF proximity should
		// reach Deduper's 0.5 and a5 should fold into a4.
		docs.add(doc("www.noticias.pt", "a4", "Incêndio florestal em Monchique obriga a evacuar aldeias", "Sociedade", 6));
		docs.add(doc("www.outro.pt", "a5", "Incêndio florestal em Monchique obriga a evacuar aldeias", "Sociedade", 7));
		docs.add(doc("www.jornal.pt", "a6", "Festival de cinema anuncia cartaz", "Cultura", 8));
		docs.add(doc("www.jornal.pt", "o1", "A crise e a política", "Opinião", 8));
		// Three-year-old documents whose slugs are fixed rather than computed; the last test's
		// output check looks for the first URL.
		docs.add(old("www.publico.pt", "www-publico-pt_2015_05_26_1275398276_duas-dezenas-de-policias-mortos-no-quenia-pelas-al-shabab"));
		docs.add(old("www.dn.pt", "www-dn-pt_2015_01_29_625013851_muro-da-sinagoga-do-porto-ja-esta-a-ser-erguido-com-ajuda-israelita"));
		client.add(docs);
		client.commit();

		// the front end the local environment names is replaced by this test's listener
		DbBuilder.frontends.clear();
		DbBuilder.frontends.add("127.0.0.1:" + frontend.getAddress().getPort());
		// Subscribes to the local cache topic so the test sees what the builder publishes after a
		// build.
		BrokerClient bc = new BrokerClient("127.0.0.1", broker.getPort());
		bc.connect();
		bc.subscribe("/sapo/24h/db/cache/local", DestinationType.TOPIC, new NotificationListenerAdapter() {
			public boolean onMessage(pt.com.broker.types.NetNotification n, pt.com.broker.client.nio.server.HostInfo h) {
				return cacheTopic.add(new String(n.getMessage().getPayload()));
			}
		});
	}

	@AfterAll
	static void stop() throws Exception {
		frontend.stop(0);
		services.close();
		broker.close();
		client.close();
		solr.close();
		Files.deleteIfExists(shares);
		for (String f : written) {
			Files.deleteIfExists(Path.of(f));
		}
	}

	/**
	 * A document with the fields the builder reads. The slug comes from Slug.create, the body is
	 * HTML repeating the title and path, and both dates lie hoursAgo before now.
	 */
	static SolrInputDocument doc(String host, String path, String title, String category, int hoursAgo) {
		String url = "http://" + host + "/" + path;
		Date pubDate = new Date(now - hoursAgo * 3600_000L);
		SolrInputDocument d = new SolrInputDocument();
		d.addField("Id", path);
		d.addField("Url", url);
		d.addField("Domain", host);
		d.addField("Hostname", host);
		d.addField("Source", host);
		d.addField("Title", title);
		d.addField("Lead", title + ", diz a notícia.");
		d.addField("Body", "<p>" + title + ".</p><p>Mais pormenores sobre " + title.toLowerCase() + " em " + path + ".</p>");
		d.addField("Author", "Redacção");
		d.addField("Tags", "notícias");
		d.addField("Categories", category);
		d.addField("Slug", Slug.create(host, null, title, pubDate, url));
		d.addField("PublishDate", pubDate);
		d.addField("ChangedDate", pubDate);
		d.addField("IsMainHighlight", "false");
		d.addField("Position", "1");
		d.addField("ItemPosition", "0");
		d.addField("SourceType", "");
		d.addField("IsActive", "true");
		d.addField("RequiresPayment", "false");
		d.addField("MultiMeta_S_Image_Dimensions", "{}");
		d.addField("Meta_S_Image_Credits", "{}");
		return d;
	}

	/**
	 * Turns a document into editorial for slot itemPosition. It sets SourceType Backoffice, its
	 * own change time, a backoffice title prefixed "Destaque: ", one highlight image and that
	 * image's 800x600 dimensions.
	 */
	static SolrInputDocument editorial(SolrInputDocument d, int itemPosition, int changedHoursAgo) {
		d.setField("SourceType", "Backoffice");
		d.setField("ItemPosition", Integer.toString(itemPosition));
		d.setField("ChangedDate", new Date(now - changedHoursAgo * 3600_000L));
		d.setField("Meta_S_Backoffice_Title", "Destaque: " + d.getFieldValue("Title"));
		d.setField("HighlightImages", "http://img.example.pt/" + d.getFieldValue("Id") + ".jpg");
		d.setField("MultiMeta_S_Image_Dimensions", "{\"http://img.example.pt/" + d.getFieldValue("Id") + ".jpg\":{\"Width\":800,\"Height\":600}}");
		return d;
	}

	/**
	 * Reuses doc with an age of three years, then overwrites the computed slug.
	 */
	static SolrInputDocument old(String host, String slug) {
		SolrInputDocument d = doc(host, slug, "Notícia antiga do mundo", "Mundo", 24 * 365 * 3);
		d.setField("Slug", slug);
		return d;
	}

	static String slug(String path) {
		return NewsDb.getArticleByUrl("http://" + path).getSlug();
	}

	static List<String> urls(List<NewsItem> items) {
		return items.stream().map(NewsItem::getUrl).collect(Collectors.toList());
	}

	@Test
	@Order(1)
	void scheduledBuildWritesUploadsAndPublishesTheWarmUp() throws Exception {
		// main starts the build without waiting for it, so the test blocks on the uploads queue
		// for up to 180 seconds.
		DbBuilder.main(new String[0]);

		byte[] uploaded = uploads.poll(180, TimeUnit.SECONDS);
		assertNotNull(uploaded, "news.db was not POSTed to /updatedb");
		// The uploaded bytes must equal news.db on disk.
		assertArrayEquals(Files.readAllBytes(Path.of("news.db")), uploaded);
		assertTrue(new File("classifier.model").length() > 0);
		// The builder publishes "-" on the cache topic after the build.
		assertEquals("-", cacheTopic.poll(60, TimeUnit.SECONDS));

		// editorial: newest change per ItemPosition, in ItemPosition order
		assertEquals(List.of("http://www.publico.pt/e1", "http://economico.sapo.pt/e2", "http://desporto.sapo.pt/e3"), urls(NewsDb.getAllEditorial()));
		assertEquals("Destaque: Parlamento aprova nova lei da habitação", NewsDb.getAllEditorial().get(0).getEditorialTitle());
		// headlines: newest per host
		assertTrue(urls(NewsDb.getAllHeadlines()).containsAll(List.of("http://www.rtp.pt/h1", "http://desporto.sapo.pt/h2", "http://lusa.sapo.pt/l1")));
		assertFalse(urls(NewsDb.getAllHeadlines()).contains("http://lusa.sapo.pt/l2"));
		assertEquals(List.of("http://lusa.sapo.pt/l2", "http://lusa.sapo.pt/l3"), urls(NewsDb.getAllLusaLatestNews()));
		assertEquals(4, NewsDb.getAllLatestNews("www.jornal.pt").size());
		assertTrue(urls(NewsDb.getSection("desporto")).containsAll(List.of("http://desporto.sapo.pt/e3", "http://www.jornal.pt/a1")));
		assertTrue(urls(NewsDb.getSection("opiniao")).contains("http://www.jornal.pt/o1"));
		assertTrue(urls(NewsDb.getSection("vida")).contains("http://www.jornal.pt/a6"));

		// ranking: by score; a1 and a2 are as old, a1 has shares
		List<NewsItem> articles = NewsDb.getAllArticles();
		for (int i = 1; i < articles.size(); i++) {
			assertTrue(articles.get(i - 1).getScore() >= articles.get(i).getScore());
		}
		// a1 and a2 are both 3 hours old and only a1 has shares, so a1 must rank first.
		assertTrue(urls(articles).indexOf("http://www.jornal.pt/a1") < urls(articles).indexOf("http://www.jornal.pt/a2"));
		assertEquals(58, NewsDb.getArticleByUrl("http://www.jornal.pt/a1").getSocialActionCount());
		// dedupe: a5 is folded into a4
		assertEquals(List.of("http://www.outro.pt/a5"), urls(articles.get(urls(articles).indexOf("http://www.noticias.pt/a4")).getSimilarItems()));
		assertFalse(urls(articles).contains("http://www.outro.pt/a5"));

		// the warm-up the builder consumes from its own cache topic
		String page = "24.portal.example/article/" + slug("www.jornal.pt/a1");
		// Polls every 200 ms for up to 60 s, because the warm-up GETs follow the cache message
		// asynchronously.
		long end = System.currentTimeMillis() + 60_000;
		while (!gets.contains(page) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertTrue(gets.contains(page), "no warm-up GET of " + page);
		assertTrue(gets.contains("24.portal.example/desporto"));
	}

	@Test
	@Order(2)
	void indexerMessageRebuildsEditorialAndUploads() throws Exception {
		// e2new takes ItemPosition 2 with a change time of now, newer than e2's 2 hours, so it
		// should replace e2 in that slot.
		client.add(editorial(doc("www.rtp.pt", "e2new", "Greve nos transportes marcada para segunda", "Sociedade", 1), 2, 0));
		client.commit();
		// isArticle false requests an editorial rebuild.
		publisher.publish(DestinationType.TOPIC, "/sapo/24h/indexer/updated", "{\"updated\":true,\"isArticle\":false}");

		assertNotNull(uploads.poll(60, TimeUnit.SECONDS));
		assertEquals(List.of("http://www.publico.pt/e1", "http://www.rtp.pt/e2new", "http://desporto.sapo.pt/e3"), urls(NewsDb.getAllEditorial()));
	}

	@Test
	@Order(3)
	void indexerMessageRebuildsOneArticleAndUploads() throws Exception {
		// a3 is re-added with a new lead, and the message names its URL so that only that article
		// is rebuilt from Solr.
		SolrInputDocument a3 = doc("www.diario.pt", "a3", "Novo smartphone chega às lojas", "Tecnologia", 5);
		a3.addField("Images", "http://img.example.pt/a3.jpg");
		a3.setField("Lead", "Preço revisto em baixa.");
		client.add(a3);
		client.commit();
		publisher.publish(DestinationType.TOPIC, "/sapo/24h/indexer/updated",
				"{\"updated\":true,\"isArticle\":true,\"url\":\"http://www.diario.pt/a3\"}");

		assertNotNull(uploads.poll(60, TimeUnit.SECONDS));
		assertEquals("Preço revisto em baixa.", NewsDb.getArticleBySlug(slug("www.diario.pt/a3")).getLead());
	}

	@Test
	@Order(4)
	void uploadRunsUnderTheRebuildLock() {
		lockHeld.clear();
		// A synchronous call. Exactly one upload is expected, and it must have held the lock.
		DbBuilder.buildAndUpload();
		assertEquals(List.of(true), List.copyOf(lockHeld));
	}

	@Test
	void naiveClassifierAndVideosMainsReadTheirArticleFromSolr() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			NaiveClassifier.main(new String[0]);
			Videos.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString().contains("url=http://www.publico.pt/www-publico-pt_2015_05_26_1275398276"));
		assertTrue(buf.toString().contains("sections=[actualidade]"));
		assertTrue(buf.toString().contains("#####"));
	}
}
