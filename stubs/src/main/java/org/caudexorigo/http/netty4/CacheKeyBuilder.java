/*
 * Stand-in for org.caudexorigo.http.netty4.CacheKeyBuilder, a library that no registry serves: the
 * members the project calls, written from their callers. Gives CacheAdapter the key of a request.
 */
package org.caudexorigo.http.netty4;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;

public interface CacheKeyBuilder
{
	CacheKey build(ChannelHandlerContext ctx, FullHttpRequest request);
}
