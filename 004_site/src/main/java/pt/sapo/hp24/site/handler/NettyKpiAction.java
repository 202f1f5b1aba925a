/*
 * Receives a JSON array of tracking events in the request body, turns each event into one or more
 * metric-bundle messages and publishes them to a broker topic through the BrokerClient given at
 * construction. service decodes the body with the shared mapper, then splits the events: any type
 * other than load or scroll yields one click message, enriched from the article found by slug.
 * Load and scroll events yield one impression message per listed link, and when NewsDb has no
 * article for a link a one-row Solr query is tried instead. sendEventClick and sendEventImpression
 * build and serialize each message, and publishMessage sends it.
 */
package pt.sapo.hp24.site.handler;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.buffer.ByteBufInputStream;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocumentList;
import org.caudexorigo.http.netty4.HttpAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.com.broker.client.nio.BrokerClient;
import pt.com.broker.client.nio.exceptions.UnavailableAgentException;
import pt.com.broker.types.NetAction;
import pt.sapo.hp24.api.NewsDb;
import pt.sapo.hp24.api.NewsItem;
import pt.sapo.hp24.db.tools.NewsItemBuilder;
import pt.sapo.hp24.db.tools.NewsSolrSearch;
import pt.sapo.hp24.db.tools.Solr;
import pt.sapo.hp24.site.EventBuilder;
import pt.sapo.hp24.site.data.Event;
import pt.sapo.hp24.site.data.MetricItem;
import pt.sapo.hp24.site.data.MetricType;
import pt.sapo.hp24.site.handler.models.EventKpi;

public class NettyKpiAction extends HttpAction {
	private static final Logger log = LoggerFactory.getLogger(NettyKpiAction.class);

	private static final String CONTENT_TYPE = "application/json";
	/**
	 * Static, so one mapper is shared by every request handled by this class; it is only used to
	 * read, never reconfigured.
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	private final BrokerClient bk;

	public NettyKpiAction(BrokerClient bk) {
		this.bk = bk;
	}

	/**
	 * Publishes to a topic destination; if no broker agent is available the stack trace is printed
	 * and the message is dropped without telling the caller.
	 */
	public void publishMessage(String topic, String message) {

		try {
			bk.publish(message, topic, NetAction.DestinationType.TOPIC);
		} catch (UnavailableAgentException e) {
			e.printStackTrace();
		}
	}

