/*
 * Turns highlight records into Solr documents. Both batch methods walk a list of Highlight objects
 * in the same way. They fill in a fallback lead, sort by set position and drop entries missing an
 * id, URL, title, lead or publish date. They skip URLs already in the shared excludeUrls set, then
 * map content, highlight metadata, images and media into fields. One sends the batch to a
 * SolrIndexer and the other returns it; a third method builds a single SolrDocument without URL
 * deduplication, and the last deletes by slug.
 */
package pt.sapo.hp24.indexer;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.caudexorigo.ErrorAnalyser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.sapo.hp24.api.Dimensions;

public class IndexerWorker {

	private static Logger log = LoggerFactory.getLogger(IndexerWorker.class);
	
	/**
	 * Builds the batch and hands it to indexer.add in one call; nothing is returned. The caller's
	 * list is sorted in place and every accepted URL is added to excludeUrls, so passing the same
	 * set across calls keeps a URL from being indexed twice. Any exception, from a getter, JSON
	 * writing or the indexer, is caught at the end, so a failure in one entry discards the whole
	 * batch and is only logged.
	 */
	static void index(SolrIndexer indexer, List<Highlight> lst, Set<String> excludeUrls) {
		try {

			Collection<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();
			JsonConverter<Object> mapper = new JsonConverter<Object>(Object.class);

			log.info("Fetched {} documents from Highlights API", lst.size());

			// An empty list returns before the indexer is touched, so no empty add is ever sent.
			if (lst.size() == 0) {
				log.warn("No documents to index");
				return;
			}

			/*
			 * for each CONTENT
			 */
			lst.forEach((h) -> {
				// set Lead in case it is null
				if (h.getContent() != null) {
					// Runs over the whole list before any filtering so that the lead check in the
					// loop sees the filled-in value; entries without content are left for the loop
					// to skip.
					h.getContent().buildFallBackLead(250);
				}
			});

			// order by set position
			Comparator<Highlight> cp = new Comparator<Highlight>() {
				@Override
				public int compare(Highlight o1, Highlight o2) {
					// Compares set positions only; List.sort is stable, so equal positions keep
					// their incoming order. Sorting comes before deduplication, so when two
					// highlights share a URL, the one with the lower position is indexed and the
					// other is skipped.
					return Integer.compare(o1.getSet().getPosition(), o2.getSet().getPosition());
				}
			};
			
			lst.sort(cp);
			
			
			for (Highlight h : lst) {
				
				/*
				 * CONTENT info
				 */
				Content c = h.getContent();
				if (c == null)
					continue;

				SolrInputDocument sdoc;

				// The content id wins; the highlight id is used only when the content id is null,
				// empty or whitespace.
				String doc_id = StringUtils.isBlank(c.getId()) ? h.getId() : c.getId();

				/*
				 * required fields
				 */
				if (StringUtils.isBlank(doc_id) || StringUtils.isBlank(c.getUrl())) {
					log.warn("Document missing required fields: {}", c.toString());
					continue; // missing required fields
				}

				if (StringUtils.isBlank(c.getTitle())) {
					log.warn("Document System.out.println(sdoc);without Title: {}", c.getUrl());
					continue; // without Title
				}

				if (StringUtils.isBlank(c.getLead())) {
					log.warn("Document without Lead: {}", c.getUrl());
					continue; // without Lead
				}

				// The publish date is required because PublishDate, the ChangedDate fallback and
				// the slug all depend on it.
				if (c.getPubdate() == null) {
					log.warn("Document without Pubdate: {}", c.getUrl());
					continue; // without PUBDATE
				}

				if (excludeUrls.contains(c.getUrl())) {
					// already indexed
					log.info("Skip alread processed url: {}", c.getUrl());
					continue;
				}

				// The URL is recorded here, before the media check at the end of the loop, so an
				// entry dropped there still blocks later entries with the same URL, in this call
				// and in later calls sharing the set.
				excludeUrls.add(c.getUrl());

				sdoc = new SolrInputDocument();

				sdoc.addField("Id", doc_id);
				sdoc.addField("Url", c.getUrl());
				// Domain is multi-valued: each entry of getDomains adds one more value to the same
				// field.
				c.getDomains().forEach((i) -> sdoc.addField("Domain", i));


				String hostname = c.getDomain();
				if (StringUtils.isBlank(hostname)) {
					// Falls back to the host part of the URL: if the text after "://" is
					// "news.site.pt/a/b", the hostname is "news.site.pt". A URL without "://"
					// yields an empty hostname, because substringAfter returns an empty string
					// when the separator is absent.
					hostname = StringUtils.substringBefore(StringUtils.substringAfter(c.getUrl(), "://"), "/");
				}
				sdoc.addField("Hostname", hostname);

				if (c.getSource() != null) {
					sdoc.addField("Source", c.getSource().getName());
				} else {
					// Without a source name, the last two dot-separated labels of the hostname are
					// used, so "news.site.pt" becomes "site.pt". The hostname needs at least two
					// labels; with fewer, the index is out of range and the outer catch ends the
					// whole batch.
					String[] host = StringUtils.split(hostname, '.');
					String source_host = host[host.length - 2] + "." + host[host.length - 1];
					sdoc.addField("Source", source_host);
				}

				sdoc.addField("Title", c.getTitle());
				sdoc.addField("Lead", c.getLead());
				sdoc.addField("Body", c.getBody());								

				if( h.getLabel()!= null )
					sdoc.addField("Meta_S_Label", h.getLabel()); 
				
				
				// A null author throws here, and the outer catch handles it like any other
				// failure.
				sdoc.addField("Author", c.getAuthor().getName());

				c.getTags().forEach((i) -> sdoc.addField("Tags", i));

				// A HashSet merges the content's categories, the highlight's own category and the
				// opinion tag, so a name that appears twice is written once. The order of the
				// Categories values follows hash order, not insertion order.
				Set<String> categories = new HashSet<String>();
				categories.addAll(c.getSaneCategories());
				String cat = h.getCategory();
				if (cat != null) {
					categories.add(cat);
				}

				// Add 'Opinião' category?
				if (c.getUrl().contains("/opiniao/")) {
					// Any URL containing the path segment "/opiniao/" is also filed under this
					// category, whatever the source categories say.
					categories.add("Opinião");
				}
				
				categories.forEach((n) -> sdoc.addField("Categories", n));
				
				String slug_url = Slug.create(hostname,  null, c.getTitle(), c.getPubdate(), c.getUrl());
				
				sdoc.addField("Slug", slug_url);
				
				sdoc.addField("PublishDate", c.getPubdate());
				
				// Uses the change date from the internal refs when both the refs and the date
				// exist. Otherwise ChangedDate equals PublishDate, so the field is never null once
				// the pubdate check has passed.
				Date changedDate = ((h.getInternalRefs() != null) && (h.getInternalRefs().getChangeDate() != null)) ? h.getInternalRefs().getChangeDate() : c.getPubdate();
				sdoc.addField("ChangedDate", changedDate);
			
				// Booleans and positions are stored as strings, through Boolean.toString and
				// Integer.toString.
				sdoc.addField("IsMainHighlight", Boolean.toString(h.isMainHighlight()));
				sdoc.addField("Position", Integer.toString(h.getSet().getPosition()));
				sdoc.addField("ItemPosition", Integer.toString(h.getSet().getItemPosition()));			

	            // defaultString turns a null source type into "", so toLowerCase cannot fail and
	            // SourceType is always written. The lower-casing lets "BackOffice" or "BACKOFFICE"
	            // match as well.
	            String sourceType = StringUtils.defaultString(h.getSourceType());
	            sdoc.addField("SourceType", sourceType);
	            
	            if (sourceType.toLowerCase().equals("backoffice")) {
	                // For backoffice entries, the highlight's own title and description are kept
	                // next to the content's Title and Lead.
	                sdoc.addField("Meta_S_Backoffice_Title", h.getTitle());
	                sdoc.addField("Meta_S_Backoffice_Lead", h.getDescription());
	            }

				sdoc.addField("IsActive", Boolean.toString(h.isActive()));
	            
			    // Both maps are keyed by image URL and filled by the highlight-image and
			    // content-image loops. They are written into the document as JSON strings after
			    // those loops.
			    Map<String, Dimensions> mapImages = new HashMap<String, Dimensions>();
			    Map<String, String> mapImagesCredits = new HashMap<String, String>();			    


				/*
				 * Highlight Assets: Images
				 */
				h.getImages().forEach((i) -> {
					
					sdoc.addField("HighlightImages", i.getUrl());
					
				    mapImages.put(i.getUrl(), i.getDimensions());
				    
					// Only non-empty credits are stored, so an image without credits adds no key
					// and does not erase a credit stored earlier for the same URL.
					if( i.getCredits() != null && !i.getCredits().isEmpty() )
					{
						mapImagesCredits.put(i.getUrl(), i.getCredits());
					}					
				});
				
				

				// images
				c.getImages().forEach((i) -> 
				{
					sdoc.addField("Images", i.getUrl());
				    // Content images run after highlight images, so when a URL appears in both
				    // lists, the content image's dimensions replace the highlight's.
				    mapImages.put(i.getUrl(), i.getDimensions());
				    
					if ( i.getCredits() != null && !i.getCredits().isEmpty() )
					{
						mapImagesCredits.put(i.getUrl(), i.getCredits());
					}					
				});
				
				// AUTHOR IMAGE
				if(h.getImages().isEmpty() && c.getImages().isEmpty() && StringUtils.isNotBlank(c.getAuthorImageUrl())) 
				{
					// The author image is used only when neither the highlight nor the content has
					// images. It goes into Images but not into the dimensions or credits maps.
					sdoc.addField("Images",c.getAuthorImageUrl());
					
					System.err.println("Main.index.c.getAuthorImageUrl: " + c.getAuthorImageUrl());
				}

				// Image Galleries
				if (c.getHasImageGalleries()) {
					// The galleries are stored as a single JSON string, not as separate field
					// values.
					String json_img_gal = mapper.toJsonString(c.getImageGalleries());
					sdoc.addField("ImageGalleries", json_img_gal);
				}

				if (!c.getVideos().isEmpty()) {
					c.getVideos().forEach((i) -> sdoc.addField("Videos", i.getUrl()));
				}

				sdoc.addField("RequiresPayment", Boolean.toString(c.getRequiresPayment()));
				// IMAGES AND CREDTTS
				String mapAsJson = new ObjectMapper().writeValueAsString(mapImages);				
				sdoc.addField("MultiMeta_S_Image_Dimensions", mapAsJson);
				
				mapAsJson = new ObjectMapper().writeValueAsString(mapImagesCredits);				
				sdoc.addField("Meta_S_Image_Credits", mapAsJson);				
				
				
				
				h.getEmbeddedImages().forEach((i) -> {
					
					sdoc.addField("MultiMeta_S_Embedded_Images", i.getUrl());						
				});					
				
				// ignore documents without ImageGalleries, Video or Body
				if (!c.getHasImageGalleries() && c.getVideos().isEmpty() && StringUtils.isBlank(c.getBody())) {
					log.warn("No ImageGalleries, Video or Body in document, skip '{}'", c.getUrl());
					continue;
				}

				docs.add(sdoc);
			}

			// The whole accepted batch goes to the indexer in one add call after the loop.
			// docs.size() counts what was sent, not what was fetched.
			indexer.add(docs);

			log.info("Indexed {} documents in Solr", docs.size());
		} catch (Throwable t) {
			// The exception is passed through ErrorAnalyser.findRootCause, and that result's
			// message and stack are logged. Nothing is rethrown, so the caller gets no signal that
			// the run failed.
			Throwable r = ErrorAnalyser.findRootCause(t);
			log.error(r.getMessage(), r);
		}
	}
	
