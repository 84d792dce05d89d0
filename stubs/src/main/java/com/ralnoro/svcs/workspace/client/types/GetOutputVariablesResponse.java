/*
 * Stand-in for the compute server client type GetOutputVariablesResponse: macro variables as rows of name and value.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;

public class GetOutputVariablesResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private TableOfStringsType values = new TableOfStringsType();

    public GetOutputVariablesResponse() {
    }

    public TableOfStringsType getValues() {
        return values;
    }
}
