/*
 * Serializable key pairing a task ID with an input name; equals and hashCode both use the two
 * fields, so instances compare by value in sets and maps.
 */
package com.ralnoro.svcs.jobexecution.persistence;

import com.ralnoro.util.Strings;

import java.io.Serializable;

public class TaskInputName implements Serializable
{
    public void setTaskId(String taskId)
    {
        _taskId = taskId;
    }

    public String getTaskId()
    {
        return _taskId;
    }

    public void setInputName(String inputName)
    {
        _inputName = inputName;
    }

    public String getInputName()
    {
        return _inputName;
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
                    // An argument of another type makes this cast throw ClassCastException, which
                    // is caught below and turned into false.
                    TaskInputName other = (TaskInputName) object;
                    // How nulls and the two false flags are treated is decided inside
                    // Strings.equal.
                    isEqual = Strings.equal(_inputName, other.getInputName(), false, false) &&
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
        if (_inputName != null) {
        	// Fields are XORed into the seed 17 and null ones are skipped; a task ID and input
        	// name holding the same string cancel out, giving 17.
        	hashCode = hashCode ^ _inputName.hashCode();
        }
        if (_taskId != null) {
        	hashCode = hashCode ^ _taskId.hashCode();
        }

        return hashCode;
    }

    private String _taskId;
    private String _inputName;

    private static final long serialVersionUID = 1L;
}
