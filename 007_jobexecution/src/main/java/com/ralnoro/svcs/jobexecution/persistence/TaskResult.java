/*
 * Serializable record of one task output: task ID, output name and output value. Equality and
 * hashing cover all three strings, so two results with the same task and name but different values
 * are distinct.
 */
package com.ralnoro.svcs.jobexecution.persistence;

import com.ralnoro.util.Strings;

import java.io.Serializable;

public class TaskResult implements Serializable
{
    public void setTaskId(String taskId)
    {
        _taskId = taskId;
    }

    public String getTaskId()
    {
        return _taskId;
    }

    public void setOutputName(String outputName)
    {
        _outputName = outputName;
    }

    public String getOutputName()
    {
        return _outputName;
    }

    public void setOutputValue(String outputValue)
    {
        _outputValue = outputValue;
    }

    public String getOutputValue()
    {
        return _outputValue;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean isEqual = false;

        if (object != null) {
            if (object == this) {
                isEqual = true;
            } else {
                try {
                    // Casting a non-TaskResult argument throws ClassCastException, caught below as
                    // a plain false.
                    TaskResult other = (TaskResult) object;
                    // All three fields must match through Strings.equal; the && chain stops at the
                    // first mismatch, checking name, then value, then task ID.
                    isEqual = Strings.equal(_outputName, other.getOutputName(), false, false) &&
                        Strings.equal(_outputValue, other.getOutputValue(), false, false) &&
                        Strings.equal(_taskId, other.getTaskId(), false, false);
                } catch (ClassCastException except) {
                    isEqual = false;
                }
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode()
    {
        final int primeNumber = 17;
        int hashCode = primeNumber;

        // Accumulate the hash code of each field
        if (_outputName != null) {
        	// Non-null fields are XORed onto seed 17, so field order does not matter and equal
        	// strings cancel: name "x", value "x" and a null task ID hash to 17.
        	hashCode = hashCode ^ _outputName.hashCode();
        }
        if (_outputValue != null) {
        	hashCode = hashCode ^ _outputValue.hashCode();
        }
        if (_taskId != null) {
        	hashCode = hashCode ^ _taskId.hashCode();
        }

        return hashCode;
    }

    private String _taskId;
    private String _outputName;
    private String _outputValue;

    private static final long serialVersionUID = 1L;
}
