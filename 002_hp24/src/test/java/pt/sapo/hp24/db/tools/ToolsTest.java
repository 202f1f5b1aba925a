/*
 * Tests three database tools. One swaps System.out to capture what the slug tool prints. One
 * points the share-count tool at a local HTTP server through the "sharecount.api" property, and
 * clears that property afterwards. One checks that the cache filler's requests reach a local site
 * at the same time and are not sent one after another.
 */
package pt.sapo.hp24.db.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.services.OutsideServices;

class ToolsTest {

	@Test
	void slugMainPrintsTheSlugOfItsSample() {
		// The real stdout is kept so the finally block can restore it even if main throws;
		// otherwise later output would go into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush true makes each println reach buf before it is read.
		System.setOut(new PrintStream(buf, true));
		try {
			Slug.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The date and number parts change, so a regex is used; buf is passed as the message to
		// show the actual output on failure.
		assertTrue(buf.toString().trim().matches("example-com_\\d{4}_\\d{2}_\\d{2}_\\d+_cao-gloria-e-isto"), buf.toString());
	}

	@Test
	void shareCountsAreReadFromEachNetworksResponse() throws Exception {
		Path data = Files.createTempFile("shares", ".json");
		// The temp file maps one URL to a count per network, and OutsideServices serves it over
		// HTTP.
		Files.writeString(data, "{\"http://www.jornal.pt/a?b=1\": {\"facebook\": 3, \"twitter\": 5, \"linkedin\": 1, \"gplus\": 2}}");
		// Port 0 lets the server take a free port, which getPort then reports; try-with-resources
		// closes it.
		try (OutsideServices services = new OutsideServices(0, null, data, null).start()) {
			System.setProperty("sharecount.api", "http://127.0.0.1:" + services.getPort());
			Map<String, Integer> counts = SocialNetworkShareCount.getShareCounts("http://www.jornal.pt/a?b=1");
			assertEquals(3, counts.get("facebook"));
			assertEquals(5, counts.get("twitter"));
			assertEquals(2, counts.get("gplus"));
			// LinkedIn reads -1 here even though the file holds 1; the 11 below is 3+5+2 from this
			// map plus that 1.
			assertEquals(-1, counts.get("linkedin"));
			// getCounts adds LinkedIn's JSONP answer
			assertEquals(11, SocialNetworkShareCount.getCounts("http://www.jornal.pt/a?b=1"));
			// A URL the file does not list totals 0.
			assertEquals(0, SocialNetworkShareCount.getCounts("http://www.jornal.pt/unknown"));
			// a network that cannot be reached counts 0
			System.setProperty("sharecount.api", "http://127.0.0.1:1");
			assertEquals(0, SocialNetworkShareCount.getShareCounts("http://www.jornal.pt/a?b=1").get("facebook"));
		} finally {
			// Clearing the property keeps later code on the default endpoint, and the temp file is
			// removed even if an assertion failed.
			System.clearProperty("sharecount.api");
			Files.delete(data);
		}
	}

	@Test
	void cacheWarmUpRequestsRunTogetherOnThePool() throws Exception {
		// Each request counts down and then waits up to 2 s for the latch, so a true result means
		// at least two requests were in flight together.
		CountDownLatch two = new CountDownLatch(2);
		Queue<Boolean> together = new ConcurrentLinkedQueue<>();
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets handlers block side by side; on a single handler thread the first
		// await would time out and record false.
		site.setExecutor(Executors.newCachedThreadPool());
		site.createContext("/", ex -> {
			two.countDown();
			try {
				together.add(two.await(2, TimeUnit.SECONDS));
			} catch (InterruptedException e) {
			}
			// Length -1 sends the 200 with no body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		site.start();
		try {
			// no articles: the seven section pages, and no thumbs
			SiteCacheFiller.fill("24.portal.example", List.of(), List.of("127.0.0.1:" + site.getAddress().getPort()));
		} finally {
			// stop(0) shuts down at once without waiting for open exchanges.
			site.stop(0);
		}
		// Seven results mean all seven section pages were requested.
		assertEquals(7, together.size());
		// No request timed out waiting for a partner.
		assertFalse(together.contains(false));
	}
}
