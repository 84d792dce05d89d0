package com.ralnoro.smu.webinfpltfm;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * A utility for using Java's {@link Date} class.
 */
public class DateUtil {
	
	private final String _datePattern;

	private final DateFormat _dateFormat;

	/**
	 * Default constructor.
	 * @param datePattern The date pattern. Cannot be <code>null</code>.
	 * @param locale The locale. Cannot be <code>null</code>.
	 * @param timeZoneID The time zone ID (like "UTC"). Cannot be <code>null</code>.
	 * @throws IllegalArgumentException if <code>null</code> the date pattern.
	 */	
	public DateUtil(final String datePattern, final Locale locale, final String timeZoneID) {
		super();
		if (null == datePattern) {
			throw new IllegalArgumentException("A date pattern must be specified.");   //NON-NLS-1$
		}
		_datePattern = datePattern;
		// SimpleDateFormat is not thread-safe, so one instance is shared and locked in formatDate.
		_dateFormat = new SimpleDateFormat(datePattern, locale);
		// An unknown zone ID falls back to GMT without an error.
		_dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneID));
	}

	/**
	 * @return The date pattern. Never <code>null</code>.
	 */
	public String getDatePattern() {
		return _datePattern;
	}

	/**
	 * Formats a given date.
	 * @param date The date. Cannot be <code>null</code>.
	 * @return The date formatted by the date format, or <code>null</code> if no date format instance could be created.
	 */
	public String formatDate(final Date date) {
		String value = null;
		if (null != _dateFormat) {
			// Synchronize for thread-safe usage
			synchronized (_dateFormat) {
				value = _dateFormat.format(date);
			}
		}
		return value;
	}
	
	/**
	 * Returns the elapsed time in format DDD:HH:MM:SS format.
	 *
	 * @param elapsedTimeMsec The elapsed time in milliseconds.
	 * @return The elapsed time in format DDD:HH:MM:SS format.
	 * @see {@link #getElapsedTimeFormat()}.
	 */
	public static final String formatElapsedTime(final long elapsedTimeMsec) {
		// Each unit is taken off the remainder in turn. Example: 90061000 ms gives 1 day, 1 h, 1
		// min, 1 s, shown as "001:01:01:01".
		final long days = TimeUnit.MILLISECONDS.toDays(elapsedTimeMsec);
		long offset = TimeUnit.DAYS.toMillis(days);
		final long hr = TimeUnit.MILLISECONDS.toHours(elapsedTimeMsec - offset);
		offset += TimeUnit.HOURS.toMillis(hr);
		final long min = TimeUnit.MILLISECONDS.toMinutes(elapsedTimeMsec - offset);
		offset += TimeUnit.MINUTES.toMillis(min);
		final long sec = TimeUnit.MILLISECONDS.toSeconds(elapsedTimeMsec - offset);
		// %03d pads days but does not truncate, so 1000 or more days give more than three digits.
		return String.format("%03d:%02d:%02d:%02d", days, hr, min, sec);   //NON-NLS-1$
	}

	/**
	 * Returns the elapsed time format "DDD:HH:MM:SS", where
	 * <ul>
	 * <li>DDD is the number of days. It may exceed 3 digits. Prepended with zeroes if the number of digits is less than 3.</li>
	 * <li>HH is the number of hours. Prepended with zeroes if the number of digits is less than 2.</li>
	 * <li>MM is the number of minutes. Prepended with zeroes if the number of digits is less than 2.</li>
	 * <li>SS is the number of seconds. Prepended with zeroes if the number of digits is less than 2.</li>
	 * </ul>
	 * @return The elapsed time format.
	 * @see {@link #formatElapsedTime(long)}.
	 */
	public static final String getElapsedTimeFormat() {
		return "DDD:HH:mm:ss";   //NON-NLS-1$
	}

}
