/*
 * Site host name, and a root URL built from it at class load.
 */
package pt.sapo.hp24.api;

public class Site {
	public static final String HOST = "saponow";
	public static final String MAIN_URL = String.format("http://%s/", HOST);
}
