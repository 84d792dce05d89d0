/*
 * Stand-in for the prompt framework (prompts): a prompt definition is a named value of a data type
 * that becomes macro variables when code runs.
 */
package com.ralnoro.prompts.definitions;

import com.ralnoro.datatypes.DataTypeInterface;

/**
 * The definition of one prompt.
 */
public interface PromptDefinitionInterface {

    String getName();

    DataTypeInterface getPromptDataType();

    /** The most values the prompt takes (1 for a single value). */
    int getMaximumValueCount();
}
