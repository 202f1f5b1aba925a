/*
 * Stand-in for the message broker server the three programs reach through pt.com.broker's
 * BrokerClient: listens on 127.0.0.1 and hands each message published to a destination to every
 * connection subscribed to it, in this process or another.
 */
package stubs.broker;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Wire form, both ways: each frame is a 4-byte big-endian length, then one op byte, a 2-byte length
 * and the UTF-8 key {@code <DestinationType>:<destination>} (e.g. {@code TOPIC:/sapo/24h/backoffice}),
 * then the payload bytes. Ops: 'S' subscribes the connection to the key and is answered by the
 * same frame with op 'A'; 'P' publishes its payload and is sent on unchanged to every subscriber
 * of the key.
 * <p>
 * Start with {@code java -cp <stubs classpath> stubs.broker.BrokerServer [port]} (default 3323), or
 * in-process with {@code new BrokerServer(port).start()} and {@code close()}; port 0 takes a free
 * port, which {@link #getPort()} gives after start.
 */
public class BrokerServer implements AutoCloseable
{
	private final int port;
	private final EventLoopGroup bossGroup = new NioEventLoopGroup(1);
	private final EventLoopGroup workerGroup = new NioEventLoopGroup();
	private final Map<String, ChannelGroup> subscribers = new ConcurrentHashMap<>();
	private Channel serverChannel;

	public BrokerServer(int port)
	{
		this.port = port;
	}

	public static void main(String[] args) throws Exception
	{
		BrokerServer server = new BrokerServer(args.length > 0 ? Integer.parseInt(args[0]) : 3323).start();
		System.out.println("Broker listening on 127.0.0.1:" + server.getPort());
		server.serverChannel.closeFuture().sync();
	}

	public BrokerServer start() throws InterruptedException
	{
		serverChannel = new ServerBootstrap().group(bossGroup, workerGroup).channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<SocketChannel>()
		{
			@Override
			protected void initChannel(SocketChannel ch)
			{
				ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4), new LengthFieldPrepender(4), new Handler());
			}
		}).bind("127.0.0.1", port).sync().channel();
		return this;
	}

	public int getPort()
	{
		return ((InetSocketAddress) serverChannel.localAddress()).getPort();
	}

	@Override
	public void close()
	{
		if (serverChannel != null)
		{
			serverChannel.close().syncUninterruptibly();
		}
		workerGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
		bossGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
	}

	private class Handler extends ChannelInboundHandlerAdapter
	{
		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg)
		{
			ByteBuf frame = (ByteBuf) msg;
			byte op = frame.getByte(0);
			String key = frame.toString(3, frame.getUnsignedShort(1), StandardCharsets.UTF_8);
			ChannelGroup group = subscribers.computeIfAbsent(key, k -> new DefaultChannelGroup(GlobalEventExecutor.INSTANCE));
			if (op == 'S')
			{
				group.add(ctx.channel());
				ctx.writeAndFlush(frame.setByte(0, 'A'));
			}
			else if (op == 'P')
			{
				group.writeAndFlush(frame);
			}
			else
			{
				frame.release();
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
		{
			ctx.close();
		}
	}
}
