/*
 * A property keeps its name, type, category and a list of string values; the single-value
 * constructor wraps its value into that list.
 */
package com.ralnoro.svcs.identity.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A named property of an identity (an extension, external identity or keyword list), with its
 * category.
 */
public class IdentityProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * STRING is the only kind of value.
     */
    public enum Type { STRING }

    private String name;
    private Type type;
    private List<String> values;
    private String category;

    public IdentityProperty(String name, Type type, String value, String category) {
        // A value becomes a mutable one-element list; a null value gives an empty list, not a list
        // holding null.
        this(name, type, value == null ? new ArrayList<String>() : new ArrayList<String>(Collections.singletonList(value)), category);
    }

    public IdentityProperty(String name, Type type, List<String> values, String category) {
        this.name = name;
        this.type = type;
        // The caller's list is kept as it is, not copied, so later changes to it show here.
        this.values = values;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public List<String> getValues() {
        return values;
    }

    public String getCategory() {
        return category;
    }
}
