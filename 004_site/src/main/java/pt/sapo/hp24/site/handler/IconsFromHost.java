package pt.sapo.hp24.site.handler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;

import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.http.netty4.HttpAction;
import org.caudexorigo.http.netty4.ParameterDecoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.sapo.hp24.tools.Host;

public class IconsFromHost extends HttpAction
{

	@SuppressWarnings("unused")
	private final static Logger log = LoggerFactory.getLogger(IconsFromHost.class);

	@Override
	public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse rsp)
	{
		ParameterDecoder dec = new ParameterDecoder(request);
		final String host = StringUtils.defaultString(dec.getParameter("host"), "www.sapo.pt").toLowerCase();

		rsp.setStatus(HttpResponseStatus.FOUND);
		rsp.headers().add("Location", Host.icon(host, 128, 128));
	}

	public static String getHost(String url)
	{
		if (url == null || url.length() == 0)
			return "";

		int doubleslash = url.indexOf("//");
		if (doubleslash == -1)
			doubleslash = 0;
		else
			doubleslash += 2;

		int end = url.indexOf('/', doubleslash);
		end = end >= 0 ? end : url.length();

		int question = url.indexOf('?', doubleslash);
		// The "> 0" test ignores a match at index 0, which only happens when the URL has no "//".
		end = question > 0 && question < end ? question : end;

		int port = url.indexOf(':', doubleslash);
		end = port > 0 && port < end ? port : end;

		return url.substring(doubleslash, end).toLowerCase();
	}
}
