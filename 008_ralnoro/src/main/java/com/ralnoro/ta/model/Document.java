package com.ralnoro.ta.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A document as read from the project's server data sets (not persisted): its fields, relevance and
 * sentiment.
 */
public class Document {
    private String id;
    private List<Field> fields = new ArrayList<Field>();
    private Double relevance;
    private String sentiment;
    /**
     * Both defaults name UTF-8, so the offset flag and the session encoding agree until one of
     * them is set.
     */
    private String sessionEncoding = "UTF-8";
    private boolean offsetsInUTF8 = true;
    /**
     * A Boolean rather than a boolean, so setIsTruncated(null) makes the getter return null; it
     * starts as false.
     */
    private Boolean isTruncated = false;

    public Document() {
    }

    public Document(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The live list; fields are added through it, and getField searches it in order.
     */
    public List<Field> getFields() {
        return fields;
    }

    /** The first field with the name, or null. */
    public Field getField(String name) {
        for (Field field : fields) {
            // A null argument matches nothing, but a field whose own name is null throws here.
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    public Double getRelevance() {
        return relevance;
    }

    public void setRelevance(Double relevance) {
        this.relevance = relevance;
    }

    public String getSentiment() {
        return sentiment;
    }

    public void setSentiment(String sentiment) {
        this.sentiment = sentiment;
    }

    public String getSessionEncoding() {
        return sessionEncoding;
    }

    public void setSessionEncoding(String sessionEncoding) {
        this.sessionEncoding = sessionEncoding;
    }

    /** True when the annotation offsets count UTF-8 bytes, false when they count session-encoding bytes. */
    public boolean getOffsetsInUTF8() {
        return offsetsInUTF8;
    }

    public void setOffsetsInUTF8(boolean offsetsInUTF8) {
        this.offsetsInUTF8 = offsetsInUTF8;
    }

    public Boolean getIsTruncated() {
        return isTruncated;
    }

    public void setIsTruncated(Boolean isTruncated) {
        this.isTruncated = isTruncated;
    }
}
