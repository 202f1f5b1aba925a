/*
 * Holds one scored similar-item result (URL, title, slug, host and publication date) and formats
 * the date once, at construction, through DateFmt. Callers then get both the raw Date and a
 * display string.
 */
package pt.sapo.hp24.api;

import java.io.Serializable;
import java.util.Date;

import pt.sapo.hp24.tools.DateFmt;

public class SimilarItem implements Serializable {

	private static final long serialVersionUID = 6930976892562328954L;
	
	private final double score;
	private final String url;
	private final String title;
	private final Date pubDate;
	private final String slug;
	private String host;
	private String fmtPubDate;

	public SimilarItem(double score, String host, String url, Date pubDate, String title, String slug) {
		this.score = score;
		this.host = host;
		this.url = url;
		this.pubDate = pubDate;
		// The format is computed eagerly, so a null pubDate makes construction fail, because
		// DateFmt.get calls toInstant on it.
		this.fmtPubDate = DateFmt.get(pubDate);
		this.title = title;
		this.slug = slug;
	}
	
	public String getHost() {
		return host;
	}

	public double getScore() {
		return score;
	}

	public String getUrl() {
		return url;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public String getFmtPubDate() {
		return fmtPubDate;
	}
	
	public String getTitle() {
		return title;
	}

	public String getSlug() {
		return slug;
	}

	@Override
	public String toString() {
		// The leading %n puts each item on its own line when a list of items is printed.
		return String.format("%nSimilarItem [score=%s, url=%s, url=%s, pudDate=%s, title=%s]", score, host, url, pubDate, title);
	}

}