	/**
	 * Applies the same filtering and field mapping as the method above, but returns the documents
	 * instead of sending them. It returns null for an empty list and the full collection on
	 * success. If an exception interrupts the loop, it returns the documents collected before it.
	 * excludeUrls and the list order are changed in place, as above.
	 */
	public static Collection<SolrInputDocument> index(List<Highlight> lst, Set<String> excludeUrls) {
				
		Collection<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();
		 
		try 
		{			
			JsonConverter<Object> mapper = new JsonConverter<Object>(Object.class);
				
			log.info("Fetched {} documents from Highlights API", lst.size());
						
			if (lst.size() == 0) 						
			{					
				log.warn("No documents to index");
				// This returns null, whereas a list whose entries are all filtered out returns an
				// empty collection, so callers must handle both.
				return null;
			}
					
			/*
			 * for each CONTENT
			 */
			lst.forEach((h) -> {
						// set Lead in case it is null
				if (h.getContent() != null) {
					h.getContent().buildFallBackLead(250);
				}
						
					});
					
			// order by set position
			Comparator<Highlight> cp = new Comparator<Highlight>() {
			
				@Override
				public int compare(Highlight o1, Highlight o2) {
					return Integer.compare(o1.getSet().getPosition(), o2.getSet().getPosition());
					}
				};
													
				lst.sort(cp);										
					
				for (Highlight h : lst) 
				{									
					/*
					 * CONTENT info
					 */
					Content c = h.getContent();
					if (c == null)
							continue;
										
					String doc_id = StringUtils.isBlank(c.getId()) ? h.getId() : c.getId();
					
					/*
						 * required fields
						 */
				if (StringUtils.isBlank(doc_id) || StringUtils.isBlank(c.getUrl())) 
				{
					log.warn("Document missing required fields: {}", c.toString());
							continue; // missing required fields
				}
									
			
				if (StringUtils.isBlank(c.getTitle())) 
				{
					log.warn("Document System.out.println(sdoc);without Title: {}", c.getUrl());
							continue; // without Title
				}
						
				if (StringUtils.isBlank(c.getLead())) 
				{
					log.warn("Document without Lead: {}", c.getUrl());
					continue; // without Lead
				}
							
				if (c.getPubdate() == null) 
				{
					log.warn("Document without Pubdate: {}", c.getUrl());
					continue; // without PUBDATE
				}
			
				if (excludeUrls.contains(c.getUrl())) {
								// already indexed
								log.info("Skip alread processed url: {}", c.getUrl());
								continue;
				}
					
					
				// As in the method above, the URL is recorded before the media check, so a dropped
				// entry still blocks its URL.
				excludeUrls.add(c.getUrl());
				
				
				 SolrInputDocument sdoc = new SolrInputDocument();
				
				sdoc.addField("Id", doc_id);
				sdoc.addField("Url", c.getUrl());
				c.getDomains().forEach((i) -> sdoc.addField("Domain", i));
							
				String hostname = c.getDomain();
				if ( StringUtils.isBlank(hostname) ) 
						hostname = StringUtils.substringBefore(StringUtils.substringAfter(c.getUrl(), "://"), "/");							
							
				sdoc.addField("Hostname", hostname);
				
				if ( c.getSource() != null ) 
				{
					sdoc.addField("Source", c.getSource().getName());
				} 
				else 
				{
					String[] host = StringUtils.split(hostname, '.');
					String source_host = host[host.length - 2] + "." + host[host.length - 1];
					sdoc.addField("Source", source_host);
				}

				sdoc.addField("Title", c.getTitle());
				sdoc.addField("Lead", c.getLead());
				sdoc.addField("Body", c.getBody());								

				if( h.getLabel()!= null )
					sdoc.addField("Meta_S_Label", h.getLabel()); 
				
				
				sdoc.addField("Author", c.getAuthor().getName());

				c.getTags().forEach((i) -> sdoc.addField("Tags", i));

				Set<String> categories = new HashSet<String>();
				categories.addAll(c.getSaneCategories());
				String cat = h.getCategory();
				if (cat != null) {
					categories.add(cat);
				}

				// Add 'Opinião' category?
				if (c.getUrl().contains("/opiniao/")) {
					categories.add("Opinião");
				}
				
				categories.forEach((n) -> sdoc.addField("Categories", n));
				
				String slug_url = Slug.create(hostname,  null, c.getTitle(), c.getPubdate(), c.getUrl());
				
				sdoc.addField("Slug", slug_url);

				sdoc.addField("PublishDate", c.getPubdate());
				
				Date changedDate = ((h.getInternalRefs() != null) && (h.getInternalRefs().getChangeDate() != null)) ? h.getInternalRefs().getChangeDate() : c.getPubdate();
				
		        sdoc.addField("ChangedDate", changedDate);
			
				sdoc.addField("IsMainHighlight", Boolean.toString(h.isMainHighlight()));
				sdoc.addField("Position", Integer.toString(h.getSet().getPosition()));
				sdoc.addField("ItemPosition", Integer.toString(h.getSet().getItemPosition()));			

	            String sourceType = StringUtils.defaultString(h.getSourceType());
	            sdoc.addField("SourceType", sourceType);
	            	            
	            if (sourceType.toLowerCase().equals("backoffice")) {
	                sdoc.addField("Meta_S_Backoffice_Title", h.getTitle());
	                sdoc.addField("Meta_S_Backoffice_Lead", h.getDescription());
	            }

				sdoc.addField("IsActive", Boolean.toString(h.isActive()));
				    

			    Map<String, Dimensions> mapImages = new HashMap<String, Dimensions>();
			    Map<String, String> mapImagesCredits = new HashMap<String, String>();			    


				/*
				 * Highlight Assets: Images
				 */
				h.getImages().forEach((i) -> 
				{									
					sdoc.addField("HighlightImages", i.getUrl());
					
				    mapImages.put(i.getUrl(), i.getDimensions());
				    
				    if( i.getCredits() != null && !i.getCredits().isEmpty() )
				    {
				    	mapImagesCredits.put(i.getUrl(), i.getCredits());
				    }			    
				});
				
				

				// images
				c.getImages().forEach((i) -> {
					sdoc.addField("Images", i.getUrl());
					
				    mapImages.put(i.getUrl(), i.getDimensions());
				    
				    if( i.getCredits() != null && !i.getCredits().isEmpty() )
				    {
				    	mapImagesCredits.put(i.getUrl(), i.getCredits());
				    }								    
				});
				
				// AUTHOR IMAGE
				if(h.getImages().isEmpty() && c.getImages().isEmpty() && StringUtils.isNotBlank(c.getAuthorImageUrl()))
				{
					sdoc.addField("Images",c.getAuthorImageUrl());
					
					System.err.println("Main.index.c.getAuthorImageUrl: " + c.getAuthorImageUrl());
				}

				// Image Galleries
				if (c.getHasImageGalleries()) {
					String json_img_gal = mapper.toJsonString(c.getImageGalleries());
					sdoc.addField("ImageGalleries", json_img_gal);
				}

				if (!c.getVideos().isEmpty()) {
					c.getVideos().forEach((i) -> sdoc.addField("Videos", i.getUrl()));
				}

				sdoc.addField("RequiresPayment", Boolean.toString(c.getRequiresPayment()));
				// IMAGES AND CREDTTS
				String mapAsJson = new ObjectMapper().writeValueAsString(mapImages);				
				sdoc.addField("MultiMeta_S_Image_Dimensions", mapAsJson);
				
				mapAsJson = new ObjectMapper().writeValueAsString(mapImagesCredits);				
				sdoc.addField("Meta_S_Image_Credits", mapAsJson);				
				
				h.getEmbeddedImages().forEach((i) -> {
					
					sdoc.addField("MultiMeta_S_Embedded_Images", i.getUrl());						
				});					
				
				// ignore documents without ImageGalleries, Video or Body
				if (!c.getHasImageGalleries() && c.getVideos().isEmpty() && StringUtils.isBlank(c.getBody())) {
					log.warn("No ImageGalleries, Video or Body in document, skip '{}'", c.getUrl());
					continue;
				}

				
				docs.add(sdoc);				
			
				}

				// Nothing is sent to Solr in this method; the count is of the documents returned
				// to the caller.
				log.info("Indexed {} documents in Solr", docs.size());
				return docs;
			} catch (Throwable t) {
				Throwable r = ErrorAnalyser.findRootCause(t);
				log.error(r.getMessage(), r);
			}

		// Reached only after a caught exception, and returns whatever was added to docs before it.
		return docs;
}
	
