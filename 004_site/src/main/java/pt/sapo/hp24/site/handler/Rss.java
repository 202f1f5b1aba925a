/*
 * Builds the item list for an XML feed chosen by request path, for a JPT template to render. init
 * sets the frame and XML content-type headers and fills newsList through one of three branches.
 * The "/feed/lusa" path gives latest news plus articles from one host. Paths starting "/feed/24"
 * give deduplicated items from two hosts, optionally limited to one section. Any other path gives
 * all articles, newest first, or an editorial-first list when sort=popular. init then writes the
 * XML declaration, and the template reads getNewsList (capped at 80) and the showTarget and
 * feedSAPO24 flags.
 */
package pt.sapo.hp24.site.handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.ErrorAnalyser;
import org.caudexorigo.jpt.web.HttpJptContext;
import org.caudexorigo.jpt.web.HttpJptController;

import pt.sapo.hp24.api.NewsDb;
import pt.sapo.hp24.api.NewsItem;

public class Rss extends HttpJptController
{
	private List<NewsItem> newsList;
	private boolean showTarget = false;
	private boolean feedSAPO24 = false;

	public boolean isFeedSAPO24()
	{
		return feedSAPO24;
	}

	public void setFeedSAPO24(boolean feedSAPO24)
	{
		this.feedSAPO24 = feedSAPO24;
	}

	@Override
	public String toString()
	{
		return "Rss [newsList=" + newsList + ", showTarget=" + showTarget + ", feedSAPO24=" + feedSAPO24 + "]";
	}

	public boolean isShowTarget()
	{
		return showTarget;
	}

	public void setShowTarget(boolean showTarget)
	{
		this.showTarget = showTarget;
	}

