/*
 * Keeps the current news in one process-wide snapshot: editorial, headline, article, lusaArticles
 * and sapo24BlogArticles lists plus latest news per host, with section, slug and URL indexes
 * derived from them. Each build variant assembles a new NewsDb from given lists, the current
 * snapshot or a serialized stream, writes it to disk through dump and then swaps it into the
 * static instance. The static getters read from that instance and return list copies. On class
 * load the private constructor restores the last snapshot from ./news.db, so state survives
 * restarts.
 */
package pt.sapo.hp24.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.Shutdown;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsDb implements Serializable {

    private static final long serialVersionUID = 4587045119864760513L;
    private static final Logger log = LoggerFactory.getLogger(NewsDb.class);
    /**
     * Deserialization accepts classes in pt.sapo.hp24 and its subpackages and classes directly in
     * java.lang and java.util; the trailing !* rejects everything else.
     */
    private static final ObjectInputFilter NEWS_DB_FILTER = ObjectInputFilter.Config.createFilter("pt.sapo.hp24.**;java.lang.*;java.util.*;!*");

    /**
     * Per section name from Sections.get(), that section's editorial, headline and article items
     * in that order; latestNews, lusaArticles and sapo24BlogArticles do not feed it.
     */
    private Map<String, List<NewsItem>> itemsBySection;
    /**
     * Slug and URL indexes over all lists, rebuilt by init; the two fillLookupTables methods
     * decide which item wins a duplicate key.
     */
    private Map<String, NewsItem> itemBySlug;

    private Map<String, NewsItem> itemByUrl;

    /**
     * Created during class initialization, so the first use of NewsDb reads ./news.db. It must
     * stay declared after log and NEWS_DB_FILTER, because static initializers run in textual order
     * and the constructor uses both.
     */
    private static NewsDb instance = new NewsDb();

    private List<NewsItem> editorial;
    private List<NewsItem> articles;
    private List<NewsItem> headlines;
    private List<NewsItem> lusaArticles;
    private List<NewsItem> sapo24BlogArticles;

    /**
     * Keyed by host; a host with no entry yields null here, which getAllLatestNews(String) turns
     * into an empty list.
     */
    private HashMap<String, List<NewsItem>> latestNews;

    /**
     * Reset to the current time by every init call; a snapshot loaded through build(InputStream)
     * keeps the time stored in the stream.
     */
    private Date lastModified = new Date();

    private NewsDb() {

        // Relative path, resolved against the process working directory.
        File adbFile = new File("./news.db");

        if (adbFile.exists()) {
            try (FileInputStream fis = new FileInputStream(adbFile); ObjectInputStream in = openObjectInputStream(fis)) {
                // Only the six stored lists are taken; init rebuilds the indexes and sets
                // lastModified to now instead of the stored time.
                NewsDb db = (NewsDb) in.readObject();
                init(db.doGetAllEditorial(), db.doGetAllHeadlines(), db.doGetAllArticles(), db.doGetAllLatestNews(), db.doGetLusaLatestNews(), db.doGetsapo24BlogNews());
            } catch (Throwable t) {
                // Any read or cast failure, including a class refused by the filter, is handed to
                // Shutdown.now.
                Shutdown.now(t);
            }
        } else {
            // With no file, the snapshot starts empty; one immutable empty list is shared by five
            // fields.
            List<NewsItem> empty = Collections.emptyList();
            init(empty, empty, empty, new HashMap<String, List<NewsItem>>(), empty, empty);
        }
    }

    /**
     * Leaves latestNews, lusaArticles and sapo24BlogArticles empty.
     */
    private NewsDb(final List<NewsItem> editorial, final List<NewsItem> mostRead, final List<NewsItem> mostRecent) {
        init(editorial, mostRead, mostRecent);
    }

    /**
     * The constructor, build(InputStream) and buildEditorial all read through here, so the filter
     * is in place before readObject.
     */
    private static ObjectInputStream openObjectInputStream(final InputStream input) throws IOException {
        ObjectInputStream in = new ObjectInputStream(input);
        in.setObjectInputFilter(NEWS_DB_FILTER);
        return in;
    }

    private NewsDb(final List<NewsItem> editorial, final List<NewsItem> mostRead, final List<NewsItem> mostRecent, final HashMap<String, List<NewsItem>> lNews, final List<NewsItem> lusaArticles, final List<NewsItem> sapo24BlogArticles) {
        init(editorial, mostRead, mostRecent, lNews, lusaArticles, sapo24BlogArticles);
    }

    /**
     * Stores the six lists as given, without copying, then derives itemsBySection and the two
     * lookup maps from them.
     */
    private void init(final List<NewsItem> editorial, final List<NewsItem> headlines, final List<NewsItem> articles, final HashMap<String, List<NewsItem>> lNews, final List<NewsItem> lusaArticles, final List<NewsItem> sapo24BlogArticles) {

        this.itemsBySection = new HashMap<>();
        this.itemBySlug = new HashMap<>();
        this.itemByUrl = new HashMap<>();

        this.editorial = editorial;
        this.headlines = headlines;
        this.articles = articles;
        this.latestNews = lNews;
        this.lusaArticles = lusaArticles;
        this.sapo24BlogArticles = sapo24BlogArticles;

        // Example: with sections a and b, one editorial item and one article in a give a =
        // [editorial item, article] and b = []. An item with a null section throws inside the try;
        // the catch logs the three lists and still stores whatever was collected for that section.
        for (String section : Sections.get()) {
            List<NewsItem> all = new ArrayList<>();
            try {
                editorial.stream().filter(ni -> ni.getSection().equals(section)).forEach(na -> all.add(na));
                headlines.stream().filter(ni -> ni.getSection().equals(section)).forEach(na -> all.add(na));
                articles.stream().filter(ni -> ni.getSection().equals(section)).forEach(na -> all.add(na));
            } catch (Throwable t) {
                log.error("Editorial: {}", editorial);
                log.error("headlines: {}", headlines);
                log.error("articles: {}", articles);

                t.printStackTrace();
            }
            itemsBySection.put(section, all);
        }

        // Order matters: the list variant overwrites, so for a slug or URL present in several
        // lists the later list's item wins, with lusaArticles and sapo24BlogArticles last; the map
        // variant for latestNews only adds keys not yet present.
        fillLookupTables(editorial);
        fillLookupTables(headlines);
        fillLookupTables(articles);
        fillLookupTables(latestNews);
        fillLookupTables(lusaArticles);
        fillLookupTables(sapo24BlogArticles);

        this.lastModified = new Date();
    }

    /**
     * Same derivation as the six-list init, except latestNews, lusaArticles and sapo24BlogArticles
     * start empty, so filling from the new latestNews map adds nothing.
     */
    private void init(final List<NewsItem> editorial, final List<NewsItem> headlines, final List<NewsItem> articles) {

        this.itemsBySection = new HashMap<>();
        this.itemBySlug = new HashMap<>();
        this.itemByUrl = new HashMap<>();

        this.editorial = editorial;
        this.headlines = headlines;
        this.articles = articles;
        this.latestNews = new HashMap<>();
        this.lusaArticles = new ArrayList<>();
        this.sapo24BlogArticles = new ArrayList<>();

        for (String section : Sections.get()) {
            List<NewsItem> all = new ArrayList<>();
            try {
                editorial.stream().filter(ni -> ni.getSection().equals(section)).forEach(na -> all.add(na));
                headlines.stream().filter(ni -> ni.getSection().equals(section)).forEach(na -> all.add(na));
                articles.stream().filter(ni -> ni.getSection().equals(section)).forEach(na -> all.add(na));
            } catch (Throwable t) {
                log.error("Editorial: {}", editorial);
                log.error("headlines: {}", headlines);
                log.error("articles: {}", articles);

                t.printStackTrace();
            }
            itemsBySection.put(section, all);
        }

        fillLookupTables(editorial);
        fillLookupTables(headlines);
        fillLookupTables(articles);
        fillLookupTables(latestNews);

        this.lastModified = new Date();
    }

    /**
     * For a slug or URL already indexed, the first item stays and receives this item's nextByHost.
     * Example: if articles holds A with slug s and some host lists B with slug s, itemBySlug keeps
     * A and A takes B's nextByHost. When several hosts share a slug, the host visited last in
     * HashMap order sets the value. A null map or null host list is skipped.
     */
    private void fillLookupTables(HashMap<String, List<NewsItem>> lst) {
        if (lst == null) {
            return;
        }
        for (Map.Entry<String, List<NewsItem>> entry : lst.entrySet()) {
            if (entry.getValue() != null) {
                for (NewsItem ni : entry.getValue()) {
                    if (itemBySlug.get(ni.getSlug()) != null) {

                        NewsItem niBySlug = itemBySlug.get(ni.getSlug());
                        niBySlug.setNextByHost(ni.getNextByHost());
                    } else {
                        itemBySlug.put(ni.getSlug(), ni);
                    }

                    if (itemByUrl.get(ni.getUrl()) != null) {
                        NewsItem niByUrl = itemByUrl.get(ni.getUrl());
                        niByUrl.setNextByHost(ni.getNextByHost());
                    } else {
                        itemByUrl.put(ni.getUrl(), ni);
                    }

                }
            }
        }
    }

    /**
     * Plain put, so a later item with the same slug or URL replaces the earlier one; a null list
     * is ignored.
     */
    private void fillLookupTables(List<NewsItem> lst) {
        if (lst != null) {
            for (NewsItem ni : lst) {
                itemBySlug.put(ni.getSlug(), ni);
                itemByUrl.put(ni.getUrl(), ni);
            }
        }
    }

    /**
     * With null or empty headlines, the given headlines and articles are both ignored, and the
     * current snapshot's headlines and articles are reused with the new editorial.
     */
    public static final void build(final List<NewsItem> editorial, final List<NewsItem> headlines, final List<NewsItem> articles) {
        log.info("build(List<NewsItem> editorial, List<NewsItem> headlines, List<NewsItem> articles)");
        NewsDb adb;

        if ((headlines != null) && !headlines.isEmpty()) {
            adb = new NewsDb(editorial, headlines, articles);
        } else {
            adb = new NewsDb(editorial, getAllHeadlines(), getAllArticles());
        }

        // The snapshot is on disk before it becomes visible through instance.
        dump(adb);
        instance = adb;
    }

    /**
     * All six lists are used only when headlines is non-empty; otherwise it falls back like the
     * three-list build, dropping lNews, lusaArticles and sapo24Blogs along with the given
     * headlines and articles.
     */
    public static final void build(final List<NewsItem> editorial, final List<NewsItem> headlines, final List<NewsItem> articles, final HashMap<String, List<NewsItem>> lNews, final List<NewsItem> lusaArticles, final List<NewsItem> sapo24Blogs) {
        log.info("build(List<NewsItem> editorial, List<NewsItem> headlines, List<NewsItem> articles,HashMap<String, List<NewsItem>> lNews, List<NewsItem> lusaArticles, List<NewsItem> sapo24Blogs)");
        NewsDb adb;

        if ((headlines != null) && !headlines.isEmpty()) {
            adb = new NewsDb(editorial, headlines, articles, lNews, lusaArticles, sapo24Blogs);
        } else {
            adb = new NewsDb(editorial, getAllHeadlines(), getAllArticles());
        }

        dump(adb);
        instance = adb;
    }

    /**
     * Needs at least three editorial items, since the first three are read by index. Each current
     * article whose slug matches one of them, ignoring case, takes that item's position and
     * nextByPosition, first matching branch winning. allArticles is a new list holding the same
     * NewsItem objects, so these setters also change items in the live snapshot, and the second
     * getAllArticles call below returns them updated.
     */
    public static final void build(final List<NewsItem> editorial) {
        log.info("build(List<NewsItem> editorial)");

        List<NewsItem> allArticles = getAllArticles();

        String slug1 = editorial.get(0).getSlug();
        String slug2 = editorial.get(1).getSlug();
        String slug3 = editorial.get(2).getSlug();
        String slug;
        int i = 0;

        for (NewsItem article : allArticles) {
            slug = article.getSlug();

            if (slug.equalsIgnoreCase(slug1)) {
                allArticles.get(i).setPosition(editorial.get(0).getPosition());
                allArticles.get(i).setNextByPosition(editorial.get(0).getNextByPosition());
                log.error("######replace article position");
            } else if (slug.equalsIgnoreCase(slug2)) {
                allArticles.get(i).setPosition(editorial.get(1).getPosition());
                allArticles.get(i).setNextByPosition(editorial.get(1).getNextByPosition());
                log.error("######replace article position");
            } else if (slug.equalsIgnoreCase(slug3)) {
                allArticles.get(i).setPosition(editorial.get(2).getPosition());
                allArticles.get(i).setNextByPosition(editorial.get(2).getNextByPosition());
                log.error("######replace article position");
            }
            i++;
        }

        // Headlines, latestNews, lusaArticles and sapo24BlogArticles carry over from the current
        // snapshot.
        NewsDb adb = new NewsDb(editorial, getAllHeadlines(), getAllArticles(), instance.doGetAllLatestNews(), getAllLusaLatestNews(), getAllSapo24BlogNews());

        dump(adb);
        instance = adb;
    }

    /**
     * Only lst_articles.get(0) is used. Where a current article shares its slug, ignoring case,
     * the new item inherits that article's position and nextByPosition and takes its place, first
     * match only. The same then happens in the editorial list; because one object sits in both
     * lists, it ends with the editorial position. An empty list changes and writes nothing.
     */
    public static final void build(final List<NewsItem> lst_articles, String type) {
        log.info("build(List<NewsItem> editorial Articles)");

        if (lst_articles.size() > 0) {
            int i = 0;
            List<NewsItem> allArticles = getAllArticles();
            String article_slug = lst_articles.get(0).getSlug();
            for (NewsItem article : allArticles) {

                String slug = article.getSlug();

                if (slug.equalsIgnoreCase(article_slug)) {
                    lst_articles.get(0).setPosition(allArticles.get(i).getPosition());
                    lst_articles.get(0).setNextByPosition(allArticles.get(i).getNextByPosition());
                    allArticles.set(i, lst_articles.get(0));
                    log.error("######replace article position");
                    break;
                }
                i++;
            }

            // update editorial
            List<NewsItem> editorial = getAllEditorial();
            i = 0;
            for (NewsItem art : editorial) {
                if (art.getSlug().equalsIgnoreCase(article_slug)) {

                    lst_articles.get(0).setPosition(editorial.get(i).getPosition());
                    lst_articles.get(0).setNextByPosition(editorial.get(i).getNextByPosition());

                    editorial.set(i, lst_articles.get(0));
                    break;
                } else {
                    i++;
                }

            }

            NewsDb adb = new NewsDb(editorial, getAllHeadlines(), allArticles, instance.doGetAllLatestNews(), getAllLusaLatestNews(), getAllSapo24BlogNews());
            dump(adb);
            instance = adb;
        }
    }

    /**
     * Replaces the snapshot wholesale, keeping the stream's stored indexes and lastModified rather
     * than rebuilding them through init.
     */
    public static final void build(final InputStream input) {
        log.info("build(InputStream input)");
        try (ObjectInputStream in = openObjectInputStream(input)) {
            NewsDb adb = (NewsDb) in.readObject();
            dump(adb);
            instance = adb;
        } catch (Throwable t) {
            Shutdown.now(t);
        }
    }

    /**
     * Takes only the editorial list from the streamed object and assigns it to the current
     * instance in place; no new NewsDb is made and init does not run, so itemsBySection,
     * itemBySlug, itemByUrl and lastModified keep their contents.
     */
    public static final void buildEditorial(final InputStream input) {
        log.info("build(InputStream input)");
        System.out.println("buildEditorial(InputStream input)");
        try (ObjectInputStream in = openObjectInputStream(input)) {
            NewsDb db = (NewsDb) in.readObject();
            log.info("############## obj: {}", db.editorial);
            List<NewsItem> lst_editorial = db.editorial;
            NewsDb adb = instance;

            log.debug("lst_editorial: {}", lst_editorial);
            adb.editorial = lst_editorial;

            // With this name the file written is ./buildEditorial.db, not ./news.db.
            dump(adb, "buildEditorial");
            instance = adb;
        } catch (Throwable t) {
            Shutdown.now(t);
        }
    }

    /**
     * Serializes to ./news.db.tmp, then moves it over ./news.db atomically, so a reader of news.db
     * sees either the whole old file or the whole new one. The streams are closed before the move
     * so every byte is written; synchronized keeps two dumps from sharing the temp file.
     */
    private static synchronized void dump(final NewsDb adb) {
        File outFile = new File("./news.db.tmp");
        try (FileOutputStream fileOut = new FileOutputStream(outFile); ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
            out.writeObject(adb);
            out.close();
            fileOut.close();
            File dstFile = new File("./news.db");
            Files.move(outFile.toPath(), dstFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
        } catch (Throwable t) {
            Shutdown.now(t);
        }
    }

    /**
     * Same write-then-move scheme with a chosen name: temp ./<filename>.tmp, target
     * ./<filename>.db. Example: buildEditorial gives ./buildEditorial.tmp moved to
     * ./buildEditorial.db; a null or empty name becomes news.db, giving ./news.db.db.
     */
    private static synchronized void dump(final NewsDb adb, String filename) {
        if (filename == null || filename.isEmpty()) {
            filename = "news.db";
        }

        File outFile = new File("./" + filename + ".tmp");
        try (FileOutputStream fileOut = new FileOutputStream(outFile); ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
            out.writeObject(adb);
            out.close();
            fileOut.close();
            File dstFile = new File("./" + filename + ".db");
            Files.move(outFile.toPath(), dstFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
        } catch (Throwable t) {
            Shutdown.now(t);
        }
    }

    /**
     * These instance accessors return the stored lists themselves; the public static getters wrap
     * them in new ArrayLists.
     */
    private List<NewsItem> doGetAllEditorial() {
        return editorial;
    }

    private List<NewsItem> doGetAllArticles() {
        return articles;
    }

    private List<NewsItem> doGetAllHeadlines() {
        return headlines;
    }

    private List<NewsItem> doGetLusaLatestNews() {
        return lusaArticles;
    }

    private List<NewsItem> doGetsapo24BlogNews() {
        return sapo24BlogArticles;
    }

    private List<NewsItem> doGetAllLatestNews(String host) {
        return latestNews.get(host);
    }

    private HashMap<String, List<NewsItem>> doGetAllLatestNews() {
        return latestNews;
    }

    private Date doGetLastModified() {
        return lastModified;
    }

    /**
     * A blank section returns every article; otherwise the list built by init, whose keys come
     * only from Sections.get(). The list is fresh, but its NewsItem objects are shared with the
     * snapshot.
     */
    public static final List<NewsItem> getSection(final String section) {
        if (StringUtils.isBlank(section)) {
            return new ArrayList<>(instance.doGetAllArticles());
        } else {
            return new ArrayList<>(instance.itemsBySection.get(section));
        }
    }

    public static final List<NewsItem> getAllEditorial() {
        return new ArrayList<>(instance.doGetAllEditorial());
    }

    public static final List<NewsItem> getAllArticles() {
        return new ArrayList<>(instance.doGetAllArticles());
    }

    public static final List<NewsItem> getAllLusaLatestNews() {
        return new ArrayList<>(instance.doGetLusaLatestNews());
    }

    public static final List<NewsItem> getAllSapo24BlogNews() {
        return new ArrayList<>(instance.doGetsapo24BlogNews());
    }

    public static final List<NewsItem> getAllHeadlines() {
        return new ArrayList<>(instance.doGetAllHeadlines());
    }

    /**
     * Exact host match; an unknown host gives a new empty list.
     */
    public static final List<NewsItem> getAllLatestNews(String host) {
        List<NewsItem> lst_temp = instance.doGetAllLatestNews(host);

        if (lst_temp == null) {
            return new ArrayList<NewsItem>();
        } else {
            return new ArrayList<>(instance.doGetAllLatestNews(host));
        }

    }

    /**
     * Concatenates each host's list in HashMap iteration order, so the order across hosts is not
     * fixed, and an item listed under two hosts appears twice.
     */
    public static final List<NewsItem> getAllLatestNews() {
        List<NewsItem> arTemp = new ArrayList<>();

        for (Map.Entry<String, List<NewsItem>> entry : instance.doGetAllLatestNews().entrySet()) {
            arTemp.addAll(entry.getValue());
        }

        return arTemp;
    }

    /**
     * Exact, case-sensitive match, unlike the case-insensitive slug matching in the build methods;
     * null when no item has the slug.
     */
    public static final NewsItem getArticleBySlug(final String slug) {
        return instance.itemBySlug.get(slug);
    }

    public static final NewsItem getArticleByUrl(final String url) {
        return instance.itemByUrl.get(url);
    }

    /**
     * Time of the last init of the current instance, or the stored time after build(InputStream);
     * buildEditorial leaves it unchanged.
     */
    public static Date getLastModified() {
        return instance.doGetLastModified();
    }

}
