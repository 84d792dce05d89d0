/*
 * Stand-in for the streaming type TextStreamOpenMode: how to open a text stream.
 */
package com.ralnoro.svcs.streaming.client.types;

import java.io.Serializable;

public class TextStreamOpenMode implements Serializable {
    private static final long serialVersionUID = 1L;

    private StreamOpenModeType openMode;

    public TextStreamOpenMode() {
    }

    public StreamOpenModeType getOpenMode() {
        return openMode;
    }

    public void setOpenMode(StreamOpenModeType openMode) {
        this.openMode = openMode;
    }
}
