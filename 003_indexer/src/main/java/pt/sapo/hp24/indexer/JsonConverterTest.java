package pt.sapo.hp24.indexer;

import java.io.FileInputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.caudexorigo.Shutdown;
import org.caudexorigo.io.IOUtils;

public class JsonConverterTest {

	/**
	 * Manual check: parses a saved Highlights JSON file, prints the domain of each main highlight,
	 * then prints their count.
	 */
	public static void main(String[] args) {

		try {
			JsonConverter<HighlighList> mapper = new JsonConverter<HighlighList>(HighlighList.class);

			String json = IOUtils.toString(new FileInputStream("/home/jdoe/tmp/d.json"), "utf-8");

			List<Highlight> obj = mapper.fromJson(json);

			AtomicInteger x = new AtomicInteger();

			obj.forEach((i) -> {
				if (i.isMainHighlight()) {
					System.out.println(i.getContent().getDomain());
					x.incrementAndGet();
				}
			});

			System.out.println(x.get());

		} catch (Throwable t) {
			// Any failure ends the process.
			Shutdown.now(t);
		}
	}
}
