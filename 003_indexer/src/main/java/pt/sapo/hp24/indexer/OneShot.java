/*
 * Performs a single indexing run outside the service: it builds a Solr indexer over the
 * solr.endpoints list, fetches the highlights matched by one fixed URL filter from the
 * highlights.api base, indexes them with an empty exclude set and returns. Any throwable is passed
 * to Shutdown.now.
 */
package pt.sapo.hp24.indexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.caudexorigo.Shutdown;

public class OneShot
{
	final static List<String> endpoints = new ArrayList<>();
	static Broker broker = null;

	public static Object indexLock = new int[1];

	public static void main(String[] args)
	{
		try
		{
			endpoints.addAll(Arrays.asList(System.getProperty("solr.endpoints", "http://203.0.113.31:8083/news-highlights,http://203.0.113.32:8083/news-highlights").split(",")));

			final SolrIndexer indexer = new SolrIndexer(endpoints);

			List<Highlight> lst_main = HighLightFetcher.fetchByQuery(System.getProperty("highlights.api", "http://backend03.example:8089") + "/highlights/list?filter=URL%20eq%20http://edition.cnn.com/2015/08/02/asia/hong-kong-breast-assault-protest/index.html");
			IndexerWorker.index(indexer, lst_main, new HashSet<String>());
		}
		catch (Throwable t)
		{
			Shutdown.now(t);
		}
	}
}
