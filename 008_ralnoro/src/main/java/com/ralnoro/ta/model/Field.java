package com.ralnoro.ta.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named text field of a document with its annotations, in the order of their offsets.
 */
public class Field {
    private String name;
    private String value;
    private List<Annotation> annotations = new ArrayList<Annotation>();

    public Field(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * The live list; annotations are added through it, and keeping them in offset order is up to
     * whoever adds them.
     */
    public List<Annotation> getAnnotations() {
        return annotations;
    }
}
