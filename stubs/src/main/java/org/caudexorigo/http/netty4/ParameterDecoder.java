/*
 * Stand-in for org.caudexorigo.http.netty4.ParameterDecoder, a library that no registry serves: the
 * members the project calls, written from their callers. Reads the query string parameters.
 */
package org.caudexorigo.http.netty4;

import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.util.List;
import java.util.Map;

public class ParameterDecoder
{
	private final Map<String, List<String>> parameters;

	public ParameterDecoder(FullHttpRequest request)
	{
		parameters = new QueryStringDecoder(request.uri()).parameters();
	}

	/** The first value of the parameter, or null when it is absent. */
	public String getParameter(String name)
	{
		List<String> values = parameters.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}
}
