/*
 * Stand-in for org.caudexorigo.http.netty4.RedirectAction, a library that no registry serves: the
 * members the project calls, written from their callers. Answers with a redirect to a fixed location.
 */
package org.caudexorigo.http.netty4;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;

public class RedirectAction extends HttpAction
{
	private final String location;
	private final HttpResponseStatus status;

	public RedirectAction(String location, HttpResponseStatus status)
	{
		this.location = location;
		this.status = status;
	}

	@Override
	public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response)
	{
		response.setStatus(status);
		response.headers().set(HttpHeaderNames.LOCATION, location);
	}
}
