package pt.sapo.hp24.db.tools;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.response.QueryResponse;

/**
 * Runs queries on the news Solr core: the first URL of the setting solr.endpoints.
 */
public class NewsSolrSearch
{
	private static final HttpSolrClient solr = new HttpSolrClient(System.getProperty("solr.endpoints",
			"http://203.0.113.31:8083/news-highlights,http://203.0.113.32:8083/news-highlights").split(",")[0].trim());

	/**
	 * Solr and connection errors are rethrown unchecked.
	 */
	public static QueryResponse query(SolrQuery squery)
	{
		try
		{
			return solr.query(squery);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
