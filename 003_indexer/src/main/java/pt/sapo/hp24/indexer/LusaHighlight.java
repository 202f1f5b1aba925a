/*
 * Holds one highlight item read from JSON by Jackson, with unknown properties skipped and each
 * annotated field bound to its capitalised key. Getters smooth over missing data: absent photo,
 * video and category sets come back empty, a missing author becomes a "--" placeholder, and the
 * publish date falls back to the DateTime value. Raw categories may arrive as nested lists and are
 * flattened into a string set when setCategories runs. The static toListhightlist turns a batch
 * into Highlight objects, one per instance.
 */
package pt.sapo.hp24.indexer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import pt.sapo.hp24.api.Image;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LusaHighlight
{
	@JsonProperty("_id")
	private String id;
	@JsonProperty("Source")
	private Source source;
	@JsonProperty("Photos")
	private Set<Image> images;
	@JsonProperty("InternalRefs")
	private InternalRefs internalRefs;
	@JsonProperty("isActive")
	private boolean isActive;

	public Set<Image> getImages()
	{
		if (images == null)
		{
			return Collections.emptySet();
		}
		return images;
	}

	public InternalRefs getInternalRefs()
	{
		return internalRefs;
	}

	public String getId()
	{
		return id;
	}

	/**
	 * Classifies by source name: a case-insensitive match on Backoffice gives the canonical
	 * "Backoffice", any other name gives "Other", and a missing source gives "Unknown"; a source
	 * without a name reports "--" and so lands in "Other".
	 */
	public String getSourceType()
	{
		if (this.source != null)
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
	 * Merges rather than replaces once a set is held: the new photos are added into the existing
	 * set object, so repeated calls accumulate, and only the first call stores the given set
	 * itself.
	 */
	public void setImages(Set<Image> images)
	{
		if(this.images != null) {
			this.images.addAll(images);
		} else {
			this.images = images;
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
	 * Shared placeholder returned by getAuthor when no author was set.
	 */
	private static final Author DEFAULT_AUTHOR = new Author("--", "--");

	@JsonProperty("URL")
	private String url;

	/**
	 * Not bound to any JSON key; every instance reports this fixed host, which getDomains splits
	 * into parent domains.
	 */
	private String domain = "wire.portal.example";

	@JsonProperty("Title")
	private String title;

	@JsonProperty("Lead")
	private String lead;

	@JsonProperty("Body")
	private String body;

	@JsonProperty("Author")
	private Author author;

	@JsonProperty("Categories")
	private Object categories;
	/**
	 * Flattened string view of categories, filled only by setCategories and null until then.
	 */
	private Set<String> saneCategories;

	@JsonProperty("PublishDate")
	private Date pubdate;

	@JsonProperty("DateTime")
	private Date dateTime;

	@JsonProperty("Videos")
	private Set<Video> videos;

	@JsonProperty("RequiresPayment")
	private boolean requiresPayment;

	@JsonProperty("ImageGalleries")
	private Object imageGalleries;
	private boolean hasImageGalleries;


	public Author getAuthor()
	{
		if (author == null)
		{
			return DEFAULT_AUTHOR;
		}
		else
		{
			return author;
		}
	}

	/**
	 * Goes through getAuthor, so a missing author resolves to the placeholder; null is returned
	 * whenever the resolved author has no photo.
	 */
	public String getAuthorImageUrl()
	{
		if (getAuthor().getPhoto() == null)
		{
			return null;
		}
		else
		{
			return getAuthor().getPhoto().getUrl();
		}
	}

	public String getBody()
	{
		return body;
	}

	public Object getCategories()
	{
		return categories;
	}

	public String getDomain()
	{
		return domain;
	}

	/**
	 * Lists the domain and then each suffix left after dropping the leading label, stopping before
	 * a suffix with no dot: "wire.portal.example" gives [wire.portal.example, portal.example], and
	 * a dotless domain gives just itself.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getDomains()
	{
		List<String> ldomains = new ArrayList<>();
		String d = getDomain();
		do
		{
			ldomains.add(d);
			d = StringUtils.substringAfter(d, ".");
		}
		while (StringUtils.countMatches(d, ".") >= 1);

		return ldomains;
	}

	public boolean getHasImageGalleries()
	{
		return this.hasImageGalleries;
	}

	public Object getImageGalleries()
	{
		return imageGalleries;
	}

	public String getLead()
	{
		return lead;
	}

	/**
	 * Prefers PublishDate, falls back to DateTime, and is null only when both are missing.
	 */
	public Date getPubdate()
	{
		if (pubdate == null)
		{
			return dateTime;
		}
		else
		{
			return pubdate;
		}
	}

	public boolean getRequiresPayment()
	{
		return requiresPayment;
	}

	public Set<String> getSaneCategories()
	{
		if (this.saneCategories == null)
		{
			return Collections.emptySet();
		}
		else
		{
			return this.saneCategories;
		}
	}

	public Source getSource()
	{
		return source;
	}

	public String getTitle()
	{
		return title;
	}

	public String getUrl()
	{
		return url;
	}

	public Set<Video> getVideos()
	{
		if (videos == null)
		{
			return Collections.emptySet();
		}
		else
		{
			return videos;
		}
	}

	public void setAuthor(Author author)
	{
		this.author = author;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	/**
	 * Keeps the raw value as given; any non-null value resets saneCategories to a fresh empty set,
	 * which is filled only if the value is an ArrayList, while null leaves the previous
	 * saneCategories in place.
	 */
	public void setCategories(Object ca)
	{
		this.categories = ca;

		if (ca != null)
		{
			this.saneCategories = new HashSet<>();
			if (ca instanceof ArrayList<?>)
			{
				@SuppressWarnings("unchecked")
				ArrayList<Object> holder = (ArrayList<Object>) ca;
				fetchCategories(holder);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void fetchCategories(ArrayList holder)
	{
		if (holder.isEmpty())
		{
			return;
		}

		// The first element decides how the whole list is read: nested lists are walked
		// recursively, strings are collected and anything else is ignored, so [["a","b"],["c"]]
		// yields {a, b, c}.
		if (holder.get(0) instanceof ArrayList<?>)
		{
			holder.forEach(l -> this.fetchCategories((ArrayList<Object>) l));

		}
		else if (holder.get(0) instanceof String)
		{
			holder.forEach(s -> this.saneCategories.add((String) s));
		}
	}

	/**
	 * Galleries count as present only when the value is not null.
	 */
	public void setImageGalleries(Object imageGalleries)
	{
		this.imageGalleries = imageGalleries;
		this.hasImageGalleries = imageGalleries != null;
	}

	public void setLead(String lead)
	{
		this.lead = lead;
	}

	public void setDateTime(Date dateTime)
	{
		this.dateTime = dateTime;
	}

	public void setPubdate(Date pubdate)
	{
		this.pubdate = pubdate;
	}

	public void setRequiresPayment(boolean requiresPayment)
	{
		this.requiresPayment = requiresPayment;
	}

	/**
	 * Stores the whole source object, exactly as setSource does.
	 */
	public void setSourceName(Source source)
	{
		this.source = source;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setVideos(Set<Video> videos)
	{
		this.videos = videos;
	}

	/**
	 * Builds one Highlight per input item in the same order; an empty input gives an empty list.
	 */
	public static List<Highlight> toListhightlist(List<LusaHighlight> lst_lusa)
	{
		List<Highlight> highlights = new ArrayList<Highlight>();
		for (LusaHighlight lusa : lst_lusa)
		{
			highlights.add(new Highlight(lusa));
		}

		return highlights;

	}

	/**
	 * Includes the full body and raw categories and ends with CRLF.
	 */
	@Override
	public String toString()
	{
		return String.format("LusaHighlight [id=%s, source=%s, images=%s, internalRefs=%s, isActive=%s, url=%s, domain=%s, title=%s, lead=%s, body=%s, author=%s, categories=%s, saneCategories=%s, pubdate=%s, dateTime=%s, videos=%s, requiresPayment=%s, imageGalleries=%s, hasImageGalleries=%s]\r\n", id, source, images, internalRefs, isActive, url,
				domain, title, lead, body, author, categories, saneCategories, pubdate, dateTime, videos, requiresPayment, imageGalleries, hasImageGalleries);
	}

}
