/*
 * Gives the page frame template its helpers. One picks the CSS class for a tab, one gives today's
 * date in Portuguese, one picks the grid class (reader mode for articles), and one builds a Wa
 * with section and subsection from the request path. Each path-based helper first strips the query
 * string.
 */
package pt.sapo.hp24.site.handler;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.jpt.web.HttpJptController;

public class Frame
{
	private static final Locale PT = new Locale("pt", "pt", "PT");
	private static final DateTimeFormatter fmt = DateTimeFormatter.ofPattern("EEEE, dd-MMM-yyyy", PT);

	public String isActiveTab(String activeTab, String name, String matchCss, String unmatchCss)
	{
		// activeTab must not be null, or this throws NullPointerException.
		if (activeTab.equals(name))
		{
			return matchCss;
		}
		else
		{
			return unmatchCss;
		}
	}

	public String getDate()
	{
		LocalDateTime dateTime = LocalDateTime.now();
		// Formats as the full weekday name, day, short month and year, all lower-cased.
		return dateTime.format(fmt).toLowerCase();
	}

	public String getClass(HttpJptController ctrl)
	{
		final String path = StringUtils.substringBefore(ctrl.getHttpContext().getRequestPath(), "?");
		// Query string is stripped first, so "/article/x?y=1" still gets the reader class.
		if (path.startsWith("/article/"))
		{
			return "ink-grid reader";
		}
		else
		{
			return "ink-grid";
		}
	}
	
	public Wa getWa(HttpJptController ctrl)
	{
		final String path = StringUtils.substringBefore(ctrl.getHttpContext().getRequestPath(), "?");

		// Paths that match no branch, such as "/foo", keep "--" for both values.
		String tsection = "--";
		String tsubsection = "--";

		if ("/".equals(path))
		{
			tsection = "home";
			tsubsection = "home";
		}
		else if ("/actualidade".equals(path))
		{
			tsection = "actualidade";
			tsubsection = "section";
		}
		else if ("/opiniao".equals(path))
		{
			tsection = "opinião";
			tsubsection = "section";
		}
		else if ("/desporto".equals(path))
		{
			tsection = "desporto";
			tsubsection = "section";
		}
		else if ("/vida".equals(path))
		{
			tsection = "vida";
			tsubsection = "section";
		}
		else if ("/tecnologia".equals(path))
		{
			tsection = "tecnologia";
			tsubsection = "section";
		}
		else if ("/economia".equals(path))
		{
			tsection = "economia";
			tsubsection = "section";
		}
		else if ("/search".equals(path))
		{
			tsection = "pesquisa";
			tsubsection = "section";
		}
		else if (path.startsWith("/article"))
		{
			tsection = "pesquisa";
			tsubsection = "article";
		}
		
		return new Wa(path, tsection, tsubsection);
	}
}
