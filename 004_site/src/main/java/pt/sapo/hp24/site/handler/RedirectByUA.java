/*
 * Answers a request whose "link" parameter names an article on an allowed host with a 302
 * redirect, and answers with 404 when the host is not in the fixed allow-list or does not match
 * the parsed URI host. For mobile user agents on hosts outside the no-mobile set, it asks an
 * external mobile-link service through fetchService for a mobile URL and caches the answer in a
 * bounded map shared by all instances. Otherwise the redirect goes to the link itself. The broker
 * client is used only by publishMessage, which pageView calls.
 */
package pt.sapo.hp24.site.handler;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.Cookie;
import io.netty.handler.codec.http.CookieDecoder;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.http.netty4.HttpAction;
import org.caudexorigo.http.netty4.ParameterDecoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.com.broker.client.nio.BrokerClient;
import pt.com.broker.client.nio.exceptions.UnavailableAgentException;
import pt.com.broker.types.NetAction;

public class RedirectByUA extends HttpAction {
	private final BrokerClient bk;
	private static final Logger log = LoggerFactory.getLogger(RedirectByUA.class);
	private static ObjectMapper mapper = new ObjectMapper();

	static Map<String, String> mapLinks;
	static {
		// Access-ordered map (third argument true), so reads refresh an entry and
		// removeEldestEntry drops the least recently used one once more than 512 links are stored.
		// It is synchronized because request threads share it.
		mapLinks = Collections.synchronizedMap(new LinkedHashMap<String, String>(16, 0.75f, true) {
			private static final long serialVersionUID = -8077254098100498607L;

			protected boolean removeEldestEntry(Map.Entry eldest) {
				return size() > 512;
			}
		});
	}

	public RedirectByUA(BrokerClient bk) {
		this.bk = bk;
	}

	/**
	 * Used as a set: values are all null and only containsKey is read. Keys must be lower case
	 * because getHost lower-cases the host it returns.
	 */
	static Map<String, String> mapWhiteLstHosts = new HashMap<String, String>();
	/**
	 * Hosts for which no mobile lookup is made, even for mobile user agents.
	 */
	static Map<String, String> mapHostNoMobile = new HashMap<String, String>();

