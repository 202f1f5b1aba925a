/*
 * Every test shares one Solr core and is never cleared between tests, so each test looks documents
 * up by its own URL, id or slug. Indexing happens in the background, so lookups go through query,
 * which polls until the expected count appears. System.out is swapped only inside stdout and is
 * always restored.
 */
package pt.sapo.hp24.indexer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pt.com.broker.client.nio.BrokerClient;
import pt.com.broker.client.nio.events.NotificationListenerAdapter;
import pt.com.broker.client.nio.server.HostInfo;
import pt.com.broker.types.NetAction.DestinationType;
import pt.com.broker.types.NetNotification;
import stubs.SolrProcess;
import stubs.broker.BrokerServer;
import stubs.services.OutsideServices;

/**
 * The indexer's jobs against a real Solr, the loopback broker and the highlights API stand-in serving
 * src/test/resources/highlights.json. Main starts once for the class: its first pass runs at once.
 */
class IndexerTest
{
	/**
	 * URLs of highlights from the fixture file, looked up by several tests.
	 */
	static final String ED_URL = "https://www.jornal.example/desporto/benfica-vence-em-braga";
	static final String OP_URL = "https://opiniao.diario.example/opiniao/o-orcamento-e-as-contas";
	static final String WIRE_URL = "https://newswire.example/2026/12/17/sismo-nos-acores";
	static final String ONE_SHOT_URL = "http://edition.cnn.com/2015/08/02/asia/hong-kong-breast-assault-protest/index.html";

	static SolrProcess solr;
	static BrokerServer broker;
	static OutsideServices api;
	static HttpSolrClient client;

	@BeforeAll
	static void start() throws Throwable
	{
		// The servers start first and the properties are set next, because Main.main runs its
		// first pass at once and needs every endpoint in place.
		solr = SolrProcess.start();
		// Port 0 picks a free port; getPort reads it back for the properties.
		broker = new BrokerServer(0);
		broker.start();
		Path file = Paths.get(IndexerTest.class.getResource("/highlights.json").toURI());
		api = new OutsideServices(0, file, null, null);
		api.start();
		client = new HttpSolrClient(solr.getCoreUrl());
		System.setProperty("solr.endpoints", solr.getCoreUrl());
		System.setProperty("broker.host", "127.0.0.1");
		System.setProperty("broker.port", Integer.toString(broker.getPort()));
		System.setProperty("highlights.api", "http://127.0.0.1:" + api.getPort());
		// Main.main must return for the tests to start; its pass keeps indexing while the tests
		// poll.
		Main.main(new String[0]);
	}

	@AfterAll
	static void stop() throws Exception
	{
		// Closes in the reverse order of start.
		client.close();
		api.close();
		broker.close();
		solr.close();
	}

	/**
	 * Polls up to 150 times, 200 ms apart (about 30 s), until numFound equals expected. It returns
	 * the last result even on timeout, so callers assert the count themselves. Rows are capped at
	 * 50.
	 */
	static SolrDocumentList query(String q, int expected) throws Exception
	{
		SolrDocumentList docs = null;
		for (int i = 0; i < 150; i++)
		{
			docs = client.query(new SolrQuery(q).setRows(50)).getResults();
			if (docs.getNumFound() == expected)
				break;
			Thread.sleep(200);
		}
		return docs;
	}

	static SolrDocument byUrl(String url) throws Exception
	{
		// Quoted phrase match on Url; exactly one document must hold it.
		SolrDocumentList docs = query("Url:\"" + url + "\"", 1);
		assertEquals(1, docs.getNumFound(), url);
		return docs.get(0);
	}