	@Override
	public void init()
	{
		HttpJptContext ctx = super.getHttpContext();

		ctx.setHeader("X-Frame-Options", "DENY");

		ctx.setHeader("Content-Type", "text/xml; charset=UTF-8");

		// This first fetch is replaced in every branch below.
		newsList = NewsDb.getAllArticles();

		String path = super.getHttpContext().getRequestPath();

		if (path.equals("/feed/lusa"))
		{

			setShowTarget(true);
			newsList = NewsDb.getAllLusaLatestNews();

			NewsDb.getAllArticles().stream().forEach(i -> {
				if (i.getHost().equalsIgnoreCase("lusa.sapo.pt"))
				{
					newsList.add(i);
				}
			});

			// Comparing n2 to n1 sorts by publication date, newest first.
			newsList.sort((n1, n2) -> n2.getPubDate().compareTo(n1.getPubDate()));

		}
		else if (path.startsWith("/feed/24"))
		{

			setShowTarget(true);
			setFeedSAPO24(true);
			// "/feed/24/desporto" gives "desporto". "/feed/24", and any path starting "/feed/24"
			// without the following slash, gives "", which selects the unsectioned feed.
			String ptab = StringUtils.substringAfter(path, "/feed/24/");

			newsList = new ArrayList<NewsItem>();
			// Deduplicates by URL across the two sources: the first item seen for a URL wins, and
			// later ones with the same URL are skipped.
			Set<String> excludeUrls = new HashSet<String>();

			if (ptab.isEmpty())
			{

				NewsDb.getAllArticles().stream().forEach(i -> {
					if ((i.getHost().equalsIgnoreCase("sapo24.blogs.sapo.pt") || i.getHost().equalsIgnoreCase("24.sapo.pt")) && !excludeUrls.contains(i.getUrl()))
					{
						excludeUrls.add(i.getUrl());
						System.out.println("##class####-> " + i.getClass());
						newsList.add(i);
					}
				});

				NewsDb.getAllLatestNews().stream().forEach(i -> {
					if ((i.getHost().equalsIgnoreCase("sapo24.blogs.sapo.pt") || i.getHost().equalsIgnoreCase("24.sapo.pt")) && !excludeUrls.contains(i.getUrl()) && i instanceof NewsItem)
					{
						try
						{
							System.out.println("##tags####-> " + i.getTags());
						}
						catch (Throwable e1)
						{
							e1.printStackTrace();
							e1.toString();
						}
						newsList.add(i);
						excludeUrls.add(i.getUrl());
					}
				});
			}
			else
			{

				NewsDb.getSection(ptab).stream().forEach(i -> {
					if ((i.getHost().equalsIgnoreCase("sapo24.blogs.sapo.pt") || i.getHost().equalsIgnoreCase("24.sapo.pt")) && !excludeUrls.contains(i.getUrl()))
					{
						excludeUrls.add(i.getUrl());
						System.out.println("##class####-> " + i.getClass());
						newsList.add(i);
					}
				});

				NewsDb.getAllLatestNews().stream().forEach(i -> {
					// Items with null categories are skipped, so only latest news tagged with the
					// section is added.
					if (i.getCategories() != null)
					{
						if (i.getCategories().contains(ptab) && (i.getHost().equalsIgnoreCase("sapo24.blogs.sapo.pt") || i.getHost().equalsIgnoreCase("24.sapo.pt")) && !excludeUrls.contains(i.getUrl()) && i instanceof NewsItem)
						{
							try
							{
								System.out.println("##tags####-> " + i.getTags());
							}
							catch (Throwable e1)
							{
								e1.printStackTrace();
								e1.toString();
							}
							newsList.add(i);
							excludeUrls.add(i.getUrl());
						}
					}
				});
			}

			newsList.sort((n1, n2) -> n2.getPubDate().compareTo(n1.getPubDate()));
		}
		else
		{

			newsList = NewsDb.getAllArticles();

			String sort = StringUtils.trimToEmpty(ctx.getParameter("sort"));

			// The sort value is compared case-insensitively; any value other than "popular" uses
			// date order.
			if (!sort.isEmpty() && sort.toLowerCase().equals("popular"))
			{

				// A LinkedHashSet keeps editorial items first, in their order, then the articles.
				// Articles equal to an editorial item are dropped, and no date sort is applied.
				LinkedHashSet<NewsItem> newsListTmp = new LinkedHashSet<NewsItem>();
				for (NewsItem ni : NewsDb.getAllEditorial())
				{
					if (ni.getHasThumbs() && ni.getSections() != null)
					{
						newsListTmp.add(ni);
					}
					else
					{
						// A serialization clone is edited, so setting thumbs or sections does not
						// change the item returned by getAllEditorial.
						NewsItem niTemp = SerializationUtils.clone(ni);

						if (!ni.getHasThumbs())
						{

							if (ni.getHasHighlightThumbs())
							{
								// Items without thumbs fall back to their highlight thumbs when
								// they have any.
								niTemp.setThumbs(ni.getHighlightThumbs());
							}
						}

						if (ni.getSections() == null)
						{

							// Null sections are replaced by an empty set.
							niTemp.setSections(new HashSet<String>());
						}
						newsListTmp.add(niTemp);
					}
				}
				newsListTmp.addAll(newsList);
				newsList = new ArrayList<NewsItem>();
				for (NewsItem ni : newsListTmp)
				{
					newsList.add(ni);
				}
			}
			else
			{
				newsList.sort((n1, n2) -> n2.getPubDate().compareTo(n1.getPubDate()));
			}

			String ContentAllowed = StringUtils.trimToEmpty(ctx.getParameter("ContentAllowed"));
		}

		try
		{
			// The XML declaration is written straight to the response writer; an IOException is
			// rethrown unchecked.
			ctx.getWriter().write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns a subList view capped at 80 items: 120 items give the first 80, and 30 give all 30.
	 */
	public List<NewsItem> getNewsList()
	{
		int max = 80;

		if (newsList.size() < max)
			max = newsList.size();

		return newsList.subList(0, max);
	}

	public Date getLastModified()
	{
		return NewsDb.getLastModified();
	}

	@SuppressWarnings("unused")
	private List<NewsItem> getTabNewsList(String tab, int ix)
	{
		try
		{
			List<NewsItem> lst = NewsDb.getSection(tab);
			int max_ix = Math.min(lst.size(), ix);
			return lst.subList(0, max_ix);
		}
		catch (Throwable t)
		{
			ErrorAnalyser.findRootCause(t).printStackTrace();
			throw new RuntimeException(t);
		}
	}

	@SuppressWarnings("unused")
	private static boolean isContentAllowed(NewsItem v)
	{
		return v.isContentAllowed();
	}
}
