/*
 * Builds the model for the home, section, newspaper and error pages. On init it sets no-cache and
 * no-framing headers, classifies the request path, and fills the article lists and the Wa value
 * that templates read through getters, so init must run before any getter. The home page tops up
 * editorial items from headlines and takes the first as the main article. A section takes up to 40
 * items and splits them into up to three headlines and the rest. A newspaper page merges that
 * host's latest news with its articles, deduplicated by URL, and answers 404 when both lists end
 * up empty.
 */
package pt.sapo.hp24.site.handler;

import io.netty.handler.codec.http.HttpResponseStatus;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.ErrorAnalyser;
import org.caudexorigo.http.netty4.WebException;
import org.caudexorigo.jpt.web.HttpJptController;

import pt.sapo.hp24.api.NewsDb;
import pt.sapo.hp24.api.NewsItem;
import pt.sapo.hp24.api.Sections;

public class Index extends HttpJptController {

	private NewsItem mainArticle;
	private List<NewsItem> editorialList;
	private List<NewsItem> headlineList;
	private List<NewsItem> mainNewsList;
	private List<NewsItem> lusaList;
	private String tabName;
	private String ptab;
	private boolean isMainPage;
	private boolean isNewspaperPage;
	private boolean isCategoryPage;
	private boolean isErrorPage = false;
	private boolean isSection = false;
	/**
	 * Nothing in init changes this flag, so it stays true.
	 */
	private boolean isSarchPage = true;

	public List<NewsItem> getEditorialList() {
		return editorialList;
	}

	public List<NewsItem> getHeadlineList() {
		return headlineList;
	}

	public List<NewsItem> getMainNewsList() {
		return mainNewsList;
	}

	public List<NewsItem> getLusaList() {
		return lusaList;
	}

	public boolean isErrorPage() {
		return isErrorPage;
	}

	public boolean isSarchPage() {
		return isSarchPage;
	}

	public boolean isNewspaperPage() {
		return isNewspaperPage;
	}

	public void setNewspaperPage(boolean isNewspaperPage) {
		this.isNewspaperPage = isNewspaperPage;
	}

	public boolean isCategoryPage() {
		return isCategoryPage;
	}

	public void setCategoryPage(boolean isCategoryPage) {
		this.isCategoryPage = isCategoryPage;
	}

	/**
	 * Empty unless the path starts with "newspaper/"; init uses an empty value to tell section
	 * pages from newspaper pages.
	 */
	public String newspaper = "";

	private Wa wa;

