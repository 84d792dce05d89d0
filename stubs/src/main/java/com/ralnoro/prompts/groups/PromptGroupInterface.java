/*
 * Stand-in for the prompt framework (prompts): a group of prompt definitions.
 */
package com.ralnoro.prompts.groups;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.util.List;

/**
 * Prompt definitions in the order they are shown.
 */
public interface PromptGroupInterface {

    void addPromptDefinition(PromptDefinitionInterface definition);

    List<PromptDefinitionInterface> getPromptDefinitions();
}
