/*
 * Stand-in for the compute server client type ArrayOfStringsType: a list of strings.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArrayOfStringsType implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> item = new ArrayList<String>();

    public ArrayOfStringsType() {
    }

    public List<String> getItem() {
        return item;
    }

    public void setItem(List<String> item) {
        this.item = item;
    }
}