	@Override
	public void init() {
		super.getHttpContext().setHeader("X-Frame-Options", "DENY");
		super.getHttpContext().setHeader("Cache-Control", "no-cache, no-store");
		super.getHttpContext().setHeader("Pragma", "no-cache");

		String path = super.getHttpContext().getRequestPath();
		// Strips the async prefix so "/async_index/desporto" is handled like "/desporto", giving
		// ptab "desporto".
		if (path.startsWith("/async_index/")) {
			path = StringUtils.substringAfter(path, "/async_index");
		}
		this.ptab = StringUtils.substringAfter(path, "/");

		this.tabName = StringUtils.capitalize(Sections.name(this.ptab));

		// Starts as the home page when the section name for ptab is blank, e.g. for the root path
		// where ptab is ""; later branches can clear this flag.
		this.isMainPage = StringUtils.isBlank(tabName);

		if (this.ptab != null) {
			// Takes the newspaper host from the text after "/newspaper/"; a bare "newspaper/"
			// leaves isNewspaperPage false.
			if (this.ptab.startsWith("newspaper/")) {
				this.isMainPage = false;
				newspaper = StringUtils.substringAfter(path, "/newspaper/");
				this.isNewspaperPage = !newspaper.isEmpty();
			}
			else if (this.ptab.equals("404") || this.ptab.equals("500")) {
				this.isMainPage = false;
				this.isErrorPage = true;
			}
		}

		if (isMainPage) {
			editorialList = NewsDb.getAllEditorial();
			headlineList = NewsDb.getAllHeadlines();
			// Moves leading headlines into the editorial list until it has three items; remove(0)
			// throws if the headlines run out first.
			while (editorialList.size() < 3) {
				editorialList.add(headlineList.remove(0));
			}
			// The first editorial item becomes the main article and is no longer in editorialList.
			mainArticle = editorialList.remove(0);
			mainNewsList = NewsDb.getAllArticles();
			lusaList = NewsDb.getAllLusaLatestNews();
			wa = new Wa("/", "home", "home");
		}
		else {
			if (!this.isNewspaperPage && ((newspaper == null) || newspaper.isEmpty())) {
				if (isErrorPage) {
					wa = new Wa(path, "home", "home");
				}
				else {
					// ##################### SECTIONS ##########################
					List<NewsItem> mainNewsListTemp = getTabNewsList(ptab, 40);
					mainNewsList = new ArrayList<NewsItem>();
					headlineList = new ArrayList<NewsItem>();
					isCategoryPage = true;
					// On the "opiniao" tab only items from the listed blog host can become
					// headlines; on other tabs the first three items do. All other items keep
					// their order in mainNewsList.
					final boolean flagTab = !ptab.equals("opiniao");
					mainNewsListTemp.stream().forEach(i -> {
						if((headlineList.size() < 3) && (flagTab || (i.getHost().equals("sapo24.blogs.sapo.pt")))){
							headlineList.add(i);
						} else{
							mainNewsList.add(i);
						}
					});
					if(headlineList.size() > 0)
						this.setSection(true);
					wa = new Wa(StringUtils.substringBefore(path, "?"), Sections.name(this.ptab), "section");
				}

			}
			else {
				// ##################### NEWSPAPERS ##########################
				Set<String> excludeUrls = new HashSet<>();
				
				// Newspaper pages reuse the home layout, which also makes getArticles cap at 20
				// items.
				isMainPage = true;

				headlineList = getTabLastNewsList(newspaper, 7);

				editorialList = Collections.emptyList();
				mainNewsList = new ArrayList<NewsItem>();
				mainArticle = null;
				mainNewsList = new ArrayList<NewsItem>();
				List<NewsItem> mainNewsTempList = new ArrayList<NewsItem>();

				NewsDb.getAllArticles().stream().forEach(i -> {
					if (i.getHost().equalsIgnoreCase(newspaper)) {
						mainNewsTempList.add(i);
					}
				});

				// Aims for 6 headlines, or 12 for the listed blog host.
				int results = 6;
				if ((newspaper != null) && newspaper.equals("sapo24.blogs.sapo.pt")) {
					results = 12;
				}

				if ((headlineList == null) || (headlineList.size() < results)) {

					// Este bloco preenche headlines como backup para não haver gaps na Grelha
					int max_ix = 0;

					if (headlineList == null) {
						headlineList = new ArrayList<NewsItem>();
					}
					else{
						headlineList.stream().forEach(i -> {
							excludeUrls.add(i.getUrl());
						});	
					}
					
					// Sorts a copy of the host's articles so mainNewsTempList keeps its order; the
					// fill and copy leave the copy with the same elements.
					List<NewsItem> lst = new ArrayList<NewsItem>(mainNewsTempList);
					Collections.fill(lst, new NewsItem(""));
					try {
						Collections.copy(lst, mainNewsTempList);
					}
					catch (Throwable t) {
						t.printStackTrace();
					}
					// Ascending pubDate order puts the oldest articles first.
					lst.sort((object1, object2) -> object1.getPubDate().compareTo(object2.getPubDate()));

					// Considers at most twice the target count and appends only URLs not already
					// present; with 3 latest headlines and 10 host articles, all 10 are checked
					// before the cap cuts the list to 6.
					max_ix = Math.min(lst.size(), 2 * results);
					if (max_ix > 0) {
						lst = lst.subList(0, max_ix);
						lst.stream().forEach(i -> {
							if(!excludeUrls.contains(i.getUrl())){
								headlineList.add(i);
								excludeUrls.add(i.getUrl());
							}
						});

					}
				}

				// Limitar as headlines ao numero de resultados
				headlineList = headlineList.subList(0, Math.min(headlineList.size(), results));

				// Rebuilds the exclusion set from the capped headlines, so articles dropped by the
				// cap can still appear in mainNewsList.
				excludeUrls.clear();
				headlineList.stream().forEach(i -> {
					excludeUrls.add(i.getUrl());
				});

				// Keeps the host's remaining articles in their original order and skips any URL
				// already used as a headline.
				for (final NewsItem ni : mainNewsTempList) {
					if (ni.getHost().equalsIgnoreCase(newspaper)) {
						if(!excludeUrls.contains(ni.getUrl())){
							mainNewsList.add(ni);
							excludeUrls.add(ni.getUrl());
						}
					}
				}

				if (((headlineList == null) || (headlineList.size() == 0)) && ((mainNewsList == null) || (mainNewsList.size() == 0))) {
					throw new WebException(new FileNotFoundException(String.format("'%s' not found'", path)), HttpResponseStatus.NOT_FOUND.code());
				}
				tabName = StringUtils.capitalize("Mais populares ");

				wa = new Wa(StringUtils.substringBefore(path, "?"), Sections.name(this.ptab), "section");
			}
		}

	}

