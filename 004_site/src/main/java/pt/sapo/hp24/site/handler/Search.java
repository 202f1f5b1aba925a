/*
 * Runs a paged Solr search for the q and start parameters and exposes the results and paging
 * values to the page template. init makes every query term required, excludes a fixed set of
 * hostnames, and keeps only titled documents published from the fixed start date up to now, newest
 * first. It asks for one highlighted Title snippet per hit. Each returned document becomes a
 * NewsItem with classifier-assigned sections, paired with its snippet in a SearchResult. Documents
 * whose URL is in the excluded set are dropped after the fetch, so a page can show fewer than ten
 * results while total still counts them.
 */
package pt.sapo.hp24.site.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.caudexorigo.jpt.web.HttpJptContext;

import pt.sapo.hp24.api.NewsItem;
import pt.sapo.hp24.api.SearchResult;
import pt.sapo.hp24.classifier.NaiveClassifier;
import pt.sapo.hp24.db.tools.NewsItemBuilder;
import pt.sapo.hp24.db.tools.NewsSolrSearch;
import pt.sapo.hp24.db.tools.Solr;
import pt.sapo.hp24.tools.Host;

public class Search extends BaseHandler
{

	/**
	 * Page size, used both for the Solr row count and for all paging arithmetic.
	 */
	private static final int rows = 10;

	private List<SearchResult> results;
	private String query;
	private int start;
	private long total;
	private long totalPages;
	private long pageNumber;

	private boolean isMainPage = false;
	public String newspaper = "";

	private boolean isNewspaperPage = false;
	private boolean isCategoryPage = false;

	private boolean isErrorPage = false;
	private boolean isSection = false;
	private boolean isSarchPage = true;
	/**
	 * Loaded once when the class is initialised and shared by all requests.
	 */
	private static final Set<String> excludedUrls = Host.getExcludeurls();
	private Wa wa;

	public boolean isNewspaperPage()
	{
		return isNewspaperPage;
	}

	public boolean isCategoryPage()
	{
		return isCategoryPage;
	}

	public boolean isErrorPage()
	{
		return isErrorPage;
	}

	public boolean isSection()
	{
		return isSection;
	}

	public boolean isSarchPage()
	{
		return isSarchPage;
	}

	public String getNewspaper()
	{
		return newspaper;
	}

	public boolean isMainPage()
	{
		return isMainPage;
	}

