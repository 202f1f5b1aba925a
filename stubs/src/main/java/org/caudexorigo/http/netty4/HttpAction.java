/*
 * Stand-in for org.caudexorigo.http.netty4.HttpAction, a library that no registry serves: the
 * members the project calls, written from their callers. One handler of a routed request.
 */
package org.caudexorigo.http.netty4;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;

public abstract class HttpAction
{
	public abstract void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response);
}
