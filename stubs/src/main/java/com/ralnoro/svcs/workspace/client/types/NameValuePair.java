/*
 * Stand-in for the compute server client type NameValuePair: a name and a value.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;

public class NameValuePair implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    public NameValuePair() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