	public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response) {

		// Set first so that the early returns on a bad body still leave a JSON content type; the
		// status is never changed here.
		response.headers().add("Content-Type", CONTENT_TYPE);


		EventKpi[] events = null;
		try {
			// The body must be a JSON array of event objects; it is streamed from the Netty buffer
			// without building a String first.
			events = mapper.readValue((InputStream) new ByteBufInputStream(request.content()), EventKpi[].class);

		} catch (IOException e) {
			// On a parse failure nothing is published for the whole request, not even the events
			// that were valid.
			log.error("String Json: {}", request.content().toString(Charset.forName("UTF-8")));
			log.error(e.toString());
			return;
		}

		// A body that is the literal JSON null decodes to a null array rather than throwing.
		if (events == null) {
			log.error("String Json: {}", request.content().toString(Charset.forName("UTF-8")));
			return;
		}
		for (EventKpi ev : events) {

			// click events
			if (!(ev.getEventType().equals("load") || ev.getEventType().equals("scroll"))) {
				// Click branch: every attribute starts as "NONE", so a message always carries a
				// non-empty value even when no article is found.
				String target_url = StringUtils.defaultIfBlank(ev.getTargetUrl(), "NONE");
				String host = "NONE";
				String content = "NONE";
				String media = "NONE";

				// Unlike the other fields, a missing zone becomes an empty string, not "NONE", and
				// is lower-cased.
				String zone = StringUtils.defaultString(ev.getZone()).toLowerCase();

				String slug = StringUtils.defaultIfBlank(ev.getSlug(), "NONE");

				// Enrichment runs only for a real slug: null, empty and the literal "NONE" all
				// skip the lookup.
				if (!(ev.getSlug() == null || ev.getSlug().isEmpty() || ev.getSlug().equals("NONE"))) {
					// slug is set, need to search for missing metadata
					NewsItem article = NewsDb.getArticleBySlug(ev.getSlug());
					if (article != null) {

						// The article URL is used only when the client sent no target URL; the
						// fragment is cut, so "/a/b#comments" becomes "/a/b".
						if ((target_url == null) || target_url.equals("NONE") || target_url.isEmpty())
							target_url = StringUtils.substringBefore(article.getUrl(), "#");

						host = article.getHost();
						// FULL when the article's content is allowed, otherwise PARTIAL.
						content = article.isContentAllowed() ? "FULL" : "PARTIAL";

						ArrayList<String> mediaList = new ArrayList<String>();

						if (article.getHasThumbs())
							mediaList.add("photo");

						if (article.getHasImageGallery())
							mediaList.add("photo-gallery");

						// A video counts as media only when the content is allowed, so a PARTIAL
						// article never reports video.
						if (article.getHasVideos())
							if (article.isContentAllowed())
								mediaList.add("video");

						// Thumbs plus gallery give "photo,photo-gallery"; no media gives an empty
						// join, which becomes "NONE".
						media = StringUtils.defaultIfEmpty(StringUtils.join(mediaList, ","), "NONE");
					}

				} // Slug

				if (!((target_url == null) || target_url.equals("NONE") || StringUtils.startsWith(target_url, "http")))
					target_url = String.format("http://24.sapo.pt%s", target_url);

				// The zone type is upper-cased, and a null one becomes an empty string; the metric
				// name is always "click".
				String eventKpi = sendEventClick(ev.getEventType(), "click", ev.getTimestamp(), ev.getSwauv(), slug,
						target_url, host, content, media, zone, StringUtils.defaultString(ev.getZoneType()).toUpperCase(),
						ev.getElementType());
				publishMessage("/sapo/event-agg-kpi/news24.sapo.pt", eventKpi);
			} else { // scroll and load events
				// Load/scroll branch: each link is resolved to an article separately, and a link
				// that resolves to nothing is skipped without a message.
				for (EventKpi.Links link : ev.getLinks()) {
					NewsItem article = NewsDb.getArticleBySlug(link.getSlug());
					if (article == null) {
						// Fallback lookup: match all documents, filter on the Slug field, return
						// only the configured fields and at most one row.
						SolrQuery squery = new SolrQuery("*:*");
						squery.setFields(Solr.FIELDS);
						squery.addFilterQuery(String.format("Slug:%s", link.getSlug()));
						squery.setRows(1);
						QueryResponse rsp = NewsSolrSearch.query(squery);
						SolrDocumentList docs = rsp.getResults();
						if (docs == null || docs.isEmpty()) {
							continue;
						}
						// The builder can still give null for a document it cannot map, which also
						// skips the link.
						article = new NewsItemBuilder(docs.get(0)).get();
						if (article == null) {
							continue;
						}
					}
					String content = article.isContentAllowed() ? "FULL" : "PARTIAL";
					ArrayList<String> mediaList = new ArrayList<String>();

					if (article.getHasThumbs())
						mediaList.add("photo");

					if (article.getHasImageGallery())
						mediaList.add("photo-gallery");

					if (article.getHasVideos())
						if (article.isContentAllowed())
							mediaList.add("video");

					// Same media rule as the click branch: for example thumbs only gives "photo",
					// and an empty result becomes "NONE".
					String media = StringUtils.join(mediaList, ",");
					if (media.isEmpty())
						media = "NONE";
					// Impressions take slug, URL and host from the article, not from the client;
					// the link's zone is passed as sent, without lower-casing.
					String eventKpi = sendEventImpression(ev.getEventType(), "impression", ev.getTimestamp(), ev.getSwauv(),
							article.getSlug(), article.getUrl(), article.getHost(), content, media, link.getZone(),
							StringUtils.defaultString(link.getZoneType()).toUpperCase());
					publishMessage("/sapo/event-agg-kpi/news24.sapo.pt", eventKpi);

				}

			}
		}

	}

	/**
	 * Builds one metric bundle: fixed domain, numeric timestamp, string attributes, swa_uv as a
	 * distinct attribute and a single absolute metric named metric_item with value 1.0. It is
	 * serialized with a fresh mapper, and null is returned if serialization fails.
	 */
	public String sendEventClick(String event_type, String metric_item, double timestamp, String swa_uv, String slug,
			String target_url, String target_host, String content, String media, String zone, String zone_type,
			String element_type) {

		String strEvent = null;

		Event event = new EventBuilder().setDomain("news24.sapo.pt").addNumericAttribute("timestamp", timestamp)
				.addStringAttribute("slug", slug).addStringAttribute("target_url", target_url)
				.addStringAttribute("target_host", target_host).addStringAttribute("target_host", target_host)
				.addStringAttribute("content", content).addStringAttribute("media", media)
				.addStringAttribute("zone", zone).addStringAttribute("element_type", element_type)
				.addStringAttribute("zone_type", zone_type).addStringAttribute("event_type", event_type)
				.addDistinctAttributes("swa_uv", swa_uv).addMetricItem(new MetricItem(MetricType.absolute, metric_item, 1.0d))
				.buildMetricBundle();

		ObjectMapper mapper = new ObjectMapper();
		try {
			strEvent = mapper.writeValueAsString(event);
		} catch (JsonProcessingException e) {
			log.debug("Error: {}", e);
			e.printStackTrace();
		}
		return strEvent;
	}

	/**
	 * Same bundle as sendEventClick, except that element_type is always "NONE" because impressions
	 * carry no element.
	 */
	public String sendEventImpression(String event_type, String metric_item, double timestamp, String swa_uv, String slug,
			String target_url, String target_host, String content, String media, String zone, String zone_type) {

		String strEvent = null;

		Event event = new EventBuilder().setDomain("news24.sapo.pt").addNumericAttribute("timestamp", timestamp)
				.addStringAttribute("slug", slug).addStringAttribute("target_url", target_url)
				.addStringAttribute("target_host", target_host).addStringAttribute("target_host", target_host)
				.addStringAttribute("content", content).addStringAttribute("media", media)
				.addStringAttribute("zone", zone).addStringAttribute("zone_type", zone_type)
				.addStringAttribute("event_type", event_type).addStringAttribute("element_type", "NONE")
				.addDistinctAttributes("swa_uv", swa_uv).addMetricItem(new MetricItem(MetricType.absolute, metric_item, 1.0d))
				.buildMetricBundle();

		ObjectMapper mapper = new ObjectMapper();
		try {
			strEvent = mapper.writeValueAsString(event);
		} catch (JsonProcessingException e) {
			log.debug("Error: {}", e);
			e.printStackTrace();
		}
		return strEvent;
	}

	public String getHost(String url) {
		if (url == null || url.length() == 0) {
			return "";
		}

		int doubleslash = url.indexOf("//");
		if (doubleslash == -1) {
			doubleslash = 0;
		} else {
			doubleslash += 2;
		}

		int end = url.indexOf('/', doubleslash);
		end = end >= 0 ? end : url.length();

		int question = url.indexOf('?', doubleslash);
		end = question > 0 && question < end ? question : end;

		int port = url.indexOf(':', doubleslash);
		end = port > 0 && port < end ? port : end;

		return url.substring(doubleslash, end).toLowerCase();
	}

}
