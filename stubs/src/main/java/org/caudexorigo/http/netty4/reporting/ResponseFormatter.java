/*
 * Stand-in for org.caudexorigo.http.netty4.reporting.ResponseFormatter, a library that no registry
 * serves: the members the project calls, written from their callers. NettyHttpServer hands it the
 * responses that end in an error status so it can write their body.
 */
package org.caudexorigo.http.netty4.reporting;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;

public interface ResponseFormatter
{
	void formatResponse(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response);

	void formatResponse(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response, Throwable error);

	String getStackTrace(Throwable error, boolean fullInfo);
}
