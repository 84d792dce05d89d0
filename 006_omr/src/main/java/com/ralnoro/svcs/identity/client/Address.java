/*
 * Holds one postal address as plain mutable fields, set one by one through setters. Its Type enum
 * maps each kind to a lowercase string and back, sending any string it does not know to CUSTOM.
 */
package com.ralnoro.svcs.identity.client;

import java.io.Serializable;

/**
 * A postal address of a user: street, locality, region, country and postal code, a type, and the
 * label of a custom type.
 */
public class Address implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Type {
        HOME("home"), WORK("work"), OTHER("other"), CUSTOM("custom");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }

        /** The type whose value is the given string (ignoring case), else CUSTOM. */
        public static Type fromString(String value) {
            // Case is ignored, so "Work" gives WORK; an unknown string such as "vacation", or null
            // (equalsIgnoreCase returns false on null), falls through to CUSTOM.
            for (Type type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return CUSTOM;
        }
    }

    private String street;
    private String locality;
    private String region;
    private String country;
    private String postalCode;
    private Type type;
    /**
     * Nothing ties this field to type: a label can be set whatever the type is, and CUSTOM does
     * not require one.
     */
    private String typeLabel;

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getTypeLabel() {
        return typeLabel;
    }

    public void setTypeLabel(String typeLabel) {
        this.typeLabel = typeLabel;
    }
}
