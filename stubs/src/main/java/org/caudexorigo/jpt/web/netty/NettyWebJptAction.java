/*
 * Stand-in for org.caudexorigo.jpt.web.netty.NettyWebJptAction, from a library that no registry
 * serves: the members the project calls, written from their callers. Renders a template for a Netty
 * request: creates the controller the template names, calls init(), renders with $this and $jpt.
 */
package org.caudexorigo.jpt.web.netty;

import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.jexl3.JexlException;
import org.caudexorigo.http.netty4.HttpAction;
import org.caudexorigo.io.NullOutputStream;
import org.caudexorigo.jpt.JptConfiguration;
import org.caudexorigo.jpt.JptInstance;
import org.caudexorigo.jpt.JptInstanceBuilder;
import org.caudexorigo.jpt.web.HttpJptContext;
import org.caudexorigo.jpt.web.HttpJptController;
import org.caudexorigo.jpt.web.HttpJptProcessor;
import org.caudexorigo.jpt.web.Method;

public class NettyWebJptAction extends HttpAction
{
	private final URI templateUri;

	public NettyWebJptAction(URI templateUri)
	{
		this.templateUri = templateUri;
	}

	@Override
	public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response)
	{
		JptInstance jpt = JptInstanceBuilder.getJptInstance(templateUri);
		Processor processor = new Processor(ctx, request, response);
		HttpJptContext httpContext = new HttpJptContext(processor, templateUri);
		if (!response.headers().contains(HttpHeaderNames.CONTENT_TYPE))
		{
			// a subclass may have set its own type before rendering
			response.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/html; charset=" + JptConfiguration.encoding());
		}
		try
		{
			HttpJptController controller = (HttpJptController) Class.forName(jpt.getCtxObjectType()).getDeclaredConstructor().newInstance();
			controller.setHttpContext(httpContext);
			controller.init();

			Map<String, Object> renderContext = new HashMap<>();
			renderContext.put("$this", controller);
			renderContext.put("$jpt", httpContext);
			Writer writer = processor.getWriter();
			jpt.render(renderContext, writer);
			writer.flush();
		}
		catch (JexlException e)
		{
			// an exception thrown by a controller's getter reaches the server as itself
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : e;
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	private static class Processor implements HttpJptProcessor
	{
		private final ChannelHandlerContext ctx;
		private final FullHttpRequest request;
		private final FullHttpResponse response;
		private final QueryStringDecoder query;
		private OutputStream out;
		private Writer writer;

		Processor(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response)
		{
			this.ctx = ctx;
			this.request = request;
			this.response = response;
			this.query = new QueryStringDecoder(request.uri());
		}

		@Override
		public void setStatus(int status)
		{
			response.setStatus(HttpResponseStatus.valueOf(status));
		}

		@Override
		public int getStatus()
		{
			return response.status().code();
		}

		@Override
		public void setSessionValue(String name, Object value)
		{
			throw new UnsupportedOperationException("sessions");
		}

		@Override
		public Object getSessionValue(String name)
		{
			throw new UnsupportedOperationException("sessions");
		}

		@Override
		public void setHeader(String name, String value)
		{
			response.headers().set(name, value);
		}

		@Override
		public String getHeader(String name)
		{
			return request.headers().get(name);
		}

		@Override
		public void include(String path)
		{
			throw new UnsupportedOperationException("include");
		}

		@Override
		public Writer getWriter() throws IOException
		{
			if (writer == null)
			{
				writer = new OutputStreamWriter(getOutputStream(), JptConfiguration.encoding());
			}
			return writer;
		}

		@Override
		public OutputStream getOutputStream()
		{
			if (out == null)
			{
				out = request.method().equals(HttpMethod.HEAD) ? new NullOutputStream() : new ByteBufOutputStream(response.content());
			}
			return out;
		}

		@Override
		public InputStream getInputStream()
		{
			return new ByteBufInputStream(request.content());
		}

		@Override
		public String getRequestPath()
		{
			return query.path();
		}

		@Override
		public List<String> getParameters(String name)
		{
			return query.parameters().get(name);
		}

		@Override
		public Map<String, List<String>> getParameters()
		{
			return query.parameters();
		}

		@Override
		public String getParameter(String name)
		{
			List<String> values = getParameters(name);
			return values == null || values.isEmpty() ? null : values.get(0);
		}

		@Override
		public Method getMethod()
		{
			return Method.valueOf(request.method().name());
		}

		@Override
		public InetSocketAddress getClientRemoteAddress()
		{
			return (InetSocketAddress) ctx.channel().remoteAddress();
		}

		@Override
		public InetSocketAddress getClientLocalAddress()
		{
			return (InetSocketAddress) ctx.channel().localAddress();
		}

		@Override
		public void clearResponse()
		{
			response.content().clear();
		}
	}
}
