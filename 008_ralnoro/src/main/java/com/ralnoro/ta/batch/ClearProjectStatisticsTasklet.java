/*
 * Resets a project's stored statistics and drops the SAS tables holding its topic and category
 * results, with three boolean flags choosing which of terms, topics and categories are affected.
 * Terms only reset two counters. Topics and categories also submit SAS code through one workspace
 * session, opened at the start of execute and destroyed in its finally block. The project is saved
 * only after every selected reset has succeeded. afterPropertiesSet requires each setting,
 * including the three flags.
 */
package com.ralnoro.ta.batch;

import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.Category;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.service.util.WorkspaceServiceHelper;
import com.ralnoro.ta.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Implementation of the {@link Tasklet} responsible for clearing the statistics associated with a project.
 * 
 */
public class ClearProjectStatisticsTasklet implements InitializingBean, Tasklet {
	private WorkspaceFactoryServiceInterface workspaceFactory;
	private ProjectDAO projectDAO;

	private String projectId;

	/**
	 * Unboxed in execute, so they must be non-null; afterPropertiesSet enforces this.
	 */
	private Boolean termsToRun;
	private Boolean topicsToRun;
	private Boolean categoriesToRun;

	private String projectLibraryLogicalWorkspaceServerName;
	private String projectLibraryLibnameStatement;
	/**
	 * Dataset names below are qualified with this libref, and the LIBNAME statement is submitted
	 * ahead of them so it resolves.
	 */
	private String projectLibraryLibref;

	private static final Logger logger = Logger.getLogger(ClearProjectStatisticsTasklet.class);

	@Override
	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
		logger.debug("In execute() of ClearProjectStatisticsTasklet.");
		Project project = projectDAO.getById(projectId);

		WorkspaceServiceInterface workspaceService = null;
		try {
			workspaceService = workspaceFactory.newWorkspaceByLogicalName(projectLibraryLogicalWorkspaceServerName);
			WorkspaceServiceHelper workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);

			// Counts are stored as string properties, so "0" is written as text.
			if (termsToRun) {
				project.setProperty(Property.NUM_TERMS, "0");
				project.setProperty(Property.NUM_DOCUMENTS, "0");
			}

