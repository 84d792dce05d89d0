/*
 * Stand-in for the content client fault ObjectNotFoundException: the object named does not exist.
 */
package com.ralnoro.svcs.content.framework.client;

public class ObjectNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public ObjectNotFoundException(String message) {
        super(message);
    }
}
