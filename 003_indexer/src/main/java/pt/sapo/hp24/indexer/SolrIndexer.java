/*
 * Writes the same change to every configured Solr endpoint, one HttpSolrClient per URL, adding or
 * deleting and then committing on each client in list order. A failure on one client is rethrown
 * as a RuntimeException, which ends the loop, so endpoints earlier in the list keep the change and
 * later ones are not reached.
 */
package pt.sapo.hp24.indexer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolrIndexer
{
	private static Logger log = LoggerFactory.getLogger(SolrIndexer.class);

	private List<SolrClient> lst_solr = new ArrayList<SolrClient>();

	public SolrIndexer(List<String> endpoints)
	{
		for (String e : endpoints)
		{
			lst_solr.add(new HttpSolrClient(e));
		}
	}

	public void add(final Collection<SolrInputDocument> docs)
	{
		lst_solr.forEach(s -> {
			try
			{
				UpdateResponse rsp = s.add(docs);
				log.info("rsp: {}", rsp.toString());
				s.commit();
			}
			catch (Throwable t)
			{
				throw new RuntimeException(t);
			}
		});
	}

	public void deleteBySlug(String slug)
	{
		lst_solr.forEach(s -> {
			try
			{
				// The slug is passed as the document id.
				UpdateResponse rsp = s.deleteById(slug);
				log.info("rsp: {}", rsp.toString());
				s.commit();
			}
			catch (Throwable t)
			{
				throw new RuntimeException(t);
			}
		});
	}
}
