/*
 * Serializable carrier for one project. It holds identity and owner, run and lock state, start,
 * stop and synonym list settings, language and sentiment options, data source details, dates and
 * run time, concept and category counts, server and metadata location, tasks, and a free-form
 * property map. Only the name is fixed, by the sole constructor; everything else has a setter or
 * is reached through a live collection. The Boolean, Integer, Long, Date and String fields stay
 * null until set. numConcepts and numCategories are primitive ints and start at 0. No setter
 * checks or derives one field from another.
 */
package com.ralnoro.ta.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data Transfer Object of a project: settings, data source, state, tasks and all properties by name.
 */
public class ProjectDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String userId;
	/**
	 * Kept apart from name; nothing here derives one from the other.
	 */
	private String safeName;
	/**
	 * The running, importing and locked flags are independent; nothing here stops more than one
	 * from being true at once.
	 */
	private Boolean running;
	private Boolean importing;
	private Boolean isLocked;
	/**
	 * Each list's text and its use flag are stored separately, so turning a use flag off leaves
	 * the list text in place.
	 */
	private String startList;
	private String stopList;
	private String synonymList;
	private Boolean useStartList;
	private Boolean useStopList;
	private Boolean useSynonymList;
	/**
	 * Holds a LanguageDTO reference, not a plain string.
	 */
	private LanguageDTO language;
	private Boolean applySentiment;
	private String sentimentBinaryPath;
	private Integer maxCategoryDocs;
	private Boolean includePredefinedConcepts;
	/**
	 * The data source fields are stored independently; nothing here checks that they agree with
	 * dataSourceType.
	 */
	private String dataSourceType;
	private String libraryName;
	private String dataSetName;
	private String columnName;
	private String folder;
	private String tableId;
	private Boolean isReference;
	/**
	 * Dates are stored as the Date references passed in, not copied.
	 */
	private Date dateCreated;
	private Date lastRunDate;
	private Long totalRunTime;
	/**
	 * hasConcepts and numConcepts are set separately, so a count of 0 does not force hasConcepts
	 * to false. The same holds for the category pair.
	 */
	private Boolean hasConcepts;
	/**
	 * A primitive int, so an unset count reads as 0 rather than null.
	 */
	private int numConcepts;
	private Boolean hasCategories;
	private int numCategories;
	private String workspaceServerName;
	private String metadataPath;
	/**
	 * Starts empty; tasks are added through getTasks.
	 */
	private List<TaskDTO> tasks = new ArrayList<TaskDTO>();
	/**
	 * Holds any further properties by name, filled through the live map from getProperties.
	 */
	private Map<String, String> properties = new HashMap<String, String>();

	/**
	 * The only constructor, so every project has a name from the start, while the ID stays null
	 * until setId.
	 */
	public ProjectDTO(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSafeName() {
		return safeName;
	}

	public void setSafeName(String safeName) {
		this.safeName = safeName;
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

	public Boolean getIsLocked() {
		return isLocked;
	}

	public void setIsLocked(Boolean isLocked) {
		this.isLocked = isLocked;
	}

	public String getStartList() {
		return startList;
	}

	public void setStartList(String startList) {
		this.startList = startList;
	}

	public String getStopList() {
		return stopList;
	}

	public void setStopList(String stopList) {
		this.stopList = stopList;
	}

	public String getSynonymList() {
		return synonymList;
	}

	public void setSynonymList(String synonymList) {
		this.synonymList = synonymList;
	}

	public Boolean getUseStartList() {
		return useStartList;
	}

	public void setUseStartList(Boolean useStartList) {
		this.useStartList = useStartList;
	}

	public Boolean getUseStopList() {
		return useStopList;
	}

	public void setUseStopList(Boolean useStopList) {
		this.useStopList = useStopList;
	}

	public Boolean getUseSynonymList() {
		return useSynonymList;
	}

	public void setUseSynonymList(Boolean useSynonymList) {
		this.useSynonymList = useSynonymList;
	}

	public LanguageDTO getLanguage() {
		return language;
	}

	public void setLanguage(LanguageDTO language) {
		this.language = language;
	}

	public Boolean getApplySentiment() {
		return applySentiment;
	}

	public void setApplySentiment(Boolean applySentiment) {
		this.applySentiment = applySentiment;
	}

	public String getSentimentBinaryPath() {
		return sentimentBinaryPath;
	}

	public void setSentimentBinaryPath(String sentimentBinaryPath) {
		this.sentimentBinaryPath = sentimentBinaryPath;
	}

	public Integer getMaxCategoryDocs() {
		return maxCategoryDocs;
	}

	public void setMaxCategoryDocs(Integer maxCategoryDocs) {
		this.maxCategoryDocs = maxCategoryDocs;
	}

	public Boolean getIncludePredefinedConcepts() {
		return includePredefinedConcepts;
	}

	public void setIncludePredefinedConcepts(Boolean includePredefinedConcepts) {
		this.includePredefinedConcepts = includePredefinedConcepts;
	}

	public String getDataSourceType() {
		return dataSourceType;
	}

	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

	public String getLibraryName() {
		return libraryName;
	}

	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}

	public String getDataSetName() {
		return dataSetName;
	}

	public void setDataSetName(String dataSetName) {
		this.dataSetName = dataSetName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public Boolean getIsReference() {
		return isReference;
	}

	public void setIsReference(Boolean isReference) {
		this.isReference = isReference;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public Date getLastRunDate() {
		return lastRunDate;
	}

	public void setLastRunDate(Date lastRunDate) {
		this.lastRunDate = lastRunDate;
	}

	public Long getTotalRunTime() {
		return totalRunTime;
	}

	public void setTotalRunTime(Long totalRunTime) {
		this.totalRunTime = totalRunTime;
	}

	public Boolean getHasConcepts() {
		return hasConcepts;
	}

	public void setHasConcepts(Boolean hasConcepts) {
		this.hasConcepts = hasConcepts;
	}

	public int getNumConcepts() {
		return numConcepts;
	}

	public void setNumConcepts(int numConcepts) {
		this.numConcepts = numConcepts;
	}

	public Boolean getHasCategories() {
		return hasCategories;
	}

	public void setHasCategories(Boolean hasCategories) {
		this.hasCategories = hasCategories;
	}

	public int getNumCategories() {
		return numCategories;
	}

	public void setNumCategories(int numCategories) {
		this.numCategories = numCategories;
	}

	public String getWorkspaceServerName() {
		return workspaceServerName;
	}

	public void setWorkspaceServerName(String workspaceServerName) {
		this.workspaceServerName = workspaceServerName;
	}

	public String getMetadataPath() {
		return metadataPath;
	}

	public void setMetadataPath(String metadataPath) {
		this.metadataPath = metadataPath;
	}

	/**
	 * Returns the live list rather than a copy.
	 */
	public List<TaskDTO> getTasks() {
		return tasks;
	}

	/**
	 * Returns the live map; a put overwrites an earlier value under the same name.
	 */
	public Map<String, String> getProperties() {
		return properties;
	}
}
