/*
 * Runs a batch step that scores an external input table against a project's category model by
 * building a list of SAS statements and submitting them to a workspace server chosen from the
 * project library. execute looks up the project and resolves both the project library and the
 * input table's own library into libname statements. It then sets macro variables for the input,
 * document column, lookup, output and binary path, calls the category-apply and category-match
 * macros, and appends registration code for the output table. Spring fills the setters, and
 * afterPropertiesSet checks all ten of them before any run.
 */
package com.ralnoro.ta.batch;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.platform.di.client.Library;
import com.ralnoro.svcs.content.platform.di.client.LibraryService;
import com.ralnoro.svcs.content.platform.di.client.Table;
import com.ralnoro.svcs.content.platform.di.client.TableService;
import com.ralnoro.svcs.resource.platform.serverdata.client.ServerDataService;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.DataSource;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.service.util.SASCodeUtils;
import com.ralnoro.ta.service.util.ServiceUtils;
import com.ralnoro.ta.service.util.WorkspaceServiceHelper;
import com.ralnoro.ta.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Single-pass tasklet: each call to execute does the whole job and returns FINISHED, so the step
 * is not repeated.
 */
public class TADSApplyConceptsScoreExternalTasklet implements Tasklet, InitializingBean {

	/** REFERENCES */
	private LibraryService libraryService;
	private TableService tableService;
	private ServerDataService serverDataService;
	private WorkspaceFactoryServiceInterface workspaceFactory;
	private ProjectDAO projectDAO;

	/** PROPERTIES */
	private String projectId;
	private String inTableId;
	private String outTableFolder;
	private String outTableName;
	private String fileSeparator;

	/** LOGGER */
	private static final Logger logger = Logger
			.getLogger(TADSApplyConceptsScoreExternalTasklet.class);

	@Override
	public RepeatStatus execute(StepContribution stepContribution,
			ChunkContext chunkContext) throws Exception {
		logger.log(Level.INFO, "In TADSApplyConceptsScoreExternalTasklet execute().");
		// The project supplies the library id, data source, config directory and the property
		// values used below.
		Project project = projectDAO.getById(projectId);
		WorkspaceServiceInterface workspaceService = null;
		WorkspaceServiceHelper workspaceServiceHelper = null;
		try {
			// get the tm project library
			Library projectLibrary = this.libraryService
					.getLibraryById(new ObjectIdentity(31L,
							project.getLibraryId()));
			// The project library's libname goes first in the code list so that later dataset refs
			// built from its libref resolve when the code is submitted.
			String projectLibnameStatement = this.libraryService
					.generateLibname(projectLibrary, null, null, true, true,
							true);
			// setup variables
			 workspaceService = this.workspaceFactory
					.newWorkspaceByLogicalName(ServiceUtils
							.getLogicalWorkspaceServerNameForLibrary(
									this.serverDataService, projectLibrary));
			// Order matters: each included catalog entry defines a macro, so its %include lines
			// must come before the macro calls near the end of the list.
			List<String> sasCode = new ArrayList<String>();
			sasCode.add(projectLibnameStatement);
			sasCode.add("filename temp catalog \"sashelp.untxtan.ta_tm_apply_labels_to_score_data.source\";");
            sasCode.add("%include temp;");
            sasCode.add("filename temp catalog \"sashelp.untxtan.ta_generate_category_matches.source\";");
            sasCode.add("%include temp;");

			// The input table is found by id, and its libref comes from its own library. That
			// library gets a separate libname so that &in_docs resolves even when it is not the
			// project library.
			Table inTable = this.tableService
					.getTableById(new ObjectIdentity(32L, this.inTableId));
			Library inLibrary = (Library) inTable.getLibrary().getTarget();
			String inLibnameStatement = this.libraryService.generateLibname(
					inLibrary, null, null, true, true, true);
			sasCode.add(inLibnameStatement);
			sasCode.add(
					"%let in_docs=" + StringUtils.generateFullyQualifiedDatasetRef(
							inLibrary.getLibref(), inTable.getTableName()) + ";");
			DataSource dataSource = project.getDataSource();
			String documentColumnIsRef;
			// Only data-set sources are accepted; any other type stops the step with a localized
			// error before anything is submitted.
			if (dataSource.getType() != DataSource.Type.DATA_SET) {
				throw new Exception(ResourceBundle
						.getString("batch.scoreExternal.folderInvalid.error.txt"));
			} else {
				// The flag becomes a named argument of the apply macro: a reference source gives
				// document_column_is_ref=1, any other source gives document_column_is_ref=0.
				if (dataSource.getIsReference()) {
					documentColumnIsRef = "document_column_is_ref=1";
				} else {
					documentColumnIsRef = "document_column_is_ref=0";
				}
			}
			
			// The lookup and output data sets both live in the project library; the lookup name is
			// a project property and the output name is the injected outTableName.
			sasCode.add(
					"%let category_rule_lookup_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
							projectLibrary.getLibref(), project
							.getProperty(Property.CATEGORY_LOOKUP_DATA_SET_NAME)) + ";");
			sasCode.add(
					"%let doc_category_rule_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
							projectLibrary.getLibref(), this.outTableName) + ";");