	static String stdout(Runnable main)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try
		{
			main.run();
		}
		finally
		{
			System.setOut(out);
		}
		// Trim drops the trailing newline, so single-line output compares directly.
		return buf.toString().trim();
	}

	@Test
	void periodicPassIndexesTheHighlightsWithTheirFields() throws Exception
	{
		SolrDocument ed = byUrl(ED_URL);
		// Slug form: host with dots turned to dashes, the publish day as yyyy_MM_dd, the absolute
		// hashCode of the URL, then the title lowercased with spaces turned to dashes.
		assertEquals("www-jornal-example_2026_12_17_" + Math.abs(ED_URL.hashCode()) + "_benfica-vence-em-braga-e-segue-na-frente", ed.get("Slug"));
		assertEquals("Benfica vence em Braga e segue na frente", ed.get("Title"));
		assertEquals(Date.from(java.time.Instant.parse("2026-12-17T09:15:00Z")), ed.get("PublishDate"));
		assertEquals(Date.from(java.time.Instant.parse("2026-12-17T10:30:00Z")), ed.get("ChangedDate"));
		// Compared as sets, since category order is not fixed.
		assertEquals(Set.of("Desporto", "Futebol"), new HashSet<>(ed.getFieldValues("Categories")));
		assertEquals(List.of("https://img.example/benfica.jpg"), ed.getFieldValues("Images"));
		assertEquals(List.of("https://img.example/hl-benfica.jpg"), ed.getFieldValues("HighlightImages"));
		// Credits and dimensions are stored as JSON strings; contains is used for dimensions
		// because that map may hold more entries in any order.
		assertEquals("{\"https://img.example/hl-benfica.jpg\":\"Lusa\"}", ed.get("Meta_S_Image_Credits"));
		assertTrue(((String) ed.get("MultiMeta_S_Image_Dimensions")).contains("\"https://img.example/benfica.jpg\":{\"Width\":1200,\"Height\":675}"));
		assertEquals("Jornal Exemplo", ed.get("Source"));
		assertEquals("Backoffice", ed.get("SourceType"));
		assertEquals("Benfica segue na frente", ed.get("Meta_S_Backoffice_Title"));
		assertEquals("Última Hora", ed.get("Meta_S_Label"));
		assertEquals("Ana Lopes", ed.get("Author"));
		assertEquals(List.of("www.jornal.example", "jornal.example"), ed.getFieldValues("Domain"));
		assertEquals(3, ed.get("Position"));
		assertEquals(2, ed.get("ItemPosition"));
		// IsMainHighlight is stored as a string, not a boolean.
		assertEquals("false", ed.get("IsMainHighlight"));

		// A video highlight puts its play URL in Videos, and its source gives SourceType "Other".
		SolrDocument vid = byUrl("https://videos.tv.example/v/cheias-no-porto");
		assertEquals(List.of("https://videos.tv.example/play/cheias.mp4"), vid.getFieldValues("Videos"));
		assertEquals("Other", vid.get("SourceType"));
	}

	@Test
	void invalidHighlightsAreSkippedAndTheLowestSetPositionWinsARepeatedUrl() throws Exception
	{
		// The file holds c-dup before c-ed, with the same URL at a later set position.
		Set<Object> ids = new HashSet<>();
		// A prefix query on Id; expecting 3 makes the poll wait for all three.
		query("Id:c-*", 3).forEach(d -> ids.add(d.get("Id")));
		// Exactly these three ids, so the invalid entries and the later duplicate were not
		// indexed.
		assertEquals(Set.of("c-ed", "c-op", "c-vid"), ids);
	}

	@Test
	void fallbacksForLeadHostSourceCategoriesImagesAndDate() throws Exception
	{
		SolrDocument op = byUrl(OP_URL);
		// Trimmed because the stored lead may carry surrounding whitespace.
		assertEquals("O orçamento foi aprovado. Falta saber se as contas batem certo!", ((String) op.get("Lead")).trim());
		assertEquals("opiniao.diario.example", op.get("Hostname"));
		// With no source sent, Source is the hostname minus its first label.
		assertEquals("diario.example", op.get("Source"));
		assertEquals("Unknown", op.get("SourceType"));
		assertEquals(Set.of("Política", "Economia", "Opinião"), new HashSet<>(op.getFieldValues("Categories")));
		assertEquals(List.of("https://img.example/rui.jpg"), op.getFieldValues("Images"));
		assertEquals(Date.from(java.time.Instant.parse("2026-12-16T20:00:00Z")), op.get("PublishDate"));
		assertEquals("true", op.get("IsMainHighlight"));
		// PublishDate wins over DateTime when both are sent.
		assertEquals(Date.from(java.time.Instant.parse("2026-12-17T07:00:00Z")), byUrl("https://videos.tv.example/v/cheias-no-porto").get("PublishDate"));
		// Checks the parse directly, with no Solr: getPubdate returns 07:00 from PublishDate, not
		// the 06:00 DateTime.
		assertEquals(Date.from(java.time.Instant.parse("2026-12-17T07:00:00Z")), new JsonConverter<LusaHighlighList>(LusaHighlighList.class).fromJson("[{\"PublishDate\":\"2026-12-17T07:00:00Z\",\"DateTime\":\"2026-12-17T06:00:00Z\"}]").get(0).getPubdate());
		// The slug day comes from the publish date shown above.
		assertEquals("opiniao-diario-example_2026_12_16_" + Math.abs(OP_URL.hashCode()) + "_o-orcamento-e-as-contas", op.get("Slug"));
	}

	@Test
	void firstUrlWinsAcrossFeeds() throws Exception
	{
		JsonConverter<HighlighList> mapper = new JsonConverter<HighlighList>(HighlighList.class);
		// Only the set position and the title vary; the URL is fixed so both calls collide.
		String fmt = "[{\"_id\":\"f\",\"Set\":{\"Position\":%s,\"ItemPosition\":1},\"Content\":{\"URL\":\"https://feeds.example/a/b\",\"Title\":\"%s\",\"Lead\":\"L.\",\"Body\":\"B.\",\"PublishDate\":\"2026-12-17T12:00:00Z\"}}]";
		SolrIndexer indexer = new SolrIndexer(List.of(solr.getCoreUrl()));
		// The same set goes to both index calls, so the second sees the URL the first indexed.
		Set<String> excludeUrls = new HashSet<>();
		IndexerWorker.index(indexer, mapper.fromJson(String.format(fmt, 9, "Primeiro feed")), excludeUrls);
		// Position 1 is lower than 9, yet this item loses because the URL is already in
		// excludeUrls.
		IndexerWorker.index(indexer, mapper.fromJson(String.format(fmt, 1, "Segundo feed")), excludeUrls);
		SolrDocument doc = byUrl("https://feeds.example/a/b");
		assertEquals("Primeiro feed", doc.get("Title"));
	}

	@Test
	void listVariantSkipsARepeatedUrlAndKeepsTheRest() throws Exception
	{
		String fmt = "{\"_id\":\"%s\",\"Set\":{\"Position\":1,\"ItemPosition\":1},\"Content\":{\"URL\":\"https://feeds.example/%s\",\"Title\":\"T\",\"Lead\":\"L.\",\"Body\":\"B.\",\"PublishDate\":\"2026-12-17T12:00:00Z\"}}";
		// Three items: b repeats a's URL, and c has its own.
		HighlighList lst = new JsonConverter<HighlighList>(HighlighList.class).fromJson("[" + String.format(fmt, "a", "a") + "," + String.format(fmt, "b", "a") + "," + String.format(fmt, "c", "c") + "]");
		// The list form returns the highlights it keeps: a and c, so 2.
		assertEquals(2, IndexerWorker.index(lst, new HashSet<>()).size());
	}

	@Test
	void backofficeMessagesAreIndexedAndAnnounced() throws Throwable
	{
		BlockingQueue<String> updates = new LinkedBlockingQueue<>();
		BrokerClient bc = new BrokerClient("127.0.0.1", broker.getPort());
		bc.connect();
		// A topic subscription; each payload is decoded with the platform charset into the queue.
		bc.subscribe("/sapo/24h/indexer/updated", DestinationType.TOPIC, new NotificationListenerAdapter()
		{
			public boolean onMessage(NetNotification n, HostInfo host)
			{
				updates.add(new String(n.getMessage().getPayload()));
				return true;
			}
		});
		// Gives the subscription time to register, or the update could be published before anyone
		// listens.
		Thread.sleep(300);
		String url = "https://www.jornal.example/pais/greve-nos-comboios";
		bc.publish("{\"SetName\":\"Destaques\",\"Articles\":[{\"_id\":\"bo-1\",\"Set\":{\"Position\":2,\"ItemPosition\":1},\"Source\":{\"Name\":\"Backoffice\"},\"Content\":{\"URL\":\"" + url
				+ "\",\"Title\":\"Greve nos comboios\",\"Lead\":\"Circulação afetada.\",\"Body\":\"<p>Circulação afetada em todo o país.</p>\",\"PublishDate\":\"2026-12-17T11:00:00Z\"}}]}", "/sapo/24h/backoffice", DestinationType.TOPIC);
		// poll returns null after 30 s, which fails the equality instead of hanging.
		assertEquals("{\"updated\":true,\"isArticle\":true,\"url\":\"" + url + "\"}", updates.poll(30, TimeUnit.SECONDS));
		assertEquals("Greve nos comboios", byUrl(url).get("Title"));

		// Items alone: the editorial list is fetched again and the update says it is no article.
		bc.publish("{\"Items\":[{\"_id\":\"x\",\"Source\":{\"Name\":\"Backoffice\"}}]}", "/sapo/24h/backoffice", DestinationType.TOPIC);
		assertEquals("{\"updated\":true,\"isArticle\":false}", updates.poll(30, TimeUnit.SECONDS));
	}

	@Test
	void oneShotIndexesOnlyTheHighlightItsQueryNames() throws Exception
	{
		// The wire feed of the pass indexed its highlight; no feed selects OneShot's highlight.
		client.deleteById((String) byUrl(WIRE_URL).get("Slug"));
		// Commit so the delete is visible before the absence check.
		client.commit();
		// Expecting 0 makes query poll until the document is gone.
		assertEquals(0, query("Url:\"" + ONE_SHOT_URL + "\"", 0).getNumFound());
		OneShot.main(new String[0]);
		assertEquals("Hong Kong protest", byUrl(ONE_SHOT_URL).get("Title"));
		// OneShot did not index the wire highlight again.
		assertEquals(0, query("Url:\"" + WIRE_URL + "\"", 0).getNumFound());
	}

	@Test
	void deleteBySlugRemovesTheNamedDocument() throws Exception
	{
		SolrInputDocument doc = new SolrInputDocument();
		// The test passes only if this is the slug DeleteBySlug.main deletes.
		String slug = "sapo24-blogs-sapo-pt_2015_08_29_1927354841_afinal--o-que-e-isso--o-sapo24";
		doc.addField("Slug", slug);
		doc.addField("Url", "https://blogs.example/afinal");
		client.add(doc);
		// Commit makes the document searchable before the first check.
		client.commit();
		assertEquals(1, query("Slug:\"" + slug + "\"", 1).getNumFound());
		DeleteBySlug.main(new String[0]);
		assertEquals(0, query("Slug:\"" + slug + "\"", 0).getNumFound());
	}

	@Test
	void fetcherMainCountsTheMainFeedsHighlights()
	{
		// Only the highlights that can be online.
		String[] lines = stdout(() -> HighLightFetcher.main(new String[0])).split("\\R");
		// Only the last line, the count, is checked; earlier lines are ignored.
		assertEquals("5", lines[lines.length - 1]);
	}

	@Test
	void slugMainAndTheSlugForm()
	{
		SimpleDateFormat day = new SimpleDateFormat("yyyy_MM_dd");
		// UTC so the expected day matches the one the slug carries.
		day.setTimeZone(TimeZone.getTimeZone("UTC"));
		String slug = stdout(() -> Slug.main(new String[0]));
		assertEquals("example-com_" + day.format(new Date()) + "_" + Math.abs("htttp://example.com/article/xpto".hashCode()) + "_cao-gloria-e-isto", slug);
		// A non-null second argument is returned unchanged.
		assertEquals("kept", Slug.create("example.com", "kept", "t", new Date(), "u"));
		// Worked case: host "a.b" becomes "a-b", a null date gives "-", and title "T" becomes "t",
		// so the result is "a-b_-_" plus the absolute hashCode of "u" plus "_t".
		assertEquals("a-b_-_" + Math.abs("u".hashCode()) + "_t", Slug.create("a.b", null, "T", null, "u"));
	}
}
