/*
 * Command-line entry point that reads the Solr endpoints from the comma-separated solr.endpoints
 * system property, with two built-in defaults. It then deletes the documents for one fixed slug
 * through SolrIndexer. Any failure is passed to Shutdown.now.
 */
package pt.sapo.hp24.indexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.caudexorigo.Shutdown;

public class DeleteBySlug
{
	static final List<String> endpoints = new ArrayList<>();
	static Broker broker = null;
	
	public static Object indexLock = new int[1];

	public static void main(String[] args)
	{
		try
		{			
			endpoints.addAll(Arrays.asList(System.getProperty("solr.endpoints", "http://203.0.113.31:8083/news-highlights,http://203.0.113.32:8083/news-highlights").split(",")));

			SolrIndexer indexer = new SolrIndexer(endpoints);
			String slug = "sapo24-blogs-sapo-pt_2015_08_29_1927354841_afinal--o-que-e-isso--o-sapo24";
			indexer.deleteBySlug(slug);
		}
		catch (Throwable t)
		{
			Shutdown.now(t);
		}
	}
}
