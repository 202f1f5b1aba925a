package pt.sapo.hp24.tools;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Url {

	/**
	 * Encodes a value for use in a query string, as UTF-8; null gives "".
	 */
	public static String enc(String value) {
		return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
