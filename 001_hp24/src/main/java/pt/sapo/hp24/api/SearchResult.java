/*
 * Pairs an article with the highlighted snippet that a search returned for it.
 */
package pt.sapo.hp24.api;

import org.apache.commons.lang3.StringUtils;

public class SearchResult {

	private final String highlight;
	private final NewsItem article;
	
	public SearchResult(final NewsItem article, final String highlight) {
		this.article = article;
		this.highlight = highlight;
	}

	public String getHighlight() {
		// Returns the article's title when the highlight is null, empty or whitespace; in that
		// case article must be non-null.
		return StringUtils.isNotBlank(highlight)? highlight : article.getTitle();
	}

	public NewsItem getArticle() {
		return article;
	}

	@Override
	public String toString() {
		return String.format("SearchResult [highlight=%s, article=%s]", highlight, article);
	}

}
