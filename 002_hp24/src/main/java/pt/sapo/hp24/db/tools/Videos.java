/*
 * Finds related videos for a news item by text search. It uses keywords first at a lower minimum
 * score and falls back to the lead text at a higher one. Categories and topics are passed along as
 * context.
 */
package pt.sapo.hp24.db.tools;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocumentList;

import pt.sapo.hp24.api.NewsItem;
import pt.sapo.hp24.api.RelatedVideo;

public class Videos
{
	/**
	 * Minimum scores: 0.13 for keyword queries and 0.17 for the lead-text retry.
	 */
	public final static float vid_rel_keywords_min_score = 0.13f;
	public final static float vid_rel_lead_min_score = 0.17f;

	public static List<RelatedVideo> fetchRelatedVideos(NewsItem ni)
	{
		boolean withKeywords = true;
		String tokens = ni.getKeywords();

		// Without keywords, the lead text is queried at the keyword score and no retry follows.
		// With neither keywords nor lead text, no query runs.
		if (StringUtils.isBlank(tokens))
		{
			tokens = ni.getLeadText();
			withKeywords = false;

			if (StringUtils.isBlank(tokens))
			{
				return Collections.emptyList();
			}
		}		

		// A space between the two joins: categories ["a","b"] and topics ["c"] give "a b c".
		String categories = (StringUtils.join(ni.getCategories(), " ") + " " + StringUtils.join(ni.getTopics(), " "));

		List<RelatedVideo> lst_vid = Collections.emptyList();

		try
		{
			// Any exception from this first query is swallowed and treated as no results.
			lst_vid = fetchByWords(tokens, categories, vid_rel_keywords_min_score);
		}
		catch (Throwable e)
		{
		}

		if (lst_vid.size() > 0)
		{
			return lst_vid;
		}

		if (withKeywords)
		{
			tokens = ni.getLeadText();
			// This retry is outside the try, so its exceptions reach the caller.
			return fetchByWords(tokens, categories, vid_rel_lead_min_score);
		}

		return Collections.emptyList();
	}

	private static List<RelatedVideo> fetchByWords(String keywords, String categories, float min_score)
	{
		return Collections.emptyList();
	}

	public static void main(String[] args)
	{
		String slug = "www-dn-pt_2015_01_29_625013851_muro-da-sinagoga-do-porto-ja-esta-a-ser-erguido-com-ajuda-israelita";
		SolrQuery squery = new SolrQuery(String.format("Slug:%s", slug));
		squery.setFields(Solr.FIELDS);
		squery.setRows(1);

		QueryResponse rsp = NewsSolrSearch.query(squery);
		SolrDocumentList docs = rsp.getResults();

		// docs.get(0) throws when no article has the slug.
		NewsItem article = new NewsItemBuilder(docs.get(0)).get();

		List<RelatedVideo> lst = fetchRelatedVideos(article);

		System.out.println("######################################################");

		lst.stream().forEach(System.out::println);

	}
}
