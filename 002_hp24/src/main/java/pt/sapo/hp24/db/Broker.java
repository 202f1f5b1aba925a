/*
 * Wraps one broker client connection: each instance connects as soon as it is constructed.
 * Subscriptions decode every received payload as UTF-8 and hand it to a shared five-thread pool,
 * either as an index-update task or as a cache-warming task. Publish sends plain text to a
 * destination. Handlers therefore run on the pool, not on the client's delivery thread.
 */
package pt.sapo.hp24.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.com.broker.client.nio.BrokerClient;
import pt.com.broker.client.nio.events.NotificationListenerAdapter;
import pt.com.broker.client.nio.server.HostInfo;
import pt.com.broker.types.NetAction;
import pt.com.broker.types.NetNotification;

public class Broker {
	static final Logger log = LoggerFactory.getLogger(Broker.class);
	/**
	 * Shared by all instances and by both subscription kinds, so at most five tasks run at once
	 * and any further tasks queue.
	 */
	private final static ExecutorService executor = Executors.newFixedThreadPool(5);

	/**
	 * Read once at class load, so changing the system properties afterwards has no effect; the
	 * port falls back to 3323.
	 */
	private final static String BROKER_HOST = System.getProperty("broker.host", "broker.example");
	private final static Integer BROKER_PORT = Integer.getInteger("broker.port", 3323);

	private BrokerClient bClient;

	public Broker() {
		bClient = new BrokerClient(BROKER_HOST, BROKER_PORT);
		bClient.connect();
	}

	public Broker(String brokerHost, int brokerPort) throws Throwable {
		bClient = new BrokerClient(brokerHost, brokerPort);
		bClient.connect();
	}

	public void consume(NetAction.DestinationType destinationType, String destination) throws Throwable {
		bClient.subscribe(destination, destinationType, new NotificationListenerAdapter() {



			// A decoding or submission failure is printed, and the method still returns true.
			public boolean onMessage(final NetNotification notification, final HostInfo hostInfo) {
				try {

					final String message = new String(notification.getMessage().getPayload(),
							"UTF-8");
					executor.execute(new IndexerConsumer(message));

				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
	}


	public void consumeWarmerCache(NetAction.DestinationType destinationType, String destination) throws Throwable {
		bClient.subscribe(destination, destinationType, new NotificationListenerAdapter() {



			public boolean onMessage(final NetNotification notification, final HostInfo hostInfo) {
				try {

					final String message = new String(notification.getMessage().getPayload(),
							"UTF-8");
					executor.execute(new CacherConsumer(message));

				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
	}

	/**
	 * Failures are printed rather than thrown, so callers cannot tell whether the message went
	 * out.
	 */
	public void publish(NetAction.DestinationType destinationType, String destination, String message) {
		try {
			log.debug("Producer generating message.");
			bClient.publish(message, destination, destinationType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
