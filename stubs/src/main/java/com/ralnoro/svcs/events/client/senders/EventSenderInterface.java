/*
 * Stand-in for the platform's event sender (events go to a message broker there).
 */
package com.ralnoro.svcs.events.client.senders;

public interface EventSenderInterface
{
    void send(Object event);
}
