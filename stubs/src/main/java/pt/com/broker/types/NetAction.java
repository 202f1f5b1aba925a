/*
 * Stand-in for pt.com.broker.types.NetAction, a broker client library that no registry serves: the
 * members the project calls, written from their callers. The kind of destination a message goes to.
 */
package pt.com.broker.types;

public class NetAction
{
	public enum DestinationType
	{
		TOPIC
	}
}
