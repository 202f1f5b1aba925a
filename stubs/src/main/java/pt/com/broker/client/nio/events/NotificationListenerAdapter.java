/*
 * Stand-in for pt.com.broker.client.nio.events.NotificationListenerAdapter, a broker client library
 * that no registry serves: the members the project calls, written from their callers. Receives the
 * messages of one subscription.
 */
package pt.com.broker.client.nio.events;

import pt.com.broker.client.nio.server.HostInfo;
import pt.com.broker.types.NetNotification;

public abstract class NotificationListenerAdapter
{
	public abstract boolean onMessage(NetNotification notification, HostInfo host);
}
