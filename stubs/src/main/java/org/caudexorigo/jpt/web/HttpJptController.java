/*
 * Stand-in for org.caudexorigo.jpt.web.HttpJptController, from a library that no registry serves:
 * the members the project calls, written from their callers. A template's controller: given the
 * context, init() runs before the template renders with it as $this.
 */
package org.caudexorigo.jpt.web;

public abstract class HttpJptController
{
	private HttpJptContext httpContext;

	public HttpJptContext getHttpContext()
	{
		return httpContext;
	}

	public void setHttpContext(HttpJptContext httpContext)
	{
		this.httpContext = httpContext;
	}

	public abstract void init();
}
