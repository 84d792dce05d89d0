/*
 * Stand-in for the compute server client type GetOutputVariables: which macro variables to return.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;

public class GetOutputVariables implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayOfStringsType outputVariableNames;
    private boolean includeSASStandardVariables;

    public GetOutputVariables() {
    }

    public ArrayOfStringsType getOutputVariableNames() {
        return outputVariableNames;
    }

    public void setOutputVariableNames(ArrayOfStringsType outputVariableNames) {
        this.outputVariableNames = outputVariableNames;
    }

    public boolean getIncludeSASStandardVariables() {
        return includeSASStandardVariables;
    }

    public void setIncludeSASStandardVariables(boolean includeSASStandardVariables) {
        this.includeSASStandardVariables = includeSASStandardVariables;
    }
}