			sasCode.add(
					"%let document_column=" + dataSource.getProperty("columnName")
							+ ";");
			// Category positions go to a one-level name with no libref, an intermediate data set
			// passed from the apply macro to the match macro.
			sasCode.add("%let category_pos_ds=_tmp_category_pos_ds;");

			// The path is the config directory, then the configured separator, then the file name
			// from the project property, e.g. C:\cfg, \ and cats.bin give C:\cfg\cats.bin.
			// Backslashes are escaped before the path is placed inside the quoted %let value.
			String binaryPath = StringUtils.escapeBackslashes(project.getConfigDirectory() + this.fileSeparator
					+ project.getProperty(Property.CATEGORIES_MCAT_BINARY_FILENAME));

			sasCode.add("%let binary_path='" + binaryPath + "';");
			sasCode.add("filename temp catalog \"sashelp.untxtan.ta_ds_apply_categories.source\";");
			sasCode.add("%include temp;");
			// The apply macro writes to &category_pos_ds, which the next line reads together with
			// the rule lookup to produce &doc_category_rule_ds.
			sasCode.add("%ta_ds_apply_categories(&in_docs, &document_column, &category_pos_ds, &binary_path, "+documentColumnIsRef+");");
			sasCode.add("%ta_generate_category_matches(&in_docs, &category_pos_ds, &category_rule_lookup_ds, &doc_category_rule_ds);");
			// Only the output table name is passed for registration, in outTableFolder under the
			// project library id.
			Set<String> tableNames = new HashSet<String>();
			tableNames.add(this.outTableName);
			SASCodeUtils.addLibraryTableRegistrationCode(sasCode, projectLibrary.getId(), this.outTableFolder,
					tableNames);
			workspaceServiceHelper = new WorkspaceServiceHelper(
					workspaceService);
			// All statements go to the workspace in one submission, after the whole list is built.
			workspaceServiceHelper.submitSASCode(sasCode, true);
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to successfully run the %ta_ds_apply_concepts macro.", e);
			// The exception is rethrown after logging so the batch step fails; cleanup still runs
			// in finally.
			throw e;
		} finally {
			// cleanly destroy wip services
			try {
				// The helper is destroyed before the workspace it wraps. A failure here is only
				// logged, so it cannot replace an exception thrown from the try block.
				if (null != workspaceServiceHelper) {
					workspaceServiceHelper.destroy();
				}
				if (null != workspaceService) {
					// destroy workspace service
					workspaceService.destroy();
				}
			} catch (Exception e) {
				logger.log(Level.ERROR, "Error, unable to cleanly destroy WIP services.", e);
			}
		}
		return RepeatStatus.FINISHED;
	}

	/**
	 * @param libraryService
	 *            the libraryService to set
	 */
	public void setLibraryService(LibraryService libraryService) {
		this.libraryService = libraryService;
	}

	/**
	 * @param tableService
	 *            the tableService to set
	 */
	public void setTableService(TableService tableService) {
		this.tableService = tableService;
	}

	/**
	 * @param serverDataService
	 *            the serverDataService to set
	 */
	public void setServerDataService(ServerDataService serverDataService) {
		this.serverDataService = serverDataService;
	}

	/**
	 * @param workspaceFactory
	 *            the workspaceFactory to set
	 */
	public void setWorkspaceFactory(
			WorkspaceFactoryServiceInterface workspaceFactory) {
		this.workspaceFactory = workspaceFactory;
	}

	/**
	 * @param projectDAO
	 *            the projectDAO to set
	 */
	public void setProjectDAO(ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}

	/**
	 * @param projectId
	 *            the projectId to set
	 */
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	/**
	 * @param inTableId
	 *            the inTableId to set
	 */
	public void setInTableId(String inTableId) {
		this.inTableId = inTableId;
	}

	/**
	 * @param outTableFolder
	 *            the outTableFolder to set
	 */
	public void setOutTableFolder(String outTableFolder) {
		this.outTableFolder = outTableFolder;
	}

	/**
	 * @param outTableName
	 *            the outTableName to set
	 */
	public void setOutTableName(String outTableName) {
		this.outTableName = outTableName;
	}

	/**
	 * @param fileSeparator
	 *            the fileSeparator to set
	 */
	public void setFileSeparator(String fileSeparator) {
		this.fileSeparator = fileSeparator;
	}

	/**
	 * Spring calls this after the setters, so a missing reference or property fails bean creation
	 * instead of a later run.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(this.libraryService);
		Assert.notNull(this.tableService);
		Assert.notNull(this.serverDataService);
		Assert.notNull(this.workspaceFactory);
		Assert.notNull(this.projectDAO);
		Assert.notNull(this.projectId);
		Assert.notNull(this.inTableId);
		Assert.notNull(this.outTableFolder);
		Assert.notNull(this.outTableName);
		Assert.notNull(this.fileSeparator);
	}

}
