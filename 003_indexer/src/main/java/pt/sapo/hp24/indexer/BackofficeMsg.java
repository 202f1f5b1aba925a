/*
 * Jackson-bound message that carries a set name and two arrays of Highlight entries, read from the
 * JSON keys Articles and Items. Keys not declared here are ignored during binding.
 */
package pt.sapo.hp24.indexer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BackofficeMsg
{
	@JsonProperty("Articles")
	private Highlight[] articles;

	/**
	 * The JSON key Items binds to this field, which is read and written through getHighlight and
	 * setHighlight.
	 */
	@JsonProperty("Items")
	private Highlight[] highlight;

	@JsonProperty("SetName")
	private String setName;

	public String getSetName()
	{
		return setName;
	}

	public void setSetName(String setName)
	{
		this.setName = setName;
	}

	@Override
	public String toString()
	{
		return "BackofficeMsg [articles=" + Arrays.toString(articles) + ", highlight=" + Arrays.toString(highlight) + ", setName=" + setName + "]";
	}

	public Highlight[] getHighlight()
	{
		return highlight;
	}

	public void setHighlight(Highlight[] highlight)
	{
		this.highlight = highlight;
	}

	public Highlight[] getArticles()
	{
		return articles;
	}

	public void setArticles(Highlight[] articles)
	{
		this.articles = articles;
	}
	
}
