/*
 * Stand-in for the content client type ReferenceList: references to a list of objects.
 */
package com.ralnoro.svcs.common.client;

import java.io.Serializable;
import java.util.List;

public class ReferenceList<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<T> targetList;

    public ReferenceList(List<T> targetList) {
        this.targetList = targetList;
    }

    public List<T> getTargetList() {
        return targetList;
    }
}
