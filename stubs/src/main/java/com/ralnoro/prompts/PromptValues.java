/*
 * Stand-in for the prompt framework (prompts): the values given to the prompts of a group, written
 * to and read from XML.
 */
package com.ralnoro.prompts;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.groups.PromptGroup;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.util.xmlpersist.PromptsWritingContext;
import com.ralnoro.util.xmlpersist.impl.AbstractPersistence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Values of the prompts of a group: a text, or a list of texts for a prompt that takes several.
 */
public class PromptValues extends AbstractPersistence implements PromptValuesInterface, Serializable {

    private static final long serialVersionUID = 1L;

    static final String ELEMENT = "PromptValues";

    private final PromptGroupInterface _group;
    private final Map<PromptDefinitionInterface, Object> _values = new LinkedHashMap<PromptDefinitionInterface, Object>();

    public PromptValues(PromptGroupInterface group, Object context) {
        _group = (null == group) ? new PromptGroup() : group;
    }

    public PromptGroupInterface getPromptGroup() {
        return _group;
    }

    public PromptDefinitionInterface getPromptDefinition(String name, boolean ignoreCase) {
        for (PromptDefinitionInterface definition : _group.getPromptDefinitions()) {
            if (ignoreCase ? definition.getName().equalsIgnoreCase(name) : definition.getName().equals(name)) {
                return definition;
            }
        }
        return null;
    }

    public Object getPromptValue(PromptDefinitionInterface definition) throws PromptValueNotFoundException {
        if (!_values.containsKey(definition)) {
            throw new PromptValueNotFoundException("No value for prompt " + definition.getName());
        }
        return _values.get(definition);
    }

    public void setPromptValue(PromptDefinitionInterface definition, Object value) throws InvalidPromptValueException {
        if (value instanceof List && ((List<?>) value).size() > definition.getMaximumValueCount()) {
            throw new InvalidPromptValueException("Prompt " + definition.getName() + " takes at most "
                                                  + definition.getMaximumValueCount() + " values");
        }
        _values.put(definition, value);
    }

    public Element write(Document document, PromptsWritingContext context) {
        Element root = document.createElement(ELEMENT);
        for (PromptDefinitionInterface definition : _group.getPromptDefinitions()) {
            Element prompt = document.createElement("Prompt");
            prompt.setAttribute("name", definition.getName());
            prompt.setAttribute("maximumValueCount", String.valueOf(definition.getMaximumValueCount()));
            Object value = _values.get(definition);
            if (value instanceof List) {
                prompt.setAttribute("list", "true");
                for (Object item : (List<?>) value) {
                    addValue(document, prompt, item);
                }
            } else if (_values.containsKey(definition)) {
                addValue(document, prompt, value);
            }
            root.appendChild(prompt);
        }
        document.appendChild(root);
        return root;
    }

    private static void addValue(Document document, Element prompt, Object value) {
        Element element = document.createElement("Value");
        if (null != value) {
            element.setTextContent(value.toString());
        }
        prompt.appendChild(element);
    }

    /**
     * Reads prompt values written by write.
     */
    static PromptValues read(Element root) throws InvalidPromptValueException {
        PromptValues promptValues = new PromptValues(new PromptGroup(), null);
        NodeList prompts = root.getElementsByTagName("Prompt");
        for (int i = 0; i < prompts.getLength(); i++) {
            Element prompt = (Element) prompts.item(i);
            TextDefinition definition = new TextDefinition(prompt.getAttribute("name"));
            definition.setMaximumValueCount(Integer.parseInt(prompt.getAttribute("maximumValueCount")));
            promptValues.getPromptGroup().addPromptDefinition(definition);
            NodeList valueNodes = prompt.getElementsByTagName("Value");
            List<String> values = new ArrayList<String>();
            for (int j = 0; j < valueNodes.getLength(); j++) {
                values.add(valueNodes.item(j).getTextContent());
            }
            if ("true".equals(prompt.getAttribute("list"))) {
                promptValues.setPromptValue(definition, values);
            } else if (!values.isEmpty()) {
                promptValues.setPromptValue(definition, values.get(0));
            }
        }
        return promptValues;
    }
}
