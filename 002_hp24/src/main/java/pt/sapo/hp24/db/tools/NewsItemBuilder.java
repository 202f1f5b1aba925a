/*
 * Maps one Solr document to a NewsItem, all inside the constructor; callers then take the item
 * with get. Single-valued fields are read through str and multi-valued ones through strs. Dates
 * are cast straight from the field values, each image URL becomes a thumbnail template, and the
 * JSON-encoded image metadata is parsed with Jackson. The body is read only on request, and
 * validity is set last, after every field it checks has been filled.
 */
package pt.sapo.hp24.db.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.common.SolrDocument;
import org.caudexorigo.text.HtmlStripper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import pt.sapo.hp24.api.Dimensions;
import pt.sapo.hp24.api.ImageGalleries;
import pt.sapo.hp24.api.NewsItem;
import pt.sapo.hp24.tools.DateFmt;
import pt.sapo.hp24.tools.Host;
import pt.sapo.hp24.tools.ThumbsEpic;

/**
 * Turns a Solr document, with the fields the indexer writes, into a NewsItem. Absent fields stay
 * unset, except that categories, topics (the Tags) and videos are always non-null sets. The item
 * is valid when it has url, slug, title, host and publish date.
 */
public class NewsItemBuilder
{
	/**
	 * ACCEPT_SINGLE_VALUE_AS_ARRAY lets a collection type such as ImageGalleries be read from a
	 * lone JSON object as well as from an array.
	 */
	private static final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);

	/**
	 * The %s takes the URL-safe Base64 of the image URL. The $WIDTH, $HEIGHT and $QUALITY
	 * placeholders are left for NewsItem to fill on each request.
	 */
	private static final String THUMB_FMT = "http://thumbs.web.sapo.io/?epic=%s&crop=center&tv=2&errorpic=transparent&delay_optim=1&W=$WIDTH&H=$HEIGHT&Q=$QUALITY&bgcolor=ffffff";
	/**
	 * Differs from THUMB_FMT only in using crop=face instead of crop=center.
	 */
	private static final String HIGHLIGHT_THUMB_FMT = "http://thumbs.web.sapo.io/?epic=%s&crop=face&tv=2&errorpic=transparent&delay_optim=1&W=$WIDTH&H=$HEIGHT&Q=$QUALITY&bgcolor=ffffff";

	private final NewsItem ni;

	public NewsItemBuilder(SolrDocument doc)
	{
		this(doc, true);
	}

	/**
	 * withBody false leaves out the body and what is derived from it (clean text, word count).
	 */
	public NewsItemBuilder(SolrDocument doc, boolean withBody)
	{
		ni = new NewsItem(str(doc, "Url"));
		ni.setSlug(str(doc, "Slug"));
		ni.setHost(str(doc, "Hostname"));
		ni.setSourceName(str(doc, "Source"));
		ni.setSourceType(str(doc, "SourceType"));
		ni.setTitle(str(doc, "Title"));
		ni.setLead(str(doc, "Lead"));
		ni.setAuthor(str(doc, "Author"));
		ni.setLabel(str(doc, "Meta_S_Label"));
		ni.setEditorialTitle(str(doc, "Meta_S_Backoffice_Title"));
		ni.setEditorialLead(str(doc, "Meta_S_Backoffice_Lead"));
		ni.addCategories(strs(doc, "Categories"));
		ni.addTopics(strs(doc, "Tags"));
		ni.setVideos(strs(doc, "Videos"));
		ni.setRequiresPayment(Boolean.parseBoolean(str(doc, "RequiresPayment")));

		// An unchecked cast: a PublishDate stored as anything other than a Date throws
		// ClassCastException.
		Date pubDate = (Date) doc.getFieldValue("PublishDate");
		ni.setPubDate(pubDate);
		ni.setChangeDate((Date) doc.getFieldValue("ChangedDate"));
		// The formatted date and the host icon are set only when their source value exists;
		// otherwise they stay unset.
		if (pubDate != null)
		{
			ni.setFmtPubDate(DateFmt.get(pubDate));
		}
		if (ni.getHost() != null)
		{
			ni.setHostIcon(Host.icon(ni.getHost()));
		}

		Set<String> images = strs(doc, "Images");
		ni.setImages(images);
		ni.setThumbs(thumbs(images, THUMB_FMT));
		Set<String> highlightImages = strs(doc, "HighlightImages");
		ni.setHighlightImages(highlightImages);
		ni.setHighlighthumbs(thumbs(highlightImages, HIGHLIGHT_THUMB_FMT));

		try
		{
			// Any malformed JSON in these three fields aborts the whole item with an unchecked
			// exception; a missing field is simply skipped.
			String dims = str(doc, "MultiMeta_S_Image_Dimensions");
			if (dims != null)
			{
				ni.setImageDimensions(mapper.readValue(dims, new TypeReference<HashMap<String, Dimensions>>() {}));
			}
			String credits = str(doc, "Meta_S_Image_Credits");
			if (credits != null)
			{
				ni.setImageCredits(mapper.readValue(credits, new TypeReference<HashMap<String, String>>() {}));
			}
			String galleries = str(doc, "ImageGalleries");
			if (galleries != null)
			{
				ImageGalleries lst = mapper.readValue(galleries, ImageGalleries.class);
				// Only the first gallery is kept, and an empty list leaves the gallery unset.
				if (!lst.isEmpty())
				{
					ni.setImageGallery(lst.get(0));
				}
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}

		if (withBody)
		{
			String body = str(doc, "Body");
			ni.setBody(body);
			// A null body is stripped as the empty string. StringUtils.split of "" gives no
			// tokens, so the word count is 0.
			String clean_body = HtmlStripper.strip(StringUtils.defaultString(body));
			ni.setCleanBody(clean_body);
			ni.setWordCount(StringUtils.split(clean_body).length);
		}

		// isNoneBlank rejects null, empty and whitespace-only values, so a slug of " " makes the
		// item invalid.
		ni.setValid(StringUtils.isNoneBlank(ni.getUrl(), ni.getSlug(), ni.getTitle(), ni.getHost()) && pubDate != null);
	}

	public NewsItem get()
	{
		return ni;
	}

	private static String str(SolrDocument doc, String field)
	{
		// getFirstValue keeps only the first value of a multi-valued field.
		Object v = doc.getFirstValue(field);
		return v == null ? null : v.toString();
	}

	private static Set<String> strs(SolrDocument doc, String field)
	{
		// The LinkedHashSet keeps Solr's value order and drops duplicates. An absent field gives
		// an empty set, never null, so thumbs can always iterate it.
		Set<String> set = new LinkedHashSet<>();
		Collection<Object> values = doc.getFieldValues(field);
		if (values != null)
		{
			values.forEach(v -> set.add(v.toString()));
		}
		return set;
	}

	private static List<String> thumbs(Set<String> images, String fmt)
	{
		List<String> lst = new ArrayList<>();
		// One template per image, in the set's order, so images and thumbs line up by index.
		images.forEach(img -> lst.add(String.format(fmt, ThumbsEpic.create(img))));
		return lst;
	}
}