	/**
	 * Maps one highlight to a SolrDocument with the same checks and field rules as the batch
	 * methods, but without an excludeUrls set. It therefore never skips a repeated URL and changes
	 * no shared state. It returns null for missing content, a blank required field, a failed media
	 * check or any exception, so a null result does not say which case occurred.
	 */
	public static SolrDocument index(Highlight h) {

		try
		{
		
			JsonConverter<Object> mapper = new JsonConverter<Object>(Object.class);
			
			Content c = h.getContent();
			if ( c == null )
				return null;			

			String doc_id = StringUtils.isBlank(c.getId()) ? h.getId() : c.getId();

			/*
			 * required fields
			 */
			
			if ( StringUtils.isBlank(doc_id) || StringUtils.isBlank(c.getUrl()) ) 
			{
				log.warn("Document missing required fields: {}", c.toString());
				
				return null; // missing required fields
			}
	
			if ( StringUtils.isBlank(c.getTitle()) ) 
			{
				log.warn("Document System.out.println(sdoc);without Title: {}", c.getUrl());
				return null; // without Title
			}
	
			if ( StringUtils.isBlank(c.getLead()) )
			{
				log.warn("Document without Lead: {}", c.getUrl());
				return null; // without Lead
			}
	
			if ( c.getPubdate() == null ) 
			{
				log.warn("Document without Pubdate: {}", c.getUrl());
				return null; // without PUBDATE
			}
	
			// Builds a SolrDocument, the SolrJ result type, rather than the SolrInputDocument used
			// for adds.
			SolrDocument sdoc = new SolrDocument();
			
			sdoc.addField("Id", doc_id);
			sdoc.addField("Url", c.getUrl());
			c.getDomains().forEach((i) -> sdoc.addField("Domain", i));
						
			String hostname = c.getDomain();
			if ( StringUtils.isBlank(hostname) ) 
					hostname = StringUtils.substringBefore(StringUtils.substringAfter(c.getUrl(), "://"), "/");							
						
			sdoc.addField("Hostname", hostname);
			
			if ( c.getSource() != null ) 
			{
				sdoc.addField("Source", c.getSource().getName());
			} 
			else 
			{
				String[] host = StringUtils.split(hostname, '.');
				// The same two-label rule as in the batch methods applies; here a failure makes
				// the method return null.
				String source_host = host[host.length - 2] + "." + host[host.length - 1];
				sdoc.addField("Source", source_host);
			}

			sdoc.addField("Title", c.getTitle());
			sdoc.addField("Lead", c.getLead());
			sdoc.addField("Body", c.getBody());								

			if( h.getLabel()!= null )
				sdoc.addField("Meta_S_Label", h.getLabel()); 
			
			
			sdoc.addField("Author", c.getAuthor().getName());

			c.getTags().forEach((i) -> sdoc.addField("Tags", i));

			Set<String> categories = new HashSet<String>();
			categories.addAll(c.getSaneCategories());
			String cat = h.getCategory();
			if (cat != null) {
				categories.add(cat);
			}

			// Add 'Opinião' category?
			if (c.getUrl().contains("/opiniao/")) {
				categories.add("Opinião");
			}
			
			categories.forEach((n) -> sdoc.addField("Categories", n));
			
			String slug_url = Slug.create(hostname,  null, c.getTitle(), c.getPubdate(), c.getUrl());
			
			sdoc.addField("Slug", slug_url);
			
			sdoc.addField("PublishDate", c.getPubdate());
			
		    Date changedDate = ((h.getInternalRefs() != null) && (h.getInternalRefs().getChangeDate() != null)) ? h.getInternalRefs().getChangeDate() : c.getPubdate();
			
	        sdoc.addField("ChangedDate", changedDate);
		
			sdoc.addField("IsMainHighlight", Boolean.toString(h.isMainHighlight()));
			sdoc.addField("Position", Integer.toString(h.getSet().getPosition()));
			sdoc.addField("ItemPosition", Integer.toString(h.getSet().getItemPosition()));			

            String sourceType = StringUtils.defaultString(h.getSourceType());
            sdoc.addField("SourceType", sourceType);
            
            if (sourceType.toLowerCase().equals("backoffice")) {
                sdoc.addField("Meta_S_Backoffice_Title", h.getTitle());
                sdoc.addField("Meta_S_Backoffice_Lead", h.getDescription());
            }

			    sdoc.addField("IsActive", Boolean.toString(h.isActive()));
			    

		    Map<String, Dimensions> mapImages = new HashMap<String, Dimensions>();
		    Map<String, String> mapImagesCredits = new HashMap<String, String>();			    


			/*
			 * Highlight Assets: Images
			 */
			h.getImages().forEach((i) -> {
				
				sdoc.addField("HighlightImages", i.getUrl());
				
			    mapImages.put(i.getUrl(), i.getDimensions());
			    
				if( i.getCredits() != null && !i.getCredits().isEmpty() )
				{
					mapImagesCredits.put(i.getUrl(), i.getCredits());
				}					
			});
			
			

			// images
			c.getImages().forEach((i) -> 
			{
				sdoc.addField("Images", i.getUrl());
			    mapImages.put(i.getUrl(), i.getDimensions());
			    
				if ( i.getCredits() != null && !i.getCredits().isEmpty() )
				{
					mapImagesCredits.put(i.getUrl(), i.getCredits());
				}					
			});
			
			// AUTHOR IMAGE
			if(h.getImages().isEmpty() && c.getImages().isEmpty() && StringUtils.isNotBlank(c.getAuthorImageUrl())) 
			{
				sdoc.addField("Images",c.getAuthorImageUrl());
				
				System.err.println("Main.index.c.getAuthorImageUrl: " + c.getAuthorImageUrl());
			}

			// Image Galleries
			if (c.getHasImageGalleries()) {
				String json_img_gal = mapper.toJsonString(c.getImageGalleries());
				sdoc.addField("ImageGalleries", json_img_gal);
			}

			if (!c.getVideos().isEmpty()) {
				c.getVideos().forEach((i) -> sdoc.addField("Videos", i.getUrl()));
			}

			sdoc.addField("RequiresPayment", Boolean.toString(c.getRequiresPayment()));
			// IMAGES AND CREDTTS
			String mapAsJson = new ObjectMapper().writeValueAsString(mapImages);				
			sdoc.addField("MultiMeta_S_Image_Dimensions", mapAsJson);
			
			mapAsJson = new ObjectMapper().writeValueAsString(mapImagesCredits);				
			sdoc.addField("Meta_S_Image_Credits", mapAsJson);				
			
			
			
			h.getEmbeddedImages().forEach((i) -> {
				
				sdoc.addField("MultiMeta_S_Embedded_Images", i.getUrl());						
			});					

			// ignore documents without ImageGalleries, Video or Body
			if (!c.getHasImageGalleries() && c.getVideos().isEmpty() && StringUtils.isBlank(c.getBody())) 
			{
				log.warn("No ImageGalleries, Video or Body in document, skip '{}'", c.getUrl());
				
				return null;
			}else {
				return sdoc;
			}
		}
		catch(Throwable t) {
			Throwable r = ErrorAnalyser.findRootCause(t);
			log.error(r.getMessage(), r);
		}
		
		return null;
	}
		
	/**
	 * An overload of index that removes rather than adds. It only delegates to the indexer's
	 * deleteBySlug, so any error handling belongs to the indexer.
	 */
	static void index(SolrIndexer indexer, String slug) {
		indexer.deleteBySlug(slug);
	}
}
