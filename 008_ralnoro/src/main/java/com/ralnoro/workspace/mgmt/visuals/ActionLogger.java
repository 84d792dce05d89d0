/*
 * Routes the output of a given list of log4j loggers into a new temporary file, for the span
 * between open and close. open creates the file and one FileAppender that all the loggers share,
 * and may lower a logger's level so events at the chosen level get through. close detaches and
 * closes that appender. The file outlives close, so getLogFileName still returns its path until
 * deleteLogFile removes it.
 */
package com.ralnoro.workspace.mgmt.visuals;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Collects what the given loggers write during one action in a temporary log file, which the
 * wizards show as the details of the action.
 */
public class ActionLogger
{
    private final String m_name;
    private final List<Logger> m_loggers;
    private boolean m_timestamps;
    private Level m_level = Level.INFO;
    private File m_file;
    private FileAppender m_appender;

    public ActionLogger(String name, List<Logger> loggers)
    {
        m_name = name;
        m_loggers = loggers;
    }

    public void setTimestampsEnabled(boolean enabled)
    {
        m_timestamps = enabled;
    }

    public void setLogLevel(Level level)
    {
        m_level = level;
    }

    /** Creates the log file and starts collecting. */
    public void open() throws IOException
    {
        m_file = File.createTempFile(m_name, ".log");
        m_appender = new FileAppender(new PatternLayout(m_timestamps ? "%d{ISO8601} %-5p %m%n" : "%-5p %m%n"),
            m_file.getAbsolutePath(), false);
        m_appender.setThreshold(m_level);
        for (Logger logger : m_loggers)
        {
            // isGreaterOrEqual returning false means the logger's effective level is above
            // m_level. For example, a logger at WARN would drop INFO events before they reached
            // the appender, so it is lowered to INFO. A logger already at DEBUG is left alone, and
            // the appender's threshold filters out the extra events.
            if (!m_level.isGreaterOrEqual(logger.getEffectiveLevel()))
                logger.setLevel(m_level);
            logger.addAppender(m_appender);
        }
    }

    /** Stops collecting. */
    public void close()
    {
        // Returns at once when open never ran or close already ran, so a second close does
        // nothing.
        if (m_appender == null)
            return;
        for (Logger logger : m_loggers)
            logger.removeAppender(m_appender);
        m_appender.close();
        m_appender = null;
    }

    public String getLogFileName()
    {
        return m_file == null ? null : m_file.getAbsolutePath();
    }

    public void deleteLogFile()
    {
        // When delete fails, the file is set to be removed when the JVM exits instead.
        if (m_file != null && !m_file.delete())
            m_file.deleteOnExit();
    }
}
