package pt.sapo.hp24.site.handler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocumentList;
import org.caudexorigo.http.netty4.HttpAction;
import org.caudexorigo.http.netty4.ParameterDecoder;
import org.caudexorigo.http.netty4.WebException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.sapo.hp24.api.NewsItem;
import pt.sapo.hp24.db.tools.NewsItemBuilder;
import pt.sapo.hp24.db.tools.NewsSolrSearch;
import pt.sapo.hp24.db.tools.Solr;

public class RedirectByUrl extends HttpAction
{
	private static final Logger log = LoggerFactory.getLogger(RedirectByUrl.class);

	public RedirectByUrl()
	{
	}

	@Override
	public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse rsp)
	{
		ParameterDecoder dec = new ParameterDecoder(request);
		// A missing follow parameter counts as "true". Lowercasing makes the check
		// case-insensitive, so "TRUE" behaves like "true".
		String follow = StringUtils.defaultString(dec.getParameter("follow"), "true").toLowerCase();
		String link;
		if (follow.equals("true"))
		{
			// The raw, undecoded URI text after the first "url=" is used, so later parameters are
			// kept: "/r?url=a.com/x?y=1" gives "a.com/x?y=1". A URI with no "url=" gives "".
			link = StringUtils.substringAfter(request.getUri(), "url=");
		}
		else
		{
			link = StringUtils.defaultString(dec.getParameter("url"), "http://24.sapo.pt");
		}

		if (!StringUtils.startsWith(link, "http"))
		{
			link = String.format("http://%s", link);
		}

		String final_url = null;

		@SuppressWarnings("unused")
		String agent = request.headers().get("User-Agent");

		if (StringUtils.isNotBlank(link))
		{

			if (link.startsWith("http://24.sapo.pt") || link.startsWith("http://sapo24.blogs.sapo.pt"))
			{
				// The slug is used here only as a flag for whether the path contains
				// "/live/article/"; the lookup below is by full Url.
				String slug = StringUtils.substringAfter(link, "/live/article/");

				if (!slug.isEmpty())
				{
					// An exact phrase match on the escaped link, limited to one document.
					SolrQuery squery = new SolrQuery("Url:" + "\"" + ClientUtils.escapeQueryChars(link) + "\"");
					squery.setFields(Solr.FIELDS);
					squery.setRows(1);
					QueryResponse rspSolr = NewsSolrSearch.query(squery);
					SolrDocumentList docs = rspSolr.getResults();

					// No match ends the request with a 404 WebException rather than going to the
					// white-list fallback.
					if (docs.getNumFound() <= 0)
					{
						throw new WebException(new FileNotFoundException(String.format("'%s' not found'", link)), HttpResponseStatus.NOT_FOUND.code());
					}

					NewsItem article = new NewsItemBuilder(docs.get(0)).get();
					// An empty slug leaves final_url null, so the white-list branch below decides.
					if (!article.getSlug().isEmpty())
					{
						final_url = String.format("/article/%s", article.getSlug());
					}
				}
				else
				{
					SolrQuery squery = new SolrQuery("*:*");
					squery.setFields(Solr.FIELDS);

					slug = StringUtils.substringAfter(link, "article/");

					squery.addFilterQuery(String.format("Slug:%s", ClientUtils.escapeQueryChars(slug)));
					squery.setRows(1);
					QueryResponse rspSolr = NewsSolrSearch.query(squery);
					SolrDocumentList docs = rspSolr.getResults();

					if (docs.getNumFound() <= 0)
					{
						throw new WebException(new FileNotFoundException(String.format("'%s' not found'", link)), HttpResponseStatus.NOT_FOUND.code());
					}

					NewsItem article = new NewsItemBuilder(docs.get(0)).get();
					// The redirect goes to the article's stored Url, not to a local /article/
					// path.
					final_url = article.getUrl();
				}
			}
			else
			{

				// Only the Slug field is fetched; the row count is left at the Solr default.
				SolrDocumentList docs = fetchSlugFromUrl(link);
				if (docs.size() > 0)
				{
					String slug = docs.get(0).getFieldValue("Slug").toString();

					if (!slug.isEmpty())
					{
						final_url = String.format("/article/%s", slug);
					}

				}
			}
		}

		if (final_url != null)
		{
			rsp.setStatus(HttpResponseStatus.FOUND);
			rsp.headers().add("Location", final_url);
		}
		else
		{
			String host = getHost(link);
			// With follow=false, an unresolved link is never redirected; it always gives a 404.
			if (follow.equals("true") && RedirectByUA.mapWhiteLstHosts.containsKey(host) && RedirectByUA.linkHasHost(link, host))
			{
				rsp.setStatus(HttpResponseStatus.FOUND);
				rsp.headers().add("Location", link);
			}
			else
			{
				rsp.setStatus(HttpResponseStatus.NOT_FOUND);
			}
		}
	}

	/**
	 * Runs an exact Url phrase query for Slug, then logs the elapsed seconds and the number of
	 * documents returned.
	 */
	private static SolrDocumentList fetchSlugFromUrl(String url)
	{
		long start = System.currentTimeMillis();
		log.info("fetchUrl from Search API");

		SolrQuery squery = new SolrQuery(String.format("Url:\"%s\"", ClientUtils.escapeQueryChars(url)));
		squery.setFields("Slug");

		SolrDocumentList docs = NewsSolrSearch.query(squery).getResults();

		double duration = (System.currentTimeMillis() - start) / 1000.0;

		log.info(String.format("fetchClassifierNews took: %.2f seconds, %s items", duration, docs.size()));

		return docs;
	}

	/**
	 * Calls the endpoint from the mobilelink.api system property, or its default, with Url
	 * appended unencoded. It returns the Location of a 302, returns Url itself when a 200 body
	 * starts with the error text, and returns null for any other status, any other body or any
	 * Throwable.
	 */
	public String fetchService(String Url)
	{

		System.getProperties();

		String uri = System.getProperty("mobilelink.api", "http://m.sapo.pt") + "/link?link=" + Url;

		HttpURLConnection con = null;
		InputStream in = null;

		String location = null;
		String body = null;
		String encoding = "UTF-8";
		int code = 0;

		try
		{
			URL url = new URL(uri);

			if (uri.startsWith("http:"))
			{

				con = (HttpURLConnection) url.openConnection();
			}
			else if (uri.startsWith("https:"))
			{
				// HttpsURLConnection extends HttpURLConnection, so both branches leave con usable.
				// Any other scheme returns null before connecting.
				con = (HttpsURLConnection) url.openConnection();
			}
			else
			{
				return null;
			}

			// 1 s connect and 4 s read timeouts. Redirects are not followed, so a 302's Location
			// header can be read.
			con.setConnectTimeout(1000);
			con.setReadTimeout(4000);
			con.setInstanceFollowRedirects(false);
			in = con.getInputStream();
			// "text/plain; charset=ISO-8859-1" gives "ISO-8859-1". A null content type or one with
			// no charset falls back to UTF-8.
			encoding = StringUtils.substringAfter(con.getContentType(), "charset=");
			encoding = StringUtils.isEmpty(encoding) ? "UTF-8" : encoding;
			code = con.getResponseCode();
			location = con.getHeaderField("location");

			// Only 302 is treated as a redirect; 301 and other codes end with null.
			if (code == HttpURLConnection.HTTP_MOVED_TEMP)
			{
				return location;
			}
			else if (code == HttpURLConnection.HTTP_OK)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int len = 0;
				while ((len = in.read(buf)) != -1)
				{
					baos.write(buf, 0, len);
				}
				try
				{
					body = new String(baos.toByteArray(), encoding);
					if (body != null)
					{

						if (body.startsWith("Error: Mobile link not"))
						{
							return Url;
						}
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					con.disconnect();
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (con != null)
			{
				con.disconnect();
			}
		}
		return null;

	}

	public static String getHost(String url)
	{
		if (url == null || url.length() == 0)
		{
			return "";
		}

		int doubleslash = url.indexOf("//");
		// With no "//", the host is taken from the start of the string.
		if (doubleslash == -1)
		{
			doubleslash = 0;
		}
		else
		{
			doubleslash += 2;
		}

		int end = url.indexOf('/', doubleslash);
		end = end >= 0 ? end : url.length();

		int question = url.indexOf('?', doubleslash);
		// The end is cut at whichever comes first after the host start: '/', '?' or ':'.
		end = question > 0 && question < end ? question : end;

		int port = url.indexOf(':', doubleslash);
		end = port > 0 && port < end ? port : end;

		return url.substring(doubleslash, end).toLowerCase();
	}

}
