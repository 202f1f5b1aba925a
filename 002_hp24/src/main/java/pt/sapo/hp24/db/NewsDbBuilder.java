/*
 * Builds the news database snapshot from a Solr search service. It fetches several document sets
 * (editorial, headlines, main, tech, opinion, Lusa, blog and latest-24h news) and turns each into
 * NewsItem lists. The items are then scored, ranked, classified and given related videos, linked
 * into next-by-position, next-by-category, next-by-host and next-by-latest-host chains, and handed
 * to NewsDb.build. One URL exclusion set is threaded through the list builders so a URL lands in
 * only the first list that claims it. noDupsHosts and itemByUrl are shared across the linkArticles
 * overloads. Call order matters: the classifier model is trained first, the tf-idf corpus comes
 * before deduplication and keywords, share counts come before scoring, and the main link pass
 * fills itemByUrl before the other lists are linked.
 */
package pt.sapo.hp24.db;

import com.aliasi.spell.TfIdfDistance;
import com.aliasi.tokenizer.IndoEuropeanTokenizerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrQuery.SortClause;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.Group;
import org.apache.solr.client.solrj.response.GroupCommand;
import org.apache.solr.client.solrj.response.GroupResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.caudexorigo.ErrorAnalyser;
import org.caudexorigo.Shutdown;
import org.caudexorigo.concurrent.CustomExecutors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.sapo.hp24.api.NewsDb;
import pt.sapo.hp24.api.NewsItem;
import pt.sapo.hp24.api.RelatedVideo;
import pt.sapo.hp24.classifier.NaiveClassifier;
import pt.sapo.hp24.classifier.SVMTool;
import pt.sapo.hp24.db.tools.Deduper;
import pt.sapo.hp24.db.tools.Keywords;
import pt.sapo.hp24.db.tools.NewsItemBuilder;
import pt.sapo.hp24.db.tools.NewsSolrSearch;
import pt.sapo.hp24.db.tools.SocialNetworkShareCount;
import pt.sapo.hp24.db.tools.Solr;
import pt.sapo.hp24.db.tools.Videos;
import pt.sapo.hp24.tools.Host;
import pt.sapo.hp24.tools.Text;

public class NewsDbBuilder {

    /**
     * Entry point: runs the full build, then calls Shutdown.now() in the finally block whether or
     * not build succeeded; a Throwable escaping build is first passed to Shutdown.now(t).
     */
    public static void main(String[] args) {

        try {
            build();

        } catch (Throwable t) {
            Shutdown.now(t);
        } finally {
            log.info("End processing.");
            Shutdown.now();
        }
    }

