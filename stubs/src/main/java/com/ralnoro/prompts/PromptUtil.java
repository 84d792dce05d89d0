/*
 * Stand-in for the prompt framework (prompts): helpers over prompt groups and values.
 */
package com.ralnoro.prompts;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.util.xmlpersist.PromptsReadingContext;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helpers over prompt groups and prompt values.
 */
public final class PromptUtil {

    private PromptUtil() {
    }

    /**
     * Returns the definitions of the values in the order they are shown.
     */
    public static List<PromptDefinitionInterface> getVisualOrderOfDefinitions(PromptValuesInterface promptValues,
                                                                              boolean includeHidden) {
        return promptValues.getPromptGroup().getPromptDefinitions();
    }

    /**
     * Returns the definition names that occur more than once in the group (case ignored), each with
     * its number of occurrences.
     */
    public static Map<Object, Object> getDuplicateDefintionsByName(PromptGroupInterface group) {
        Map<String, Integer> counts = new HashMap<String, Integer>();
        for (PromptDefinitionInterface definition : group.getPromptDefinitions()) {
            String name = definition.getName().toUpperCase(Locale.ENGLISH);
            counts.put(name, counts.containsKey(name) ? counts.get(name) + 1 : 1);
        }
        return duplicates(counts);
    }

    /**
     * Returns the macro variable names that more than one prompt of the values would set (case
     * ignored), each with its number of occurrences.
     */
    public static Map<Object, Object> getDuplicateMacrosByName(PromptValuesInterface promptValues, Locale locale) {
        Map<String, Integer> counts = new HashMap<String, Integer>();
        for (PromptDefinitionInterface definition : promptValues.getPromptGroup().getPromptDefinitions()) {
            Object value;
            try {
                value = promptValues.getPromptValue(definition);
            } catch (PromptValueNotFoundException e) {
                continue;
            }
            for (String name : definition.getPromptDataType().getMacroVariableValues(definition, value, locale).keySet()) {
                String key = name.toUpperCase(Locale.ENGLISH);
                counts.put(key, counts.containsKey(key) ? counts.get(key) + 1 : 1);
            }
        }
        return duplicates(counts);
    }

    /**
     * Reads an object (prompt values) from its XML.
     */
    public static Object newObjectFromXML(Reader reader, Object parent, PromptsReadingContext context)
        throws ParserConfigurationException, IOException, SAXException {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                             .parse(new InputSource(reader)).getDocumentElement();
        if (!PromptValues.ELEMENT.equals(root.getTagName())) {
            return null;
        }
        try {
            return PromptValues.read(root);
        } catch (InvalidPromptValueException e) {
            throw new SAXException(e);
        }
    }

    private static Map<Object, Object> duplicates(Map<String, Integer> counts) {
        Map<Object, Object> duplicates = new LinkedHashMap<Object, Object>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (entry.getValue() > 1) {
                duplicates.put(entry.getKey(), entry.getValue());
            }
        }
        return duplicates;
    }
}
