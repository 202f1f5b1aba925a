/*
 * Turns a label, a host and token lists into one sparse SVM text line. The line is the class id
 * followed by hashed feature indices, each with value 1. Prefixing each token with HOST, TEXT or
 * META keeps the same word from different sources as separate features.
 */
package pt.sapo.hp24.classifier;

import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class SVMFormatter {

	public static String getLine(String label, String host, String[] text_tokens, String[] meta_tokens) {

		// A TreeSet drops duplicate indices and yields them in ascending order, which the
		// index:value line format relies on.
		final Set<Integer> features = new TreeSet<>();

		String h = "HOST" + ":" + host;
		features.add(Math.abs(h.hashCode()));

		for (final String s : text_tokens) {
			// The regex split leaves empty strings between adjacent separators, so blank tokens
			// are skipped.
			if (StringUtils.isNotBlank(s)) {
				String t = "TEXT" + ":" + s;
				features.add(Math.abs(t.hashCode()));
			}
		}

		for (final String s : meta_tokens) {
			if (StringUtils.isNotBlank(s)) {
				String m = "META" + ":" + s;
				features.add(Math.abs(m.hashCode()));
			}
		}

		final StringBuilder sb = new StringBuilder();
		// The label must be known to ClassLabel; an unknown one throws there.
		sb.append(ClassLabel.getId(label));
		sb.append(" ");

		for (final Integer index : features) {
			sb.append(index);
			sb.append(":1");
			sb.append(" ");
		}

		return sb.toString();
	}
}