    /**
     * Runs the whole pipeline in a fixed order. Every list except the latest-news map draws from
     * one shared excludeUrls set, so earlier lists take precedence for a URL. Any Throwable aborts
     * the run through Shutdown.now(t) before NewsDb.build is reached.
     */
    public static void build() {
        try {
            SolrDocumentList lusaNews = fetchLusaNews(11);
            SolrDocumentList sapo24BlogNews = fetchSapo24BlogNews(50);
            SolrDocumentList lastNews = fetchLast24News(2000);

            // Shared across every buildNewsItemList call below; each call adds the URLs it
            // consumes, so a later list skips any URL an earlier list already took.
            Set<String> excludeUrls = new HashSet<String>();
            excludeUrls.addAll(Host.getExcludeurls());

            // Trains and writes ./classifier.model before the later classify(..., true) calls in
            // this method run.
            buildClassifierModel();

            SolrDocumentList protoEditorial = fetchEditorial(3);
            // Editorial is built before fetchHeadlines is called, so its URLs are already in
            // excludeUrls and become negative Url filters in the headlines query.
            List<NewsItem> editorial = buildNewsItemList(protoEditorial, Collections.<String> emptySet(), excludeUrls);

            SolrDocumentList protoHeadlines = fetchHeadlines(100, excludeUrls);
            SolrDocumentList news = fetchMainNews(400);
            SolrDocumentList newsTech = fetchTechNews(40);
            SolrDocumentList opinions = fetchOpinionNews(80);

            List<NewsItem> headlines = buildNewsItemList(protoHeadlines, Collections.<String> emptySet(), excludeUrls);
            List<NewsItem> sapo24Blogs = buildNewsItemList(sapo24BlogNews, Collections.<String> emptySet(), excludeUrls);
            List<NewsItem> lusa = buildNewsItemList(lusaNews, Collections.<String> emptySet(), excludeUrls);

            // Passed as the categories argument so every opinion item gets this category added on
            // top of its own.
            Set<String> op_category = new HashSet<String>();
            op_category.add("opinião");

            // Publico Rule
            List<NewsItem> lst_docs = new ArrayList<NewsItem>();
            Date d = new Date();
            // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which still fits in int arithmetic;
            // items changed before this instant count as older than a day.
            Date lastDay = new Date(d.getTime() - 1000 * 60 * 60 * 24);

            List<NewsItem> articles = buildNewsItemList(news, Collections.<String> emptySet(), excludeUrls);
            for (NewsItem ni : articles) {
                if (ni.getHost().startsWith("www.publico.pt")) {
                    if (ni.getChangeDate().after(lastDay)) {
                        lst_docs.add(ni);
                    } else {
                        String body = ni.getBody();
                        ni.setBody(Text.getSummary(body, 250, true));
                        lst_docs.add(ni);
                    }
                } else {
                    lst_docs.add(ni);
                }
            }
            articles = lst_docs;
            lst_docs = new ArrayList<NewsItem>();
            // Tech items go through the same one-day body rule as the main articles.
            List<NewsItem> articlesTech = buildNewsItemList(newsTech, Collections.<String>emptySet(), excludeUrls);

            for (NewsItem ni : articlesTech) {
                if (ni.getHost().startsWith("www.publico.pt")) {
                    if (ni.getChangeDate().after(lastDay)) {
                        lst_docs.add(ni);
                    } else {
                        String body = ni.getBody();
                        ni.setBody(Text.getSummary(body, 250, true));
                        lst_docs.add(ni);

                    }
                } else {
                    lst_docs.add(ni);
                }
            }

            articlesTech = lst_docs;
            lst_docs = new ArrayList<NewsItem>();

            // articles now holds main news followed by tech items; opinion and blog items are
            // appended next, so this one list is what gets scored, ranked and linked.
            articles.addAll(articlesTech);
            List<NewsItem> opeds = buildNewsItemList(opinions, op_category, excludeUrls);

            for (NewsItem ni : opeds) {
                if (!ni.getHost().startsWith("www.publico.pt")) {
                    lst_docs.add(ni);
                }
            }
            opeds = lst_docs;

            articles.addAll(opeds);
            // The same sapo24Blogs instances are in both articles and sapo24Blogs, so changes made
            // through one list show up in the other.
            articles.addAll(sapo24Blogs);

            // The corpus uses editorial, headlines and articles; buildTfIdfCorpus further keeps
            // only hosts containing ".pt".
            List<NewsItem> lst_tfidf = new ArrayList<NewsItem>();
            lst_tfidf.addAll(editorial);
            lst_tfidf.addAll(headlines);
            lst_tfidf.addAll(articles);

            TfIdfDistance tfidf_articles = buildTfIdfCorpus(lst_tfidf);

            // Order matters here: dedup sets similar-content counts and share counts fill social
            // actions, both of which getStats reads; rankArticles then sorts by the score getStats
            // sets.
            rankHeadLinesByHost(headlines);
            aggregateSimilarItems(tfidf_articles, articles);
            populateSharedCount(articles);
            getStats(articles);
            rankArticles(articles);

            List<NewsItem> all = new ArrayList<NewsItem>();
            all.addAll(editorial);
            all.addAll(headlines);
            all.addAll(articles);

            // Classifies with useModel true after ranking, so linkArticles below can chain items
            // by their assigned section.
            classify(all, true);
            similiarVideos(tfidf_articles, all);

            // noDupsHosts gathers hosts from every link pass and drives the next-by-host chaining
            // in the latest-news overload. itemByUrl maps URLs to items already positioned by the
            // first pass.
            Collection<String> noDupsHosts = new HashSet<String>();
            Map<String, NewsItem> itemByUrl = new HashMap<String, NewsItem>();
            // Link editorial, headlines and articles together
            linkArticles(all, noDupsHosts, itemByUrl);

            // A fresh set, so latest news may repeat URLs already used in the lists above.
            Set<String> excludeLastestNewsUrls = new HashSet<String>();
            excludeLastestNewsUrls.addAll(Host.getExcludeurls());

            // This uses its own exclude set, so latest news can repeat URLs already used above.
            // linkArticles swaps such items for the already linked instance found in itemByUrl.
            HashMap<String, List<NewsItem>> lNews = buildLastestNewsItemList(lastNews, Collections.<String> emptySet(), excludeLastestNewsUrls);

            // Caps each host's latest list at six items before linking.
            reduceNumberLastArticelesBySource(lNews);
            // articles is passed as the list to chain by host; its last element also gets no
            // further link from this overload.
            linkArticles(lNews, articles, noDupsHosts, itemByUrl);

            // LUSA
            linkArticles(lusa, articles, noDupsHosts, itemByUrl);

            // BLOGS.SAPO
            linkArticles(sapo24Blogs, lusa.isEmpty() ? articles : lusa, noDupsHosts, itemByUrl);

            // Lusa and blog lists are classified and given videos only here, after linking. Lusa
            // entries swapped for itemByUrl instances are the ones processed.
            classify(lusa, true);
            similiarVideos(tfidf_articles, lusa);
            classify(sapo24Blogs, true);
            similiarVideos(tfidf_articles, sapo24Blogs);

            // Persists the editorial, headlines, articles, per-host latest map, Lusa and blog
            // lists together.
            NewsDb.build(editorial, headlines, articles, lNews, lusa, sapo24Blogs);

            System.out.println();
        } catch (Throwable t) {
            Shutdown.now(t);
        }
    }

    /**
     * Rebuilds only the editorial block. It chains up to three editorial items by position and
     * points the last one at the first headline already stored in NewsDb. For example, with three
     * items, max stays 2: 0→1, 1→2, then item 2→headline[0]. With one item, max becomes 0: no
     * loop, and item 0→headline[0]. With none, max clamps to 0 and the isEmpty guard skips the
     * headline link.
     */
    public static void buildEditorial() {
        SolrDocumentList protoEditorial = fetchEditorial(3);
        // Empty set, so Host exclusions are not applied here; it only stops a URL repeating within
        // this fetch.
        Set<String> excludeUrls = new HashSet<String>();
        List<NewsItem> editorial = buildNewsItemList(protoEditorial, Collections.<String> emptySet(), excludeUrls);

        int max = 2;
        if (editorial != null && editorial.size() - 1 < max) {
            max = editorial.size() - 1;

            if (max < 0)
                max = 0;
        }

        for (int i = 0; i < max; i++) {
            editorial.get(i).setNextByPosition(editorial.get(i + 1).getSlug());
        }

        List<NewsItem> lstNdb = NewsDb.getAllHeadlines();
        // Needs at least one stored headline and one editorial item; otherwise the last editorial
        // item keeps no next-by-position link.
        if (lstNdb != null && lstNdb.size() > 0 && !editorial.isEmpty()) {
            editorial.get(max).setNextByPosition(lstNdb.get(0).getSlug());
        }
        try {
            log.info("before build");
            NewsDb.build(editorial);
            log.info("after build");
        } catch (Throwable t) {
            Shutdown.now(t);
        }
    }

    /**
     * Fetches the single document for this URL, builds it with no exclusions and passes it to
     * NewsDb.build with the "articles" argument. The item is dropped if it has no images or fails
     * NewsItem validation, leaving an empty list.
     */
    public static void buildEditorialArticle(String url) {
        SolrDocumentList protoEditorial = fetchEditorialArticle(url);
        Set<String> excludeUrls = new HashSet<String>();
        List<NewsItem> editorial = buildNewsItemList(protoEditorial, Collections.<String> emptySet(), excludeUrls);

        try {
            log.info("before build");
            NewsDb.build(editorial, "articles");
            log.info("after build");
        } catch (Throwable t) {
            Shutdown.now(t);
        }
    }


