/*
 * Connects a BrokerClient in the constructor, then subscribes to a destination. Each payload
 * received is decoded as UTF-8 and handed to a MetaCacheConsumer on a shared thread pool. The
 * class can also publish plain strings. Both consume and publish rely on the client the
 * constructor connected.
 */
package pt.sapo.hp24.indexer;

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
	 * Static, so all Broker instances share it. At most five consumers run at a time across every
	 * subscription, and further tasks wait in the pool's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(5);

	private BrokerClient bClient;

	public Broker(String brokerHost, int brokerPort) throws Throwable {
		bClient = new BrokerClient(brokerHost, brokerPort);
		bClient.connect();
	}

	public void consume(NetAction.DestinationType destinationType, String destination)
			throws Throwable {
		bClient.subscribe(destination, destinationType, new NotificationListenerAdapter() {
			public boolean onMessage(NetNotification notification, HostInfo host) {
				try {
					String message = new String(notification.getMessage().getPayload(), "UTF-8");
					executor.execute(new MetaCacheConsumer(message));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returns true whether or not decoding and submission worked; failures are only
				// printed.
				return true;
			}

		});
	}

	public void publish(NetAction.DestinationType destinationType, String destination,
			String message) {
		try {
			log.debug("Producer generating message.");
			// Exceptions are printed rather than thrown, so the caller cannot tell whether the
			// publish succeeded.
			bClient.publish(message, destination, destinationType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
