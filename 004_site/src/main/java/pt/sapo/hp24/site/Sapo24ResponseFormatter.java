/*
 * Fills the body of HTTP error responses for the Netty server. When the status allows a body, it
 * writes the pre-rendered 404 page for a 404 and the pre-rendered 500 page for any other code,
 * unless full error info is on, in which case it writes the error's own message. Each page is
 * rendered once at class load: the JPT template runs with its controller against a stub request
 * processor whose only live state is the request path. Whatever happens while writing, the finally
 * block passes the error to Shutdown.exitIfCritical.
 */
package pt.sapo.hp24.site;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaders.Names;
import io.netty.handler.codec.http.HttpResponseStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.Shutdown;
import org.caudexorigo.http.netty4.reporting.MessageBody;
import org.caudexorigo.http.netty4.reporting.ResponseFormatter;
import org.caudexorigo.io.UnsynchronizedStringWriter;
import org.caudexorigo.jpt.JptInstance;
import org.caudexorigo.jpt.JptInstanceBuilder;
import org.caudexorigo.jpt.web.HttpJptContext;
import org.caudexorigo.jpt.web.HttpJptController;
import org.caudexorigo.jpt.web.HttpJptProcessor;
import org.caudexorigo.jpt.web.Method;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sapo24ResponseFormatter implements ResponseFormatter
{
	private static Logger log = LoggerFactory.getLogger(Sapo24ResponseFormatter.class);
	/**
	 * Chooses both what the body shows (a generic page or the raw message) and whether logged
	 * failures carry their stack trace.
	 */
	private final boolean showFullErrorInfo;
	
	/**
	 * Error pages are rendered once, when the class loads, and kept as bytes keyed by status code
	 * (empty when the template fails to render); template changes need a restart to show.
	 */
	static Map<Integer,byte[]> mapHtml = new HashMap<>();
	
	static {
		mapHtml.put(404, StringUtils.defaultString(getHtmlFromTemplate("404", "templates/404.xml")).getBytes());
		mapHtml.put(500, StringUtils.defaultString(getHtmlFromTemplate("500", "templates/500.xml")).getBytes());
	}

	/**
	 * Delegates with a null error, so in full-info mode the body is empty and exitIfCritical
	 * receives null.
	 */
	@Override
	public void formatResponse(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response)
	{
		try{
			formatResponse(ctx, request, response, null);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void formatResponse(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response, Throwable error)
	{
		try
		{
			final int code = response.getStatus().code();
			// Statuses that may not carry a body return here untouched, though the finally block
			// still runs.
			if (!MessageBody.allow(code))
			{
				return;
			}

			try
			{
				if (!this.showFullErrorInfo)
				{
					// Every status other than 404, such as 400 or 503, gets the 500 page.
					if(code == HttpResponseStatus.NOT_FOUND.code()) {
						response.headers().set(Names.CONTENT_TYPE, "text/html");
						response.content().writeBytes(mapHtml.get(HttpResponseStatus.NOT_FOUND.code()));
					}else {
						response.headers().set(Names.CONTENT_TYPE, "text/html");
						response.content().writeBytes(mapHtml.get(HttpResponseStatus.INTERNAL_SERVER_ERROR.code()));
					}
				}
				else
				{
					response.headers().set(Names.CONTENT_TYPE, "text/html");
					// Uses the message, or toString() when the message is null; no error at all
					// gives an empty body.
					response.content().writeBytes((error == null ? "" : StringUtils.defaultString(error.getMessage(), error.toString())).getBytes());
				}
			}
			catch(Throwable t){
				logError(t);
			}
		}catch(Throwable e) {
			e.printStackTrace();
		}finally
		{
			Shutdown.exitIfCritical(error);
		}
	}

	/**
	 * Loads the template from the AppRouter root dir and creates the controller class the template
	 * names through reflection. It wires that controller to a stub context, calls init, then
	 * renders with $this and $jpt into a string. Any failure is logged by message only and yields
	 * null.
	 */
	private static String getHtmlFromTemplate(String code, String template){
		String response = null;
		try{
			JptInstance jpt = JptInstanceBuilder.getJptInstance(AppRouter.getRoot_dir().resolve(template));
			HttpJptController page_controller = (HttpJptController) Class.forName(jpt.getCtxObjectType()).newInstance();
			
			// Every method here is a no-op or returns null or 0, except include and
			// getRequestPath, so a controller that reads parameters, headers or the session gets
			// null.
			HttpJptProcessor httpProcessor = new HttpJptProcessor(){
				private URI uri = null;
				
				@Override
				public void setStatus(int i) {}
				
				@Override
				public void setSessionValue(String name, Object value) {}
				
				@Override
				public void setHeader(String name, String value) {}
				
				@Override
				public void include(String path) {
					try {
						this.uri = new URI(path);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}					
				}
				
				@Override
				public Writer getWriter() throws IOException {return null;}
				
				@Override
				public int getStatus() {return 0;}
				
				@Override
				public Object getSessionValue(String name) {return null;}
				
				@Override
				public String getRequestPath() {
					// Throws NullPointerException if include was never called or its URI failed to
					// parse, so include must run before the controller's init.
					return this.uri.getPath();
				}
				
				@Override
				public List<String> getParameters(String name) {return null;}
				
				@Override
				public Map<String, List<String>> getParameters() {return null;}
				
				@Override
				public String getParameter(String name) {return null;}
				
				@Override
				public OutputStream getOutputStream() throws IOException {return null;}
				
				@Override
				public Method getMethod() {return null;}
				
				@Override
				public InputStream getInputStream() throws IOException {return null;}
				
				@Override
				public String getHeader(String name) {return null;}
				
				@Override
				public InetSocketAddress getClientRemoteAddress() {return null;}
				
				@Override
				public InetSocketAddress getClientLocalAddress() {return null;}

				@Override
				public void clearResponse() {}};
			
			// For example, code "404" gives the request path "/404".
			httpProcessor.include(String.format("/%s", code));
			HttpJptContext httpContext = new HttpJptContext(httpProcessor, AppRouter.getRoot_dir().resolve(template));
			page_controller.setHttpContext(httpContext);
			page_controller.init();
		
			Writer writer = new StringWriter();
			
			Map<String, Object> renderContext=new HashMap<>();		
			renderContext.put("$this", page_controller);
			renderContext.put("$jpt", httpContext);
			 
			jpt.render(renderContext, writer);
			response = writer.toString();
		}catch(Throwable t) {
			log.error(StringUtils.defaultString(t.getMessage(), "N/A"));
		}
		return response;
	}

	private void logError(Throwable t)
	{
		if (this.showFullErrorInfo)
		{
			log.error(getMsg(t), t);
		}
		else
		{
			log.error(getMsg(t));
		}
	}

	private String getMsg(Throwable error)
	{ 
		return StringUtils.defaultString(error.getMessage(), "N/A");
	}

	public Sapo24ResponseFormatter(boolean showFullErrorInfo)
	{
		this.showFullErrorInfo = showFullErrorInfo;
	}

	/**
	 * Returns the full printed stack trace when fullInfo is set, otherwise the message or "N/A"; a
	 * null error gives "N/A".
	 */
	@Override
	public String getStackTrace(Throwable error, boolean fullInfo)
	{
		if (error != null)
		{
			if (fullInfo)
			{
				UnsynchronizedStringWriter sw = new UnsynchronizedStringWriter();
				PrintWriter pw = new PrintWriter(sw);
				error.printStackTrace(pw);
				pw.flush();
				return sw.toString();
			}
			else
			{
				return getMsg(error);
			}
		}
		return "N/A";
	}
}
