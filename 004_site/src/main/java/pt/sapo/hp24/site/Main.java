/*
 * Starts the web server from command-line arguments. It resolves the root directory to a canonical
 * URI and opens a connection to the message broker. It then gives a NettyHttpServer the shared
 * Netty context, an AppRouter over that root and broker, a response formatter and a request
 * observer that writes one access-log line per finished request. Any throwable during startup,
 * including a bad root path, is passed to Shutdown.now.
 */
package pt.sapo.hp24.site;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.util.internal.logging.InternalLoggerFactory;
import io.netty.util.internal.logging.Slf4JLoggerFactory;

import java.io.File;
import java.net.URI;

import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.Shutdown;
import org.caudexorigo.cli.CliFactory;
import org.caudexorigo.http.netty4.NettyHttpServer;
import org.caudexorigo.http.netty4.NettyHttpServerCliArgs;
import org.caudexorigo.http.netty4.RequestObserver;
import org.caudexorigo.jpt.JptConfiguration;
import org.caudexorigo.netty.NettyContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.com.broker.client.nio.BrokerClient;

public class Main
{
    private static Logger log = LoggerFactory.getLogger(Main.class);
    private static final int DEFAULT_MAX_CONTENT_LENGHT = 7194304;

    public static void main(String[] args) throws Throwable
    {
        try
        {
            // Routes Netty's internal logging through SLF4J; it is done first so that all later
            // Netty setup logs the same way.
            InternalLoggerFactory.setDefaultFactory(new Slf4JLoggerFactory());

            NettyHttpServerCliArgs cargs = CliFactory.parseArguments(NettyHttpServerCliArgs.class, args);

            String root_dir = cargs.getRootDirectory();
            File r = new File(root_dir);
            URI root_uri = r.getCanonicalFile().toURI();
            String host = cargs.getHost();
            int port = cargs.getPort();

            log.info(String.format("Server Init: %nRoot Directory: %s%nHost: %s%nPort: %s%n", root_uri.toString(), host, port));

            NettyContext nettyCtx = SiteNettyContext.get();
            // Host and port come from the system properties broker.host and broker.port, falling
            // back to the defaults shown. The client shares the server's Netty context.
            BrokerClient bk = new BrokerClient(System.getProperty("broker.host", "broker.portal.example"), Integer.getInteger("broker.port", 3323), nettyCtx);
            bk.connectAsync();

            boolean show_full_errors = JptConfiguration.fullErrors();

            NettyHttpServer server = new NettyHttpServer(host, port);

            server.setNettyContext(nettyCtx);

            server.setRouter(new AppRouter(root_uri, bk));

            server.setResponseFormatter(new Sapo24ResponseFormatter(show_full_errors));

            server.setRequestObserver(new RequestObserver()
            {
                @Override
                public void begin(ChannelHandlerContext ctx, HttpRequest request)
                {
                }

                // Requests with the CACHE-WARM user agent and any URI starting with /assets are
                // not logged. A missing or blank User-Agent is logged as unknown-ua.
                @Override
                public void end(ChannelHandlerContext ctx, HttpRequest request, HttpResponse response)
                {

                    String ua = StringUtils.trimToNull(request.headers().get("User-Agent"));
                    String sua = StringUtils.defaultString(ua, "unknown-ua");

                    if ("CACHE-WARM".equals(sua))
                    {
                        return;
                    }

                    String path = request.getUri();
                    if (path.startsWith("/assets"))
                    {
                        return;
                    }

                    String verb = request.getMethod().name();

                    int status = response.getStatus().code();
                    String remoteIp = StringUtils.substringBetween(ctx.channel().remoteAddress().toString(), "/", ":");
                    String ncache = StringUtils.defaultString(StringUtils.trimToNull(response.headers().get("X-NCache")), "pass-through");

                    String log_line = String.format("%s ncache:%s \"%s %s\" - %s # %s", remoteIp, ncache, verb, path, status, sua);

                    log.info(log_line);
                }
            });

            // The limit is set before start so that it applies from the first request.
            server.setMaxContentLenght(DEFAULT_MAX_CONTENT_LENGHT);
            server.start();

            log.info("Server Started");

        }
        catch (Throwable e)
        {
            Shutdown.now(e);
        }
    }

}
