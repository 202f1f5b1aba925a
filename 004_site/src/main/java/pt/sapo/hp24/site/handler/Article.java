/*
 * Builds the article page. It sets anti-framing and no-cache headers, takes a category and slug
 * from the request path, and looks the article up by slug in NewsDb, falling back to a Solr search
 * that ends in a 404 when nothing is found or the URL is excluded. It then attaches related
 * videos, body link thumbnails and the Wa analytics data. The getters read state set by init, so
 * init must run first, and they fail if no article was found.
 */
package pt.sapo.hp24.site.handler;

import io.netty.handler.codec.http.HttpResponseStatus;

import java.io.FileNotFoundException;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocumentList;
import org.caudexorigo.http.netty4.WebException;
import org.caudexorigo.jpt.web.HttpJptContext;

import pt.sapo.hp24.api.NewsDb;
import pt.sapo.hp24.api.NewsItem;
import pt.sapo.hp24.api.RelatedVideo;
import pt.sapo.hp24.classifier.NaiveClassifier;
import pt.sapo.hp24.db.tools.NewsItemBuilder;
import pt.sapo.hp24.db.tools.NewsSolrSearch;
import pt.sapo.hp24.db.tools.Solr;
import pt.sapo.hp24.db.tools.Videos;
import pt.sapo.hp24.tools.Articles;
import pt.sapo.hp24.tools.Host;
import pt.sapo.hp24.tools.LinkGetter;
import pt.sapo.hp24.tools.Text;

public class Article extends BaseHandler {
	private NewsItem article;
	private String category = "";
	private List<RelatedVideo> relatedVideos;
	private String slug;
	private Wa wa;

	/**
	 * Matches paths with two more segments after /article/ or /async_article/. For example,
	 * "/article/newspaper/my-slug" splits into ["", "article", "newspaper", "my-slug"], giving
	 * category "newspaper" and slug "my-slug". "/article/x/" splits into three parts because
	 * trailing empties are dropped, so slug stays null.
	 */
	public static final Pattern slugArchive = Pattern.compile("(/article/.*/.*|/async_article/.*/.*)");
	public static final Pattern patternSlash = Pattern.compile("/");

	@Override
	public void init() {
		HttpJptContext ctx = super.getHttpContext();
		ctx.setHeader("X-Frame-Options", "DENY");

		// Resposta não pode ser colocada em cache
		ctx.setHeader("Cache-Control", "no-cache, no-store");
		ctx.setHeader("Pragma", "no-cache");

		final String path = StringUtils.substringBefore(ctx.getRequestPath(), "?");

		if (slugArchive.matcher(path).matches()) {
			String[] split = patternSlash.split(path);
			int total = split.length;
			category = split[2].toLowerCase();
			System.out.println("total: " + total);
			if (total > 3) {
				slug = split[3];
			}

			for (String element : split) {
				System.out.println("element = " + element);
			}
		} else {
			// For example, "/article/my-slug" gives "my-slug"; a path without "article/" gives an
			// empty slug, and category keeps its initial "".
			slug = StringUtils.substringAfter(path, "article/");
		}

		if (category != null && category.startsWith("newspaper")) {
			this.article = NewsDb.getArticleBySlug(slug);
		} else if (category != null && category.equalsIgnoreCase("newspaper-latest")) {
			this.article = NewsDb.getArticleBySlug(slug);
			if (this.article == null) {
				this.article = NewsDb.getArticleBySlug(slug);
			}
		} else {
			this.article = NewsDb.getArticleBySlug(slug);
		}

		if (article == null) {
			// Match-all query filtered on the Slug field, limited to a single row.
			SolrQuery squery = new SolrQuery("*:*");
			squery.setFields(Solr.FIELDS);
			squery.addFilterQuery(String.format("Slug:%s", slug));
			squery.setRows(1);

			QueryResponse rsp = NewsSolrSearch.query(squery);
			final SolrDocumentList docs = rsp.getResults();

			if (docs.getNumFound() > 0) {
				article = new NewsItemBuilder(docs.get(0)).get();
			}

			// Also throws when the found article's URL is on the host exclude list.
			if (docs.getNumFound() <= 0 || Host.getExcludeurls().contains(article.getUrl())) {
				throw new WebException(
						new FileNotFoundException(String.format("'%s' not found'", path)),
						HttpResponseStatus.NOT_FOUND.code());
			}

			if (article.getHost().startsWith("www.publico.pt")) {
				// shorten the body of articles changed more than one day ago
				Date d = new Date();
				// Cutoff is 86,400,000 ms, 24 hours before now; an article changed earlier has its
				// body replaced by a summary from Text.getSummary(body, 250, true).
				Date lastDay = new Date(d.getTime() - (1000l * 60 * 60 * 24));
				Date changeDate = article.getChangeDate();
				if (changeDate.before(lastDay)) {
					String body = article.getBody();
					article.setBody(Text.getSummary(body, 250, true));
				}
			}

			// Section assignment only runs for articles that came from Solr, not from NewsDb.
			NaiveClassifier.assignSections(article, false);
		}

		// If fetching the videos fails, the trace is printed and relatedVideos stays null, so the
		// template must handle null.
		if (article.isVideoPreProcessed()) {
			this.relatedVideos = article.getRelatedVideos();
		} else {
			try {
				this.relatedVideos = Videos.fetchRelatedVideos(article);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		LinkGetter lg = new LinkGetter();
		lg.getBodyLinksWithThumbUrl(article);

		wa = new Wa(path, article.getSection(), "article");
	}

	public NewsItem getArticle() {
		return this.article;
	}

	public String getSection() {
		return article.getSection();
	}

	public boolean isOpinion() {
		return Articles.isOpinion(article);
	}

	public List<RelatedVideo> getRelatedVideos() {
		return this.relatedVideos;
	}

	public String getArticleBody() {
		// Doubles every newline, for example "a\nb" becomes "a\n\nb".
		return StringUtils.replace(this.article.getBody(), "\n", "\n\n");
	}

	@Override
	public Wa getWa() {
		return wa;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

}
