/*
 * Holds one article as a mutable, serializable bean and works out display values from its raw
 * fields each time they are asked for. Callers fill it through setters and the add* methods, and
 * the add* methods create their collections on first use. Getters then compute paths, thumbnails
 * with their size placeholders filled in, video links, tags, a section and a date string that
 * depends on the day, and they store none of these results. Identity rests only on the slug, so
 * equals and hashCode agree and hash-based collections treat items with the same slug as one. Host
 * rules, opinion detection, tokenizing, encoding and thumbnail keys come from the Host, Articles,
 * Text, Url and ThumbsEpic helpers.
 */
package pt.sapo.hp24.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

import pt.sapo.hp24.tools.Articles;
import pt.sapo.hp24.tools.Host;
import pt.sapo.hp24.tools.Text;
import pt.sapo.hp24.tools.ThumbsEpic;
import pt.sapo.hp24.tools.Url;

public class NewsItem implements Serializable {

	private static final long serialVersionUID = 6025509033284719728L;

	/**
	 * Matches from the first "file=" to the end of the line, and getVideo takes the text after
	 * "file=" as the video address.
	 */
	private static Pattern link = Pattern.compile("file=.*");

	private String url;
	private String host;
	private String title;
	private String editorialTitle;
	private String editorialLead;
	private String lead;
	private String label;
	private String body;
	private Set<String> categories;
	private Set<String> topics;
	private Set<String> sections;
	private Set<String> images;
	private Set<String> highlightImages;
	private List<String> thumbs;
	private List<String> highlightThumbs;
	/**
	 * Created by the first addSimilar call with a non-null item; getSimilarItems and
	 * getContentCount treat null as empty.
	 */
	private List<NewsItem> similarItems;
	private boolean isValid;
	private int wordCount;
	/**
	 * Sum of positive share counts from setSocialShares, or a value set directly;
	 * getSocialActionCount adds one when reporting it.
	 */
	private int socialActionCount;
	/**
	 * The only field used by equals and hashCode, and the last segment of getPath and
	 * getPermaLink.
	 */
	private String slug;
	private double score;
	private Date pubDate;
	private Date changeDate;
	/**
	 * Preformatted date text; on the publication day getFmtPubDate shortens it to the part before
	 * the first comma.
	 */
	private String fmtDate;
	/**
	 * Keyed by image URL; read by getImageDimensions(String) and isImageBigger.
	 */
	private Map<String, Dimensions> imageDimensions;
	/**
	 * Keyed by image URL or by thumbnail-service address; see getImageCredits(String) for the
	 * fallback key.
	 */
	private Map<String, String> imageCredits;
	private String hostIcon;
	private String nextByCategory;
	private String nextByPosition;
	private String nextByHost;
	private String nextByLatestHost;
	private String keywords;
	private int position;
	private String clean_body;
	private String sourceName;
	private List<RelatedVideo> relatedVideos;
	private boolean isVidPreProc;
	private boolean requiresPayment;
	private ImageGallery imageGallery;
	/**
	 * Set to true by setImageGallery even when the gallery passed is null, and nothing here sets
	 * it back to false.
	 */
	private boolean hasImageGallery;
	/**
	 * Holds only entries containing videos.sapo.pt, as filtered by setVideos.
	 */
	private Set<String> videos;
	private String author;
	private String source_type;
	private Map<String, Integer> social_shares;

	public Map<String, String> getImageCredits() {
		return imageCredits;
	}

	public void setImageCredits(Map<String, String> imageCredits) {
		this.imageCredits = imageCredits;
	}

	public NewsItem(String url) {
		this.url = url;
	}

	/**
	 * Creates the set on the first call even when c is null, so categories is non-null afterwards;
	 * duplicate names collapse.
	 */
	public void addCategories(Collection<String> c) {
		if (categories == null) {
			categories = new HashSet<>();
		}
		if (c != null) {
			categories.addAll(c);
		}
	}

	/**
	 * Same lazy creation as addCategories, so sections is non-null after any call.
	 */
	public void addSections(Set<String> c) {
		if (sections == null) {
			sections = new HashSet<>();
		}
		if (c != null) {
			sections.addAll(c);
		}
	}

