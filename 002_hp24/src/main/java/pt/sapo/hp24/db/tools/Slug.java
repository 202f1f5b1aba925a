/*
 * Builds URL slugs for articles. A non-blank search slug is returned untouched. Otherwise the slug
 * joins host, UTC publish date, a URL hash and a cleaned title, all lowercased.
 */
package pt.sapo.hp24.db.tools;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class Slug
{
	private static final TimeZone timeZone = TimeZone.getTimeZone("UTC");

	private static final Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

	private static final HashSet<Character> allowed = new HashSet<>();

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own UTC formatter.
	 */
	private static final ThreadLocal<SimpleDateFormat> sdf;

	static
	{
		char[] allowed_chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ--".toCharArray();
		for (char c : allowed_chars)
		{
			allowed.add(c);
		}

		sdf = new ThreadLocal<SimpleDateFormat>()
		{
			@Override
			protected SimpleDateFormat initialValue()
			{
				final String pattern = "yyyy_MM_dd";
				final SimpleDateFormat _format = new SimpleDateFormat(pattern);
				_format.setTimeZone(timeZone);
				return _format;
			}
		};
	}

	/**
	 * NFD splits each accented letter into a base letter plus a combining mark, and the pattern
	 * strips the marks, so "ção" becomes "cao".
	 */
	private static final String deAccent(String str)
	{
		final String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD);
		return pattern.matcher(nfdNormalizedString).replaceAll("");
	}

	/**
	 * Each disallowed character becomes a dash, except that a disallowed final character is
	 * dropped: "e isto?" becomes "e-isto". Runs of disallowed characters give runs of dashes.
	 */
	private static final String sane(String input)
	{
		char[] in_chars = input.toCharArray();

		StringBuilder result = new StringBuilder();

		int ix = in_chars.length;

		for (char c : in_chars)
		{
			ix--;

			if (allowed.contains(c))
			{
				result.append(c);
			}
			else
			{
				if (ix > 0)
				{
					result.append('-');
				}
			}
		}
		return result.toString();
	}

	public static final String create(String host, String searchSlug, String title, Date pubDate, String url)
	{
		String pdate, stitle;
		String shost = StringUtils.replace(host, ".", "-");

		if (StringUtils.isNotBlank(searchSlug))
		{
			return searchSlug;
		}
		else
		{
			stitle = sane(deAccent(title));
			if (pubDate != null)
			{
				pdate = sdf.get().format(pubDate);
			}
			else
			{
				pdate = "-";
			}
			// With host "example.com", a date of 2015-01-29 and title "e isto", this gives
			// "example-com_2015_01_29_<hash>_e-isto". A null date puts "-" in the date slot.
			return String.format("%s_%s_%s_%s", shost, pdate, Math.abs(url.hashCode()), stitle).toLowerCase();
		}
	}

	public static void main(String[] args)
	{
		System.out.println(create("example.com", "", "ção&glória é ìsto?", new Date(), "htttp://example.com/article/xpto"));
	}
}