	static {
		mapWhiteLstHosts.put("sapo24.blogs.sapo.pt", null);
		mapWhiteLstHosts.put("activa.sapo.pt", null);
		mapWhiteLstHosts.put("blitz.sapo.pt", null);
		mapWhiteLstHosts.put("caras.sapo.pt", null);
		mapWhiteLstHosts.put("cinema.sapo.pt", null);
		mapWhiteLstHosts.put("mag.sapo.pt", null);
		mapWhiteLstHosts.put("cmtv.sapo.pt", null);
		mapWhiteLstHosts.put("desporto.sapo.pt", null);
		mapWhiteLstHosts.put("diariodigital.sapo.pt", null);
		mapWhiteLstHosts.put("economico.sapo.pt", null);
		mapWhiteLstHosts.put("exameinformatica.sapo.pt", null);
		mapWhiteLstHosts.put("expresso.sapo.pt", null);
		mapWhiteLstHosts.put("gameover.sapo.pt", null);
		mapWhiteLstHosts.put("greensavers.sapo.pt", null);
		mapWhiteLstHosts.put("lifestyle.sapo.pt", null);
		mapWhiteLstHosts.put("musica.sapo.pt", null);
		mapWhiteLstHosts.put("portocanal.sapo.pt", null);
		mapWhiteLstHosts.put("pplware.sapo.pt", null);
		mapWhiteLstHosts.put("querosaber.sapo.pt", null);
		mapWhiteLstHosts.put("relvado.sapo.pt", null);
		mapWhiteLstHosts.put("rr.sapo.pt", null);
		mapWhiteLstHosts.put("sicnoticias.sapo.pt", null);
		mapWhiteLstHosts.put("tek.sapo.pt", null);
		mapWhiteLstHosts.put("turbo.sapo.pt", null);
		mapWhiteLstHosts.put("visao.sapo.pt", null);
		mapWhiteLstHosts.put("vmais.rr.sapo.pt", null);
		mapWhiteLstHosts.put("sol.pt", null);
		mapWhiteLstHosts.put("publico.pt", null);
		mapWhiteLstHosts.put("www.publico.pt", null);
		mapWhiteLstHosts.put("fugas.publico.pt", null);
		mapWhiteLstHosts.put("www.abola.pt", null);
		mapWhiteLstHosts.put("www.bbc.com", null);
		mapWhiteLstHosts.put("www.cmjornal.xl.pt", null);
		mapWhiteLstHosts.put("www.cnn.com", null);
		mapWhiteLstHosts.put("www.dn.pt", null);
		mapWhiteLstHosts.put("www.fn.pt", null);
		mapWhiteLstHosts.put("www.ft.com", null);
		mapWhiteLstHosts.put("www.huffingtonpost.com", null);
		mapWhiteLstHosts.put("www.ionline.pt", null);
		mapWhiteLstHosts.put("www.jn.pt", null);
		mapWhiteLstHosts.put("www.jornaldenegocios.pt", null);
		mapWhiteLstHosts.put("www.marca.com", null);
		mapWhiteLstHosts.put("www.ojogo.pt", null);
		mapWhiteLstHosts.put("www.publico.pt", null);
		mapWhiteLstHosts.put("www.record.xl.pt", null);
		mapWhiteLstHosts.put("www.rtp.pt", null);
		mapWhiteLstHosts.put("www.sol.pt", null);
		mapWhiteLstHosts.put("www.theguardian.com", null);
		mapWhiteLstHosts.put("www.tsf.pt", null);
		mapWhiteLstHosts.put("www.tvi24.iol.pt", null);
		mapWhiteLstHosts.put("elpais.com", null);
		mapWhiteLstHosts.put("edition.cnn.com", null);
		mapWhiteLstHosts.put("observador.pt", null);
		mapWhiteLstHosts.put("porto canal", null);

		mapWhiteLstHosts.put("www.sapo.pt", null);
		mapWhiteLstHosts.put("www.sabado.pt", null);

		mapWhiteLstHosts.put("comboios150.blogs.sapo.pt", null);

		// This sport motorcycle
		mapWhiteLstHosts.put("motorcyclesports.sapo.pt", null);

		// Hosts que não têm link m.host/link
		mapHostNoMobile.put("sapo.pt", null);
		mapHostNoMobile.put("www.sapo.pt", null);
		mapHostNoMobile.put("desporto.sapo.pt", null);
		mapHostNoMobile.put("cinema.sapo.pt", null);
		mapHostNoMobile.put("sicnoticias.sapo.pt", null);
		mapHostNoMobile.put("mag.sapo.pt", null);
		mapHostNoMobile.put("expresso.sapo.pt", null);

		mapHostNoMobile.put("sol.pt", null);
		mapHostNoMobile.put("publico.pt", null);
		mapHostNoMobile.put("www.abola.pt", null);
		mapHostNoMobile.put("www.bbc.com", null);
		mapHostNoMobile.put("www.cmjornal.xl.pt", null);
		mapHostNoMobile.put("www.cnn.com", null);
		mapHostNoMobile.put("www.dn.pt", null);
		mapHostNoMobile.put("www.fn.pt", null);
		mapHostNoMobile.put("www.ft.com", null);
		mapHostNoMobile.put("www.huffingtonpost.com", null);
		mapHostNoMobile.put("www.ionline.pt", null);
		mapHostNoMobile.put("www.jn.pt", null);
		mapHostNoMobile.put("www.jornaldenegocios.pt", null);
		mapHostNoMobile.put("www.marca.com", null);
		mapHostNoMobile.put("www.ojogo.pt", null);
		mapHostNoMobile.put("www.publico.pt", null);
		mapHostNoMobile.put("www.record.xl.pt", null);
		mapHostNoMobile.put("www.rtp.pt", null);
		mapHostNoMobile.put("www.sol.pt", null);
		mapHostNoMobile.put("www.theguardian.com", null);
		mapHostNoMobile.put("www.tsf.pt", null);
		mapHostNoMobile.put("www.tvi24.iol.pt", null);
		mapHostNoMobile.put("elpais.com", null);
		mapHostNoMobile.put("edition.cnn.com", null);
		mapHostNoMobile.put("observador.pt", null);
		mapHostNoMobile.put("porto canal", null);

		mapHostNoMobile.put("motorcyclesports.sapo.pt", null);

	}

