/*
 * Maps each incoming HTTP request to the action that will answer it. The constructor builds a
 * table of exact paths, most of which render page templates under the root directory. In the
 * production environment it then wraps the entries present at that point, and several template
 * fields, first in a compression adapter and then in a cache adapter whose key includes the path
 * and the accepted encoding. Routes added after that stay unwrapped. map redirects alias hosts,
 * forbids the template folder, tries an exact match on the query-free path, and then falls back to
 * prefix and suffix rules that end in static file serving.
 */
package pt.sapo.hp24.site;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.http.netty4.CacheAdapter;
import org.caudexorigo.http.netty4.CacheKey;
import org.caudexorigo.http.netty4.CacheKeyBuilder;
import org.caudexorigo.http.netty4.CompressionAdapter;
import org.caudexorigo.http.netty4.GzipStaticFileAction;
import org.caudexorigo.http.netty4.HttpAction;
import org.caudexorigo.http.netty4.RedirectAction;
import org.caudexorigo.http.netty4.RequestRouter;
import org.caudexorigo.http.netty4.StaticFileAction;
import org.caudexorigo.http.netty4.WebException;
import org.caudexorigo.jpt.JptConfiguration;
import org.caudexorigo.jpt.web.netty.NettyWebJptAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.com.broker.client.nio.BrokerClient;
import pt.sapo.hp24.site.handler.IconsFromHost;
import pt.sapo.hp24.site.handler.ImageLinks;
import pt.sapo.hp24.site.handler.NettyKpiAction;
import pt.sapo.hp24.site.handler.RedirectByUA;
import pt.sapo.hp24.site.handler.RedirectByUrl;
import pt.sapo.hp24.site.handler.ShareCount;
import pt.sapo.hp24.site.handler.Slugs;
import pt.sapo.hp24.site.handler.UltimasAction;
import pt.sapo.hp24.site.handler.UpdateDb;

public class AppRouter implements RequestRouter
{
    private static Logger log = LoggerFactory.getLogger(AppRouter.class);
    /**
     * Keyed by request path with the query string removed, because map looks up only the part
     * before the first '?'. A later put for the same path replaces the earlier action.
     */
    private final Map<String, HttpAction> routes;

    /**
     * Both file actions read from the root directory. map picks the gzip one only for paths ending
     * in .css, .js, .html or .svg.
     */
    private final HttpAction static_file_action;
    private final HttpAction gz_static_file_action;

    /**
     * These fields are not final because the constructor may replace each one with a compression
     * or cache wrapper around the original, and map returns whichever object is current at that
     * point. The two search actions get a compression wrapper but no cache wrapper.
     */
    private HttpAction article_action;
    private HttpAction search_action;
    private HttpAction async_article_action;
    private HttpAction async_index_action;
    private HttpAction async_article_body_action;
    private HttpAction async_search_action;    
    
    /**
     * Renders the index template for every path under /newspaper/, and is not wrapped even in
     * production.
     */
    private NettyWebJptAction host_action;

    /**
     * Static and shared by all instances: each constructor overwrites it, and getRoot_dir returns
     * null until an AppRouter has been built.
     */
    private static URI root_dir = null;
    
    private final BrokerClient bk;