    /**
     * Keeps only the first six items per host; the lists are in publish-date-descending order from
     * the fetch.
     */
    private static void reduceNumberLastArticelesBySource(HashMap<String, List<NewsItem>> lNews) {
        int trimSize = 6;

        Set<Entry<String, List<NewsItem>>> entries = lNews.entrySet();
        for (Entry<String, List<NewsItem>> entry : entries) {
            List<NewsItem> lst_temp = entry.getValue();
            if (lst_temp.size() > trimSize) {
                // Copied into a new ArrayList so the stored value is not a subList view of the
                // longer list.
                lst_temp = new ArrayList<NewsItem>(lst_temp.subList(0, trimSize));
                // Replacing the value of an existing key is not a structural change to a HashMap,
                // so doing it while iterating entrySet does not throw
                // ConcurrentModificationException.
                lNews.put(entry.getKey(), lst_temp);
            }
        }

    }

    /**
     * Trains the SVM model from up to 4,000 recent documents fetched in four pages of 1,000 (start
     * 0, 1000, 2000, 3000). Keywords are extracted and sections assigned without the model. Only
     * items with at least one section and a primary section other than "actualidade" are kept as
     * training data. Any failure goes to Shutdown.now(t).
     */
    private static void buildClassifierModel() {
        try {
            SolrDocumentList classifier_raw = fetchClassifierNews(1000, 0);
            classifier_raw.addAll(fetchClassifierNews(1000, 1000));
            classifier_raw.addAll(fetchClassifierNews(1000, 2000));
            classifier_raw.addAll(fetchClassifierNews(1000, 3000));

            // New exclude set, so training data is independent of the URLs used by the published
            // lists.
            List<NewsItem> articles = buildNewsItemList(classifier_raw, Collections.<String> emptySet(), new HashSet<String>());
            TfIdfDistance tfidf_articles = buildTfIdfCorpus(articles);
            extractKeywords(tfidf_articles, articles, 20);
            classify(articles, false);
            List<NewsItem> train_articles = articles.stream().filter(n -> !n.getSections().isEmpty() && !n.getSection().equals("actualidade")).collect(Collectors.toList());

            System.out.println("NUmber of articles for model training: " + train_articles.size());
            SVMTool.createModel(train_articles, "./classifier.model");
        } catch (Throwable t) {
            Shutdown.now(t);
        }

    }

    /**
     * Times and logs Deduper.aggregateSimilar, which works on the given list and tf-idf model.
     */
    private static void aggregateSimilarItems(TfIdfDistance tfidf, List<NewsItem> lst_articles) {
        long start = System.currentTimeMillis();
        log.info("Start Deduplication");
        Deduper.aggregateSimilar(tfidf, lst_articles);
        double duration = (System.currentTimeMillis() - start) / 1000.0;
        log.info(String.format("Deduplication took: %.2f seconds", duration));
    }


    /**
     * Like buildNewsItemList but groups valid items by host. Per host, a LinkedHashSet keeps the
     * Solr order and drops items equal under NewsItem equality. The sets are then copied into
     * lists keyed by host. The exclude set is mutated: every URL seen is added before the validity
     * check, so an invalid URL also blocks later duplicates of itself.
     */
    private static HashMap<String, List<NewsItem>> buildLastestNewsItemList(SolrDocumentList solr_results, Set<String> categories, Set<String> exclude) {
        long start = System.currentTimeMillis();
        log.info("Start Article creation");
        HashMap<String, Set<NewsItem>> tmp_docs = new HashMap<String, Set<NewsItem>>();

        for (int i = 0; i < solr_results.size(); i++) {
            String ni_url = solr_results.get(i).getFieldValue("Url").toString();

            if (exclude.contains(ni_url)) {
                log.info("Skip alread processed url: {}", ni_url);
            } else {
                exclude.add(ni_url);
                final NewsItem ni = new NewsItemBuilder(solr_results.get(i)).get();

                if (categories.size() > 0) {
                    ni.addCategories(categories);
                }

                if (ni.isValid()) {
                    Set<NewsItem> hostItems = tmp_docs.get(ni.getHost());
                    if (hostItems == null) {
                        hostItems = new LinkedHashSet<NewsItem>();
                    }
                    hostItems.add(ni);
                    tmp_docs.put(ni.getHost(), hostItems);
                } else {
                    log.info("Discard invalid url: {}", ni_url);
                }
            }
        }

        HashMap<String, List<NewsItem>> lst_docs = new HashMap<String, List<NewsItem>>();
        for (Entry<String, Set<NewsItem>> entry : tmp_docs.entrySet()) {
            List<NewsItem> lst_docs_tmp = new ArrayList<NewsItem>();
            lst_docs_tmp.addAll(entry.getValue());
            lst_docs.put(entry.getKey().toString(), lst_docs_tmp);
        }
        double duration = (System.currentTimeMillis() - start) / 1000.0;
        log.info(String.format("Article creation took: %.2f seconds", duration));


        return lst_docs;
    }


    /**
     * Turns Solr documents into valid NewsItems in result order. URLs already in exclude are
     * skipped, and each new URL is added to exclude whether or not its item is valid. Non-empty
     * categories are added to every item. A LinkedHashSet drops items equal under NewsItem
     * equality while keeping first-seen order.
     */
    private static List<NewsItem> buildNewsItemList(SolrDocumentList solr_results, Set<String> categories, Set<String> exclude) {
        long start = System.currentTimeMillis();
        log.info("Start Article creation");
        Set<NewsItem> tmp_docs = new LinkedHashSet<NewsItem>();

        for (int i = 0; i < solr_results.size(); i++) {
            // Assumes every document has a Url field; toString on a missing value would throw.
            String ni_url = solr_results.get(i).getFieldValue("Url").toString();

            if (exclude.contains(ni_url)) {
                log.info("Skip alread processed url: {}", ni_url);
            } else {
                exclude.add(ni_url);
                final NewsItem ni = new NewsItemBuilder(solr_results.get(i)).get();

                if (categories.size() > 0) {
                    ni.addCategories(categories);
                }

                if (ni.isValid()) {
                    tmp_docs.add(ni);
                } else {
                    log.info("Discard invalid url: {}", ni_url);
                }
            }
        }

        List<NewsItem> lst_docs = new ArrayList<NewsItem>();
        lst_docs.addAll(tmp_docs);

        double duration = (System.currentTimeMillis() - start) / 1000.0;
        log.info(String.format("Article creation took: %.2f seconds", duration));

        return lst_docs;
    }

