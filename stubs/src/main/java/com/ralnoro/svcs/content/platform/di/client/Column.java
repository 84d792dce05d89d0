/*
 * Stand-in for the content client type Column: a column of a table.
 */
package com.ralnoro.svcs.content.platform.di.client;

import java.io.Serializable;

public class Column implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    public Column() {
    }

    public Column(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
