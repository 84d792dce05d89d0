/*
 * Stand-in for the log service (svcs.saslog): application messages in a log.
 */
package com.ralnoro.svcs.saslog.client;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An application message is a log line the running code writes in the form
 * <code>APPERROR(name): message</code> or <code>APPMSG(name): message</code>.
 */
public final class ApplicationMessage {

    /* Line of an application error or message: the kind, the application name, the message. */
    private static final Pattern PATTERN = Pattern.compile("^\\s*(APPERROR|APPMSG)\\(([^)]+)\\):\\s?(.*)$");

    private ApplicationMessage() {
    }

    /** Returns true if the line is an application error. */
    public static boolean isApplicationError(String line) {
        Matcher matcher = match(line);
        return null != matcher && "APPERROR".equals(matcher.group(1));
    }

    /** Returns true if the line is an application message (not an error). */
    public static boolean isApplicationMessage(String line) {
        Matcher matcher = match(line);
        return null != matcher && "APPMSG".equals(matcher.group(1));
    }

    /** Returns the application name of an application error or message line, or null. */
    public static String getApplicationName(String line) {
        Matcher matcher = match(line);
        return (null == matcher) ? null : matcher.group(2);
    }

    /** Returns the message text of an application error or message line, or null. */
    public static String getApplicationMessage(String line) {
        Matcher matcher = match(line);
        return (null == matcher) ? null : matcher.group(3);
    }

    private static Matcher match(String line) {
        if (null == line) {
            return null;
        }
        Matcher matcher = PATTERN.matcher(line);
        return matcher.matches() ? matcher : null;
    }
}