	public boolean isMainPage() {
		return isMainPage;
	}

	public NewsItem getMainArticle() {
		return mainArticle;
	}

	public List<NewsItem> getLusa() {
		return lusaList;
	}

	public List<NewsItem> getEditorial() {
		return this.editorialList;
	}

	/**
	 * Always returns an empty list.
	 */
	public List<NewsItem> getMainHeadlines() {
		return Collections.emptyList();
	}

	/**
	 * Returns a new list, so callers can change it without touching headlineList.
	 */
	public List<NewsItem> getHeadlines() {
		return this.headlineList.stream().collect(Collectors.toList());
	}

	/**
	 * Shows 20 articles on home and newspaper pages and 40 on sections.
	 */
	public List<NewsItem> getArticles() {
		int count = isMainPage() ? 20 : 40;
		return this.mainNewsList.stream().limit(count).collect(Collectors.toList());
	}

	public static Set<String> getTabs() {
		return Sections.get();
	}

	public String getTabName() {
		return this.tabName;
	}

	public String getActiveTab() {
		return StringUtils.isBlank(ptab) ? "actualidade" : ptab;
	}

	/**
	 * Returns a subList view of at most ix items; any failure prints its root cause and is
	 * rethrown wrapped in a RuntimeException.
	 */
	private List<NewsItem> getTabNewsList(String tab, int ix) {
		try {
			List<NewsItem> lst = NewsDb.getSection(tab);
			int max_ix = Math.min(lst.size(), ix);
			return lst.subList(0, max_ix);
		}
		catch (Throwable t) {
			ErrorAnalyser.findRootCause(t).printStackTrace();
			throw new RuntimeException(t);
		}
	}

	private List<NewsItem> getTabLastNewsList(String host, int ix) {
		try {
			List<NewsItem> lst = NewsDb.getAllLatestNews(host);
			int max_ix = Math.min(lst.size(), ix);
			return lst.subList(0, max_ix);
		}
		catch (Throwable t) {
			ErrorAnalyser.findRootCause(t).printStackTrace();
			throw new RuntimeException(t);
		}
	}

	public Wa getWa() {
		return wa;
	}

	/**
	 * The doubled percent sign yields a literal "%", so h=200 gives "width:100%; height:200px;
	 * background-image: url('...')".
	 */
	public String getBackground(NewsItem ni, int w, int h) {
		String img = ni.getThumbnail(w, h);
		return String.format("width:100%%; height:%spx; background-image: url('%s')", h, img);
	}

	public String getNewspaper() {
		return newspaper;
	}

	public void setNewspaper(String newspaper) {
		this.newspaper = newspaper;
	}

	public boolean isSection() {
		return isSection;
	}

	public void setSection(boolean isSection) {
		this.isSection = isSection;
	}

	public String getPtab() {
		return ptab;
	}

}
