/*
 * Jackson mapping for indexer-topic messages with the keys updated, isArticle and url. Unknown
 * keys are ignored, absent booleans stay false and an absent url stays null.
 */
package pt.sapo.hp24.db;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MsgIndexer {

	@JsonProperty("updated")
	boolean updated;
	
	/**
	 * The JSON key isArticle maps to this field, read through isArticle and set through
	 * setArticle.
	 */
	@JsonProperty("isArticle")
	boolean Article;
	
	@JsonProperty("url")
	String url;

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public boolean isArticle() {
		return Article;
	}

	public void setArticle(boolean article) {
		this.Article = article;
	}
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	public String toString() {
		return "MsgIndexer [updated=" + updated + ", Article=" + Article + ", url=" + url + "]";
	}

	

}
