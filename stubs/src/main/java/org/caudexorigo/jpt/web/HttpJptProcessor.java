/*
 * Stand-in for org.caudexorigo.jpt.web.HttpJptProcessor, from a library that no registry serves:
 * the members the project implements, written from their callers. The request and response a
 * template renders for.
 */
package org.caudexorigo.jpt.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

public interface HttpJptProcessor
{
	void setStatus(int status);

	int getStatus();

	void setSessionValue(String name, Object value);

	Object getSessionValue(String name);

	void setHeader(String name, String value);

	String getHeader(String name);

	void include(String path);

	Writer getWriter() throws IOException;

	OutputStream getOutputStream() throws IOException;

	InputStream getInputStream() throws IOException;

	String getRequestPath();

	List<String> getParameters(String name);

	Map<String, List<String>> getParameters();

	String getParameter(String name);

	Method getMethod();

	InetSocketAddress getClientRemoteAddress();

	InetSocketAddress getClientLocalAddress();

	void clearResponse();
}
