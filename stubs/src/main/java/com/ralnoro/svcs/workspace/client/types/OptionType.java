/*
 * Stand-in for the compute server client type OptionType: a system option and its value.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;

public class OptionType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    public OptionType() {
    }

    public OptionType(String name, String value) {
        this.name = name;
        this.value = value;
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
