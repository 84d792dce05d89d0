/*
 * A persisted node of a project's category tree, together with the per-category counts and
 * validation state kept with it. Each constructor that takes a project links the new category both
 * into its parent's children and into the project's category list. When no parent is given, the
 * parent is the project's top-level category, which is created on first use. Validity travels
 * upward through updateHasInvalidChild, and onDelete keeps the in-memory lists in step with
 * deletions unless the whole project is being deleted. Categories.buildConfig reads the full path
 * and value to build the server configuration.
 */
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
 * A category of a project. The categories form a tree under the project's hidden top-level category
 * (the one without a parent); a category's value holds its rules.
 */
@Entity
@Table(name = "CATEGORY")
public class Category implements Serializable, Lifecycle {
    private static final long serialVersionUID = 1L;

    /** Name of the hidden top-level category of each project. */
    public static final String TOP_LEVEL_NAME = "__topcatuid";

    /**
     * The key is a random UUID made in Java when the object is built, not by the database, so it
     * is known before the category is saved.
     */
    @Id
    @Column(name = "ID")
    private String id = UUID.randomUUID().toString();

    /**
     * Read by generateDatasetColumnName; null for categories built without a dataset id.
     */
    @Column(name = "DATASET_ID")
    private Integer datasetId;

    @Column(name = "NAME")
    private String name;

    @Column(name = "VALUE", length = 65535)
    private String value;

    @Column(name = "VARIABLE_NAME")
    private String variableName;

    /**
     * These four counts start at 0, and clearStatistics puts them back to 0.
     */
    @Column(name = "NUM_DOCUMENTS")
    private Integer numDocuments = 0;

    @Column(name = "TRUE_POSITIVE")
    private Integer truePositive = 0;

    @Column(name = "FALSE_POSITIVE")
    private Integer falsePositive = 0;

    @Column(name = "FALSE_NEGATIVE")
    private Integer falseNegative = 0;

    @Column(name = "HAS_BASE_TRUTH_VALUES")
    private Boolean hasBaseTruthValues = false;

    @Column(name = "HAS_INVALID_CHILD")
    private Boolean hasInvalidChild = false;

    /**
     * An invalid category makes every ancestor's hasInvalidChild true, but only once
     * updateHasInvalidChild has run from its parent.
     */
    @Column(name = "VALID")
    private Boolean valid = true;

    @Column(name = "VALIDATION_MESSAGE", length = 65535)
    private String validationMessage;

    @Column(name = "VALIDATION_NEEDED")
    private Boolean validationNeeded = true;

    /**
     * Null only for the hidden top-level category; isTopLevelCategory relies on that.
     */
    @ManyToOne
    @JoinColumn(name = "PARENT_ID")
    private Category parent;

    @ManyToOne
    @JoinColumn(name = "PROJECT_ID")
    private Project project;

    @OneToMany(mappedBy = "parent", cascade = CascadeType.ALL)
    @OrderBy("name")
    private List<Category> children = new ArrayList<Category>();

    /**
     * Also used by newTopLevelCategory; the result has no project and no parent, so it counts as
     * top-level.
     */
    public Category() {
    }

    /** A category without rules (its value is empty). */
    public Category(Project project, String name) {
        this(project, null, null, name, "");
    }

    /** A category without rules (its value is empty). */
    public Category(Project project, Category parent, String name) {
        this(project, parent, null, name, "");
    }

    public Category(Project project, Category parent, String name, String value) {
        this(project, parent, null, name, value);
    }

    public Category(Project project, Integer datasetId, String name, String rules) {
        this(project, null, datasetId, name, rules);
    }

    /**
     * Makes the category and attaches it to its parent, or to the project's top-level category when the
     * parent is null.
     */
    public Category(Project project, Category parent, Integer datasetId, String name, String rules) {
        // The project must not be null, because it is read both for the fallback parent and for
        // its category list.
        this.project = project;
        this.datasetId = datasetId;
        this.name = name;
        this.value = rules;
        // With no parent given, getTopLevelCategory returns the project's root, creating and
        // registering it first if the project has none.
        this.parent = null != parent ? parent : project.getTopLevelCategory();
        this.parent.children.add(this);
        project.getCategories().add(this);
    }

