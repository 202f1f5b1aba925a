/*
 * Stand-in for org.caudexorigo.http.netty4.RequestRouter, a library that no registry serves: the
 * members the project calls, written from their callers. Picks the action for a request.
 */
package org.caudexorigo.http.netty4;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;

public interface RequestRouter
{
	HttpAction map(ChannelHandlerContext ctx, FullHttpRequest request);
}
