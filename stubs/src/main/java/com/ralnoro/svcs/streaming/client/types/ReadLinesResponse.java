/*
 * Stand-in for the streaming type ReadLinesResponse: the lines read.
 */
package com.ralnoro.svcs.streaming.client.types;

import java.io.Serializable;

public class ReadLinesResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayOfStringsType textLines = new ArrayOfStringsType();

    public ReadLinesResponse() {
    }

    public ArrayOfStringsType getTextLines() {
        return textLines;
    }
}
