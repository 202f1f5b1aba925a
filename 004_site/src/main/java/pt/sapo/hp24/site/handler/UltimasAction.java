/*
 * Serves the latest-news list in a format fixed at construction. For "json" it builds the list
 * through a fresh Ultimas controller and writes pretty-printed JSON itself. For "xml" and "html"
 * it sets the Content-Type and hands over to the inherited service, and for any other value it
 * writes fixed text. Every response carries X-Frame-Options DENY and allows any origin through
 * CORS. The getNewsList overloads and getAll mirror those of Ultimas and keep their state in
 * newsList and max.
 */
package pt.sapo.hp24.site.handler;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import io.netty.buffer.ByteBufOutputStream;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpMethod;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.http.netty4.ParameterDecoder;
import org.caudexorigo.io.NullOutputStream;
import org.caudexorigo.jpt.JptConfiguration;
import org.caudexorigo.jpt.web.HttpJptContext;
import org.caudexorigo.jpt.web.netty.NettyWebJptAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.sapo.hp24.api.NewsDb;
import pt.sapo.hp24.api.NewsItem;

public class UltimasAction extends NettyWebJptAction {

    private static Logger log = LoggerFactory.getLogger(UltimasAction.class);
    private static final String CONTENT_TYPE_HTML = "text/html; charset=UTF-8";
    private static final String CONTENT_TYPE_XML = "text/xml; charset=UTF-8";
    private static final String CONTENT_TYPE_JSON = "application/json; charset=UTF-8";
    /**
     * Set by the two-argument constructor and compared in service; the no-argument constructor
     * leaves it null.
     */
    private String typeResponse;
    /**
     * Writer and stream are reassigned on each service call; HEAD requests get a NullOutputStream,
     * so nothing reaches the response body.
     */
    private Writer _writer;
    private OutputStream _out;
    private String charsetName = JptConfiguration.encoding();
    private List<NewsItem> newsList;
    private int max;
    private HttpJptContext _httpContext;

    /**
     * Passes a null URI to the parent constructor and sets no response type.
     */
    public UltimasAction() {
        super(null);
    }

    public final HttpJptContext getHttpContext() {
        return _httpContext;
    }

    public UltimasAction(String typeResponse, URI uri) {
        super(uri);
        this.typeResponse = typeResponse;
    }

    public List<NewsItem> getNewsList(int max) {

        if (this.newsList.size() < max) {
            max = this.newsList.size();
        }

        return this.newsList.subList(0, max);
    }

    public List<NewsItem> getNewsList() {

        if (this.newsList.size() < this.max) {
            this.max = this.newsList.size();
        }

        return this.newsList.subList(0, this.max);
    }

    public Date getLastModified() {
        return NewsDb.getLastModified();
    }

    /**
     * Takes count before sort, the reverse of Ultimas.getAll. The headlines are sorted newest
     * first before the limit is parsed, and sorted again when sort is not "popular", so the order
     * is newest first in both cases. A limit that is empty, negative or non-numeric becomes 69 and
     * is then clamped to the list size.
     */
    public List<NewsItem> getAll(String count, String sort) {
        this.newsList = NewsDb.getAllHeadlines();
        this.newsList.sort((n1, n2) -> n2.getPubDate().compareTo(n1.getPubDate()));
        if (count.isEmpty()) {
            this.max = 69;
        }
        else {
            try {
                this.max = Integer.parseInt(count);
                if (this.max < 0) {
                    this.max = 69;
                }
            }
            catch (NumberFormatException ex) {
                this.max = 69;
            }
        }

        if (sort.isEmpty() || !sort.toLowerCase().equals("popular")) {
            this.newsList.sort((n1, n2) -> n2.getPubDate().compareTo(n1.getPubDate()));
        }

        if (this.newsList.size() < this.max) {
            this.max = this.newsList.size();
        }
        this.newsList = this.newsList.subList(0, this.max);

        return this.newsList;
    }

    @Override
    public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response) {
        ParameterDecoder parameterDecoder = new ParameterDecoder(request);

        String sort = StringUtils.trimToEmpty(parameterDecoder.getParameter("sort"));
        String count = StringUtils.trimToEmpty(parameterDecoder.getParameter("limit"));

        response.headers().add("X-Frame-Options", "DENY");
        response.headers().add("Access-Control-Allow-Origin", "*");

        if (typeResponse.equals("json")) {
            response.headers().add("Content-Type", CONTENT_TYPE_JSON);
            ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
            try {
                // Delegates list building to a new Ultimas, whose getAll takes sort before count;
                // the JSON is produced even for HEAD, which then discards it.
                String json = ow.writeValueAsString(new Ultimas().getAll(sort, count));

                if (request.getMethod().equals(HttpMethod.HEAD)) {
                    _out = new NullOutputStream();
                }
                else {
                    _out = new ByteBufOutputStream(response.content());
                }

                try {
                    // Bytes are encoded with the charset from JptConfiguration and flushed into
                    // the response buffer. Serialization and write errors are only logged, which
                    // leaves the body empty or partial.
                    _writer = new OutputStreamWriter(_out, charsetName);
                    _writer.write(json);
                    _writer.flush();
                }
                catch (IOException e) {
                    log.error(e.toString());
                }

            }
            catch (JsonProcessingException e) {
                log.error(e.toString());
            }

        }
        else if (typeResponse.equals("xml")) {
            response.headers().add("Content-Type", CONTENT_TYPE_XML);
            // The inherited service produces the body; only the Content-Type header is set here
            // beforehand.
            super.service(ctx, request, response);
        }
        else if (typeResponse.equals("html")) {
            response.headers().add("Content-Type", CONTENT_TYPE_HTML);
            super.service(ctx, request, response);
        }
        else {
            // Unknown response types still get an answer, with the same HEAD handling, but the
            // body is a fixed string.
            if (request.getMethod().equals(HttpMethod.HEAD)) {
                _out = new NullOutputStream();
            }
            else {
                _out = new ByteBufOutputStream(response.content());
            }

            try {
                _writer = new OutputStreamWriter(_out, charsetName);
                _writer.write("teste");
                _writer.flush();
            }
            catch (IOException e) {
                log.error(e.toString());
            }
        }

    }
}