    /**
     * Builds the tf-idf model from item text. Only items whose host contains ".pt" are fed to it,
     * so other hosts do not affect the document frequencies used later for distances and keywords.
     */
    private static TfIdfDistance buildTfIdfCorpus(List<NewsItem> articles) {
        long start = System.currentTimeMillis();
        log.info("Start BuildTfIdfCorpus operation");
        TfIdfDistance tfidf = new TfIdfDistance(new IndoEuropeanTokenizerFactory());

        for (NewsItem ni : articles) {
            if (ni.getHost().contains(".pt")) {
                tfidf.handle(ni.getText());
            }
        }

        double duration = (System.currentTimeMillis() - start) / 1000.0;
        log.info(String.format("BuildTfIdfCorpus operation took: %.2f seconds", duration));
        return tfidf;
    }

    /**
     * useModel is passed straight through to NaiveClassifier.assignSections for each item.
     */
    private static void classify(List<NewsItem> articles, boolean useModel) {
        articles.stream().forEach(n -> NaiveClassifier.assignSections(n, useModel));

    }

    private static void extractKeywords(TfIdfDistance tfidf, List<NewsItem> articles, int numkeywords) {
        long start = System.currentTimeMillis();
        log.info("Start ExtractKeywords operation");
        Keywords.extract(tfidf, articles, numkeywords);
        double duration = (System.currentTimeMillis() - start) / 1000.0;
        log.info(String.format("ExtractKeywords operation took: %.2f seconds", duration));
    }


    /**
     * Returns the newest active backoffice document for each ItemPosition that has a Slug and
     * Position 1. Groups are ordered by ItemPosition ascending, and rows limits the number of
     * groups. Documents with neither Images values nor a HighlightImages value are dropped, so
     * fewer than numberOfDocs may be returned.
     */
    private static SolrDocumentList fetchEditorial(int numberOfDocs) {
        long start = System.currentTimeMillis();
        log.info("fetchEditorial from Search API");
        SolrQuery squery = new SolrQuery("*:*");
        squery.setFields(Solr.FIELDS);
        squery.addFilterQuery("Slug:[* TO *]");
        squery.addFilterQuery("SourceType:Backoffice");
        squery.addFilterQuery("Position:1");
        squery.addFilterQuery("IsActive:true");
        squery.setRows(numberOfDocs);
        squery.setSort(SortClause.asc("ItemPosition"));

        // Group by Position
        squery.set("group", true);
        squery.set("group.field", "ItemPosition");
        squery.set("group.sort", "ChangedDate desc");

        GroupResponse gres = NewsSolrSearch.query(squery).getGroupResponse();
        List<GroupCommand> lst_groupcmd = gres.getValues();

        SolrDocumentList docs = new SolrDocumentList();
        for (GroupCommand gcmd : lst_groupcmd) {
            List<Group> lst_group = gcmd.getValues();
            for (Group group : lst_group) {

                // group.sort puts the most recently changed document first in each group, so index
                // 0 is the current version for that position.
                final SolrDocument sd = group.getResult().get(0);

                Collection<Object> imgs = sd.getFieldValues("Images");

                if ((imgs != null && imgs.size() > 0) || sd.getFieldValue("HighlightImages") != null) {
                    docs.add(sd);
                }
            }
        }

        double duration = (System.currentTimeMillis() - start) / 1000.0;
        log.info(String.format("fetchEditorial took: %.2f seconds, %s items", duration, docs.size()));
        return docs;
    }


    private static SolrDocumentList fetchEditorialArticle(String url) {

        long start = System.currentTimeMillis();
        log.info("fetchEditorialArticle from Search API");
        // The URL is escaped for the Solr query syntax; a null url formats as the literal text
        // null in the query.
        SolrQuery squery = new SolrQuery(String.format("Url:\"%s\"", url == null ? null : ClientUtils.escapeQueryChars(url)));
        squery.setFields(Solr.FIELDS);
        squery.setRows(1);

        // Group by Position
        squery.set("group", true);
        squery.set("group.field", "ItemPosition");
        squery.set("group.sort", "ChangedDate desc");

        GroupResponse gres = NewsSolrSearch.query(squery).getGroupResponse();
        List<GroupCommand> lst_groupcmd = gres.getValues();

        SolrDocumentList docs = new SolrDocumentList();
        for (GroupCommand gcmd : lst_groupcmd) {
            List<Group> lst_group = gcmd.getValues();
            for (Group group : lst_group) {

                final SolrDocument sd = group.getResult().get(0);

                Collection<Object> imgs = sd.getFieldValues("Images");

                if ((imgs != null && imgs.size() > 0) || sd.getFieldValue("HighlightImages") != null) {
                    docs.add(sd);
                }
            }
        }

        double duration = (System.currentTimeMillis() - start) / 1000.0;
        log.info(String.format("fetchEditorialArticle took: %.2f seconds, %s items", duration, docs.size()));
        return docs;
    }


