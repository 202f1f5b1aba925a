/*
 * Formats a Date as Portuguese "HH:mm, dd MMM" in the JVM default time zone, lower-cased, giving
 * hour, minute, day and abbreviated month.
 */
package pt.sapo.hp24.tools;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

public class DateFmt {
	
	static private final DateTimeFormatter fmt = 
			DateTimeFormatter.ofPattern("HH:mm, dd MMM", Locale.forLanguageTag("pt"));
	
	/**
	 * The zone is read once at class load, so later changes to the default zone are not seen.
	 */
	static private final ZoneId tz = ZoneId.systemDefault();

	public static final String get(Date d) {
		LocalDateTime pubDateTime = d.toInstant().atZone(tz).toLocalDateTime();
		// Lower-casing affects only the month abbreviation.
		return pubDateTime.format(fmt).toLowerCase();
	}
}
