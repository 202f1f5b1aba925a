/*
 * Stand-in for org.caudexorigo.text.HtmlStripper, a library that no registry serves: the members
 * the project calls, written from their callers. Turns HTML into plain text: scripts, styles and
 * comments go, block tags become line breaks, other tags go and entities are decoded.
 */
package org.caudexorigo.text;

import org.apache.commons.lang3.StringEscapeUtils;

public class HtmlStripper
{
	public static String strip(String html)
	{
		if (html == null)
		{
			return null;
		}
		String s = html.replaceAll("(?is)<(script|style)\\b.*?</\\1\\s*>|<!--.*?-->", "");
		s = s.replaceAll("(?i)<(br|/p|/div|/li|/h[1-6]|/tr)\\b[^>]*>", "\n");
		s = s.replaceAll("<[^>]*>", "");
		return StringEscapeUtils.unescapeHtml4(s);
	}
}