    /**
     * Fetches one document per host from a fixed host list. Candidates need a Slug and Position 1,
     * must be published in the last 128 hours (rounded down to the hour), must not be backoffice
     * or in the "Outros Mundos" category, and must not match an excluded URL. rows limits the
     * number of host groups returned. Lusa items are included only if they are not in the
     * "Internacional" category.
     */
    private static SolrDocumentList fetchHeadlines(int numberOfDocs, Set<String> excludeUrls) {
        long start = System.currentTimeMillis();
        log.info("fetchHeadlines from Search API");
        SolrQuery squery = new SolrQuery("*:*");
        squery.setFields(Solr.FIELDS);
        squery.addFilterQuery("Slug:[* TO *]");
        squery.addFilterQuery("PublishDate:[NOW/HOUR-128HOUR TO NOW]");
        squery.addFilterQuery("Position:1");
        squery.addFilterQuery("-SourceType:Backoffice");
        squery.addFilterQuery("-Categories:\"Outros Mundos\"");

        if (excludeUrls != null && excludeUrls.size() > 0) {
            for (String url : excludeUrls) {
                // Each exclusion becomes its own negative filter query, and the URL is inserted
                // without escaping.
                squery.addFilterQuery("-" + String.format("Url:\"%s\"", url));
            }
        }

        squery.addFilterQuery("Hostname:economico.sapo.pt OR Hostname:sapo24.blogs.sapo.pt OR (Hostname:lusa.sapo.pt AND -Categories:\"Internacional\") " + "OR Hostname:www.theguardian.com OR Hostname:publico.pt OR Hostname:www.publico.pt OR Hostname:mag.sapo.pt OR Hostname:www.rtp.pt "
                + "OR Hostname:rr.sapo.pt OR Hostname:www.bbc.com OR Hostname:www.cnn.com OR Hostname:edition.cnn.com OR Hostname:www.ft.com "
                + "OR Hostname:abola.pt OR Hostname:www.abola.pt OR Hostname:desporto.sapo.pt OR Hostname:elpais.com");

        // Group by host
        squery.set("group", true);
        squery.set("group.field", "Hostname");

        squery.setRows(numberOfDocs);
        squery.setSort(SortClause.desc("PublishDate"));

        GroupResponse gres = NewsSolrSearch.query(squery).getGroupResponse();
        List<GroupCommand> lst_groupcmd = gres.getValues();

        SolrDocumentList docs = new SolrDocumentList();
        for (GroupCommand gcmd : lst_groupcmd) {
            List<Group> lst_group = gcmd.getValues();
            for (Group group : lst_group) {
                // Only the first document of each host group is kept.
                final SolrDocument sd = group.getResult().get(0);
                docs.add(sd);
            }
        }


        double duration = (System.currentTimeMillis() - start) / 1000.0;
        log.info(String.format("fetchHeadlines took: %.2f seconds, %s items", duration, docs.size()));
        return docs;
    }

    /**
     * Fetches up to numberOfDocs non-backoffice documents with a Slug, published in the last 24
     * hours and newest first, minus a fixed list of excluded hosts.
     */
    private static SolrDocumentList fetchLast24News(int numberOfDocs) {
        long start = System.currentTimeMillis();
        log.info("fetchHeadlines from Search API");
        SolrQuery squery = new SolrQuery("*:*");
        squery.setFields(Solr.FIELDS);
        squery.addFilterQuery("Slug:[* TO *]");
        squery.addFilterQuery("PublishDate:[NOW/HOUR-24HOUR TO NOW]");

        squery.addFilterQuery("-SourceType:Backoffice");
        // The comboios150 blog is excluded only when DbBuilder.environment is "production".
        if (DbBuilder.environment.equals("production")) {
            squery.addFilterQuery("-Hostname:comboios150.blogs.sapo.pt");
        }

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
        squery.addFilterQuery("-Hostname:www.ionline.pt");
        squery.addFilterQuery("-Hostname:www.sol.pt");
        squery.addFilterQuery("-Hostname:www.tvi24.iol.pt");

        squery.setRows(numberOfDocs);
        squery.setSort(SortClause.desc("PublishDate"));

        SolrDocumentList docs = NewsSolrSearch.query(squery).getResults();

        double duration = (System.currentTimeMillis() - start) / 1000.0;
        log.info(String.format("fetchHeadlines took: %.2f seconds, %s items", duration, docs.size()));
        return docs;
    }

    /**
     * Lusa items from the last 24 hours, newest first, excluding the "Outros Mundos" and
     * "Internacional" categories.
     */
    private static SolrDocumentList fetchLusaNews(int numberOfDocs) {
        long start = System.currentTimeMillis();
        log.info("fetchHeadlines from Search API");
        SolrQuery squery = new SolrQuery("*:*");
        squery.setFields(Solr.FIELDS);
        squery.addFilterQuery("Slug:[* TO *]");
        squery.addFilterQuery("PublishDate:[NOW/HOUR-24HOUR TO NOW]");
        squery.addFilterQuery("-SourceType:Backoffice");
        squery.addFilterQuery("-Categories:\"Outros Mundos\"");
        squery.addFilterQuery("-Categories:\"Internacional\"");
        squery.setRows(numberOfDocs);
        squery.setSort(SortClause.desc("PublishDate"));
        squery.addFilterQuery("Hostname:lusa.sapo.pt");
        SolrDocumentList docs = NewsSolrSearch.query(squery).getResults();

        double duration = (System.currentTimeMillis() - start) / 1000.0;
        log.info(String.format("fetchLusaNews took: %.2f seconds, %s items", duration, docs.size()));
        return docs;
    }

    /**
     * Newest non-backoffice sapo24 blog posts with a Slug, outside the "Outros Mundos" category,
     * with no time window applied.
     */
    private static SolrDocumentList fetchSapo24BlogNews(int numberOfDocs) {
        long start = System.currentTimeMillis();
        log.info("fetchHeadlines from Search API");
        SolrQuery squery = new SolrQuery("*:*");
        squery.setFields(Solr.FIELDS);
        squery.addFilterQuery("Slug:[* TO *]");
        squery.setRows(6);
        squery.addFilterQuery("-SourceType:Backoffice");
        squery.addFilterQuery("-Categories:\"Outros Mundos\"");
        squery.setRows(numberOfDocs);
        squery.setSort(SortClause.desc("PublishDate"));
        squery.addFilterQuery("Hostname:sapo24.blogs.sapo.pt");

        SolrDocumentList docs = NewsSolrSearch.query(squery).getResults();

        double duration = (System.currentTimeMillis() - start) / 1000.0;
        log.info(String.format("fetchSapo24BlogNews took: %.2f seconds, %s items", duration, docs.size()));
        return docs;
    }

    /**
     * One page of classifier training data: documents from the last 144 hours whose Hostname
     * matches *.pt*, newest first, starting at start_from.
     */
    private static SolrDocumentList fetchClassifierNews(int numberOfDocs, int start_from) throws SolrServerException {
        long start = System.currentTimeMillis();
        log.info("fetchClassifierNews from Search API");

        SolrQuery squery = new SolrQuery("Hostname:*.pt*");
        squery.setFields(Solr.FIELDS);
        squery.addFilterQuery("Slug:[* TO *]");
        squery.addFilterQuery("PublishDate:[NOW/HOUR-144HOUR TO NOW]");
        squery.addFilterQuery("-Categories:\"Outros Mundos\"");
        squery.setStart(start_from);
        squery.setRows(numberOfDocs);
        squery.setSort(SortClause.desc("PublishDate"));
        SolrDocumentList docs = NewsSolrSearch.query(squery).getResults();

        double duration = (System.currentTimeMillis() - start) / 1000.0;
        log.info(String.format("fetchClassifierNews took: %.2f seconds, %s items", duration, docs.size()));
        return docs;
    }

