/*
 * Stand-in for org.caudexorigo.http.netty4.StaticFileAction, a library that no registry serves: the
 * members the project calls, written from their callers. Serves the file under the root folder
 * named by the request path; a missing file is a 404.
 */
package org.caudexorigo.http.netty4;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

public class StaticFileAction extends HttpAction
{
	private final Path root;
	private final long cacheAge;

	/** cacheAge in seconds; zero or less sends no-cache. */
	public StaticFileAction(URI rootDirectory, long cacheAge)
	{
		this.root = Paths.get(rootDirectory).normalize();
		this.cacheAge = cacheAge;
	}

	@Override
	public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response)
	{
		String path = new QueryStringDecoder(request.uri()).path();
		Path file = root.resolve(path.substring(1)).normalize();
		if (!file.startsWith(root) || !Files.isRegularFile(file))
		{
			throw new WebException(new FileNotFoundException(path), 404);
		}
		try
		{
			response.content().writeBytes(Files.readAllBytes(file));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		String type = URLConnection.getFileNameMap().getContentTypeFor(file.getFileName().toString());
		response.headers().set(HttpHeaderNames.CONTENT_TYPE, Objects.toString(type, "application/octet-stream"));
		response.headers().set(HttpHeaderNames.CACHE_CONTROL, cacheAge > 0 ? "max-age=" + cacheAge : "no-cache");
	}
}
