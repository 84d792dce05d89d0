package com.ralnoro.iom.SASIOMDefs;

/**
 * Stand-in for the IOM holder of a two-dimensional string array (an out parameter).
 */
public final class VariableArray2dOfStringHolder
{
    public String[][] value;

    public VariableArray2dOfStringHolder()
    {
    }

    public VariableArray2dOfStringHolder(String[][] value)
    {
        this.value = value;
    }
}