			if (topicsToRun) {
				project.setProperty(Property.NUM_TOPICS,"0");
                                List<String> dropTopicsTableSasCodeLines = new ArrayList<String>();
                                // The LIBNAME statement is the first line of each submission so
                                // the libref-qualified names in the %let lines resolve.
                                dropTopicsTableSasCodeLines.add(this.projectLibraryLibnameStatement);
                                dropTopicsTableSasCodeLines.add("%let doc_topics_ds="
                                                                + StringUtils.generateFullyQualifiedDatasetRef(
									projectLibraryLibref, project.getProperty(Property.DOC_TOPICS_DATA_SET_NAME))
								+ ";");
                                dropTopicsTableSasCodeLines.add("%let term_topics_ds="
								+ StringUtils.generateFullyQualifiedDatasetRef(projectLibraryLibref, 
										project.getProperty(Property.TERM_TOPICS_DATA_SET_NAME))
								+ ";");
				dropTopicsTableSasCodeLines.add(
					"%let topics_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
						projectLibraryLibref, project.getProperty(Property.TOPICS_DATA_SET_NAME))
					+ ";");
                                dropTopicsTableSasCodeLines.add("%let topic_pos_ds="
                                                                + StringUtils.generateFullyQualifiedDatasetRef(
									projectLibraryLibref, project.getProperty(Property.TOPIC_POS_DATA_SET_NAME))
								+ ";");
				// These four entries form one PROC SQL step, opened here and closed by quit on the
				// last line, so they must stay in order.
				dropTopicsTableSasCodeLines.add("proc sql; drop table &doc_topics_ds;");
				dropTopicsTableSasCodeLines.add("drop table &term_topics_ds;");
				dropTopicsTableSasCodeLines.add("drop table &topics_ds;");
				dropTopicsTableSasCodeLines.add("drop table &topic_pos_ds; quit;");
				workspaceServiceHelper.submitSASCode(dropTopicsTableSasCodeLines, false);

			}

			// Category cleanup runs only when the flag is set and the project has categories;
			// clearStatistics changes each in memory, and the save below persists it.
			if (categoriesToRun && project.hasCategories()) {
				for (Category category : project.getCategories()) {
					category.clearStatistics();
				}
				// ok we drop all the tables listed below
                                List<String> dropCategoryTablesSasCodeLines = new ArrayList<String>();
                                dropCategoryTablesSasCodeLines.add(this.projectLibraryLibnameStatement);
                                dropCategoryTablesSasCodeLines.add(
					"%let cat_pos_ds="
							+ StringUtils.generateFullyQualifiedDatasetRef(
									projectLibraryLibref, project.getProperty(Property.CATEGORY_POS_DATA_SET_NAME))
							+ ";");
                                dropCategoryTablesSasCodeLines.add(
					"%let cat_rule_lookup_ds="
							+ StringUtils.generateFullyQualifiedDatasetRef(
									projectLibraryLibref, project.getProperty(Property.CATEGORY_LOOKUP_DATA_SET_NAME))
							+ ";");
				dropCategoryTablesSasCodeLines.add(
					"%let doc_cat_rule_ds="
							+ StringUtils.generateFullyQualifiedDatasetRef(
									projectLibraryLibref, project.getProperty(Property.DOC_CATEGORY_RULE_DATA_SET_NAME))
							+ ";");
                                dropCategoryTablesSasCodeLines.add(
					"%let cat_docs_ds="
							+ StringUtils.generateFullyQualifiedDatasetRef(
									projectLibraryLibref, project.getProperty(Property.CATEGORY_DOC_DATA_SET_NAME))
							+ ";");
                                dropCategoryTablesSasCodeLines.add(
					"%let terms_for_rules_ds="
							+ StringUtils.generateFullyQualifiedDatasetRef(
									projectLibraryLibref, project.getProperty(Property.TERMS_FOR_CATS_DATA_SET_NAME))
							+ ";");
                                dropCategoryTablesSasCodeLines.add(
					"%let doc_cat_ds="
							+ StringUtils.generateFullyQualifiedDatasetRef(
									projectLibraryLibref, project.getProperty(Property.DOC_CATEGORY_DATA_SET_NAME))
							+ ";");
                                dropCategoryTablesSasCodeLines.add(
					"%let out_for_rules_ds="
							+ StringUtils.generateFullyQualifiedDatasetRef(
									projectLibraryLibref, project.getProperty(Property.OUT_FOR_CATS_DATA_SET_NAME))
							+ ";");
                                // As with topics, the drop statements make up one PROC SQL step,
                                // ending with quit on the final entry.
                                dropCategoryTablesSasCodeLines.add("proc sql; drop table &cat_pos_ds;");
                                dropCategoryTablesSasCodeLines.add("drop table &terms_for_rules_ds;");
                                dropCategoryTablesSasCodeLines.add("drop table &doc_cat_ds;");
                                dropCategoryTablesSasCodeLines.add("drop table &cat_rule_lookup_ds;");
                                dropCategoryTablesSasCodeLines.add("drop table &doc_cat_rule_ds;");
                                dropCategoryTablesSasCodeLines.add("drop table &out_for_rules_ds;");
                                dropCategoryTablesSasCodeLines.add("drop table &cat_docs_ds; quit;");

								workspaceServiceHelper.submitSASCode(dropCategoryTablesSasCodeLines, false);
			}

			// Saving the project persists the property and category changes made above.
			projectDAO.save(project);
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to successfully clear the project statistics.", e);
			throw e;
		} finally {
			// A failure to destroy the session is logged but not rethrown, so it cannot hide the
			// step's own result.
			try {
				if (null != workspaceService) {
					workspaceService.destroy();
				}
			} catch (Exception e) {
				logger.log(Level.ERROR, "Error, unable to cleanly destroy WIP services.", e);
			}
		}
		return RepeatStatus.FINISHED;
	}

	/**
	 * Sets the topics-to-run flag.
	 * 
	 * @param topicsToRun
	 *            the value of the flag to establish.
	 */
	public void setTopicsToRun(Boolean topicsToRun) {
		this.topicsToRun = topicsToRun;
	}

	/**
	 * Sets the terms-to-run flag.
	 * 
	 * @param termsToRun
	 *            the value of the flag to establish.
	 */
	public void setTermsToRun(Boolean termsToRun) {
		this.termsToRun = termsToRun;
	}

	/**
	 * Sets the categories-to-run flag.
	 * 
	 * @param categoriesToRun
	 *            the value of the flag to establish.
	 */
	public void setCategoriesToRun(Boolean categoriesToRun) {
		this.categoriesToRun = categoriesToRun;
	}

	/**
	 * Sets the project DAO.
	 * 
	 * @param projectDAO
	 *            the DAO to establish.
	 */
	public void setProjectDAO(ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}

	/**
	 * Sets the projectId
	 * 
	 * @param projectId
	 *            the projectId to establish.
	 */
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	/**
	 * Sets the name of the SAS Server which contains the data tables.
	 * 
	 * @param projectLibraryLogicalWorkspaceServerName
	 *            the name of the SAS Server which contains the data tables.
	 */
	public void setProjectLibraryLogicalWorkspaceServerName(String projectLibraryLogicalWorkspaceServerName) {
		this.projectLibraryLogicalWorkspaceServerName = projectLibraryLogicalWorkspaceServerName;
	}

	/**
	 * Sets the workspace factory service.
	 * 
	 * @param workspaceFactory
	 *            the workspace factory to establish.
	 */
	public void setWorkspaceFactory(WorkspaceFactoryServiceInterface workspaceFactory) {
		this.workspaceFactory = workspaceFactory;
	}

	/**
	 * Sets the statement that was used to create the Libname for project data.
	 * 
	 * @param projectLibraryLibnameStatement
	 *            the LIBNAME statement.
	 */
	public void setProjectLibraryLibnameStatement(String projectLibraryLibnameStatement) {
		this.projectLibraryLibnameStatement = projectLibraryLibnameStatement;
	}

	/**
	 * Sets the LIBREF associated with the data sets for this project.
	 * 
	 * @param projectLibraryLibref
	 *            the LIBREF.
	 */
	public void setProjectLibraryLibref(String projectLibraryLibref) {
		this.projectLibraryLibref = projectLibraryLibref;
	}

	/**
	 * @see InitializingBean#afterPropertiesSet()
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		// Every collaborator, flag and library setting must be injected, or bean initialisation
		// fails.
		Assert.notNull(workspaceFactory);
		Assert.notNull(projectDAO);
		Assert.notNull(projectId);
		Assert.notNull(termsToRun);
		Assert.notNull(topicsToRun);
		Assert.notNull(categoriesToRun);
		Assert.notNull(projectLibraryLogicalWorkspaceServerName);
		Assert.notNull(projectLibraryLibnameStatement);
		Assert.notNull(projectLibraryLibref);
	}
}
