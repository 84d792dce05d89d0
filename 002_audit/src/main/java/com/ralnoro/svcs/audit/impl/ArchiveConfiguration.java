package com.ralnoro.svcs.audit.impl;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * This class manages the configured properties for audit archival.
 */
@Configuration
public class ArchiveConfiguration {

    private static final Logger LOGGER = Logger.getLogger(ArchiveConfiguration.class);

    /**
     * One day per batch unless the batch duration property overrides it.
     */
    private static final int DEFAULT_NUM_DAYS_PER_ARCHIVE_BATCH = 1;

    private boolean _isArchiveDisabled;
    /**
     * Starts at 24 hours, so addBatchDuration works before any property is injected.
     */
    private int _batchDurationHours = (int)TimeUnit.DAYS.toHours(DEFAULT_NUM_DAYS_PER_ARCHIVE_BATCH);
    private int _limit = 1000;

    public int getLimit() {
        return _limit;
    }

    /**
     * The maximum number of records to query when determining which records
     * to archive.
     * @param limit the limit to set
     */
    @Value("@{sas.svcs.audit.archive.sql.limit:1000}")
    public void setLimit( final String limit) {
        // A malformed limit is logged with its raw text and then rethrown, so bad configuration
        // fails bean setup instead of keeping the default.
        try{
            _limit = Integer.parseInt(limit);
        } catch ( final NumberFormatException nfe) {
            LOGGER.error(String.format("Unable to set maximum count of rows to query since '%s' could not be parsed as an integer.", limit));
            throw nfe;
        }
        // The value is accepted even when zero or negative; only positive limits are logged.
        if(LOGGER.isDebugEnabled() && 0 < _limit) {
            LOGGER.debug(String.format("Query at most %d records.", _limit));
        }
    }

    public boolean isArchiveDisabled() {
        return _isArchiveDisabled;
    }

    /**
     * Set if the audit archive service is disabled or enabled.
     * @param isDisabled <code>"true"</code> if the archive service is disabled;
     *         any other value if the archive service is enabled.
     */
    @Value("@{sas.svcs.audit.archive.disabled:false}")
    public void setIsArchiveDisabled(final String isDisabled) {
        // Only "true" in any letter case disables archival; null, empty or misspelled values leave
        // it enabled.
        _isArchiveDisabled = Boolean.parseBoolean(isDisabled);
    }

    /**
     * Get the duration of the time frame for a submission to archive audit
     * records.
     * @return the duration
     */
    public int getBatchDuration() {
        return _batchDurationHours;
    }

    /**
     * Set the time frame for a submission of audit record events for
     * archival.
     * @param duration the duration
     */
    @Value("@{sas.svcs.audit.archive.batchduration:1d}")
    public void setBatchDuration(final String duration) {
        // A null duration gets its own message, since the pattern matcher cannot take null.
        if(null == duration) {
            throw new IllegalArgumentException("A batch duration must be specified as '<N><unit>' where the <unit> is 'h' (hours) or 'd' (days).");
        }
        // N must be a positive integer with no leading zero and exactly one unit letter, e.g.
        // "12h" or "7d"; "0d", "1.5d" and "1 d" are rejected.
        final String regex = "^([1-9][0-9]*)([dh])$";
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(duration);
        if(!matcher.find()) {
            throw new IllegalArgumentException(String.format("The time duration unit '%s' is invalid. Express the time duration as '<N><unit>' where the <unit> is 'h' (hours) or 'd' (days) where the <unit> is 'h' (hours) or 'd' (days).", duration));
        }
        // An N too large for an int makes parseInt throw NumberFormatException, not
        // IllegalArgumentException with the message above.
        final int n = Integer.parseInt(matcher.group(1));
        final String unit = matcher.group(2);
        if ( "h".equals(unit) ) {
            _batchDurationHours = n;
        } else {
            // Multiplied as a long so large day counts cannot wrap; e.g. "7d" gives 168 hours,
            // while "89478486d" exceeds Integer.MAX_VALUE and is rejected.
            final long hours = 24L * n;
            if(hours <= 0 || hours > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(String.format("The time duration '%s' is invalid. Specify a value that is less than or equal to '%d' days.", duration, (Integer.MAX_VALUE/24)));
            }
            _batchDurationHours = (int)hours;
        }
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("Query audit records to archive using time durations of %d hours.", _batchDurationHours));
        }
    }

    /**
     * Offset the given <code>Calendar</code> instance by the time increment set
     * for the audit archival frame of reference.
     * @param calendar a <code>Calendar</code> instance that is time-relative
     *            to the default time zone
     * @return <code>true</code> if the <code>Calendar</code> value was updated
     *         to reflect the modified time duration
     */
    public boolean addBatchDuration( final Calendar calendar ) {
        boolean wasUpdated = false;
        // The setter only stores positive values, so this guard matters only if the field is
        // otherwise non-positive; the calendar is then left unchanged and false is returned.
        if( 0 < _batchDurationHours) {
            // Calendar.add rolls over the day, month and year boundaries as needed.
            calendar.add( Calendar.HOUR, _batchDurationHours);
            wasUpdated = true;
        }
        return wasUpdated;
    }

}