    /** The hidden root of a project's categories. */
    static Category newTopLevelCategory(Project project) {
        // The root is not added to the project's list here; Project.getTopLevelCategory adds it.
        // Its value stays null, so hasValue is false and Categories.buildConfig writes no line for
        // it.
        Category top = new Category();
        top.project = project;
        top.name = TOP_LEVEL_NAME;
        return top;
    }

    public String getId() {
        return id;
    }

    public Integer getDatasetId() {
        return datasetId;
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

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public Integer getNumDocuments() {
        return numDocuments;
    }

    public void setNumDocuments(Integer numDocuments) {
        this.numDocuments = numDocuments;
    }

    public Integer getTruePositive() {
        return truePositive;
    }

    public void setTruePositive(Integer truePositive) {
        this.truePositive = truePositive;
    }

    public Integer getFalsePositive() {
        return falsePositive;
    }

    public void setFalsePositive(Integer falsePositive) {
        this.falsePositive = falsePositive;
    }

    public Integer getFalseNegative() {
        return falseNegative;
    }

    public void setFalseNegative(Integer falseNegative) {
        this.falseNegative = falseNegative;
    }

    public Boolean getHasBaseTruthValues() {
        return hasBaseTruthValues;
    }

    public void setHasBaseTruthValues(Boolean hasBaseTruthValues) {
        this.hasBaseTruthValues = hasBaseTruthValues;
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

    public Category getParent() {
        return parent;
    }

    public Project getProject() {
        return project;
    }

    public List<Category> getChildren() {
        return children;
    }

    public boolean isTopLevelCategory() {
        return null == parent;
    }

    public boolean hasValue() {
        // A value of only blanks counts as no rules, so Categories.buildConfig skips it and gives
        // it no line number.
        return null != value && !value.trim().isEmpty();
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /** The column of this category in the server data sets. */
    public String generateDatasetColumnName() {
        // For a datasetId of 7 this gives c_7; with a null datasetId the text null is appended.
        return "c_" + datasetId;
    }

    /** The path of names from the top-level category down, e.g. /__topcatuid/System/Sub. */
    public String getFullPath(String encoding) {
        // Recurses up to the root, whose null parent contributes the empty string, so every path
        // begins with a slash.
        return (null == parent ? "" : parent.getFullPath(encoding)) + "/" + name;
    }

    /** The nearest ancestor below the top level whose documents carry base truth values. */
    public Category getAutoGeneratedAncestor() {
        // The search starts at the parent, so the category itself is never returned, and it stops
        // before the top-level category. For Top/A/B/C with only A flagged, C and B both get A,
        // while A gets null.
        for (Category ancestor = parent; null != ancestor && !ancestor.isTopLevelCategory();
                ancestor = ancestor.parent) {
            if (Boolean.TRUE.equals(ancestor.hasBaseTruthValues)) {
                return ancestor;
            }
        }
        return null;
    }

    public boolean hasAutoGeneratedAncestor() {
        return null != getAutoGeneratedAncestor();
    }

    /** Sets hasInvalidChild from the children, upwards to the top-level category. */
    public void updateHasInvalidChild() {
        // Only the direct children are read, so deeper descendants must already hold current
        // flags. Example: child C becomes invalid, and calling this on its parent B sets B true;
        // the upward call then lets A see B's flag and become true as well.
        boolean invalid = false;
        for (Category child : children) {
            invalid |= Boolean.FALSE.equals(child.valid) || Boolean.TRUE.equals(child.hasInvalidChild);
        }
        hasInvalidChild = invalid;
        if (null != parent) {
            parent.updateHasInvalidChild();
        }
    }

    public void clearStatistics() {
        numDocuments = 0;
        truePositive = 0;
        falsePositive = 0;
        falseNegative = 0;
    }

    /**
     * A deleted category leaves the project's list and the top-level category's children (the callers detach it
     * from any other parent), so that no cascade saves it again.
     */
    public boolean onDelete(Session session) {
        // While the whole project is being deleted, the lists are left as they are.
        if (!project.isDeleting()) {
            project.getCategories().remove(this);
            if (null != parent && parent.isTopLevelCategory()) {
                parent.children.remove(this);
            }
        }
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
