/*
 * Base of users and groups: the id is fixed at construction, while display name, description,
 * dates, properties and external login ids can change. Equality and hashing rest on the exact
 * class and the id only, so two copies with different details but the same id and kind are equal.
 */
package com.ralnoro.svcs.identity.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An identity of the identity service: a user or a group, known by its id (the metadata Name).
 * Identities are equal when they are of the same kind and have the same id.
 */
public abstract class Identity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String displayName;
    private String description;
    private Date createdDate;
    private Date modifiedDate;
    private List<IdentityProperty> properties = new ArrayList<IdentityProperty>();
    /**
     * Unlike properties, which starts as an empty list, this stays null until a list is set.
     */
    private List<String> externalLoginIds;

    protected Identity(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    /**
     * The live list is returned, so changes made through it change this identity.
     */
    public List<IdentityProperty> getProperties() {
        return properties;
    }

    public void addProperty(IdentityProperty property) {
        properties.add(property);
    }

    public List<String> getExternalLoginIds() {
        return externalLoginIds;
    }

    public void setExternalLoginIds(List<String> externalLoginIds) {
        this.externalLoginIds = externalLoginIds;
    }

    @Override
    public boolean equals(Object other) {
        // Comparing getClass() means a User and a Group with the same id are not equal; two
        // identities of one kind whose ids are both null are equal.
        return other != null && other.getClass() == getClass()
                && (id == null ? ((Identity) other).id == null : id.equals(((Identity) other).id));
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the id, with 0 for a null id.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // A Group with id admins prints as Group[admins].
        return getClass().getSimpleName() + "[" + id + "]";
    }
}