    /**
     * Main news from the last 48 hours on *.pt* hosts, newest first, minus excluded hosts.
     * Opinion-like categories and tags are filtered out here; those pieces come from
     * fetchOpinionNews instead.
     */
    private static SolrDocumentList fetchMainNews(int numberOfDocs) throws SolrServerException {
        long start = System.currentTimeMillis();
        log.info("fetchMainNews from Search API");
        SolrQuery squery = new SolrQuery("*:*");

        squery.setFields(Solr.FIELDS);
        squery.addFilterQuery("Slug:[* TO *]");
        squery.addFilterQuery("Hostname:*.pt*");

        if (DbBuilder.environment.equals("production")) {
            squery.addFilterQuery("-Hostname:comboios150.blogs.sapo.pt");
        }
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

        squery.addFilterQuery("PublishDate:[NOW/HOUR-48HOUR TO NOW]");

        squery.addFilterQuery("-Categories:opinião");
        squery.addFilterQuery("-Categories:Opinião");
        squery.addFilterQuery("-Categories:Editorial");
        squery.addFilterQuery("-Categories:Comentário");
        squery.addFilterQuery("-Categories:Crónica");
        squery.addFilterQuery("-Tags:opinião");

        squery.addFilterQuery("-Tags:crónica");
        squery.addFilterQuery("-Tags:editorial");
        squery.addFilterQuery("-Tags:comentário");

        squery.setRows(numberOfDocs);
        squery.setSort(SortClause.desc("PublishDate"));
        SolrDocumentList docs = NewsSolrSearch.query(squery).getResults();
        double duration = (System.currentTimeMillis() - start) / 1000.0;
        log.info(String.format("fetchMainNews took: %.2f seconds, %s items", duration, docs.size()));
        return docs;
    }

    /**
     * Technology items by category, tag or the tek.sapo.pt host, published within seven days
     * counted from the start of today.
     */
    private static SolrDocumentList fetchTechNews(int numberOfDocs) throws SolrServerException {
        long start = System.currentTimeMillis();
        log.info("fetchOpinionNews from Search API");
        SolrQuery squery = new SolrQuery("Categories:tecnologia OR Tags:tecnologia OR Hostname:tek.sapo.pt");

        squery.setFields(Solr.FIELDS);
        squery.addFilterQuery("Slug:[* TO *]");
        squery.addFilterQuery("PublishDate:[NOW/DAY-7DAY TO NOW]");

        squery.setRows(numberOfDocs);
        squery.setSort(SortClause.desc("PublishDate"));
        SolrDocumentList docs = NewsSolrSearch.query(squery).getResults();
        double duration = (System.currentTimeMillis() - start) / 1000.0;
        log.info(String.format("fetchOpinionNews took: %.2f seconds, %s items", duration, docs.size()));
        return docs;
    }

    /**
     * Opinion-like items by category or tag from the last seven days, counted from the start of
     * today, minus the same excluded hosts as the main news query.
     */
    private static SolrDocumentList fetchOpinionNews(int numberOfDocs) throws SolrServerException {
        long start = System.currentTimeMillis();
        log.info("fetchOpinionNews from Search API");
        SolrQuery squery = new SolrQuery("Categories:opiniao OR Categories:opinião OR Categories:Opinião OR Categories:Editorial OR Categories:Comentário OR Categories:Crónica OR Tags:opinião OR Tags:opinião OR Tags:editORial OR Tags:comentário OR Tags:crónica");
        squery.setFields(Solr.FIELDS);

        if (DbBuilder.environment.equals("production")) {
            squery.addFilterQuery("-Hostname:comboios150.blogs.sapo.pt");
        }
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

        squery.addFilterQuery("Slug:[* TO *]");
        squery.addFilterQuery("PublishDate:[NOW/DAY-7DAY TO NOW]");

        squery.setRows(numberOfDocs);
        squery.setSort(SortClause.desc("PublishDate"));
        SolrDocumentList docs = NewsSolrSearch.query(squery).getResults();
        double duration = (System.currentTimeMillis() - start) / 1000.0;
        log.info(String.format("fetchOpinionNews took: %.2f seconds, %s items", duration, docs.size()));
        return docs;
    }

    /**
     * Sets each item's score to the cube root of three factors: its share of all social actions,
     * its contentCount divided by the list size, and e^(-ageHours/2). For example, with 50 of 200
     * total actions (0.25), contentCount 3 in 100 items (0.03) and age 2 h (e^-1 ≈ 0.368), the
     * product is ≈ 0.00276 and the score ≈ 0.140. When no item has social actions, every score is
     * 0.
     */
    private static void getStats(List<NewsItem> articles) {
        double totalSocialActions = 0;
        double totalContentCount = articles.size();
        double now = System.currentTimeMillis();

        for (NewsItem ni : articles) {
            totalSocialActions += ni.getSocialActionCount();
        }

        // Score: geometric mean of social share, similar-content share and an exponential decay on age in hours
        for (NewsItem ni : articles) {
            double socialscore = totalSocialActions == 0 ? 0 : ni.getSocialActionCount() / totalSocialActions;
            double similarscore = ni.getContentCount() / totalContentCount;
            // Math.abs makes future publish dates decay just like past ones; dividing by 3,600,000
            // gives fractional hours.
            double age = Math.abs(now - ni.getPubDate().getTime()) / 3600000;
            double agescore = Math.pow(Math.E, -1 * age / (2 * 1));
            double score = Math.pow(socialscore * similarscore * agescore, 1 / 3.0);

            ni.setScore(score);
        }
    }

