/*
 * Jackson-bound highlight entry that wraps a Content with its set position, source, images,
 * internal references and display fields. It can also be built from a LusaHighlight, which places
 * it at set position 1, item 1. Several accessors derive values from loosely typed data.
 * getCategory accepts either a plain string or a map with a Title. getSourceType reduces the
 * source name to three labels. isMainHighlight tests the active flag and the set positions.
 */
package pt.sapo.hp24.indexer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import pt.sapo.hp24.api.Image;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Highlight
{
	@JsonProperty("_id")
	private String id;
	
	/**
	 * Bound as Object because the JSON may give a string or an object; getCategory handles both
	 * shapes.
	 */
	@JsonProperty("Category")	
	private Object category;

	@JsonProperty("Content")
	private Content content;
	
	@JsonProperty("Set")
	private HSet set;
	
	@JsonProperty("Source")
	private Source source;
	
	@JsonProperty("Images")
	private Set<Image> images;
	
	@JsonProperty("EmbeddedImages")
	private Set<Image> embeddedImages;
	
	@JsonProperty("_InternalRefs")
	private InternalRefs internalRefs;
	
	@JsonProperty("isActive")
	private boolean isActive;
	
	@JsonProperty("Label")
	private String label;

	@JsonProperty("Title")
	private String title;

	@JsonProperty("Description")
	private String description;

	public Highlight()
	{ 
	}

	public Highlight(LusaHighlight lusa)
	{
		// Position 1 and item position 1 make isMainHighlight true whenever the Lusa item is
		// active.
		HSet hs = new HSet();
		hs.setItemPosition(1);
		hs.setPosition(1);
		
		setId(lusa.getId());
		setSource(lusa.getSource());
		setContent(new Content(lusa));
		setImages(lusa.getImages());
		setInternalRefs(lusa.getInternalRefs());
		setActive(lusa.isActive());
		setSet(hs);

		// The category field starts null in this constructor, so this branch always runs and
		// stores the content's raw categories.
		if (getCategory() == null)
		{
			setCategory(getContent().getCategories());
		}
		
	}

	public Content getContent()
	{
		return content;
	}

	public Set<Image> getImages()
	{
		if (this.images == null)
		{
			return Collections.emptySet();
		}
		return images;
	}
	
	public Set<Image> getEmbeddedImages()
	{
		if (this.embeddedImages == null)
		{
			return Collections.emptySet();
		}
		return embeddedImages;
	}

	public InternalRefs getInternalRefs()
	{
		return internalRefs;
	}

	public HSet getSet()
	{
		return set;
	}

	public String getId()
	{
		return id;
	}

	/**
	 * The name match ignores case, so "backoffice" and "BACKOFFICE" both give "Backoffice". Any
	 * other name, including null, gives "Other", and a missing source gives "Unknown".
	 */
	public String getSourceType()
	{
		if (source != null)
		{
			if ("Backoffice".equalsIgnoreCase(source.getName()))
			{
				return "Backoffice";
			}
			else
			{
				return "Other";
			}
		}
		else
		{
			return "Unknown";
		}
	}

	/**
	 * All three conditions must hold: the entry is active, its set is at position 1, and it is
	 * item 1 of that set.
	 */
	public boolean isMainHighlight()
	{
		if (this.set != null && this.isActive && this.set.getPosition() == 1 && this.set.getItemPosition() == 1)
		{
			return true;
		}
		return false;
	}

	public void setContent(Content content)
	{
		this.content = content;
	}

	/**
	 * The first call stores the given set itself. Later calls add into that stored set, so it must
	 * be mutable, and the set first passed in grows with them.
	 */
	public void setImages(Set<Image> images)
	{
		if (this.images != null)
		{
			this.images.addAll(images);
		}
		else
		{
			this.images = images;
		}
		
	}
	
	/**
	 * Same merge rule as setImages, applied to the embedded images.
	 */
	public void setEmbeddedImages(Set<Image> images)
	{
		if (this.embeddedImages != null)
		{
			this.embeddedImages.addAll(images);
		}
		else
		{
			this.embeddedImages = images;
		}
		
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setInternalRefs(InternalRefs internalRefs)
	{
		this.internalRefs = internalRefs;
	}

	public void setSet(HSet set)
	{
		this.set = set;
	}

	public void setSource(Source source)
	{
		this.source = source;
	}

	public boolean isActive()
	{
		return isActive;
	}

	public void setActive(boolean isActive)
	{
		this.isActive = isActive;
	}
	
	/**
	 * For example, a map with Title "Desporto" returns "Desporto". A map without Title, or any
	 * other type such as a list, returns null.
	 */
	public String getCategory()
	{
		if (this.category == null)
		{
			return null;
		}
		if (this.category instanceof String)
		{
			return (String) this.category;
		}
		else if (this.category instanceof LinkedHashMap)
		{
			@SuppressWarnings("rawtypes")
			LinkedHashMap map = (LinkedHashMap) this.category;
			if (map.get("Title") != null)
			{
				return map.get("Title").toString();
			}
		}
		return null;
	}
	
	public void setCategory(Object category)
	{
		this.category = category;
	}

	@Override
	public String toString()
	{
		return "Highlight [id=" + id + ", category=" + category + ", content=" + content + ", set=" + set + ", source=" + source + ", images=" + images
				+ ", embeddedImages=" + embeddedImages + ", internalRefs=" + internalRefs + ", isActive=" + isActive + ", label=" + label + ", title=" + title
				+ ", description=" + description + "]";
	}

	public String getLabel()
	{
		return label;
	}
	
	public void setLabel(String label)
	{
		// replaceEach replaces every occurrence. For example, "ultimahora" becomes "Última Hora"
		// and "anaoperder" becomes "A não perder". Null and empty labels are stored unchanged.
		if (label != null && !label.isEmpty())
		{
		   String[] searchList = {"anaoperder", "ultimahora"};
		   String[] replacementList = {"A não perder", "Última Hora"};
		   label = StringUtils.replaceEach(label, searchList, replacementList);
		}
		this.label = label;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
}
