/*
 * Holds one news item bound from JSON. Its getters replace missing values with defaults: a
 * placeholder author, empty sets for images, videos, tags and sane categories, and the DateTime
 * value when PublishDate is absent. It can also be built from a LusaHighlight, copying that
 * object's fields and composing a URL. setCategories and setImageGalleries each derive a second
 * field from the raw value they store. buildFallBackLead fills a blank lead with whole sentences
 * taken from the HTML-stripped body.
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
import org.caudexorigo.text.HtmlStripper;

import pt.sapo.hp24.api.Image;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Content
{
	/**
	 * Returned by getAuthor whenever no author is set, so getAuthor and getAuthorImageUrl never
	 * dereference null.
	 */
	private final static Author DEFAULT_AUTHOR = new Author("--", "--");
	@JsonProperty("_id")
	private String id;

	@JsonProperty("URL")
	private String url;

	@JsonProperty("Domain")
	private String domain;

	@JsonProperty("Source")
	private Source source;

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
	 * Flat set of category strings. It is filled only by setCategories and has no JSON binding of
	 * its own.
	 */
	private Set<String> saneCategories;

	@JsonProperty("Tags")
	private Set<String> tags;

	@JsonProperty("PublishDate")
	private Date pubdate;

	@JsonProperty("DateTime")
	private Date dateTime;

	@JsonProperty("Images")
	private Set<Image> images;
	
	@JsonProperty("Videos")
	private Set<Video> videos;

	@JsonProperty("RequiresPayment")
	private boolean requiresPayment;

	@JsonProperty("ImageGalleries")
	private Object imageGalleries;
	
	/**
	 * Kept in step with imageGalleries only when that value goes through setImageGalleries.
	 */
	private boolean hasImageGalleries;
	
	public Content()
	{
	}

	/**
	 * Dereferences lusa.getInternalRefs() and lusa.getSource(), so both must be non-null. The URL
	 * ends in the generated slug and the id joined by an underscore; for example, slug "abc" and
	 * id "7" give a path ending "abc_7".
	 */
	public Content(LusaHighlight lusa)
	{
		setId(lusa.getId());
		setUrl(String.format("http://www.portal.example/noticias/%s_%s", lusa.getInternalRefs().getGeneratedSlug(),
				lusa.getId()));
		setDomain(lusa.getDomain());
		setSourceName(lusa.getSource());
		setTitle(lusa.getTitle());
		setLead(lusa.getLead());
		setBody(lusa.getBody());
		setAuthor(lusa.getAuthor());
		setCategories(lusa.getCategories());
		setPubdate(lusa.getPubdate());
		setImages(lusa.getImages());
		setVideos(lusa.getVideos());
		// Tags are taken from the source's categories, not from the item's own categories.
		setTags(lusa.getSource().getCategories());
		setImageGalleries(lusa.getImageGalleries());
	}

	public Author getAuthor()
	{
		if (this.author == null)
		{
			return DEFAULT_AUTHOR;
		}
		return author;
	}

	public String getAuthorImageUrl()
	{
		if (getAuthor().getPhoto() == null)
			return null;
		return getAuthor().getPhoto().getUrl();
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
	 * Returns the domain followed by each suffix that still contains a dot. For example,
	 * "a.b.example" adds "a.b.example", moves on to "b.example" (one dot, so the loop continues)
	 * and adds it, then reaches "example" with no dot and stops. A domain with no dot yields just
	 * itself.
	 */
	public List<String> getDomains()
	{
		List<String> ldomains = new ArrayList<>();
		String d = getDomain();
		do
		{
			ldomains.add(d);
			d = StringUtils.substringAfter(d, ".");
		}
		while (StringUtils.countMatches(d, ".")>=1);
		
		return ldomains;
	}
	
	public boolean getHasImageGalleries()
	{
		return hasImageGalleries;
	}

	public String getId()
	{
		return id;
	}

	public Object getImageGalleries()
	{
		return imageGalleries;
	}

	public Set<Image> getImages()
	{
		if (this.images == null)
		{
			return Collections.emptySet();
		}
		return images;
	}

	public String getLead()
	{
		return lead;
	}

	/**
	 * Falls back to the DateTime value, which may itself be null.
	 */
	public Date getPubdate()
	{
		if (this.pubdate == null)
		{
			return this.dateTime;
		}
		return pubdate;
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
		return saneCategories;
	}

	public Source getSource()
	{
		return source;
	}

	public Set<String> getTags()
	{
		if (this.tags == null)
		{
			return Collections.emptySet();
		}
		return tags;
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
		if (this.videos == null)
		{
			return Collections.emptySet();
		}
		return videos;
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
	 * A null argument leaves saneCategories as it was. Any non-null value resets it to an empty
	 * set, which is filled only when the value is an ArrayList.
	 */
	public void setCategories(Object ca)
	{
		this.categories = ca;

		if (ca != null)
		{

			this.saneCategories = new HashSet<String>();

			if (ca instanceof ArrayList)
			{
				@SuppressWarnings("rawtypes")
				ArrayList holder = (ArrayList) ca;

				fetchCategories(holder);
			}
		}
	}

	// Flattens nested category lists into saneCategories
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void fetchCategories(ArrayList holder)
	{
		// The first element decides the type for the whole list, and every element is treated as
		// that type. For example, [["a","b"],["c"]] recurses into each inner list and adds "a",
		// "b" and "c". A list whose first element is neither a list nor a string adds nothing.
		if (holder.isEmpty())
		{
			return;
		}
		if (holder.get(0) instanceof ArrayList)
		{
			holder.forEach(l -> fetchCategories((ArrayList) l));
		}
		else if (holder.get(0) instanceof String)
		{
			holder.forEach(s -> saneCategories.add((String) s));
		}
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setImageGalleries(Object imageGalleries)
	{
		this.imageGalleries = imageGalleries;
		// The flag records only whether a value is present; an empty gallery value still sets it
		// to true.
		this.hasImageGalleries = imageGalleries != null;
	}

	public void setImages(Set<Image> images)
	{
		this.images = images;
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

	public void setSourceName(Source source)
	{
		this.source = source;
	}

	public void setTags(Set<String> tags)
	{
		this.tags = tags;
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

	// When no lead is set, builds one from whole sentences of the stripped body, up to about maxLength characters
	public void buildFallBackLead(int maxLength)
	{
		if (StringUtils.isBlank(getLead()))
		{
			// This only runs when the lead is blank. Characters are added only when a terminator
			// (. newline ? !) closes a sentence, so trailing text without a terminator is dropped.
			// A body with no terminators at all leaves an empty lead.
			String text = HtmlStripper.strip(getBody());
			if (StringUtils.isNotBlank(text))
			{
				char[] chars = text.toCharArray();

				StringBuilder slead = new StringBuilder();
				StringBuilder paragraph = new StringBuilder();

				for (char c : chars)
				{
					if (c == '.' || c == '\n' || c == '?' || c == '!')
					{
						paragraph.append(c);
						// Stops before the first sentence that would exceed maxLength, but the first
						// sentence is always kept even when longer. Example: maxLength=10 and "Hi. Longer
						// text." give "Hi.".
						if (paragraph.length() + slead.length() > maxLength && slead.length() > 0)
						{
							break;
						}
						else
						{
							slead.append(paragraph.toString());
							paragraph.delete(0, paragraph.length());
						}
					}
					else
					{
						paragraph.append(c);
					}
				}

				// The lead is overwritten even when slead is empty, turning a null lead into "".
				this.lead = slead.toString();
			}
		}
	}

	@Override
	public String toString()
	{
		return String
				.format("Content [id=%s%n, url=%s%n, domain=%s%n, source=%s%n, title=%s%n, lead=%s%n, body=%s%n, author=%s%n, categories=%s%n, tags=%s%n, pubdate=%s%n, images=%s, videos=%s]",
						id, url, domain, source, title, lead, body, getAuthor(), getCategories(), getTags(), getPubdate(), getImages(),
						getVideos());
	}
}
