/*
 * Stand-in for org.caudexorigo.http.netty4.CompressionAdapter, a library that no registry serves:
 * the members the project calls, written from their callers. Compresses an action's response body
 * with gzip or deflate, as the request's Accept-Encoding allows.
 */
package org.caudexorigo.http.netty4;

import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

public class CompressionAdapter extends HttpAction
{
	private final HttpAction action;

	public CompressionAdapter(HttpAction action)
	{
		this.action = action;
	}

	@Override
	public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response)
	{
		action.service(ctx, request, response);
		String accept = String.valueOf(request.headers().get(HttpHeaderNames.ACCEPT_ENCODING)).toLowerCase();
		if (accept.contains("gzip"))
		{
			compress(response, "gzip");
		}
		else if (accept.contains("deflate"))
		{
			compress(response, "deflate");
		}
	}

	static void compress(FullHttpResponse response, String encoding)
	{
		if (!response.content().isReadable() || response.headers().contains(HttpHeaderNames.CONTENT_ENCODING))
		{
			return;
		}
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try (OutputStream out = encoding.equals("gzip") ? new GZIPOutputStream(bout) : new DeflaterOutputStream(bout))
		{
			out.write(ByteBufUtil.getBytes(response.content()));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		response.content().clear().writeBytes(bout.toByteArray());
		response.headers().set(HttpHeaderNames.CONTENT_ENCODING, encoding);
		response.headers().set(HttpHeaderNames.VARY, HttpHeaderNames.ACCEPT_ENCODING);
	}
}
