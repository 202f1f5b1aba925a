/*
 * Stand-in for org.caudexorigo.jpt.web.HttpJptContext, from a library that no registry serves: the
 * members the project calls, written from their callers. What a controller (and a template, as
 * $jpt) sees of the request and response.
 */
package org.caudexorigo.jpt.web;

import java.io.IOException;
import java.io.Writer;
import java.net.URI;

public class HttpJptContext
{
	private final HttpJptProcessor processor;

	public HttpJptContext(HttpJptProcessor processor, URI templateUri)
	{
		this.processor = processor;
	}

	public void setHeader(String name, String value)
	{
		processor.setHeader(name, value);
	}

	/** The request path, without the query string. */
	public String getRequestPath()
	{
		return processor.getRequestPath();
	}

	public String getParameter(String name)
	{
		return processor.getParameter(name);
	}

	public Writer getWriter() throws IOException
	{
		return processor.getWriter();
	}
}
