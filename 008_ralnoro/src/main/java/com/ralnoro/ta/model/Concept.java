package com.ralnoro.ta.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.hibernate.Session;
import org.hibernate.classic.Lifecycle;

/**
 * A concept of a project. The concepts form a tree under the project's hidden top-level concept (the
 * one without a parent); a concept's value holds its definition.
 */
@Entity
@Table(name = "CONCEPT")
public class Concept implements Serializable, Lifecycle {
    private static final long serialVersionUID = 1L;

    /** Name of the hidden top-level concept of each project. */
    public static final String TOP_LEVEL_NAME = "__topconceptuid";

    @Id
    @Column(name = "ID")
    private String id = UUID.randomUUID().toString();

    @Column(name = "NAME")
    private String name;

    @Column(name = "VALUE", length = 65535)
    private String value;

    /**
     * By default a concept is case sensitive and enabled. Only enabled concepts go into
     * Concepts.buildConfig.
     */
    @Column(name = "CASE_INSENSITIVE")
    private Boolean caseInsensitive = false;

    @Column(name = "ENABLED")
    private Boolean enabled = true;

    @Column(name = "PRE_DEFINED")
    private Boolean preDefined = false;

    /**
     * A new concept gets priority 10 unless it is set.
     */
    @Column(name = "PRIORITY")
    private Integer priority = 10;

    @Column(name = "NUM_DOCUMENTS")
    private Integer numDocuments = 0;

    @Column(name = "HAS_INVALID_CHILD")
    private Boolean hasInvalidChild = false;

    @Column(name = "VALID")
    private Boolean valid = true;

    @Column(name = "VALIDATION_MESSAGE", length = 65535)
    private String validationMessage;

    @Column(name = "VALIDATION_NEEDED")
    private Boolean validationNeeded = true;

    @ManyToOne
    @JoinColumn(name = "PARENT_ID")
    private Concept parent;

    @ManyToOne
    @JoinColumn(name = "PROJECT_ID")
    private Project project;

    /**
     * Cascade ALL saves and deletes the whole subtree with a concept. The name order applies when
     * children are loaded, not to the list in memory.
     */
    @OneToMany(mappedBy = "parent", cascade = CascadeType.ALL)
    @OrderBy("name")
    private List<Concept> children = new ArrayList<Concept>();

    /**
     * For the persistence provider: it attaches the concept to no parent and no project.
     */
    public Concept() {
    }

    /** A concept of the project that gets its parent later (see setParent). */
    public Concept(Project project) {
        // Until setParent is called, the parent is null, so isTopLevelConcept is true and both
        // Concepts builders skip this concept.
        this.project = project;
        project.getConcepts().add(this);
    }

    public Concept(Project project, String name, String value) {
        this(project, null, name, value);
    }

    /**
     * Makes the concept and attaches it to its parent, or to the project's top-level concept when the
     * parent is null.
     */
    public Concept(Project project, Concept parent, String name, String value) {
        this.project = project;
        this.name = name;
        this.value = value;
        // With a null parent, the project must already hold its top-level concept, or the next
        // line throws a NullPointerException.
        this.parent = null != parent ? parent : project.getTopLevelConcept();
        this.parent.children.add(this);
        project.getConcepts().add(this);
    }

    /** The hidden root of a project's concepts. */
    static Concept newTopLevelConcept(Project project) {
        // The root is not added to the project's concepts or to any children list; its null parent
        // is what isTopLevelConcept tests.
        Concept top = new Concept();
        top.project = project;
        top.name = TOP_LEVEL_NAME;
        return top;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getCaseInsensitive() {
        return caseInsensitive;
    }

    public void setCaseInsensitive(Boolean caseInsensitive) {
        this.caseInsensitive = caseInsensitive;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getPreDefined() {
        return preDefined;
    }

    public void setPreDefined(Boolean preDefined) {
        this.preDefined = preDefined;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Integer getNumDocuments() {
        return numDocuments;
    }

    public void setNumDocuments(Integer numDocuments) {
        this.numDocuments = numDocuments;
    }

    public Boolean getHasInvalidChild() {
        return hasInvalidChild;
    }

    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public String getValidationMessage() {
        return validationMessage;
    }

    public void setValidationMessage(String validationMessage) {
        this.validationMessage = validationMessage;
    }

    public Boolean getValidationNeeded() {
        return validationNeeded;
    }

    public void setValidationNeeded(Boolean validationNeeded) {
        this.validationNeeded = validationNeeded;
    }

    public Concept getParent() {
        return parent;
    }

    /** Moves the concept under the parent (out of the children of its former parent). */
    public void setParent(Concept parent) {
        // The concept leaves the old parent's list first, so it is never in two children lists.
        if (null != this.parent) {
            this.parent.children.remove(this);
        }
        // setParent(null) makes this a top-level concept, which the Concepts builders then skip;
        // the project's list is not changed.
        this.parent = parent;
        // The contains check keeps a concept that is already in the new parent's list from being
        // added twice.
        if (null != parent && !parent.children.contains(this)) {
            parent.children.add(this);
        }
    }

    public Project getProject() {
        return project;
    }

    public List<Concept> getChildren() {
        return children;
    }

    public boolean isTopLevelConcept() {
        return null == parent;
    }

    /** Sets hasInvalidChild from the children, upwards to the top-level concept. */
    public void updateHasInvalidChild() {
        boolean invalid = false;
        for (Concept child : children) {
            // Only an explicit FALSE counts as invalid. Children's hasInvalidChild is read, not
            // recomputed, so children must be updated first.
            invalid |= Boolean.FALSE.equals(child.valid) || Boolean.TRUE.equals(child.hasInvalidChild);
        }
        hasInvalidChild = invalid;
        if (null != parent) {
            parent.updateHasInvalidChild();
        }
    }

    /**
     * A deleted concept leaves the project's list and the top-level concept's children (the callers detach it
     * from any other parent), so that no cascade saves it again.
     */
    public boolean onDelete(Session session) {
        if (!project.isDeleting()) {
            project.getConcepts().remove(this);
            if (null != parent && parent.isTopLevelConcept()) {
                parent.children.remove(this);
            }
        }
        // In the Hibernate Lifecycle, returning VETO would quietly cancel the delete.
        return NO_VETO;
    }

    public boolean onSave(Session session) {
        return NO_VETO;
    }

    public boolean onUpdate(Session session) {
        return NO_VETO;
    }

    public void onLoad(Session session, java.io.Serializable id) {
    }
}
