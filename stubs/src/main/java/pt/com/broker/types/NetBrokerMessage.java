/*
 * Stand-in for pt.com.broker.types.NetBrokerMessage, a broker client library that no registry
 * serves: the members the project calls, written from their callers. The body of a delivered message.
 */
package pt.com.broker.types;

public class NetBrokerMessage
{
	private final byte[] payload;

	public NetBrokerMessage(byte[] payload)
	{
		this.payload = payload;
	}

	public byte[] getPayload()
	{
		return payload;
	}
}