    /**
     * Links the main list in two passes. First, for each section in a fixed order, an item with
     * that section and no nextByCategory yet is pointed at the next later item of the same
     * section, and that item's host is recorded. Second, items get positions that skip repeated
     * slugs, are registered in itemByUrl, and are chained to the following element. The last item
     * gets no nextByPosition here; later passes set it.
     */
    private static void linkArticles(List<NewsItem> articles, Collection<String> noDupsHosts, Map<String, NewsItem> itemByUrl) {
        long start = System.currentTimeMillis();
        log.info("Start LinkArticles operation");
        String sections[] = {"vida", "sociedade", "tecnologia", "economia", "desporto", "opiniao", "actualidade"};

        if (articles.size() >= 2) {
            for (String section : sections) {
                for (int i = 0; i < articles.size() - 1; i++) {
                    NewsItem ni0 = articles.get(i);
                    // Comparing section.equals(...) first keeps items with a null section from
                    // matching.
                    if (section.equals(ni0.getSection()) && StringUtils.isBlank(ni0.getNextByCategory())) {
                        for (int j = i + 1; j < articles.size(); j++) {
                            NewsItem ni1 = articles.get(j);
                            if (ni0.getSection().equals(ni1.getSection())) {
                                ni0.setNextByCategory(ni1.getSlug());
                                noDupsHosts.add(ni1.getHost());
                                break;
                            }
                        }
                    }
                }
            }
        }

        Collection<String> noDupsarticles = new HashSet<String>();

        // j counts duplicates skipped so far, so positions stay consecutive. Slugs a, b, a, c get
        // positions 0, 1, (skipped), 2. A skipped duplicate gets no position and is not added to
        // itemByUrl.
        int j = 0;
        for (int i = 0; i < articles.size(); i++) {
            if (noDupsarticles.contains(articles.get(i).getSlug())) {
                j++;
                continue;
            } else {
                noDupsarticles.add(articles.get(i).getSlug());
            }

            articles.get(i).setPosition(i - j);
            // Later linking steps look items up by getUrl().
            itemByUrl.put(articles.get(i).getUrl(), articles.get(i));

            if ((i + 1) < articles.size()) {
                // The next slug is taken from the following element even when that element is a
                // duplicate that will be skipped.
                articles.get(i).setNextByPosition(articles.get(i + 1).getSlug());
            }

            noDupsHosts.add(articles.get(i).getHost());

        }
        double duration = (System.currentTimeMillis() - start) / 1000.0;
        log.info(String.format("LinkArticles operation took: %.2f seconds", duration));
    }


    /**
     * Continues the position chain from the last element of articles into the first element of
     * lusa, then chains lusa items to each other by position and latest host. articles must be
     * non-empty, or get(size - 1) throws IndexOutOfBoundsException. The lusa list is mutated:
     * entries whose URL is already in itemByUrl are replaced by that shared instance.
     */
    private static void linkArticles(List<NewsItem> lusa, List<NewsItem> articles, Collection<String> noDupsHosts, Map<String, NewsItem> itemByUrl) {

        NewsItem lastElm = articles.get(articles.size() - 1);

        if (lastElm != null && lusa.size() > 0 && lusa.get(0) != null) {
            lastElm.setNextByPosition(lusa.get(0).getSlug());
        }

        int total = lusa.size();

        if (total >= 2) {
            for (int i = 0; i < total - 1; i++) {
                NewsItem ni0 = lusa.get(i);

                // When the instance is shared, the nextByPosition it got in the main pass is
                // overwritten with the next lusa slug.
                if (itemByUrl.containsKey(ni0.getUrl())) {
                    ni0 = itemByUrl.get(ni0.getUrl());
                    lusa.set(i, ni0);
                }

                if ((i + 1) < total) {
                    ni0.setNextByLatestHost(lusa.get(i + 1).getSlug());
                    ni0.setNextByPosition(lusa.get(i + 1).getSlug());
                }
            }
        }
    }

    /**
     * Works in two steps. First, each host's latest list is rebuilt with already-linked instances
     * from itemByUrl substituted, and each item except the last is chained by latest host. Lists
     * of fewer than two items are left as they are. Second, for each host in noDupsHosts, every
     * item in all from that host points by host to the next later item from the same host. If the
     * host has a latest list, that list's last item points to the host's first item in all.
     */
    private static void linkArticles(HashMap<String, List<NewsItem>> lNews, List<NewsItem> all, Collection<String> noDupsHosts, Map<String, NewsItem> itemByUrl) {

        long start = System.currentTimeMillis();
        log.info("Start LinkLatestArticles operation");

        List<NewsItem> lst_temp = null;

        Set<Entry<String, List<NewsItem>>> entries = lNews.entrySet();
        for (Entry<String, List<NewsItem>> entry : entries) {
            List<NewsItem> articles = entry.getValue();

            String host = entry.getKey().toString();
            // Every latest-news host is added, so the host-chaining loop below also visits hosts
            // that appear only in the latest lists.
            noDupsHosts.add(host);
            lst_temp = new ArrayList<NewsItem>();

            if (articles.size() >= 2) {
                for (int i = 0; i < articles.size() - 1; i++) {
                    NewsItem ni0 = articles.get(i);

                    if (itemByUrl.containsKey(ni0.getUrl())) {
                        ni0 = itemByUrl.get(ni0.getUrl());
                    }

                    if ((i + 1) < articles.size()) {
                        ni0.setNextByLatestHost(articles.get(i + 1).getSlug());
                    }
                    lst_temp.add(ni0);
                }
                // The last item is kept as is, without the itemByUrl substitution, and gets no
                // nextByLatestHost.
                lst_temp.add(articles.get(articles.size() - 1));
            }
            // Replacing the value for an existing key does not structurally change the HashMap, so
            // the entrySet iteration stays valid.
            if (lst_temp.size() > 0)
                lNews.put(entry.getKey(), lst_temp);
        }

        Iterator<String> noDupsHostsIt = noDupsHosts.iterator();
        while (noDupsHostsIt.hasNext()) {
            boolean first = false;
            String host = noDupsHostsIt.next();
            NewsItem ni = null;

            if (lNews.containsKey(host)) {
                List<NewsItem> articles = lNews.get(host);
                ni = articles.get(articles.size() - 1);
                first = true;
            }

            // The outer loop stops before the last index, so an item that is the host's only entry
            // and sits last in all never becomes a link target for the latest list's last item.
            for (int i = 0; i < all.size() - 1; i++) {
                NewsItem ni0 = all.get(i);

                // Hosts are compared case-insensitively here, while lNews lookup uses exact keys.
                if (ni0.getHost().equalsIgnoreCase(host)) {
                    if (first) {
                        first = false;
                        ni.setNextByHost(ni0.getSlug());
                    }

                    for (int j = i + 1; j < all.size(); j++) {
                        NewsItem ni1 = all.get(j);

                        if (ni1.getHost().equalsIgnoreCase(host)) {
                            ni0.setNextByHost(ni1.getSlug());
                            break;
                        }
                    }
                }
            }
        }

        double duration = (System.currentTimeMillis() - start) / 1000.0;
        log.info(String.format("LinkLatestArticles operation took: %.2f seconds", duration));
    }

