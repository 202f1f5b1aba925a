/*
 * Handles one broker message on a worker thread: the JSON text is parsed into a BackofficeMsg and,
 * unless filtered out, reindexed under Main.indexLock. Messages carrying articles have those
 * articles indexed directly; otherwise the editorial list is fetched again and indexed. Either way
 * an update notice is then published on the indexer topic through Main.broker, which must already
 * be connected.
 */
package pt.sapo.hp24.indexer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.caudexorigo.concurrent.Sleep;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.com.broker.types.NetAction;

public class MetaCacheConsumer implements Runnable
{
	private static Logger log = LoggerFactory.getLogger(MetaCacheConsumer.class);
	protected static final JsonConverter<BackofficeMsg> mapper = new JsonConverter<BackofficeMsg>(BackofficeMsg.class);
	/**
	 * Built per instance from Main.endpoints, so that list must be filled before any consumer is
	 * created.
	 */
	final SolrIndexer indexer = new SolrIndexer(Main.endpoints);
	String message;

	public MetaCacheConsumer(String message)
	{
		this.message = message;
	}

	@Override
	public void run()
	{
		try
		{
			BackofficeMsg msg = mapper.fromJson(message);


			/*
			 * Discard messages with neither articles nor highlights, and messages whose first highlight
			 * is not from the backoffice when an empty articles array is sent.
			 */
			if (!((msg.getArticles() != null && msg.getArticles().length != 0 || msg.getHighlight() != null && msg.getHighlight().length != 0) && (msg.getHighlight() == null || msg.getHighlight().length <= 0 || msg.getHighlight()[0].getSourceType().equalsIgnoreCase("Backoffice") || msg.getArticles() == null || msg.getArticles().length != 0)))
			{
				log.info("discarding...");
				return;
			}

			synchronized (Main.indexLock)
			{
				log.info("mensage: {}", msg);

				if (msg.getArticles() != null && msg.getArticles().length != 0)
				{
					Set<String> excludeUrls = new HashSet<>();
					IndexerWorker.index(indexer, Arrays.asList(msg.getArticles()), excludeUrls);

					Highlight[] articles = msg.getArticles();
					// The notice carries the article URL only when exactly one article was
					// indexed; for several it sends an empty url.
					Main.broker.publish(NetAction.DestinationType.TOPIC, "/sapo/24h/indexer/updated", String.format("{\"updated\":true,\"isArticle\":true,\"url\":\"%s\"}", articles.length == 1 ? articles[0].getContent().getUrl() : ""));
				}
				else
				{
					List<Highlight> lst_editorial = HighLightFetcher.fetchEditorial();
					Set<String> excludeUrls = new HashSet<>();
					IndexerWorker.index(indexer, lst_editorial, excludeUrls);

					// Waits two seconds, still holding the lock, before announcing the editorial
					// update.
					Sleep.time(2000l);
					Main.broker.publish(NetAction.DestinationType.TOPIC, "/sapo/24h/indexer/updated", "{\"updated\":true,\"isArticle\":false}");
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
}
