/*
 * A persisted project that owns its categories, concepts, messages and data source, and holds
 * settings and task flags as name/value pairs. Property values are stored under the Property
 * constant's name and read back through typed getters that fall back to each Property's default.
 * getTopLevelCategory and getTopLevelConcept find the hidden root of each tree, or create and
 * register it on first use; the Category and Concept constructors call them. The transient
 * deleting flag, set in onDelete, tells the Category and Concept onDelete methods to leave the
 * lists alone.
 */
package com.ralnoro.ta.model;

import com.ralnoro.ta.service.util.JsonConstants;
import com.ralnoro.ta.task.Task;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.hibernate.Session;
import org.hibernate.classic.Lifecycle;

/**
 * A text-analytics project of a user: its settings and task flags (properties), data source,
 * concepts, categories and messages.
 */
@Entity
@Table(name = "PROJECT")
public class Project implements Serializable, Lifecycle {
    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "ID")
    private String id = UUID.randomUUID().toString();

    @Column(name = "NAME")
    private String name;

    @Column(name = "SAFE_NAME")
    private String safeName;

    @Column(name = "USER_ID")
    private String userId;

    /** Id of the session that holds the project open, or "" when none does. */
    @Column(name = "LOCKED")
    private String locked = "";

    @Column(name = "RUNNING")
    private Boolean running = false;

    @Column(name = "IMPORTING")
    private Boolean importing = false;

    /**
     * Set when the object is built.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "DATE_CREATED")
    private Date dateCreated = new Date();

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "LAST_RUN_DATE")
    private Date lastRunDate;

    @Column(name = "TOTAL_RUN_TIME")
    private Long totalRunTime = 0L;

    @Column(name = "LIBRARY_ID")
    private String libraryId;

    @Column(name = "CONFIG_DIRECTORY")
    private String configDirectory;

    @Column(name = "DATA_DIRECTORY")
    private String dataDirectory;

    /** Properties by Property name; names a migration brings in that no Property knows still load. */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "PROJECT_PROPERTY", joinColumns = @JoinColumn(name = "PROJECT_ID"))
    @MapKeyColumn(name = "NAME")
    @Column(name = "VALUE", length = 65535)
    private Map<String, String> properties = new HashMap<String, String>();

    /**
     * Cascade ALL without orphan removal, so taking a category out of this list does not by itself
     * delete its row. Messages and data sources dropped from their lists are deleted as orphans.
     */
    @OneToMany(mappedBy = "project", cascade = CascadeType.ALL)
    private List<Category> categories = new ArrayList<Category>();

    @OneToMany(mappedBy = "project", cascade = CascadeType.ALL)
    private List<Concept> concepts = new ArrayList<Concept>();

    @OneToMany(mappedBy = "project", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("dateCreated")
    private List<Message> messages = new ArrayList<Message>();

    @OneToMany(mappedBy = "project", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DataSource> dataSources = new ArrayList<DataSource>();

    /**
     * Not persisted; false on every freshly loaded or built project until onDelete sets it.
     */
    @Transient
    private boolean deleting;

    public Project() {
    }

    public Project(String userId, String name) {
        this.userId = userId;
        this.name = name;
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

    public String getSafeName() {
        return safeName;
    }

    public void setSafeName(String safeName) {
        this.safeName = safeName;
    }

    public String getUserId() {
        return userId;
    }

    public String getLocked() {
        return locked;
    }

    /**
     * Null and the empty string both mean not locked.
     */
    public boolean isLocked() {
        return null != locked && !locked.isEmpty();
    }

    public void clearLock() {
        locked = "";
    }

    public Boolean getRunning() {
        return running;
    }

    public void setRunning(Boolean running) {
        this.running = running;
    }

    public Boolean getImporting() {
        return importing;
    }

    public void setImporting(Boolean importing) {
        this.importing = importing;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Date getLastRunDate() {
        return lastRunDate;
    }

    /**
     * Records the current time; the run-time total is set separately through setTotalRunTime.
     */
    public void updateLastRunDate() {
        lastRunDate = new Date();
    }

    public Long getTotalRunTime() {
        return totalRunTime;
    }

    public void setTotalRunTime(long totalRunTime) {
        this.totalRunTime = totalRunTime;
    }

    public String getLibraryId() {
        return libraryId;
    }

    public void setLibraryId(String libraryId) {
        this.libraryId = libraryId;
    }

    public String getConfigDirectory() {
        return configDirectory;
    }

    public void setConfigDirectory(String configDirectory) {
        this.configDirectory = configDirectory;
    }

    public String getDataDirectory() {
        return dataDirectory;
    }

    public void setDataDirectory(String dataDirectory) {
        this.dataDirectory = dataDirectory;
    }

    // ------------------------------------------------------------------ properties

    /** The known properties that are set, with their values. */
    public Map<Property, String> getProperties() {
        // A LinkedHashMap keeps the order of Property.values(), and stored names that match no
        // constant are skipped.
        Map<Property, String> known = new LinkedHashMap<Property, String>();
        for (Property property : Property.values()) {
            if (properties.containsKey(property.name())) {
                known.put(property, properties.get(property.name()));
            }
        }
        return known;
    }

    /** The value that is set, or else the property's default value. */
    public String getProperty(Property property) {
        // containsKey is checked rather than the value, so an entry stored as an empty string
        // comes back empty and is not replaced by the default.
        return properties.containsKey(property.name()) ? properties.get(property.name()) : property.getDefaultValue();
    }

    /** A null value unsets the property, which then gives its default value. */
    public void setProperty(Property property, String value) {
        if (null == value) {
            properties.remove(property.name());
        } else {
            properties.put(property.name(), value);
        }
    }

    public Boolean getBooleanProperty(Property property) {
        // Boolean.valueOf gives true only for the text true in any letter case; null or any other
        // text gives false.
        return Boolean.valueOf(getProperty(property));
    }

    /**
     * Stores the text true or false, which getBooleanProperty reads back.
     */
    public void setBooleanProperty(Property property, boolean value) {
        setProperty(property, String.valueOf(value));
    }

    public Integer getIntegerProperty(Property property) {
        String value = getProperty(property);
        // Empty or absent values give null; text that is not a number makes Integer.valueOf throw
        // NumberFormatException.
        return null == value || value.isEmpty() ? null : Integer.valueOf(value);
    }

    public Long getLongProperty(Property property) {
        String value = getProperty(property);
        return null == value || value.isEmpty() ? null : Long.valueOf(value);
    }

    /**
     * Stored as decimal text, e.g. 1500 becomes the text 1500, which getLongProperty reads back.
     */
    public void setLongProperty(Property property, long value) {
        setProperty(property, String.valueOf(value));
    }

    /** A date property holds the milliseconds since the epoch. */
    public Date getDateProperty(Property property) {
        Long value = getLongProperty(property);
        // For example, a stored 0 gives the start of the epoch, and a stored 86400000 gives one
        // day later.
        return null == value ? null : new Date(value);
    }

    /** Marks the task and, through its children, every task that depends on it as out of date. */
    public void setOutOfDate(Task task) {
        // Recurses depth first; a task reached along two paths is simply set true twice.
        setBooleanProperty(task.getOutOfDateProperty(), true);
        for (Task child : task.getChildren()) {
            setOutOfDate(child);
        }
    }

    /** Forgets what the last run of the task recorded. */
    public void clearLastRunPropertiesForTask(Task task) {
        // The entries are removed rather than set to false, so getProperty returns each property's
        // default afterwards.
        properties.remove(task.getHasRunProperty().name());
        properties.remove(task.getHasErrorsProperty().name());
        properties.remove(task.getHasWarningsProperty().name());
        properties.remove(task.getRunIncompleteProperty().name());
        properties.remove(task.getLastRunDateProperty().name());
        properties.remove(task.getTotalRunTimeProperty().name());
    }

    // ------------------------------------------------------------------ data source

    public DataSource getDataSource() {
        // Null until addDataSource has been called or a source has been loaded.
        return dataSources.isEmpty() ? null : dataSources.get(0);
    }

    /** Replaces the data source by a new one of the type. */
    public DataSource addDataSource(DataSource.Type type) {
        // Clearing first keeps at most one source in the list; orphanRemoval deletes the old row
        // when the session flushes.
        dataSources.clear();
        DataSource dataSource = new DataSource(this, type);
        dataSources.add(dataSource);
        return dataSource;
    }

    // ------------------------------------------------------------------ categories and concepts

    /** All categories of the project, the hidden top-level category included. */
    public List<Category> getCategories() {
        return categories;
    }

    public Category getTopLevelCategory() {
        // The first category with a null parent is the root.
        for (Category category : categories) {
            if (category.isTopLevelCategory()) {
                return category;
            }
        }
        // With no root yet, one is made and added, so calling this getter can change the list.
        Category top = Category.newTopLevelCategory(this);
        categories.add(top);
        return top;
    }

    public int getNumCategories() {
        // The hidden root is not counted, so a project with only its root reports 0.
        int count = 0;
        for (Category category : categories) {
            if (!category.isTopLevelCategory()) {
                count++;
            }
        }
        return count;
    }

    public boolean hasCategories() {
        return getNumCategories() > 0;
    }

    /** The categories made from a variable of the data source. */
    public List<Category> getCategoryVariables() {
        List<Category> variables = new ArrayList<Category>();
        for (Category category : categories) {
            if (null != category.getVariableName()) {
                variables.add(category);
            }
        }
        return variables;
    }

    public void removeCategories(Collection<Category> toRemove) {
        // Only the project list and the root's children are touched; a removed category that sits
        // under another parent stays in that parent's children.
        categories.removeAll(toRemove);
        getTopLevelCategory().getChildren().removeAll(toRemove);
    }

    /** True when a category has rules or a variable to run. */
    public boolean hasRunnableCategoryElements() {
        for (Category category : categories) {
            // The root is skipped; a category counts when its value has non-blank text or it has a
            // variable name.
            if (!category.isTopLevelCategory() && (category.hasValue() || null != category.getVariableName())) {
                return true;
            }
        }
        return false;
    }

    /** All concepts of the project, the hidden top-level concept included. */
    public List<Concept> getConcepts() {
        return concepts;
    }

    public Concept getTopLevelConcept() {
        // The first concept with a null parent is the root; with none, the next lines make and
        // register one.
        for (Concept concept : concepts) {
            if (concept.isTopLevelConcept()) {
                return concept;
            }
        }
        Concept top = Concept.newTopLevelConcept(this);
        concepts.add(top);
        return top;
    }

    public int getNumConcepts() {
        int count = 0;
        for (Concept concept : concepts) {
            if (!concept.isTopLevelConcept()) {
                count++;
            }
        }
        return count;
    }

    public boolean hasConcepts() {
        return getNumConcepts() > 0;
    }

    public List<Concept> getPredefinedConcepts() {
        List<Concept> predefined = new ArrayList<Concept>();
        for (Concept concept : concepts) {
            // Boolean.TRUE.equals treats a null flag as false.
            if (Boolean.TRUE.equals(concept.getPreDefined())) {
                predefined.add(concept);
            }
        }
        return predefined;
    }

    // ------------------------------------------------------------------ messages

    public List<Message> getMessages() {
        return messages;
    }

    public void addMessage(Message message) {
        // Sets the owning side before adding, so the message row gets this project's id when
        // saved.
        message.setProject(this);
        messages.add(message);
    }

    public void clearMessages() {
        // With orphanRemoval, the cleared messages are deleted at the next flush.
        messages.clear();
    }

    // ------------------------------------------------------------------ export

    /** The concepts and categories as the JSON tree that a project import reads. */
    public ObjectNode buildJsonRepresentation() {
        JsonNodeFactory factory = JsonNodeFactory.instance;
        ObjectNode root = factory.objectNode();
        ArrayNode categoryArray = root.putArray(JsonConstants.CATEGORIES);
        // Export starts from the root's children, so the hidden roots never appear; the two root
        // lookups may create those roots if they are missing.
        for (Category category : getTopLevelCategory().getChildren()) {
            categoryArray.add(toJson(category));
        }
        ArrayNode conceptArray = root.putArray(JsonConstants.CONCEPTS);
        for (Concept concept : getTopLevelConcept().getChildren()) {
            conceptArray.add(toJson(concept));
        }
        root.put(JsonConstants.INCLUDE_PREDEFINED_CONCEPTS, getBooleanProperty(Property.INCLUDE_PREDEFINED_CONCEPTS));
        return root;
    }

    /**
     * Recurses through the children depth first, so the JSON nesting matches the tree.
     */
    private static ObjectNode toJson(Category category) {
        ObjectNode node = JsonNodeFactory.instance.objectNode();
        node.put(JsonConstants.NAME, category.getName());
        // A category's value is written only when it is not null, while a concept's value below is
        // always put.
        if (null != category.getValue()) {
            node.put(JsonConstants.VALUE, category.getValue());
        }
        if (category.hasChildren()) {
            ArrayNode children = node.putArray(JsonConstants.CHILDREN);
            for (Category child : category.getChildren()) {
                children.add(toJson(child));
            }
        }
        return node;
    }

    private static ObjectNode toJson(Concept concept) {
        ObjectNode node = JsonNodeFactory.instance.objectNode();
        node.put(JsonConstants.NAME, concept.getName());
        node.put(JsonConstants.VALUE, concept.getValue());
        // Boolean.TRUE.equals writes false for a null flag.
        node.put(JsonConstants.ENABLED, Boolean.TRUE.equals(concept.getEnabled()));
        node.put(JsonConstants.PREDEFINED, Boolean.TRUE.equals(concept.getPreDefined()));
        node.put(JsonConstants.CASE_INSENSITIVE, Boolean.TRUE.equals(concept.getCaseInsensitive()));
        if (!concept.getChildren().isEmpty()) {
            ArrayNode children = node.putArray(JsonConstants.CHILDREN);
            for (Concept child : concept.getChildren()) {
                children.add(toJson(child));
            }
        }
        return node;
    }

    // ------------------------------------------------------------------ lifecycle

    /** True while the project itself is being deleted (its parts then leave the lists with it). */
    public boolean isDeleting() {
        return deleting;
    }

    public boolean onDelete(Session session) {
        // Only sets the flag; the delete itself goes on because NO_VETO is returned.
        deleting = true;
        return NO_VETO;
    }

    public boolean onSave(Session session) {
        return NO_VETO;
    }

    public boolean onUpdate(Session session) {
        return NO_VETO;
    }

    public void onLoad(Session session, Serializable id) {
    }
}
