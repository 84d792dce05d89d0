/*
 * Stand-in for the data types of the prompt framework (datatypes).
 */
package com.ralnoro.datatypes;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.util.Locale;
import java.util.Map;

/**
 * The data type of a prompt: how its value becomes macro variables.
 */
public interface DataTypeInterface {

    /** Returns the macro variables (name to value, in order) that stand for the prompt value. */
    Map<String, String> getMacroVariableValues(PromptDefinitionInterface definition, Object value, Locale locale);
}
