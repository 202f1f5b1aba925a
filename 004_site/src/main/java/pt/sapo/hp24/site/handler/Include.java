/*
 * Provides helper methods that page templates call to turn article data into display strings: it
 * reformats text, builds CSS class lists, looks up related videos, rewrites article paths and
 * truncates text. The state methods put a few article fields into a map, serialize it to JSON with
 * one shared ObjectMapper, and either return the JSON or wrap it in a script assignment. The
 * category-aware jsState picks the next article slug by the category prefix. When no next article
 * is known, it falls back to the first slug in NewsDb.getAllArticles(), or to null when that list
 * is empty.
 */
package pt.sapo.hp24.site.handler;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import pt.sapo.hp24.api.NewsDb;
import pt.sapo.hp24.api.NewsItem;
import pt.sapo.hp24.api.RelatedVideo;
import pt.sapo.hp24.db.tools.Videos;
import pt.sapo.hp24.tools.Articles;

public class Include {

	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Drops everything up to and including the first newline, then doubles each remaining newline,
	 * so "T\na\nb" becomes "a\n\nb"; a body without a newline yields "".
	 */
	public String tidy(String body) {
		return StringUtils.replace(StringUtils.substringAfter(body, "\n"), "\n", "\n\n");
	}

	/**
	 * Integer division gives each video an equal share, so three videos give "large-33 medium-50
	 * all-100"; the empty check also keeps the division from dividing by zero.
	 */
	public String equiSplit(List<RelatedVideo> lst) {
		if (lst.size() == 0) {
			return "all-100";
		}
		int ratio = 100 / lst.size();

		return String.format("large-%s medium-50 all-100", ratio);
	}

	/**
	 * Any Throwable is printed and swallowed, so callers get null rather than an exception and
	 * must check for it.
	 */
	public List<RelatedVideo> relatedVideos(NewsItem ni) {

		try {
			return Videos.fetchRelatedVideos(ni);
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}

	}

	public String append(String... values) {
		return StringUtils.join(values, ' ');
	}

	/**
	 * Holds the same four keys as jsState(NewsItem); null field values serialize as JSON null, and
	 * key order follows the HashMap, not insertion order.
	 */
	public String state(NewsItem ni) {
		Map<String, String> state = new HashMap<String, String>();
		state.put("currentSlug", ni.getSlug());
		state.put("currentSection", ni.getSection());
		state.put("nextSlug", ni.getNextByCategory());
		state.put("title", ni.getTitle());

		try {
			return mapper.writeValueAsString(state);
		}
		catch (JsonProcessingException e) {
			return "{}";
		}
	}

	public String jsState(NewsItem ni) {
		Map<String, String> state = new HashMap<String, String>();
		state.put("currentSlug", ni.getSlug());
		state.put("currentSection", ni.getSection());
		state.put("nextSlug", ni.getNextByCategory());
		state.put("title", ni.getTitle());

		try {
			// The %n in the format string ends the statement with the platform line separator.
			return String.format("SAPO24.State = %s;%n", mapper.writeValueAsString(state));
		}
		catch (JsonProcessingException e) {
			return "SAPO24.State = {};%n";
		}
	}

