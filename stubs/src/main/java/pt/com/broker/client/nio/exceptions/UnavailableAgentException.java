/*
 * Stand-in for pt.com.broker.client.nio.exceptions.UnavailableAgentException, a broker client
 * library that no registry serves: the members the project calls, written from their callers.
 * Thrown when no connection to the broker is open.
 */
package pt.com.broker.client.nio.exceptions;

public class UnavailableAgentException extends Exception
{
	public UnavailableAgentException(String message)
	{
		super(message);
	}
}
