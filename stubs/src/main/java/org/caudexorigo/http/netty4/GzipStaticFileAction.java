/*
 * Stand-in for org.caudexorigo.http.netty4.GzipStaticFileAction, a library that no registry serves:
 * the members the project calls, written from their callers. A StaticFileAction whose body is
 * gzipped when the client accepts gzip.
 */
package org.caudexorigo.http.netty4;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;

import java.net.URI;

public class GzipStaticFileAction extends StaticFileAction
{
	public GzipStaticFileAction(URI rootDirectory, long cacheAge)
	{
		super(rootDirectory, cacheAge);
	}

	@Override
	public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response)
	{
		super.service(ctx, request, response);
		if (String.valueOf(request.headers().get(HttpHeaderNames.ACCEPT_ENCODING)).toLowerCase().contains("gzip"))
		{
			CompressionAdapter.compress(response, "gzip");
		}
	}
}
