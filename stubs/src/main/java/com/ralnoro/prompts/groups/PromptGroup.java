/*
 * Stand-in for the prompt framework (prompts): a group of prompt definitions.
 */
package com.ralnoro.prompts.groups;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Prompt definitions in the order they were added.
 */
public class PromptGroup implements PromptGroupInterface, Serializable {

    private static final long serialVersionUID = 1L;

    private final List<PromptDefinitionInterface> _definitions = new ArrayList<PromptDefinitionInterface>();

    public void addPromptDefinition(PromptDefinitionInterface definition) {
        _definitions.add(definition);
    }

    public List<PromptDefinitionInterface> getPromptDefinitions() {
        return new ArrayList<PromptDefinitionInterface>(_definitions);
    }
}
