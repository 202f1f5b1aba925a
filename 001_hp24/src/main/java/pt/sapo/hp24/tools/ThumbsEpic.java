package pt.sapo.hp24.tools;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ThumbsEpic {

	/**
	 * The thumbnail service's epic parameter: the image URL in URL-safe Base64, without padding,
	 * so it needs no further escaping in a query string. Null gives "".
	 */
	public static String create(String url) {
		if (url == null) {
			return "";
		}
		return Base64.getUrlEncoder().withoutPadding().encodeToString(url.getBytes(StandardCharsets.UTF_8));
	}
}