	@Override
	public void init()
	{
		HttpJptContext ctx = super.getHttpContext();

		ctx.setHeader("X-Frame-Options", "DENY");
		ctx.setHeader("Cache-Control", "no-cache, no-store");
		ctx.setHeader("Pragma", "no-cache");

		query = StringUtils.trimToEmpty(ctx.getParameter("q"));
		// A blank or non-numeric start gives 0.
		start = tryParse(ctx.getParameter("start"), 0);

		SolrQuery squery = new SolrQuery();

		String querySolr = query.replaceAll("\\s+", " ");
		querySolr = StringUtils.strip(querySolr);

		// every term is required
		StringTokenizer st = new StringTokenizer(querySolr);
		StringBuffer strB = new StringBuffer();
		while (st.hasMoreTokens())
		{
			// "foo bar" becomes "+foo +bar ". Each token is escaped, so Solr syntax characters are
			// matched literally.
			strB.append(String.format("+%s ", ClientUtils.escapeQueryChars(st.nextToken())));
		}

		squery.setQuery(strB.toString());
		squery.setStart(start);
		squery.setRows(rows);
		squery.setFields(Solr.FIELDS);
		squery.addFilterQuery("-Hostname:sicnoticias.sapo.pt");
		squery.addFilterQuery("-Hostname:visao.sapo.pt");
		squery.addFilterQuery("-Hostname:expresso.sapo.pt");
		squery.addFilterQuery("-Hostname:www.jornaldenegocios.pt");
		squery.addFilterQuery("-Hostname:www.cmjornal.xl.pt");
		squery.addFilterQuery("-Hostname:www.record.xl.pt");
		squery.addFilterQuery("-Hostname:cmtv.sapo.pt");
		squery.addFilterQuery("-Hostname:www.ojogo.pt");
		squery.addFilterQuery("-Hostname:www.tsf.pt");
		squery.addFilterQuery("-Hostname:www.jn.pt");
		squery.addFilterQuery("-Hostname:www.dn.pt");
		squery.addFilterQuery("-Hostname:observador.pt");
		squery.addFilterQuery("-Hostname:www.tvi24.iol.pt");
		squery.addFilterQuery("-Hostname:www.ionline.pt");
		squery.addFilterQuery("-Hostname:www.sol.pt");
		squery.setParam("qf", Solr.FIELDS);
		// One snippet per hit, from Title only, wrapped in <b> tags.
		squery.setHighlight(true).setHighlightSnippets(1);
		squery.setHighlightSimplePre("<b>");
		squery.setHighlightSimplePost("</b>");
		squery.setParam("hl.fl", "Title");

		squery.setParam("sort", "PublishDate desc");

		squery.addFilterQuery("PublishDate:[2014-10-01T01:00:00Z TO NOW]");
		squery.addFilterQuery("Title:[* TO *]");

		QueryResponse rsp = NewsSolrSearch.query(squery);
		SolrDocumentList docs = rsp.getResults();

		total = docs.getNumFound();
		// Integer division happens before the round. Total 25 gives 24/10=2, so 3 pages; total 20
		// gives 19/10=1, so 2 pages; total 0 gives -1/10=0, so 1 page.
		totalPages = Math.round((total - 1) / rows) + 1;
		// start 20 gives 20/10+1 = page 3.
		pageNumber = Math.round(start / rows) + 1;

		results = new ArrayList<>();

		for (int i = 0; i < docs.size(); i++)
		{
			SolrDocument sdoc = docs.get(i);

			NewsItem ni = new NewsItemBuilder(sdoc, false).get();
			// The highlighting map is looked up by this Slug value.
			String id = (String) sdoc.getFieldValue("Slug");

			if (!excludedUrls.contains(ni.getUrl()))
			{
				NaiveClassifier.assignSections(ni, false);

				String highlight = "";
				if (rsp.getHighlighting().get(id) != null)
				{
					List<String> highlightSnippets = rsp.getHighlighting().get(id).get("Title");
					if (highlightSnippets != null)
					{
						// Only the first snippet is used; without highlighting the result gets "".
						highlight = highlightSnippets.get(0);
					}
				}

				SearchResult sr = new SearchResult(ni, highlight);

				results.add(sr);
			}
		}
		wa = new Wa("/search", "search", "section");

	}

	/**
	 * Returns def for blank text or any parse failure: "abc" gives 0, and so does " 20", because
	 * parseInt rejects the space.
	 */
	private int tryParse(String s, int def)
	{
		try
		{
			if (!StringUtils.isNotBlank(s))
			{
				return def;
			}
			return Integer.parseInt(s);
		}
		catch (Throwable e)
		{
			return def;
		}

	}

	public List<SearchResult> getResults()
	{
		return results;
	}

	public String getQuery()
	{
		return query;
	}

	public int getStart()
	{
		return start;
	}

	public int getRows()
	{
		return rows;
	}

	public long getTotal()
	{
		return total;
	}

	public String getPageNumber()
	{
		return Long.toString(pageNumber);
	}

	public String getTotalPages()
	{
		return Long.toString(totalPages);
	}

	public int getNext()
	{
		return start + rows;
	}

	public int getPrevious()
	{
		return start - rows;
	}

	public boolean getHasNext()
	{
		// start 0 with total 25 gives 10 < 25, true; start 20 gives 30 < 25, false.
		return start + rows < total;
	}

	public boolean getHasPrevious()
	{
		// start 10 gives 0 >= 0, true; start 0 gives false.
		return start - rows >= 0;
	}

	@Override
	public Wa getWa() {
		return wa;
	}
}
