/*
 * Stand-in for org.caudexorigo.http.netty4.WebException, a library that no registry serves: the
 * members the project calls, written from their callers. NettyHttpServer answers with its status.
 */
package org.caudexorigo.http.netty4;

public class WebException extends RuntimeException
{
	private final int httpStatusCode;

	public WebException(Throwable cause, int httpStatusCode)
	{
		super(cause.getMessage(), cause);
		this.httpStatusCode = httpStatusCode;
	}

	public int getHttpStatusCode()
	{
		return httpStatusCode;
	}
}
