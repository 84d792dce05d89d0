package com.ralnoro.ta.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A marked span of a field (byte offsets, end inclusive): a highlight or a fact with its fact tags.
 */
public class Annotation {
    public static enum Type {
        HIGHLIGHT, FACT
    }

    private Type type;
    private int startOffset;
    /**
     * Inclusive: a one-byte span at offset 5 has start 5 and end 5.
     */
    private int endOffset;
    /**
     * Stays null until the first addFactTag, so callers of getFactTags must check for null.
     */
    private List<FactTag> factTags;

    public Annotation(Type type, int startOffset, int endOffset) {
        this.type = type;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public Type getType() {
        return type;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    /** The fact tags, or null when none was added. */
    public List<FactTag> getFactTags() {
        return factTags;
    }

    public void addFactTag(String name, String matchedText) {
        addFactTag(new FactTag(name, matchedText));
    }

    public void addFactTag(FactTag factTag) {
        if (null == factTags) {
            factTags = new ArrayList<FactTag>();
        }
        factTags.add(factTag);
    }
}
