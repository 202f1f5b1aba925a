/*
 * Loads the section named by the path after its first slash. It removes items in the "opinião"
 * category unless the section is "opiniao", then moves items with images into photoNewsList,
 * leaving the rest in newsList.
 */
package pt.sapo.hp24.site.handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.jpt.web.HttpJptController;

import pt.sapo.hp24.api.NewsDb;
import pt.sapo.hp24.api.NewsItem;
import pt.sapo.hp24.api.Sections;

public class Section extends HttpJptController
{

	private List<NewsItem> newsList;
	private List<NewsItem> photoNewsList;
	private String tabName;
	private String ptab;

	@Override
	public void init()
	{
		ptab = StringUtils.substringAfter(super.getHttpContext().getRequestPath(), "/");
		tabName = StringUtils.capitalize(Sections.name(ptab));
		newsList = NewsDb.getSection(ptab);

		int ix = 0;

		photoNewsList = new ArrayList<NewsItem>();

		while (ix < newsList.size())
		{
			NewsItem ni = newsList.get(ix);
			// The index advances only when nothing was removed, so the item that shifts into the
			// freed slot is still checked.
			if (ni.getCategories().contains("opinião") && !ptab.equals("opiniao"))
				newsList.remove(ix);
			else
				ix++;
		}

		ix = 0;

		while (ix < newsList.size())
		{
			NewsItem ni = newsList.get(ix);
			if (ni.getHasImages())
				photoNewsList.add(newsList.remove(ix));
			else
				ix++;
		}

	}

	public List<NewsItem> getNewsList()
	{
		return newsList;
	}

	public List<NewsItem> getPhotoNewsList()
	{
		return photoNewsList;
	}

	public String getTabName()
	{
		return tabName;
	}

	public String getActiveTab()
	{
		return ptab;
	}
}
