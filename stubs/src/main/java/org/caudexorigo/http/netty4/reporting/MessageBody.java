/*
 * Stand-in for org.caudexorigo.http.netty4.reporting.MessageBody, a library that no registry
 * serves: the members the project calls, written from their callers.
 */
package org.caudexorigo.http.netty4.reporting;

public class MessageBody
{
	/** Whether a response with this status may carry a body (not 1xx, 204 or 304). */
	public static boolean allow(int statusCode)
	{
		return statusCode >= 200 && statusCode != 204 && statusCode != 304;
	}
}
