/*
 * A command-line check: it reads a JSON file of highlights from a fixed local path and binds it
 * into a HighlighList through JsonConverter. It prints the content domain of each main highlight,
 * then their count.
 */
package pt.sapo.hp24.indexer;

import java.io.FileInputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.caudexorigo.Shutdown;
import org.caudexorigo.io.IOUtils;

public class JsonConverterTest {

	public static void main(String[] args) {

		try {
			JsonConverter<HighlighList> mapper = new JsonConverter<HighlighList>(HighlighList.class);

			String json = IOUtils.toString(new FileInputStream("/home/jdoe/tmp/d.json"), "utf-8");

			List<Highlight> highlights = mapper.fromJson(json);

			AtomicInteger mainCount = new AtomicInteger();

			highlights.forEach((i) -> {
				if (i.isMainHighlight()) {
					System.out.println(i.getContent().getDomain());
					mainCount.incrementAndGet();
				}
			});

			System.out.println(mainCount.get());

		} catch (Throwable t) {
			// Any failure, including a missing file or a main highlight without content, goes to
			// Shutdown.now.
			Shutdown.now(t);
		}
	}
}
