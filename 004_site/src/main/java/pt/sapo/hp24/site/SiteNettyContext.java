package pt.sapo.hp24.site;

import org.caudexorigo.netty.NettyContext;

/**
 * The one Netty context of the site process, shared by the HTTP server and the broker client.
 */
public class SiteNettyContext
{
	private static final NettyContext ctx = new NettyContext();

	public static NettyContext get()
	{
		return ctx;
	}
}
