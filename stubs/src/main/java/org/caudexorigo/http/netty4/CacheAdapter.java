/*
 * Stand-in for org.caudexorigo.http.netty4.CacheAdapter, a library that no registry serves: the
 * members the project calls, written from their callers. Keeps the 200 responses of an action in
 * memory by CacheKey until they expire or clear() is called; the X-NCache header tells "hit" or "miss".
 */
package org.caudexorigo.http.netty4;

import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpResponseStatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheAdapter extends HttpAction
{
	private record Entry(long expires, HttpHeaders headers, byte[] content)
	{
	}

	private final HttpAction action;
	private final CacheKeyBuilder keyBuilder;
	private final Map<CacheKey, Entry> cache = new ConcurrentHashMap<>();

	public CacheAdapter(HttpAction action, CacheKeyBuilder keyBuilder)
	{
		this.action = action;
		this.keyBuilder = keyBuilder;
	}

	@Override
	public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response)
	{
		CacheKey key = keyBuilder.build(ctx, request);
		long now = System.currentTimeMillis();
		Entry e = cache.get(key);
		if (e != null && e.expires > now)
		{
			response.headers().set(e.headers);
			response.content().writeBytes(e.content);
			response.headers().set("X-NCache", "hit");
			return;
		}
		action.service(ctx, request, response);
		if (response.status().equals(HttpResponseStatus.OK))
		{
			cache.put(key, new Entry(now + key.ttlMillis, response.headers().copy(), ByteBufUtil.getBytes(response.content())));
		}
		response.headers().set("X-NCache", "miss");
	}

	public void clear()
	{
		cache.clear();
	}
}
