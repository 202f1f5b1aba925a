/*
 * Stand-in for pt.com.broker.client.nio.server.HostInfo, a broker client library that no registry
 * serves: the members the project calls, written from their callers. The broker a message came from.
 */
package pt.com.broker.client.nio.server;

public class HostInfo
{
	private final String hostname;
	private final int port;

	public HostInfo(String hostname, int port)
	{
		this.hostname = hostname;
		this.port = port;
	}

	@Override
	public String toString()
	{
		return hostname + ":" + port;
	}
}
