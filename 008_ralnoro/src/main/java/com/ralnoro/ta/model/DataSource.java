/*
 * A persisted description of where a project's documents come from, held as a type plus free-form
 * named properties. Project.addDataSource creates it and puts it in the project's list; this
 * constructor only sets the owning side.
 */
package com.ralnoro.ta.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.Table;

/**
 * Where the documents of a project come from: a data set (libraryName, dataSetName, columnName, tableId)
 * or a directory (folder).
 */
@Entity
@Table(name = "DATA_SOURCE")
public class DataSource implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stored by name (EnumType.STRING), so renaming a constant breaks rows already saved.
     */
    public static enum Type {
        DATA_SET, DIRECTORY
    }

    /**
     * A random UUID made at construction, known before the row is saved.
     */
    @Id
    @Column(name = "ID")
    private String id = UUID.randomUUID().toString();

    @ManyToOne
    @JoinColumn(name = "PROJECT_ID")
    private Project project;

    @Enumerated(EnumType.STRING)
    @Column(name = "TYPE")
    private Type type;

    @Column(name = "IS_REFERENCE")
    private Boolean isReference = false;

    /**
     * An eagerly loaded map kept in its own table, one row per name; the column limits values to
     * 4000 characters.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "DATA_SOURCE_PROPERTY", joinColumns = @JoinColumn(name = "DATA_SOURCE_ID"))
    @MapKeyColumn(name = "NAME")
    @Column(name = "VALUE", length = 4000)
    private Map<String, String> properties = new HashMap<String, String>();

    public DataSource() {
    }

    public DataSource(Project project, Type type) {
        this.project = project;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Boolean getIsReference() {
        return isReference;
    }

    public void setIsReference(Boolean isReference) {
        this.isReference = isReference;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * Null when the name has no entry.
     */
    public String getProperty(String name) {
        return properties.get(name);
    }

    /**
     * Both type tests are false while type is null.
     */
    public boolean isDataSet() {
        return Type.DATA_SET == type;
    }

    public boolean isDirectory() {
        return Type.DIRECTORY == type;
    }
}
