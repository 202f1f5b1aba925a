/*
 * Stand-in for pt.com.broker.types.NetNotification, a broker client library that no registry
 * serves: the members the project calls, written from their callers. A message delivered to a
 * subscriber.
 */
package pt.com.broker.types;

public class NetNotification
{
	private final NetBrokerMessage message;

	public NetNotification(NetBrokerMessage message)
	{
		this.message = message;
	}

	public NetBrokerMessage getMessage()
	{
		return message;
	}
}
