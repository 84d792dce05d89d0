/*
 * Stand-in for the streaming type StreamOpenModeType: open a stream for reading or for writing.
 */
package com.ralnoro.svcs.streaming.client.types;

public enum StreamOpenModeType {
    READ, WRITE
}
