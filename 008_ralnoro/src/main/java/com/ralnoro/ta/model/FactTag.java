package com.ralnoro.ta.model;

/**
 * The name and matched text of one argument of a fact.
 */
public class FactTag {
    private String name;
    private String matchedText;

    /**
     * There are no setters, so both values stay as given here.
     */
    public FactTag(String name, String matchedText) {
        this.name = name;
        this.matchedText = matchedText;
    }

    public String getName() {
        return name;
    }

    public String getMatchedText() {
        return matchedText;
    }
}
