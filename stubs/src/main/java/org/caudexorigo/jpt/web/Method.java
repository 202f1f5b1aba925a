/*
 * Stand-in for org.caudexorigo.jpt.web.Method, from a library that no registry serves: the HTTP
 * method of the request a template renders for.
 */
package org.caudexorigo.jpt.web;

public enum Method
{
	GET, HEAD, POST, PUT, DELETE, OPTIONS, TRACE, CONNECT, PATCH
}
