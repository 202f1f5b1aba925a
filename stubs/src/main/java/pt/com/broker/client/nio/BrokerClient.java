/*
 * Stand-in for pt.com.broker.client.nio.BrokerClient, a broker client library that no registry
 * serves: the members the project calls, written from their callers. Talks over TCP to the broker
 * server in stubs.broker.BrokerServer, whose javadoc gives the frame format. The connection is
 * opened again 2 s after it fails or closes, and the subscriptions are sent again on it.
 */
package pt.com.broker.client.nio;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.util.concurrent.DefaultThreadFactory;
import io.netty.util.concurrent.Promise;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.caudexorigo.netty.NettyContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.com.broker.client.nio.events.NotificationListenerAdapter;
import pt.com.broker.client.nio.exceptions.UnavailableAgentException;
import pt.com.broker.client.nio.server.HostInfo;
import pt.com.broker.types.NetAction;
import pt.com.broker.types.NetBrokerMessage;
import pt.com.broker.types.NetNotification;

public class BrokerClient
{
	private static final Logger log = LoggerFactory.getLogger(BrokerClient.class);

	private final String host;
	private final int port;
	private final HostInfo hostInfo;
	private final EventLoopGroup group;
	private final Map<String, List<NotificationListenerAdapter>> listeners = new ConcurrentHashMap<>();
	private final Queue<Promise<Void>> acks = new ConcurrentLinkedQueue<>();
	private volatile Channel channel;

	public BrokerClient(String host, int port)
	{
		this(host, port, new NioEventLoopGroup(1, new DefaultThreadFactory("broker-client", true)));
	}

	public BrokerClient(String host, int port, NettyContext ctx)
	{
		this(host, port, ctx.getWorkerGroup());
	}

	private BrokerClient(String host, int port, EventLoopGroup group)
	{
		this.host = host;
		this.port = port;
		this.hostInfo = new HostInfo(host, port);
		this.group = group;
	}

	/** Opens the connection and waits for the first attempt to end. */
	public void connect()
	{
		ChannelFuture f = connectAsync().awaitUninterruptibly();
		if (f.isSuccess())
		{
			// The future's listener may not have run yet: a publish right after connect needs the channel.
			channel = f.channel();
		}
	}

	public ChannelFuture connectAsync()
	{
		Bootstrap b = new Bootstrap().group(group).channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>()
		{
			@Override
			protected void initChannel(SocketChannel ch)
			{
				ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4), new LengthFieldPrepender(4), new Handler());
			}
		});
		ChannelFuture f = b.connect(host, port);
		f.addListener((ChannelFuture cf) -> {
			if (cf.isSuccess())
			{
				channel = cf.channel();
				log.info("Connected to broker {}", hostInfo);
				for (String key : listeners.keySet())
				{
					sendSubscribe(channel, key);
				}
			}
			else
			{
				log.warn("Broker {} unavailable: {}", hostInfo, cf.cause().toString());
				group.schedule(this::connectAsync, 2, TimeUnit.SECONDS);
			}
		});
		return f;
	}

	/** Waits until the broker has taken the subscription when connected; else it is sent on connecting. */
	public void subscribe(String destination, NetAction.DestinationType destinationType, NotificationListenerAdapter listener)
	{
		String key = destinationType + ":" + destination;
		listeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
		Channel ch = channel;
		if (ch != null && ch.isActive())
		{
			sendSubscribe(ch, key).awaitUninterruptibly(5, TimeUnit.SECONDS);
		}
	}

	public void publish(String message, String destination, NetAction.DestinationType destinationType) throws UnavailableAgentException
	{
		Channel ch = channel;
		if (ch == null || !ch.isActive())
		{
			throw new UnavailableAgentException("No connection to broker " + hostInfo);
		}
		ch.writeAndFlush(frame('P', destinationType + ":" + destination, message.getBytes(StandardCharsets.UTF_8)));
	}

	private Promise<Void> sendSubscribe(Channel ch, String key)
	{
		Promise<Void> ack = ch.eventLoop().newPromise();
		ch.eventLoop().execute(() -> {
			acks.add(ack);
			ch.writeAndFlush(frame('S', key, new byte[0]));
		});
		return ack;
	}

	private static ByteBuf frame(char op, String key, byte[] payload)
	{
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		return Unpooled.buffer(3 + k.length + payload.length).writeByte(op).writeShort(k.length).writeBytes(k).writeBytes(payload);
	}

	private class Handler extends SimpleChannelInboundHandler<ByteBuf>
	{
		@Override
		protected void channelRead0(ChannelHandlerContext ctx, ByteBuf in)
		{
			byte op = in.readByte();
			String key = in.readCharSequence(in.readUnsignedShort(), StandardCharsets.UTF_8).toString();
			if (op == 'A')
			{
				Promise<Void> ack = acks.poll();
				if (ack != null)
				{
					ack.trySuccess(null);
				}
			}
			else if (op == 'P')
			{
				NetNotification notification = new NetNotification(new NetBrokerMessage(ByteBufUtil.getBytes(in)));
				for (NotificationListenerAdapter l : listeners.getOrDefault(key, List.of()))
				{
					l.onMessage(notification, hostInfo);
				}
			}
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx)
		{
			log.warn("Connection to broker {} closed", hostInfo);
			acks.clear();
			ctx.channel().eventLoop().schedule(BrokerClient.this::connectAsync, 2, TimeUnit.SECONDS);
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
		{
			log.warn("Broker connection error: {}", cause.toString());
			ctx.close();
		}
	}
}