	public String jsState(NewsItem ni, String category) {
		Map<String, String> state = new HashMap<String, String>();
		state.put("currentSourceName", ni.getSourceName());
		state.put("currentSlug", ni.getSlug());
		state.put("currentSection", ni.getSection());
		// Only icon URLs that contain one of the listed hosts get the 16x16 size parameters
		// swapped for 128x128; other icons pass through unchanged.
		String host = ni.getHostIcon();
		// force 128x128 host icons
		if (StringUtils.containsAny(host, "assets.web.sapo.io", "24.sapo.pt", "sapo24.pt", "sapo-24.cloudapp.net")) {
			host = StringUtils.replace(host, "&W=16&H=16&", "&W=128&H=128&");
		}

		state.put("currentHostIcon", host);
		if ((category != null) && !category.isEmpty()) {
			// On popular-newspaper pages the next slug is "<category>/<nextByHost>"; with no
			// nextByHost, the fallback first-article slug carries no category prefix.
			if (category.startsWith("newspaper-popular")) {
				if (ni.getNextByHost() != null) {
					state.put("nextSlug", String.format("%s/%s", category, ni.getNextByHost()));
				} else {
					if (!NewsDb.getAllArticles().isEmpty()) {
						state.put("nextSlug", NewsDb.getAllArticles().get(0).getSlug());
					} else {
						state.put("nextSlug", null);
					}
				}
				state.put("currentSlug", String.format("%s/%s", category, ni.getSlug()));

			}
			else if (category.startsWith("newspaper-latest")) {
				// Uses the latest-by-host link when it is non-empty, or when it is empty and there
				// is also no by-host link (then the first-article fallback applies); otherwise
				// jumps to the popular list, e.g. latest "" and byHost "x" give
				// "newspaper-popular/x".
				if ((ni.getNextByLatestHost() != null)
						&& (!ni.getNextByLatestHost().isEmpty() || ((ni.getNextByHost() == null) || ni.getNextByHost().isEmpty()))) {
					if ((ni.getNextByLatestHost() != null) && (ni.getNextByLatestHost() != null)
							&& (!ni.getNextByLatestHost().isEmpty())) {
						state.put("nextSlug", String.format("%s/%s", category, ni.getNextByLatestHost()));
					} else {
						if (!NewsDb.getAllArticles().isEmpty()) {
							state.put("nextSlug", NewsDb.getAllArticles().get(0).getSlug());
						} else {
							state.put("nextSlug", null);
						}
					}
				} else {
					state.put("nextSlug", String.format("newspaper-popular/%s", ni.getNextByHost()));
				}
				state.put("currentSlug", String.format("%s/%s", category, ni.getSlug()));
			}
			else {
				// Any other category chains through nextByCategory, prefixed by the category so
				// the next page stays inside it.
				if ((ni.getNextByCategory() != null) && !ni.getNextByCategory().isEmpty()) {
					state.put("nextSlug", String.format("%s/%s", category, ni.getNextByCategory()));
				} else if (!NewsDb.getAllArticles().isEmpty()){
					state.put("nextSlug", NewsDb.getAllArticles().get(0).getSlug());
				} else {
					state.put("nextSlug", null);
				}
				state.put("currentSlug", String.format("%s/%s", category, ni.getSlug()));
			}
		} else {
			// Without a category, the position link is used as is, and currentSlug keeps the bare
			// slug set above.
			if ((ni.getNextByPosition() != null) && !ni.getNextByPosition().isEmpty()) {
				state.put("nextSlug", ni.getNextByPosition());
			} else if (!NewsDb.getAllArticles().isEmpty()){
				state.put("nextSlug", NewsDb.getAllArticles().get(0).getSlug());
			} else {
				state.put("nextSlug", null);
			}
		}
		state.put("title", ni.getTitle());
		try {
			return String.format("SAPO24.State = %s;%n", mapper.writeValueAsString(state));
		}
		catch (JsonProcessingException e) {
			return "SAPO24.State = {};%n";
		}
	}

	public static boolean isOpinion(NewsItem ni) {
		return Articles.isOpinion(ni);
	}

	/**
	 * On non-main pages with a category, keeps only the text after the last "/article/", so
	 * "/article/foo" with category "desporto" becomes "/article/desporto/foo"; a path without
	 * "/article/" yields "/article/desporto/".
	 */
	public String getSlug(String path, String category, boolean isMainPage) {
		// Codigo repetido abaixo deve ser melhorado :-)
		if (!isMainPage) {
			if ((category == null) || category.isEmpty()) {
				return path;
			}
			else {
				return String.format("/article/%s/%s", category, StringUtils.substringAfterLast(path, "/article/"));
			}
		}
		return path;
	}

	/**
	 * A main page without a newspaper, or a blank category, leaves the path unchanged; with a
	 * newspaper set, the category value is ignored and the prefix is newspaper-popular on main
	 * pages and newspaper elsewhere.
	 */
	public String getSlug(String path, String category, boolean isMainPage, String newspaper) {
		// Codigo repetido acima deve ser melhorado :-)
		if (isMainPage && (newspaper == null || newspaper == null || newspaper.isEmpty())) {
			return path;
		}
		if ((category == null) || category.isEmpty()) {
			return path;
		}
		else {
			final String articlePath;
			if(newspaper != null && !newspaper.isEmpty()){
			  if(isMainPage)
				articlePath = String.format("/article/newspaper-popular/%s", StringUtils.substringAfterLast(path, "/article/"));
			  else
				articlePath = String.format("/article/newspaper/%s", StringUtils.substringAfterLast(path, "/article/"));
			} else
			  articlePath = String.format("/article/%s/%s", category, StringUtils.substringAfterLast(path, "/article/"));
			
			return articlePath;
		}
	}

	/**
	 * The length includes the three-dot suffix. In hard mode "abcdefghij" with length 8 cuts at 5
	 * and gives "abcde...". Soft mode cuts at the first space at or after that point, so the
	 * result can run longer, and text with no later space is returned whole.
	 */
	public static String trimString(String str, int length, boolean soft) {
		if ((str == null) || str.trim().isEmpty()) {
			return str;
		}
		StringBuffer sb = new StringBuffer(str);
		int endIndex, actualLength = length - 3;
		if (sb.length() > actualLength) {
			if (!soft) {
				return sb.insert(actualLength, "...").substring(0, actualLength + 3);
			}
			else {
				endIndex = sb.indexOf(" ", actualLength);
				if (endIndex > 0) {
					return sb.insert(endIndex, "...").substring(0, endIndex + 3);
				}
				else return str;
			}
		}
		return str;
	}

}