    public AppRouter(URI root_dir, BrokerClient bk)
    {
        this.bk = bk;
        AppRouter.setRoot_dir(root_dir);

        log.info("Active enviroment: {}", JptConfiguration.active_enviroment());

        // Compression and caching are on only when the active environment is exactly "production".
        // Any other name, including one that differs only in case, turns both off.
        boolean use_compression = "production".equals(JptConfiguration.active_enviroment());

        boolean use_cache = "production".equals(JptConfiguration.active_enviroment());

        // When checkModified is set, both file actions receive -1 instead of this fixed age.
        long cacheAge = 1814400L;
        if (JptConfiguration.checkModified())
        {
            cacheAge = -1L;
        }

        this.static_file_action = new StaticFileAction(root_dir, cacheAge);

        this.gz_static_file_action = new GzipStaticFileAction(root_dir, cacheAge);

        this.article_action = new NettyWebJptAction(root_dir.resolve("templates/article.xml"));
        this.async_index_action = new NettyWebJptAction(root_dir.resolve("templates/ajax-index.xml"));
        this.async_article_action = new NettyWebJptAction(root_dir.resolve("templates/ajax-article.xml"));
        this.async_article_body_action = new NettyWebJptAction(root_dir.resolve("templates/ajax-article-body.xml"));
        this.search_action = new NettyWebJptAction(root_dir.resolve("templates/search.xml"));
        this.async_search_action = new NettyWebJptAction(root_dir.resolve("templates/ajax-search.xml"));
        this.host_action = new NettyWebJptAction(root_dir.resolve("templates/index.xml"));

        routes = new HashMap<>();
        // The root and section pages all render the same index template, but each uses its own
        // action object, so each can receive its own wrappers later.
        routes.put("/", new NettyWebJptAction(root_dir.resolve("templates/index.xml")));
        routes.put("/404", new NettyWebJptAction(root_dir.resolve("templates/404.xml")));
        routes.put("/500", new NettyWebJptAction(root_dir.resolve("templates/500.xml")));
        routes.put("/unsubscribe", new NettyWebJptAction(root_dir.resolve("templates/unsubscribe.xml")));

        routes.put("/desporto", new NettyWebJptAction(root_dir.resolve("templates/index.xml")));
        routes.put("/async_index/desporto", new NettyWebJptAction(root_dir.resolve("templates/ajax-index.xml")));
        routes.put("/economia", new NettyWebJptAction(root_dir.resolve("templates/index.xml")));
        routes.put("/vida", new NettyWebJptAction(root_dir.resolve("templates/index.xml")));
        routes.put("/sociedade", new NettyWebJptAction(root_dir.resolve("templates/index.xml")));
        routes.put("/tecnologia", new NettyWebJptAction(root_dir.resolve("templates/index.xml")));
        routes.put("/opiniao", new NettyWebJptAction(root_dir.resolve("templates/index.xml")));
        routes.put("/actualidade", new NettyWebJptAction(root_dir.resolve("templates/index.xml")));

        // Services
        routes.put("/sharecount", new ShareCount());

        routes.put("/services/ultimas/html", new NettyWebJptAction(root_dir.resolve("templates/services/ultimas/ultimas_html.xml")));
        routes.put("/services/ultimas/xml", new UltimasAction("xml", root_dir.resolve("templates/services/ultimas/ultimas_xml.xml")));
        routes.put("/services/ultimas/json", new UltimasAction("json", null));
        // Replaces the template action put for this same path a few lines above, so
        // /services/ultimas/html is served by UltimasAction.
        routes.put("/services/ultimas/html", new UltimasAction("html", root_dir.resolve("templates/services/ultimas/ultimas_html.xml")));

        // Wrapping covers only the routes present at this point. A put on an existing key does not
        // change the map's structure, so replacing values while iterating keySet does not fail.
        // /sharecount is left uncompressed.
        if (use_compression)
        {
            Set<String> paths = this.routes.keySet();
            for (String p : paths)
            {
                if (!p.equals("/sharecount"))
                {
                    routes.put(p, new CompressionAdapter(routes.get(p)));
                }
            }
            this.article_action = new CompressionAdapter(article_action);
            this.async_index_action = new CompressionAdapter(async_index_action);
            this.async_article_action = new CompressionAdapter(async_article_action);
            this.async_article_body_action = new CompressionAdapter(async_article_body_action);
            this.search_action = new CompressionAdapter(search_action);
            this.async_search_action = new CompressionAdapter(async_search_action);          
        }

        List<CacheAdapter> cached_resources = new ArrayList<>();

        if (use_cache)
        {

            // Builds the cache key from the path and a normalized encoding name, so compressed and
            // plain responses for the same path are stored apart. Each key lives 30 minutes.
            CacheKeyBuilder ckBuilder = new CacheKeyBuilder()
            {
                private static final String GZIP_ENCODING = "gzip";
                private static final String DEFLATE_ENCODING = "deflate";
 
                @Override
                public CacheKey build(ChannelHandlerContext ctx, FullHttpRequest request)
                {
                    // The query string stays in the key only for URIs starting with /sharecount?
                    // or /services/. Every other path drops it, so /economia?a=1 and /economia?b=2
                    // share one cache entry.
                    String path;
                    if (request.getUri().startsWith("/sharecount?"))
                    {
                        path = request.getUri();
                    }
                    else if (request.getUri().startsWith("/services/"))
                    {
                        path = request.getUri();
                    }
                    else
                    {
                        path = StringUtils.substringBefore(request.getUri(), "?");                        
                    }
                    
                    String accept_enconding = StringUtils.trimToEmpty(request.headers().get("Accept-Encoding"));
                    boolean allows_gzip = StringUtils.containsIgnoreCase(accept_enconding, GZIP_ENCODING);
                    boolean allows_deflate = StringUtils.containsIgnoreCase(accept_enconding, DEFLATE_ENCODING);
                    
                    String content_encoding;
                    // When the client accepts both encodings, the key uses "gzipdeflate" and the
                    // request header is rewritten to gzip alone. For example, "gzip, deflate, br"
                    // produces key encoding gzipdeflate and header gzip. Without compression the
                    // encoding is always "plain".
                    if (use_compression && allows_gzip && allows_deflate)
                    {
                        content_encoding = "gzipdeflate";
                        request.headers().remove("Accept-Encoding");
                        request.headers().add("Accept-Encoding", "gzip");
                    }
                    else if (use_compression && allows_gzip)
                    {
                        content_encoding = "gzip";
                    }
                    else if (use_compression && allows_deflate)
                    {
                        content_encoding = "deflate";
                    }
                    else
                    {
                        content_encoding = "plain";
                    }

                    return new CacheKey(30, TimeUnit.MINUTES, path, content_encoding);
                }
            };

            // The cache wraps the already compressed actions, so the stored bodies are compressed,
            // which is why the key carries the encoding. /sharecount is cached here even though it
            // was not compressed. Every adapter is collected so UpdateDb can reach it.
            Set<String> paths = this.routes.keySet();
            for (String p : paths)
            {
                CacheAdapter cached_action = new CacheAdapter(routes.get(p), ckBuilder);
                routes.put(p, cached_action);
                cached_resources.add(cached_action);
            }

            CacheAdapter article_action_cache = new CacheAdapter(article_action, ckBuilder);
            CacheAdapter async_index_action_cache = new CacheAdapter(async_index_action, ckBuilder);
            CacheAdapter async_article_action_cache = new CacheAdapter(async_article_action, ckBuilder);
            CacheAdapter async_article_body_action_cache = new CacheAdapter(async_article_body_action, ckBuilder);

            article_action = article_action_cache;
            async_index_action = async_index_action_cache;
            async_article_action = async_article_action_cache;
            async_article_body_action = async_article_body_action_cache;

            cached_resources.add(article_action_cache);
            cached_resources.add(async_index_action_cache);
            cached_resources.add(async_article_action_cache);
            cached_resources.add(async_article_body_action_cache);
        }

        // Exceptions to the caching scheme
        routes.put("/updatedb", new UpdateDb(cached_resources));
        // These routes, like all routes added from here on, come after both wrapping passes, so
        // none of them is compressed or cached. UpdateDb receives the list of cache adapters,
        // which stays empty outside production.
        routes.put("/updateeditorialdb", new UpdateDb(cached_resources));

        routes.put("/pub", new NettyWebJptAction(root_dir.resolve("templates/ipub.xml")));

        routes.put("/feed", new NettyWebJptAction(root_dir.resolve("templates/rss.xml")));
        routes.put("/feed/lusa", new NettyWebJptAction(root_dir.resolve("templates/rss.xml")));

        // All the /feed/24 section paths render the same template; only the request path differs
        // between them.
        routes.put("/feed/24", new NettyWebJptAction(root_dir.resolve("templates/rss_sapo.xml")));
        routes.put("/feed/24/actualidade", new NettyWebJptAction(root_dir.resolve("templates/rss_sapo.xml")));
        routes.put("/feed/24/desporto", new NettyWebJptAction(root_dir.resolve("templates/rss_sapo.xml")));
        routes.put("/feed/24/economia", new NettyWebJptAction(root_dir.resolve("templates/rss_sapo.xml")));
        routes.put("/feed/24/vida", new NettyWebJptAction(root_dir.resolve("templates/rss_sapo.xml")));
        routes.put("/feed/24/tecnologia", new NettyWebJptAction(root_dir.resolve("templates/rss_sapo.xml")));
        routes.put("/feed/24/opiniao", new NettyWebJptAction(root_dir.resolve("templates/rss_sapo.xml")));
        
        routes.put("/sitemap.xml", new NettyWebJptAction(root_dir.resolve("templates/sitemap.xml")));
        
        routes.put("/images", new ImageLinks());
        routes.put("/slugs", new Slugs());
        // The redirect and KPI handlers share the broker client passed to the constructor.
        routes.put("/redirect", new RedirectByUA(bk));
        routes.put("/kpis", new NettyKpiAction(bk));
        
        routes.put("/redirectFromUrl", new RedirectByUrl());
        
        routes.put("/icons", new IconsFromHost());
    }

