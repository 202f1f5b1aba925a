/*
 * Answers with a plain-text UTF-8 list of slugs, one per line, taken first from every NewsDb
 * article and then from every headline, so a slug present in both appears twice.
 */
package pt.sapo.hp24.site.handler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;

import java.nio.charset.Charset;
import java.util.List;

import org.caudexorigo.http.netty4.HttpAction;

import pt.sapo.hp24.api.NewsDb;
import pt.sapo.hp24.api.NewsItem;

public class Slugs extends HttpAction {
    private static final Charset UTF_8 = Charset.forName("utf-8");

    @Override
    public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response) {
        List<NewsItem> docs = NewsDb.getAllArticles();
        docs.addAll(NewsDb.getAllHeadlines());

        response.headers().set("X-Frame-Options", "DENY");
        response.headers().set("Content-Type", "text/plain; charset=UTF-8");
        StringBuilder sb = new StringBuilder();
        for (NewsItem ni : docs) {
            sb.append(ni.getSlug());
            sb.append("\n");
        }

        // Encoded explicitly as UTF-8 to match the charset declared in the Content-Type header.
        response.content().writeBytes(sb.toString().getBytes(UTF_8));

    }
}
