/*
 * Builds the data for an XML sitemap. init sets the response headers, collects every article from
 * NewsDb plus recent documents from a Solr search, and writes the XML declaration. getNewsList and
 * getLastModified then expose that list and the database's last-modified date. A failed Solr
 * search only drops the extra items; the NewsDb articles are still listed.
 */
package pt.sapo.hp24.site.handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.caudexorigo.jpt.web.HttpJptContext;
import org.caudexorigo.jpt.web.HttpJptController;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.sapo.hp24.api.NewsDb;
import pt.sapo.hp24.api.NewsItem;
import pt.sapo.hp24.db.tools.NewsItemBuilder;
import pt.sapo.hp24.db.tools.NewsSolrSearch;

public class Sitemap extends HttpJptController {

    /**
     * Null until init runs, so the getters depend on init having been called first.
     */
    private List<NewsItem> newsList;
    private static final Logger log = LoggerFactory.getLogger(Sitemap.class);

    @Override
    public void init() {

        HttpJptContext ctx = super.getHttpContext();

        ctx.setHeader("X-Frame-Options", "DENY");
        ctx.setHeader("Content-Type", "text/xml; charset=UTF-8");

        newsList = NewsDb.getAllArticles();

        try {
            // Any failure while fetching from Solr is printed and swallowed, leaving the list with
            // the NewsDb articles only.
            newsList.addAll(fetchNewsItem());
        }
        catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            // Written ahead of any other output from this controller, since the XML declaration
            // has to open the document.
            ctx.getWriter().write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public List<NewsItem> getNewsList() {
        return newsList;
    }

    public Date getLastModified() {
        return NewsDb.getLastModified();
    }

    private List<NewsItem> fetchNewsItem() {
        List<NewsItem> lst = new ArrayList<>();
        try {
            // Requests up to 10000 documents and turns each into a NewsItem; a SolrServerException
            // yields an empty list rather than a partial one.
            SolrDocumentList docs = fetchMainNews(10000);
            for (SolrDocument doc : docs) {
                lst.add(new NewsItemBuilder(doc, false).get());
            }
        }
        catch (SolrServerException e) {
            e.printStackTrace();
        }

        return lst;
    }

    private SolrDocumentList fetchMainNews(int numberOfDocs) throws SolrServerException {
        long start = System.currentTimeMillis();
        log.info("fetchMainNews from Search API");
        // Matches every document, then narrows with filter queries: a Slug must exist, the
        // Hostname must contain .pt, the listed hosts are excluded, and PublishDate must fall
        // within the 128 hours before now, counted from the start of the current hour. Only Slug
        // and Url are returned, newest first.
        SolrQuery squery = new SolrQuery("*:*");
        squery.setFields("Slug,Url");
        squery.addFilterQuery("Slug:[* TO *]");
        squery.addFilterQuery("Hostname:*.pt*");
        squery.addFilterQuery("-Hostname:comboios150.blogs.sapo.pt");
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
        squery.addFilterQuery("PublishDate:[NOW/HOUR-128HOUR TO NOW]");
        squery.setRows(numberOfDocs);
        squery.setSort(SolrQuery.SortClause.desc("PublishDate"));

        SolrDocumentList docs = NewsSolrSearch.query(squery).getResults();

        double duration = (System.currentTimeMillis() - start) / 1000.0;
        log.info(String.format("fetchMainNews took: %.2f seconds, %s items", duration, docs.size()));

        return docs;
    }
}
