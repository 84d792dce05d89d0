/*
 * Stand-in for the prompt framework (prompts): the values given to the prompts of a group.
 */
package com.ralnoro.prompts;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;

/**
 * Values of the prompts of a group.
 */
public interface PromptValuesInterface {

    PromptGroupInterface getPromptGroup();

    /** Returns the definition of the given name (case ignored when asked), or null. */
    PromptDefinitionInterface getPromptDefinition(String name, boolean ignoreCase);

    Object getPromptValue(PromptDefinitionInterface definition) throws PromptValueNotFoundException;

    void setPromptValue(PromptDefinitionInterface definition, Object value) throws InvalidPromptValueException;
}