    /**
     * Returns the root last set by any constructor or setter, or null if none has run.
     */
    public static URI getRoot_dir()
    {
        return root_dir;
    }

    public static void setRoot_dir(URI root_dir)
    {
        AppRouter.root_dir = root_dir;
    }

    @Override
    public HttpAction map(ChannelHandlerContext ctx, FullHttpRequest request)
    {
        String uri = request.getUri();
        String host = StringUtils.defaultString(request.headers().get("host") == null ? "news.example" : StringUtils.substringBefore(request.headers().get("host"), ":").toLowerCase());

        if (host.equals("alt-news.example") || host.equals("www.alt-news.example") || host.equals("www.alt.portal.example") || host.equals("alt.portal.example"))
        {
            return new RedirectAction(String.format("%s%s", "http://news.example", uri), HttpResponseStatus.MOVED_PERMANENTLY); // 301 Moved Permanently				
        }

        String path = StringUtils.substringBefore(uri, "?");

        // This check runs before any lookup, so no path under /templates/ reaches the static file
        // actions. A bare /templates without the trailing slash is not caught here.
        if (path.startsWith("/templates/"))
        {
            throw new WebException(new IllegalArgumentException("forbidden"), 403);
        }

        // Exact matches win over the prefix rules below, so /async_index/desporto uses its own
        // route rather than the general async index action.
        final HttpAction action = routes.get(path);

        if (action == null)
        {

            // Prefixes are tested in this order and the first match wins. /search also matches
            // /searchable or /search/x, while /async_search does not start with /search, so the
            // order between those two does not matter.
            if (path.startsWith("/newspaper/"))
            {
                return host_action;
            }
            else if (path.startsWith("/article/"))
            {
                return article_action;
            }
            else if(path.startsWith("/async_index/"))
            {
                return async_index_action;
            }
            else if(path.startsWith("/async_article/"))
            {
                return async_article_action;
            }
            else if(path.startsWith("/async_body_article/"))
            {
                return async_article_body_action;
            }
            else if(path.startsWith("/search"))
            {
                return search_action;
            }
            else if(path.startsWith("/async_search"))
            {
                return async_search_action;
            }
            else if (path.endsWith(".css") || path.endsWith(".js") || path.endsWith(".html") || path.endsWith(".svg"))
            {
                return gz_static_file_action;
            }
            else
            {
                return static_file_action;
            }

        }

        return action;
    }
}
