/*
 * Stand-in for the content client type Reference: a reference to one object.
 */
package com.ralnoro.svcs.common.client;

import java.io.Serializable;

public class Reference<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final T target;

    public Reference(T target) {
        this.target = target;
    }

    public T getTarget() {
        return target;
    }
}
