/*
 * A persisted message of a project, kept with its type, a free-form category string and a creation
 * time. The three-argument constructor leaves the project unset; Project.addMessage then sets it
 * and appends the message.
 */
package com.ralnoro.ta.model;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A message recorded on a project (by a task run, an import or an update).
 */
@Entity
@Table(name = "MESSAGE")
public class Message implements Serializable {
    private static final long serialVersionUID = 1L;

    public static enum Type {
        MESSAGE, WARNING, ERROR
    }

    @Id
    @Column(name = "ID")
    private String id = UUID.randomUUID().toString();

    @ManyToOne
    @JoinColumn(name = "PROJECT_ID")
    private Project project;

    /**
     * Stored as the constant's name, so renaming a constant breaks rows already saved.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "TYPE")
    private Type type;

    @Column(name = "CATEGORY")
    private String category;

    @Column(name = "MESSAGE", length = 65535)
    private String message;

    /**
     * Set when the object is built, not when it is saved; Project loads its messages ordered by
     * this value.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATE_CREATED")
    private Date dateCreated = new Date();

    public Message() {
    }

    public Message(Type type, String category, String message) {
        this.type = type;
        this.category = category;
        this.message = message;
    }

    /**
     * Only sets the owning side; the message is not added to the project's list here.
     */
    public Message(Project project, Type type, String category, String message) {
        this(type, category, message);
        this.project = project;
    }

    public String getId() {
        return id;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public Type getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }

    public String getMessage() {
        return message;
    }

    public Date getDateCreated() {
        return dateCreated;
    }
}
