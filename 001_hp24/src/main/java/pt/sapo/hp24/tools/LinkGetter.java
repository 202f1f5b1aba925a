package pt.sapo.hp24.tools;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.sapo.hp24.api.NewsItem;

public class LinkGetter {

	private static final Pattern HREF = Pattern.compile("<a\\s[^>]*href\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

	/**
	 * The links in the article body, in order, each with the thumbnail URL of its target.
	 */
	public Map<String, String> getBodyLinksWithThumbUrl(NewsItem ni) {
		Map<String, String> links = new LinkedHashMap<>();
		if (ni.getBody() != null) {
			Matcher m = HREF.matcher(ni.getBody());
			while (m.find()) {
				links.put(m.group(1), Articles.getThumb(m.group(1), 100, 70));
			}
		}
		return links;
	}
}
