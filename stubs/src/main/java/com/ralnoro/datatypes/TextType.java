/*
 * Stand-in for the data types of the prompt framework (datatypes): text.
 */
package com.ralnoro.datatypes;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Text values. A single value becomes one macro variable of the prompt's name; a list of values
 * becomes NAME (the first value), NAME1 ... NAMEn and NAME_COUNT.
 */
public final class TextType implements DataTypeInterface, Serializable {

    private static final long serialVersionUID = 1L;

    public static final TextType INSTANCE = new TextType();

    private TextType() {
    }

    public Map<String, String> getMacroVariableValues(PromptDefinitionInterface definition, Object value, Locale locale) {
        String name = definition.getName();
        Map<String, String> macros = new LinkedHashMap<String, String>();
        if (value instanceof List) {
            List<?> values = (List<?>) value;
            macros.put(name, values.isEmpty() ? "" : String.valueOf(values.get(0)));
            for (int i = 0; i < values.size(); i++) {
                macros.put(name + (i + 1), String.valueOf(values.get(i)));
            }
            macros.put(name + "_COUNT", String.valueOf(values.size()));
        } else {
            macros.put(name, (null == value) ? "" : value.toString());
        }
        return macros;
    }

    private Object readResolve() {
        return INSTANCE;
    }
}
