/*
 * Runs the indexer service: it fills the shared endpoint list from the solr.endpoints property,
 * starts a periodic reindex job, then connects to the broker and consumes the backoffice topic.
 * Each run fetches editorial, Lusa, main and headline highlights in that order and indexes each
 * batch with one exclude set shared across the run. The run holds indexLock throughout, the same
 * monitor MetaCacheConsumer takes, so a scheduled pass and a message-driven reindex never overlap.
 */
package pt.sapo.hp24.indexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.caudexorigo.concurrent.CustomExecutors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.com.broker.types.NetAction;

public class Main
{
	private static Logger log = LoggerFactory.getLogger(Main.class);
	private static final int LIMIT = 500;

	private static final String BROKER_HOST = System.getProperty("broker.host", "broker.internal.example");
	private static final Integer BROKER_PORT = Integer.getInteger("broker.port", 3323);

	/**
	 * Filled in main before the broker starts; MetaCacheConsumer builds its indexer from this
	 * list, so it must be populated first.
	 */
	final static List<String> endpoints = new ArrayList<>();
	/**
	 * Two threads, but the worker holds indexLock for a whole pass.
	 */
	private static final ScheduledExecutorService sched_exec = CustomExecutors.newScheduledThreadPool(2, "sched-exec");
	static Broker broker = null;

	/**
	 * Serves only as a monitor; its identity is all that matters.
	 */
	public static Object indexLock = new int[1];

	public static void main(String[] args)
	{
		try
		{
			endpoints.addAll(Arrays.asList(System.getProperty("solr.endpoints", "http://203.0.113.31:8083/news-highlights,http://203.0.113.32:8083/news-highlights").split(",")));
			final SolrIndexer indexer = new SolrIndexer(endpoints);
			Runnable worker = new Runnable()
			{
				@Override
				public void run()
				{
					synchronized (indexLock)
					{

						Set<String> excludeUrls = new HashSet<>();
						List<Highlight> lst_editorial = HighLightFetcher.fetchEditorial();
						IndexerWorker.index(indexer, lst_editorial, excludeUrls);

						// Only the Lusa fetch is guarded, so its failure still lets the main and
						// headline passes run; an exception from the other steps leaves run, and
						// the executor then suppresses all later runs.
						try
						{
							List<Highlight> lst_lusa = HighLightFetcher.fetchLusa();
							IndexerWorker.index(indexer, lst_lusa, excludeUrls);
						}
						catch (Throwable t)
						{
							t.printStackTrace();
						}

						List<Highlight> lst_main = HighLightFetcher.fetchMain(LIMIT, 0);
						IndexerWorker.index(indexer, lst_main, excludeUrls);

						List<Highlight> lst_headlines = HighLightFetcher.fetchHeadlines();
						IndexerWorker.index(indexer, lst_headlines, excludeUrls);
					}
				}
			};

			// First run starts immediately, each later one 150 seconds after the previous run
			// finishes.
			sched_exec.scheduleWithFixedDelay(worker, 0, 150, TimeUnit.SECONDS);
			broker = new Broker(BROKER_HOST, BROKER_PORT);
			broker.consume(NetAction.DestinationType.TOPIC, "/sapo/24h/backoffice");
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

}