	/**
	 * A null item is ignored and does not create the list.
	 */
	public void addSimilar(NewsItem item) {
		if (item != null) {
			if (similarItems == null) {
				this.similarItems = new ArrayList<>();
			}
			this.similarItems.add(item);
		}
	}

	/**
	 * Same lazy creation as addCategories, so topics is non-null after any call.
	 */
	public void addTopics(Collection<String> t) {
		if (topics == null) {
			topics = new HashSet<>();
		}
		if (t != null) {
			topics.addAll(t);
		}
	}

	/**
	 * Compares only slugs and requires exactly the same runtime class; two items whose slugs are
	 * both null are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NewsItem other = (NewsItem) obj;
		if (slug == null) {
			if (other.slug != null)
				return false;
		} else if (!slug.equals(other.slug))
			return false;
		return true;
	}

	public String getBody() {
		return body;
	}

	public Set<String> getCategories() {
		return categories;
	}

	/**
	 * Counts this item plus its similar items, so three similar items give 4.
	 */
	public int getContentCount() {
		if (similarItems == null) return 1;
		return 1 + similarItems.size();
	}

	/**
	 * Truncates both the current time and pubDate to midnight in the default time zone, and
	 * pubDate must be non-null because DateUtils.truncate rejects null. On the same day it returns
	 * only the text before the first comma, so "X, Y" gives "X". On any other day it returns
	 * fmtDate whole, and a fmtDate without a comma is also returned whole.
	 */
	public String getFmtPubDate() {
		Date curr_day = DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH);
		Date doc_day = DateUtils.truncate(pubDate, Calendar.DAY_OF_MONTH);

