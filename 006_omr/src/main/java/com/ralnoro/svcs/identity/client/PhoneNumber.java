package com.ralnoro.svcs.identity.client;

import java.io.Serializable;

/**
 * A phone number of a user: a value, a type, and the label of a custom type.
 */
public class PhoneNumber implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Type {
        /**
         * MOBILE and FAX exist only here, and "other" parses to CUSTOM.
         */
        HOME("home"), WORK("work"), MOBILE("mobile"), FAX("fax"), CUSTOM("custom");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }

        /** The type whose value is the given string (ignoring case), else CUSTOM. */
        public static Type fromString(String value) {
            for (Type type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            // Null and unknown strings end here.
            return CUSTOM;
        }
    }

    private String value;
    private Type type;
    private String typeLabel;

    /**
     * There are no setters; the values are fixed once built.
     */
    public PhoneNumber(String value, Type type, String typeLabel) {
        this.value = value;
        this.type = type;
        this.typeLabel = typeLabel;
    }

    public String getValue() {
        return value;
    }

    public Type getType() {
        return type;
    }

    public String getTypeLabel() {
        return typeLabel;
    }
}
