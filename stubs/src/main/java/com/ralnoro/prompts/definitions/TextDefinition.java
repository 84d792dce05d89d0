/*
 * Stand-in for the prompt framework (prompts): a prompt of text values.
 */
package com.ralnoro.prompts.definitions;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.TextType;

import java.io.Serializable;

/**
 * A prompt whose values are texts.
 */
public class TextDefinition implements PromptDefinitionInterface, Serializable {

    private static final long serialVersionUID = 1L;

    private final String _name;
    private int _maximumValueCount = 1;

    public TextDefinition(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public DataTypeInterface getPromptDataType() {
        return TextType.INSTANCE;
    }

    public int getMaximumValueCount() {
        return _maximumValueCount;
    }

    public void setMaximumValueCount(int maximumValueCount) {
        _maximumValueCount = maximumValueCount;
    }
}
