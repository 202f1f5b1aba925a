/*
 * Rebuilds the NewsDb data from a POSTed body and then empties every cache it was given. A URI
 * beginning with /updateeditorialdb feeds the body to NewsDb.buildEditorial, and any other URI
 * feeds it to NewsDb.build. Other HTTP methods are rejected with an IllegalArgumentException.
 */
package pt.sapo.hp24.site.handler;

import io.netty.buffer.ByteBufInputStream;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;

import java.io.InputStream;
import java.util.List;

import org.caudexorigo.http.netty4.CacheAdapter;
import org.caudexorigo.http.netty4.HttpAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.sapo.hp24.api.NewsDb;

public class UpdateDb extends HttpAction {
    private static Logger log = LoggerFactory.getLogger(UpdateDb.class);

    /**
     * List of caches supplied by the caller; each one is cleared after every rebuild.
     */
    private final List<CacheAdapter> cached_resources;

    public UpdateDb(List<CacheAdapter> cached_resources) {
        this.cached_resources = cached_resources;
    }

    @Override
    public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response) {
        if (request.getMethod().equals(HttpMethod.POST)) {
            log.info("Update Db");
            InputStream bio = new ByteBufInputStream(request.content());
            if (request.getUri().startsWith("/updateeditorialdb")) {
                NewsDb.buildEditorial(bio);
            }
            else {
                NewsDb.build(bio);
            }
            // Cleared only after the rebuild, so entries refilled afterwards come from the new
            // data.
            cached_resources.stream().forEach(c -> c.clear());
            response.setStatus(HttpResponseStatus.OK);
        }
        else {
            throw new IllegalArgumentException("Only POST is allowed");
        }
    }
}
