/*
 * Stand-in for org.caudexorigo.netty.NettyContext, a library that no registry serves: the members
 * the project calls, written from their callers. Holds the Netty event loop groups that an HTTP
 * server and a broker client of one process share.
 */
package org.caudexorigo.netty;

import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;

public class NettyContext
{
	private final EventLoopGroup bossGroup;
	private final EventLoopGroup workerGroup;

	public NettyContext()
	{
		bossGroup = new NioEventLoopGroup(1);
		workerGroup = new NioEventLoopGroup();
	}

	public EventLoopGroup getBossGroup()
	{
		return bossGroup;
	}

	public EventLoopGroup getWorkerGroup()
	{
		return workerGroup;
	}
}