    /**
     * Fetches share counts for all articles in parallel on a five-thread pool and blocks until
     * each task has finished. Each task writes only to its own item. An empty list gives a
     * zero-count latch, so await returns at once.
     */
    private static void populateSharedCount(final List<NewsItem> articles) {
        long start = System.currentTimeMillis();
        log.info("Start SocialNetworkShareCount operation");
        ExecutorService exec = CustomExecutors.newThreadPool(5, "exec");
        final CountDownLatch latch = new CountDownLatch(articles.size());
        for (final NewsItem ni : articles) {
            Runnable counter = new Runnable() {

                @Override
                public void run() {
                    try {
                        ni.setSocialShares(SocialNetworkShareCount.getShareCounts(ni.getUrl()));
                    } finally {
                        // countDown sits in finally so a failed fetch still releases the latch
                        // instead of blocking await forever.
                        latch.countDown();
                    }
                }
            };
            exec.execute(counter);
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            // On interruption the flag is restored and the method goes on without waiting for the
            // remaining tasks.
            Thread.currentThread().interrupt();
        }
        exec.shutdown();

        double duration = (System.currentTimeMillis() - start) / 1000.0;
        log.info(String.format("SharedCount operation took: %.2f seconds", duration));
    }

    private static void promoteFullContentArticles(List<NewsItem> lst_articles) {
        long start = System.currentTimeMillis();
        log.info("Start PromoteFullContentArticles");

        int total = 0;
        for (int j = 0; j < lst_articles.size(); j++) {
            NewsItem ni = lst_articles.get(j);
            List<NewsItem> sim_lst = ni.getSimilarItems();

            for (int i = 0; i < sim_lst.size(); i++) {
                NewsItem sim = sim_lst.get(i);

                sim_lst.set(i, ni);
                lst_articles.set(j, sim);
                log.info("Swap '{}' with '{}'", ni.getUrl(), sim.getUrl());
                total += 1;
                break;
            }
        }

        log.info("Total swapped news: {}", total);

        double duration = (System.currentTimeMillis() - start) / 1000.0;
        log.info(String.format("PromoteFullContentArticles took: %.2f seconds", duration));
    }

    /**
     * Sorts by score, highest first. Collections.sort is stable, so items with equal scores keep
     * their prior order.
     */
    private static void rankArticles(List<NewsItem> articles) {
        Collections.sort(articles, new Comparator<NewsItem>() {

            @Override
            public int compare(NewsItem o1, NewsItem o2) {
                if (o1.getScore() > o2.getScore()) {
                    return -1;
                } else if (o1.getScore() < o2.getScore()) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Sorts headlines by ascending Host.getHeadlineOrder of their host; the stable sort keeps
     * fetch order among headlines from hosts with the same order value.
     */
    private static void rankHeadLinesByHost(List<NewsItem> headlines) {

        Collections.sort(headlines, new Comparator<NewsItem>() {

            @Override
            public int compare(NewsItem o1, NewsItem o2) {
                if (Host.getHeadlineOrder(o1.getHost()) > Host.getHeadlineOrder(o2.getHost())) {
                    return 1;
                } else if (Host.getHeadlineOrder(o1.getHost()) < Host.getHeadlineOrder(o2.getHost())) {
                    return -1;
                }
                return 0;
            }
        });
    }


    /**
     * Extracts 20 keywords per item with the shared tf-idf model, then fetches related videos for
     * each item. If the item has its own video, related videos whose URL matches it once "/mov/1"
     * is removed are dropped. A failure for one item is logged with its root cause and skips only
     * that item, which then gets neither related videos nor the pre-processed flag.
     */
    private static void similiarVideos(TfIdfDistance tfidf_articles, List<NewsItem> lst_ni) {
        long start = System.currentTimeMillis();
        log.info("Start SimiliarVideos operation");

        extractKeywords(tfidf_articles, lst_ni, 20);

        int total_number_of_related_videos = 0;
        int total_articles_with_videos = 0;
        for (NewsItem ni : lst_ni) {
            try {
                List<RelatedVideo> vids = Videos.fetchRelatedVideos(ni);
                List<RelatedVideo> lst_vid = new ArrayList<RelatedVideo>();

                if (ni.getHasVideos()) {
                    String videoUrl = ni.getVideoUrl();
                    for (RelatedVideo video : vids) {
                        String videoRelatedUrl = video.getVideoUrl();
                        videoRelatedUrl = StringUtils.replace(videoRelatedUrl, "/mov/1", "");
                        if (!videoUrl.equals(videoRelatedUrl)) {
                            lst_vid.add(video);
                        }
                    }
                    // Only the filtered list replaces vids when the item has its own video;
                    // otherwise every fetched video is kept.
                    vids = lst_vid;
                }
                ni.setRelatedVideos(vids);
                ni.setVideoPreProcessed(true);

                total_number_of_related_videos += vids.size();
                if (vids.size() > 0) {
                    total_articles_with_videos += 1;
                }
            } catch (Throwable t) {
                Throwable r = ErrorAnalyser.findRootCause(t);
                log.error("Could not fetch related videos for '{}', reason: {}", ni.getUrl(), r.getMessage());
            }
        }
        double duration = (System.currentTimeMillis() - start) / 1000.0;
        log.info(String.format("Total number of related videos: %d", total_number_of_related_videos));
        log.info(String.format("Total number of articles with related videos: %d", total_articles_with_videos));
        log.info(String.format("SimiliarVideos operation took: %.2f seconds", duration));
    }

    private static final Logger log = LoggerFactory.getLogger(NewsDbBuilder.class);
}
