/*
 * Builds slugs from a host, title, publish date and URL. A non-blank search slug is returned
 * unchanged; otherwise the result joins, with underscores, the host with dots turned into hyphens,
 * the UTC date as yyyy_MM_dd or "-", the absolute URL hash code and a cleaned title, all
 * lower-cased. The title is cleaned by stripping accents and turning any character outside the
 * allowed set into a hyphen.
 */
package pt.sapo.hp24.indexer;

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
	private static final HashSet<Character> allowed = new HashSet<Character>();

	static
	{
		char[] allowed_chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ--".toCharArray();
		for (char c : allowed_chars)
		{
			allowed.add(c);
		}
	}

	/**
	 * One formatter per thread, since SimpleDateFormat is not thread-safe.
	 */
	private static final ThreadLocal<SimpleDateFormat> sdf = new ThreadLocal<SimpleDateFormat>()
	{
		@Override
		protected SimpleDateFormat initialValue()
		{
			String pattern = "yyyy_MM_dd";
			SimpleDateFormat _format = new SimpleDateFormat(pattern);
			_format.setTimeZone(timeZone);
			return _format;
		}
	};

	private static final String deAccent(String str)
	{
		String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD);
		return pattern.matcher(nfdNormalizedString).replaceAll("");
	}

	/**
	 * Keeps allowed characters and turns each other one into a hyphen, except a disallowed final
	 * character, which is dropped; runs are not collapsed, so "a  b?" becomes "a--b".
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
		String shost = StringUtils.replace(host, ".", "-");
		if(StringUtils.isNotBlank(searchSlug))
		{
			return searchSlug;
		}
		// Title must be non-null here; after deAccent and sane, "ção&glória é ìsto?" becomes
		// "cao-gloria-e-isto".
		String stitle = sane(deAccent(title));

		String pdate;
		if (pubDate != null)
		{
			pdate = sdf.get().format(pubDate);
		}
		else
		{
			pdate = "-";
		}

		return String.format("%s_%s_%s_%s", shost, pdate, Math.abs(url.hashCode()), stitle).toLowerCase();
	}

	public static void main(String[] args)
	{
		System.out.println(Slug.create("example.com", "", "ção&glória é ìsto?", new Date(), "htttp://example.com/article/xpto"));
	}
}
