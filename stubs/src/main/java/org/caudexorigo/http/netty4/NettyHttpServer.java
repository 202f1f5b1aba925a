/*
 * Stand-in for org.caudexorigo.http.netty4.NettyHttpServer, a library that no registry serves: the
 * members the project calls, written from their callers. A Netty HTTP server (HttpServerCodec +
 * HttpObjectAggregator) that asks the router for each request's action and runs it. A WebException
 * answers with its status, any other failure with 500; error statuses get their body from the
 * ResponseFormatter. The RequestObserver sees each request begin and end.
 */
package org.caudexorigo.http.netty4;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;

import org.caudexorigo.http.netty4.reporting.ResponseFormatter;
import org.caudexorigo.netty.NettyContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NettyHttpServer
{
	private static final Logger log = LoggerFactory.getLogger(NettyHttpServer.class);

	private final String host;
	private final int port;
	private NettyContext nettyContext;
	private RequestRouter router;
	private ResponseFormatter responseFormatter;
	private RequestObserver requestObserver;
	private int maxContentLength = 1024 * 1024;

	public NettyHttpServer(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	public void setNettyContext(NettyContext nettyContext)
	{
		this.nettyContext = nettyContext;
	}

	public void setRouter(RequestRouter router)
	{
		this.router = router;
	}

	public void setResponseFormatter(ResponseFormatter responseFormatter)
	{
		this.responseFormatter = responseFormatter;
	}

	public void setRequestObserver(RequestObserver requestObserver)
	{
		this.requestObserver = requestObserver;
	}

	public void setMaxContentLenght(int maxContentLength)
	{
		this.maxContentLength = maxContentLength;
	}

	/** Binds host:port and returns once the server listens. */
	public void start() throws InterruptedException
	{
		NettyContext nctx = nettyContext != null ? nettyContext : new NettyContext();
		ServerBootstrap b = new ServerBootstrap().group(nctx.getBossGroup(), nctx.getWorkerGroup()).channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<SocketChannel>()
		{
			@Override
			protected void initChannel(SocketChannel ch)
			{
				ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(maxContentLength), new Handler());
			}
		});
		b.bind(host, port).sync();
	}

	private class Handler extends SimpleChannelInboundHandler<FullHttpRequest>
	{
		@Override
		protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request)
		{
			if (requestObserver != null)
			{
				requestObserver.begin(ctx, request);
			}
			FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, ctx.alloc().buffer());
			try
			{
				router.map(ctx, request).service(ctx, request, response);
				if (response.status().code() >= 400 && !response.content().isReadable() && responseFormatter != null)
				{
					responseFormatter.formatResponse(ctx, request, response);
				}
			}
			catch (Throwable t)
			{
				int status = t instanceof WebException ? ((WebException) t).getHttpStatusCode() : 500;
				if (status >= 500)
				{
					log.error(request.method() + " " + request.uri(), t);
				}
				response.release();
				response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(status), ctx.alloc().buffer());
				if (responseFormatter != null)
				{
					responseFormatter.formatResponse(ctx, request, response, t);
				}
			}
			HttpUtil.setContentLength(response, response.content().readableBytes());
			if (request.method().equals(HttpMethod.HEAD))
			{
				response.content().clear();
			}
			boolean keepAlive = HttpUtil.isKeepAlive(request);
			HttpUtil.setKeepAlive(response, keepAlive);
			if (requestObserver != null)
			{
				requestObserver.end(ctx, request, response);
			}
			if (keepAlive)
			{
				ctx.writeAndFlush(response);
			}
			else
			{
				ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
		{
			log.debug("connection error", cause);
			ctx.close();
		}
	}
}