		if (curr_day.getTime() == doc_day.getTime()) {
			return StringUtils.substringBefore(fmtDate, ",");
		}
		return fmtDate;
	}

	/**
	 * Null and empty sets both count as having no images; getHasThumbs and getHasHighlightThumbs
	 * follow the same rule.
	 */
	public boolean getHasImages() {
		if (images == null)
			return false;
		if (images.size() > 0)
			return true;
		return false;
	}

	public boolean getHasThumbs() {
		if (thumbs == null)
			return false;
		if (thumbs.size() > 0)
			return true;
		return false;
	}

	public String getHost() {
		return host;
	}
	
	/**
	 * Delegates to Host.getCpId with this item's host.
	 */
	public String getCpId() {
		return Host.getCpId(getHost());
	}

	public String getHostIcon() {
		return hostIcon;
	}

	public String getKeywords() {
		return keywords;
	}

	public String getLead() {
		return lead;
	}

	/**
	 * The four next* getters return "" instead of null and strip surrounding whitespace.
	 */
	public String getNextByCategory() {
		return StringUtils.trimToEmpty(nextByCategory);
	}

	public String getNextByPosition() {
		return StringUtils.trimToEmpty(nextByPosition);
	}

	public String getNextByHost() {
		return StringUtils.trimToEmpty(nextByHost);
	}

	public String getNextByLatestHost() {
		return StringUtils.trimToEmpty(nextByLatestHost);
	}

	/**
	 * Path relative to the site. getPermaLink adds "article/" and the slug directly after
	 * Site.MAIN_URL with no separator, and getSafePermaLink passes that result through Url.enc.
	 */
	public String getPath() {
		return "/article/" + getSlug();
	}

	public String getPermaLink() {
		return Site.MAIN_URL + "article/" + getSlug();
	}

	public Set<String> getImages() {
		return images;
	}

	public Set<String> getHighlightImages() {
		return highlightImages;
	}

	/**
	 * Returns the first non-blank entry in the set's iteration order, or "" when there is none;
	 * images must be non-null here.
	 */
	public String getPhotoUrl() {
		for (String url : getImages()) {
			if (!StringUtils.isNotBlank(url))
				continue;
			return url;
		}
		return "";
	}

	public int getImagesCount() {
		if (images == null)
			return 0;
		return images.size();
	}

	public int getPosition() {
		return position;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public String getSafePermaLink() {
		return Url.enc(getPermaLink());
	}

	public double getScore() {
		return score;
	}

	/**
	 * Opinion articles are checked first. Otherwise the method returns the first section other
	 * than "actualidade" in the set's iteration order, so when there are several candidates the
	 * choice follows HashSet order. With no sections, or only "actualidade", it returns the
	 * default.
	 */
	public String getSection() {
		
		if (Articles.isOpinion(this)) {
			return "opiniao";
		}
		
		if (sections != null) {
			for (String section : sections) {
				if ("actualidade".equals(section)) {
					continue;
				}
				return section;
			}
		}
		
		
		return "actualidade";
	}
	
	public Set<String> getSections() {
		return sections;
	}

	/**
	 * Never null. The empty case is an immutable list; otherwise the method returns the internal
	 * list itself, so changes made to it change this item.
	 */
	public List<NewsItem> getSimilarItems() {
		return similarItems == null ? Collections.emptyList() : similarItems;

	}

	public String getSlug() {
		return slug;
	}

	/**
	 * Adds one to the stored count, so shares summing to 5 report 6 and an item with no shares
	 * reports 1.
	 */
	public int getSocialActionCount() {
		return 1 + socialActionCount;
	}

	/**
	 * Merges topics, sections and categories into a new set, so names shared between them appear
	 * once. Any Throwable raised while collecting is printed, and the tags gathered before it are
	 * returned.
	 */
	public Set<String> getTags() {
		Set<String> tags = new HashSet<>();
		try {

			if (topics != null) {
				tags.addAll(topics);
			}
			if (getSections() != null) {

				tags.addAll(sections);
			}
			tags.addAll(getCategories());
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return tags;
	}

	/**
	 * Joins the title, the clean body and the space-joined categories with spaces, runs
	 * Text.tokenize over the result and rejoins the tokens with single spaces. Null parts become
	 * empty strings through trimToEmpty.
	 */
	public String getText() {
		StringBuilder sb = new StringBuilder();
		sb.append(StringUtils.trimToEmpty(getTitle()));
		sb.append(' ');
		sb.append(StringUtils.trimToEmpty(getCleanBody()));
		sb.append(' ');
		sb.append(StringUtils.trimToEmpty(StringUtils.join(getCategories(), ' ')));
		return StringUtils.join(Text.tokenize(sb.toString()), ' ');
	}

	private String getCleanBody() {
		return clean_body;
	}

	/**
	 * Applies the same tokenize-and-join step as getText, but only to the title and lead.
	 */
	public String getLeadText() {
		return StringUtils.join(Text.tokenize(getTitle() + " " + getLead()), ' ');
	}

	/**
	 * Sets isCropped to true; the two-argument form below also sets quality to 70.
	 */
	public String getThumbnail(int w, int h, int q) {
		return getThumbnail(w, h, q, true);
	}

	public String getThumbnail(int w, int h) {
		return getThumbnail(w, h, 70);
	}
	
	/**
	 * Fills $WIDTH, $HEIGHT and $QUALITY in the first thumbnail template, so (450, 253, 70) turns
	 * W=$WIDTH into W=450. If there is no thumbnail it uses the first highlight thumbnail, and if
	 * there is none of either it returns a fixed placeholder image.
	 */
	public String getThumbnail(int w, int h, int q, boolean isCropped) {
		String[] sizePlaceHolders = { "$WIDTH", "$HEIGHT", "$QUALITY" };
		String[] dims = { Integer.toString(w), Integer.toString(h), Integer.toString(q) };

		if (getHasThumbs()) {
			return StringUtils.replaceEach(thumbs.get(0), sizePlaceHolders, dims);
		}
		else if (highlightThumbs != null && highlightThumbs.size() > 0) {
			return StringUtils.replaceEach(highlightThumbs.get(0), sizePlaceHolders, dims);
		}
		
		return "http://www.sapo.pt/pt/img/icon_placeholder_image.svg";
	}
	
	/**
	 * Uses the opposite order to getThumbnail: the first highlight thumbnail comes first, and
	 * otherwise the result of getThumbnail is returned, which is then a regular thumbnail or the
	 * placeholder.
	 */
	public String getHighlightThumbnail(int w, int h, int q, boolean isCropped) {

		if (getHasHighlightThumbs()) {
			String[] sizePlaceHolders = { "$WIDTH", "$HEIGHT", "$QUALITY" };
			String[] dims = { Integer.toString(w), Integer.toString(h), Integer.toString(q) };

			return StringUtils.replaceEach(highlightThumbs.get(0), sizePlaceHolders, dims);
		} else {
			return getThumbnail(w, h, q, isCropped);
		}
	}
	
	public boolean getHasHighlightThumbs() {
		if (highlightThumbs == null)
			return false;
		if (highlightThumbs.size() > 0)
			return true;
		return false;
	}

	public List<String> getThumbs() {
		return thumbs;
	}

	public List<String> getHighlightThumbs() {
		return highlightThumbs;
	}
	
	public String getTitle() {
		return title;
	}

	public Set<String> getTopics() {
		return topics;
	}

	/**
	 * Never null; an empty immutable list is returned when no videos were set.
	 */
	public List<RelatedVideo> getRelatedVideos()
	{
		if (relatedVideos != null)
		{
			return relatedVideos;
		}
		return Collections.emptyList();
	}
	
	public String getUrl() {
		return url;
	}

	public int getWordCount() {
		return wordCount;
	}

	/**
	 * Hashes only the slug, which matches equals; a null slug hashes to 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((slug == null) ? 0 : slug.hashCode());
		return result;
	}

	public boolean isValid() {
		return isValid;
	}
	
	
	public void setBody(String body) {
		this.body = body;
	}

	public void setCategories(Set<String> categories) {
		this.categories = categories;
	}

	public void setFmtPubDate(String fmtDate) {
		this.fmtDate = fmtDate;
	}

	public void setHighlightImages(Set<String> highlightImages) {
		this.highlightImages = highlightImages;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setHostIcon(String hostIcon) {
		this.hostIcon = hostIcon;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setLead(String lead) {
		this.lead = lead;
	}

	public void setNextByCategory(String next) {
		this.nextByCategory = next;
	}

	public void setNextByPosition(String nextByPosition) {
		this.nextByPosition = nextByPosition;
	}

	public void setNextByLatestHost(String nextByLatestHost) {
		this.nextByLatestHost = nextByLatestHost;
	}
	
	
	public void setNextByHost(String nextByHost) {
		this.nextByHost = nextByHost;
	}

	public void setImages(Set<String> images) {
		this.images = images;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public void setSections(Set<String> sections) {
		this.sections = sections;
	}

	public void setSimilarItems(List<NewsItem> similarItems) {
		this.similarItems = similarItems;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public void setThumbs(List<String> thumbs) {
		this.thumbs = thumbs;
	}

	public void setHighlighthumbs(List<String> highlighthumbs) {
		this.highlightThumbs = highlighthumbs;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}
	
	public void setSourceName(final String sourceName)
	{
		this.sourceName = sourceName;
	}
	
	
	/**
	 * A name that Host holds for this host takes the place of the value set here; when that lookup
	 * succeeds it runs twice.
	 */
	public String getSourceName()
	{
		if (Host.getSourceName(host) != null)
		{
			return Host.getSourceName(host);
		}
		return sourceName;
	}

	public final boolean isContentAllowed()
	{
		if (getHost().equals("www.publico.pt"))
		{// REGRA ESPECIAL PARA p24 no caso do PUBLICO
			Date lastDay = new Date(new Date().getTime() - (24 * 60 * 60 * 1000));
			return getChangeDate().after(lastDay);
		}
		else
		{
			return Host.isFullContentAllowed(getHost());
		}
	}
	
	public void setRelatedVideos(List<RelatedVideo> vids)
	{
		this.relatedVideos = vids;
	}

	public  boolean isVideoPreProcessed()
	{
		return this.isVidPreProc;
	}
	
	public void setVideoPreProcessed(boolean isVidPreProc)
	{
		this.isVidPreProc = isVidPreProc;
	}
	

	public void setRequiresPayment(boolean requiresPayment)
	{
		this.requiresPayment = requiresPayment;
	}

	
	public boolean getRequiresPayment() {
		return requiresPayment;
	}

	
	/**
	 * getText tokenizes this clean body, not body.
	 */
	public void setCleanBody(String clean_body) {
		this.clean_body = clean_body;
		
	}

	/**
	 * Also sets hasImageGallery to true.
	 */
	public void setImageGallery(ImageGallery imageGallery) {
		this.imageGallery = imageGallery;
		this.hasImageGallery = true;
	}
	
	public ImageGallery getImageGallery() {
		return imageGallery;
	}
	
	public boolean getHasImageGallery() {
		return hasImageGallery;
	}

	
	/**
	 * Stores a new set that keeps only entries containing videos.sapo.pt, so the caller's set is
	 * not kept; videos must be non-null.
	 */
	public void setVideos(Set<String> videos) {
		this.videos = videos.stream().filter(v -> v.contains("videos.sapo.pt")).collect(Collectors.toSet());		
	}

	public boolean getHasVideos()
	{
		if (videos != null && videos.size() > 0)
		{
			return true;
		}
		return false;
	}

	public boolean getHasRelatedVideos()
	{
		if ( getRelatedVideos().size() > 0)
		{
			return true;
		}
		return false;
	}
	
	public String getVideoUrl() {
		if (getHasVideos()) {
			String vurl = videos.stream().findFirst().get();
			
			if (StringUtils.startsWith(vurl, "http://videos.sa")) {
				vurl = StringUtils.replace(vurl, "http://videos.sa", "http://rd3.videos.sa");
			}
			
			return StringUtils.replace(vurl, "/mov/1", "");
		}
		return "0000000000000000";
	}
	
	public String getVideo() {
		if (getHasVideos()) {
			String vurl = videos.stream().findFirst().get();
			
			Matcher tagmatch = link.matcher(vurl);
			 
			if (tagmatch.find()) {
				String match = tagmatch.group();
				vurl = StringUtils.substringAfter(match, "file=");
			}


			if (StringUtils.startsWith(vurl, "http://videos.sapo")) {
				vurl = StringUtils.replace(vurl, "http://videos.sapo", "http://rd3.videos.sapo");
			}
			
			if (!StringUtils.endsWith(vurl, "/mov/1")) {
				vurl = String.format("%s/mov/1", vurl);
			}
			
			return vurl;
		}
		return "";
	}
	
	/**
	 * Shows the author only when the name is non-blank and is not the "--" marker.
	 */
	public boolean getShowAuthor() {
		
		if (StringUtils.isNotBlank(getAuthor()) && !"--".equals(getAuthor())) {
			return true;
		}	
		return false;
	}
	
	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * Both show-checks need a host that contains ".pt" anywhere, not only at the end, and the host
	 * must be non-null.
	 */
	public boolean getShowVideos() {
		if (getHasVideos() && getHost().contains(".pt")) {
			return true;
		}
		return false;
	}
	
	public boolean getShowRelatedVideos() {
		if (getHasRelatedVideos() && getHost().contains(".pt")) {
			return true;
		}
		return false;
	}
	
	public void setSourceType(String source_type) {
		this.source_type = source_type;
	}
	
	public String getSourceType() {
		return source_type;
	}

	/**
	 * A null map becomes an empty immutable map with a count of 0. Otherwise the map is stored as
	 * given, and the count is the sum of its positive values only, so {a=3, b=-1, c=2} gives 5.
	 */
	public void setSocialShares(Map<String, Integer> social_shares) {
		
		if (social_shares == null) {
			this.social_shares = Collections.emptyMap();
			this.socialActionCount = 0;
		} else {
			this.social_shares = social_shares;
			this.socialActionCount = social_shares.values().stream()
			.filter(n -> n > 0)
			.map(i -> i.intValue())
			.reduce(0, (accumulator, _item) -> accumulator + _item);	
		}
	}
	
	/**
	 * Replaces the count without touching the share map, so after this call the two may disagree.
	 */
	public void setSocialActionCount(int scount) {
		this.socialActionCount = scount;
	}
	
	public Map<String, Integer> getSocialShares() {
		return social_shares;
	}

	public Map<String, Dimensions> getImageDimensions() {
		return imageDimensions;
	}
	
	public Dimensions getImageDimensions(String url) {
		if (imageDimensions == null) {
			return null;
		}
		return imageDimensions.get(url);
	}
	
	/**
	 * Returns null when no credits are loaded. If the raw URL is not found, it tries again with
	 * the thumbnail-service address built from ThumbsEpic.create(url). That key keeps the literal
	 * $WIDTH, $HEIGHT and $QUALITY placeholders, so it matches credits stored under templates that
	 * were not filled in.
	 */
	public String getImageCredits(String url) {
		if (imageCredits == null) {
			return null;
		}
		
		String credit = imageCredits.get(url);
		if (credit != null) {
			return credit;
		}
		
		String epic = ThumbsEpic.create(url);
		String thumb_img = String.format("http://thumbs.web.sapo.io/?epic=%s&crop=center&tv=2&errorpic=transparent&delay_optim=1&W=$WIDTH&H=$HEIGHT&Q=$QUALITY&bgcolor=ffffff", epic);
		return imageCredits.get(thumb_img);
	}
	
	/**
	 * Looks up the credit for the 450x253, quality 70 thumbnail. Its fallback key fills in those
	 * same numbers, unlike getImageCredits(String). When the item has no thumbnail, the lookup
	 * uses the placeholder image address.
	 */
	public String getImageCredit() {
		String url = getThumbnail(450, 253, 70);
		if (imageCredits == null) {
			return null;
		}
		
		String credit = imageCredits.get(url);
		if (credit != null) {
			return credit;
		}
		
		String epic = ThumbsEpic.create(url);
		String thumb_img = String.format("http://thumbs.web.sapo.io/?epic=%s&crop=center&tv=2&errorpic=transparent&delay_optim=1&W=%s&H=%s&Q=%s&bgcolor=ffffff", epic, 450, 253, 70);
		
		return imageCredits.get(thumb_img);
		
	}
	
	/**
	 * Unknown dimensions count as big enough; otherwise both sides must reach the requested size,
	 * so 800x600 passes for 450x253 while 400x600 fails on width.
	 */
	public boolean isImageBigger(String url, int width, int height) {
		Dimensions dim = getImageDimensions(url);
		if (dim == null) {
			return true;
		}
		if (dim.getHeight() >= height && dim.getWidth() >= width) {
			return true;
		}
		return false;
	}
	
	public void setImageDimensions(Map<String, Dimensions> imageDimensions) {
		this.imageDimensions = imageDimensions;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getEditorialTitle() {
		return editorialTitle;
	}

	public void setEditorialTitle(String editorialTitle) {
		this.editorialTitle = editorialTitle;
	}

	public String getEditorialLead() {
		return editorialLead;
	}

	public void setEditorialLead(String editorialLead) {
		this.editorialLead = editorialLead;
	}

	public Date getChangeDate()
	{
		return changeDate;
	}

	public void setChangeDate(Date changeDate)
	{
		this.changeDate = changeDate;
	}

	@Override
	public String toString()
	{
		return "NewsItem [url=" + url + ", host=" + host + ", title=" + title + ", editorialTitle=" + editorialTitle
				+ ", editorialLead=" + editorialLead + ", lead=" + lead + ", label=" + label + ", body=" + body
				+ ", categories=" + categories + ", topics=" + topics + ", sections=" + sections + ", images="
				+ images + ", highlightImages=" + highlightImages + ", thumbs=" + thumbs + ", highlightThumbs="
				+ highlightThumbs + ", similarItems=" + similarItems + ", isValid=" + isValid + ", wordCount="
				+ wordCount + ", socialActionCount=" + socialActionCount + ", slug=" + slug + ", score=" + score
				+ ", pubDate=" + pubDate + ", changeDate=" + changeDate + ", fmtDate=" + fmtDate + ", imageDimensions="
				+ imageDimensions + ", imageCredits=" + imageCredits + ", hostIcon=" + hostIcon + ", nextByCategory="
				+ nextByCategory + ", nextByPosition=" + nextByPosition + ", nextByHost=" + nextByHost
				+ ", nextByLatestHost=" + nextByLatestHost + ", keywords=" + keywords + ", position=" + position
				+ ", clean_body=" + clean_body + ", sourceName=" + sourceName + ", relatedVideos=" + relatedVideos
				+ ", isVidPreProc=" + isVidPreProc + ", requiresPayment=" + requiresPayment + ", imageGallery="
				+ imageGallery + ", hasImageGallery=" + hasImageGallery + ", videos=" + videos + ", author=" + author
				+ ", source_type=" + source_type + ", social_shares=" + social_shares + "]";
	}

}
