package pt.sapo.hp24.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class Text {

	/**
	 * Lower-case words of letters and digits, in order; every other character separates words.
	 * Null gives an empty list.
	 */
	public static List<String> tokenize(String text) {
		List<String> tokens = new ArrayList<>();
		if (text == null) {
			return tokens;
		}
		for (String token : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
			if (!token.isEmpty()) {
				tokens.add(token);
			}
		}
		return tokens;
	}

	/**
	 * The text without markup, cut at the last word that ends within size characters; ellipsis
	 * adds "..." when it was cut. Null gives "".
	 */
	public static String getSummary(String text, int size, boolean ellipsis) {
		String plain = StringUtils.normalizeSpace(StringUtils.defaultString(text).replaceAll("<[^>]*>", " "));
		if (plain.length() <= size) {
			return plain;
		}
		int cut = plain.lastIndexOf(' ', size);
		String summary = plain.substring(0, cut > 0 ? cut : size);
		return ellipsis ? summary + "..." : summary;
	}
}
