/*
 * Serves the share counts of a news URL as JSON, or as JSONP when a callback name is given. The
 * url parameter is required, and a callback, if present, must match CALLBACK_NAME. Counts come
 * from the stored article when NewsDb knows the URL and otherwise from SocialNetworkShareCount,
 * and one ObjectMapper serializes them.
 */
package pt.sapo.hp24.site.handler;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;

import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.http.netty4.HttpAction;
import org.caudexorigo.http.netty4.ParameterDecoder;

import pt.sapo.hp24.api.NewsDb;
import pt.sapo.hp24.api.NewsItem;
import pt.sapo.hp24.db.tools.SocialNetworkShareCount;

public class ShareCount extends HttpAction {
    /**
     * Accepts one or more dot-separated JavaScript identifiers, e.g. "cb" or "jQuery.fn_1", so the
     * name is echoed into the script unchanged; "a-b" or "x(1)" fail.
     */
    private static final Pattern CALLBACK_NAME = Pattern.compile("^[a-zA-Z_$][0-9a-zA-Z_$]*(\\.[a-zA-Z_$][0-9a-zA-Z_$]*)*$");

    private final ObjectMapper mappper = new ObjectMapper();

    @Override
    public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response) {
        ParameterDecoder p = new ParameterDecoder(request);
        String url = p.getParameter("url");
        String callback = p.getParameter("callback");

        if (StringUtils.isBlank(url)) {
            throw new IllegalArgumentException("missing url parameter");
        }

        if (StringUtils.isNotBlank(callback) && !CALLBACK_NAME.matcher(callback).matches()) {
            throw new IllegalArgumentException("invalid callback parameter");
        }

        NewsItem ni = NewsDb.getArticleByUrl(url);
        Map<String, Integer> result;

        // A known article reuses its stored share map instead of a live lookup.
        if (ni != null) {
            result = ni.getSocialShares();
        }
        else {
            result = SocialNetworkShareCount.getShareCounts(url);
        }

        try {

            if (StringUtils.isNotBlank(callback)) {
                // JSONP response wrapped in the given callback
                String json = String.format("/**/%s(%s);", callback, mappper.writeValueAsString(result));
                response.content().writeBytes(json.getBytes());
            }
            else {
                String json = mappper.writeValueAsString(result);
                response.content().writeBytes(json.getBytes());
            }

            response.headers().set("Content-Type", "application/json");
        }
        catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

}
