/*
 * Maps a source object from JSON with Name and Categories keys, ignoring other properties. Getters
 * never return null: a missing name reads as "--" and missing categories as an empty set, so a
 * nameless source never matches Backoffice in LusaHighlight.getSourceType.
 */
package pt.sapo.hp24.indexer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Source
{
	@JsonProperty("Name")
	private String name;

	@JsonProperty("Categories")
	private Set<String> categories;

	
	public String getName()
	{
		if(this.name == null){
			return "--";
		}else{
			return this.name;
		}
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	@Override
	public String toString()
	{
		return String.format("Source [name=%s, Categories=%s]", name, this.categories);
	}

	public Set<String> getCategories()
	{
		if(this.categories == null){
			return Collections.emptySet();
		}else{
			return this.categories;
		}
	}
	
	public void setCategories(Set<String> categories)
	{
		this.categories = categories;
	}
}