	@Override
	public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse rsp) {
		ParameterDecoder dec = new ParameterDecoder(request);
		// A missing link parameter falls back to the default site URL, and the same host checks
		// then apply to it.
		String link = StringUtils.defaultString(dec.getParameter("link"), "http://24.sapo.pt");
		String final_url = link;
		String ua = request.headers().get("User-Agent");
		String host = "";

		if (StringUtils.isNotBlank(link)) {
			host = getHost(link);
		}
		// getHost is a plain string scan, so linkHasHost also parses the link as a URI and
		// requires an http/https scheme with the same host. A relative link like "/x" gives an
		// empty host and is rejected. No body is written with the 404.
		if (host.isEmpty() || !mapWhiteLstHosts.containsKey(host) || !linkHasHost(link, host)) {
			rsp.setStatus(HttpResponseStatus.NOT_FOUND);
			return;
		}
		if (!mapHostNoMobile.containsKey(host)) {
			// Look if there is a mobile link
			String lc_ua = StringUtils.defaultString(ua).toLowerCase();
			// Substring test on the lower-cased User-Agent; a missing header becomes "" and counts
			// as not mobile.
			if (StringUtils.containsAny(lc_ua, "android", "iphone", "tablet", "windows phone")) {
				// The cache holds the resolved URL. A failed lookup is stored as the original
				// link, so that link is not sent to the service again until it is evicted.
				if (mapLinks.containsKey(link)) {
					final_url = mapLinks.get(link);
				} else {
					final_url = fetchService(link);
					if (final_url == null)
						final_url = link;
					mapLinks.put(link, final_url);
				}

			}
		}
		// 302 to either the mobile URL or the original link.
		rsp.setStatus(HttpResponseStatus.FOUND);
		rsp.headers().add("Location", final_url);

	}

	static boolean linkHasHost(String link, String host) {
		try {
			URI uri = new URI(link);
			String scheme = uri.getScheme();
			if (scheme == null && uri.getRawAuthority() == null) {
				return true;
			}
			if (scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
				return false;
			}
			return host.equalsIgnoreCase(uri.getHost());
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * Two passes so that _swa_uv wins over _swa_huv whatever order the cookies come in; returns ""
	 * when the header is null or neither cookie is present.
	 */
	private String getCookie(String cookieValue) {

		if (cookieValue != null) {
			Set<Cookie> cookies = CookieDecoder.decode(cookieValue);
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals("_swa_uv")) {
					return cookie.getValue();
				}

			}
			// alternative cookie
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals("_swa_huv")) {
					return cookie.getValue();
				}
			}
		}

		return "";
	}

	/**
	 * Queries the mobile-link service, whose base comes from the mobilelink.api system property or
	 * its default, with the link appended unencoded. It returns the Location on a 302, the
	 * original link when a 200 body starts with the "not found" error text, and null in every
	 * other case, including timeouts and errors.
	 */
	public String fetchService(String Url) {
		System.getProperties();
		String uri = System.getProperty("mobilelink.api", "http://m.sapo.pt") + "/link?link=" + Url;
		int code = 0;
		try {
			URL url = new URL(uri);

			HttpURLConnection con = null;
			// The connection type follows the scheme of the built URI; any other scheme returns
			// null without a request.
			if (uri.startsWith("http:")) {
				con = (HttpURLConnection) url.openConnection();
			} else if (uri.startsWith("https:")) {
				con = (HttpsURLConnection) url.openConnection();

			} else {
				return null;
			}

			// Automatic redirect following is disabled, the location is read instead
			con.setConnectTimeout(1000);
			con.setReadTimeout(4000);
			con.setInstanceFollowRedirects(false);

			// getInputStream comes before getResponseCode, so a 4xx or 5xx answer throws here and
			// ends in the Throwable catch, which returns null.
			InputStream in = con.getInputStream();
			// "text/plain; charset=ISO-8859-1" gives "ISO-8859-1"; a missing charset or content
			// type gives UTF-8.
			String encoding = StringUtils.substringAfter(con.getContentType(), "charset=");
			encoding = StringUtils.isEmpty(encoding) ? "UTF-8" : encoding;
			code = con.getResponseCode();
			String location = con.getHeaderField("location");

			if (code == HttpURLConnection.HTTP_MOVED_TEMP) { // redirect
				con.disconnect();
				return location;
			} else if (code == HttpURLConnection.HTTP_OK) { // the service answers with an error body when there is no mobile link
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int len = 0;
				while ((len = in.read(buf)) != -1) {
					baos.write(buf, 0, len);
				}

				try {
					// An unknown charset name raises an IOException here; it is printed, the
					// connection is still closed, and the method returns null.
					String body = new String(baos.toByteArray(), encoding);
					if (body != null && body.startsWith("Error: Mobile link not")) {
						return Url;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					con.disconnect();
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;

	}

	public static String getHost(String url) {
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

	/**
	 * Fills a fixed JSON template with String.format, where the timestamp goes in unquoted as a
	 * number and the other three go in as strings, then publishes it as a single pageview metric.
	 */
	public void pageView(String timeStamp, String host, String url, String swa_uv) {

		try {
			String msgJson = "{\"type\":\"metric\",\"timestamp\":%s,\"domain\":\"24.sapo.pt\",\"version\":1,"
					+ "\"string_attributes\":{\"target_host\":\"%s\",\"target_url\":\"%s\"},"
					+ "\"distinct_attributes\":{\"swa_uv\": \"%s\"},"
					+ "\"metrics\":[{ \"type\":\"absolute\",\"name\":\"pageview\",\"value\":1}]}";

			publishMessage("/sapo/event-agg-kpi/24.sapo.pt", String.format(msgJson, timeStamp, host, url, swa_uv));

		} catch (Exception e) {
			String evStr = "";
			log.error("error getting scroolImpression, ev:{}, error: {}", evStr, e.toString());
		}

	}

	/**
	 * Same topic publish as in the KPI handler: a missing broker agent only prints the stack trace
	 * and the message is lost.
	 */
	public void publishMessage(String topic, String message) {

		try {
			bk.publish(message, topic, NetAction.DestinationType.TOPIC);
		} catch (UnavailableAgentException e) {
			e.printStackTrace();
		}
	}

}
