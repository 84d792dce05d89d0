/*
 * Stand-in for the platform's event sender: the real one posts each event to a topic of a message
 * broker; there is no broker here, so each event is written to the log (category
 * com.ralnoro.stubs.events.LogEventSender) where a reader of the log sees it.
 */
package com.ralnoro.stubs.events;

import com.ralnoro.svcs.events.client.senders.EventSenderInterface;

import org.apache.log4j.Logger;

public class LogEventSender implements EventSenderInterface
{
    private static final Logger LOGGER = Logger.getLogger(LogEventSender.class);

    public void send(Object event)
    {
        LOGGER.info("Event: " + event);
    }
}
