/*
 * Stand-in for org.caudexorigo.http.netty4.RequestObserver, a library that no registry serves: the
 * members the project calls, written from their callers. Told when a request begins and ends.
 */
package org.caudexorigo.http.netty4;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponse;

public interface RequestObserver
{
	void begin(ChannelHandlerContext ctx, HttpRequest request);

	void end(ChannelHandlerContext ctx, HttpRequest request, HttpResponse response);
}
