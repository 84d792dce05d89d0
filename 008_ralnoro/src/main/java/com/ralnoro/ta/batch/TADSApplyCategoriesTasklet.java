/*
 * Builds and submits a SAS program that applies a project's compiled categories to its output
 * documents and writes the category match results to the project library. execute loads the
 * project and acts only when it has runnable category elements and a data source; it then opens a
 * workspace on the injected logical server, assembles the program line by line, and submits it
 * through a WorkspaceServiceHelper. The injected libname statement, libref and file separator
 * shape the generated code, and both the helper and the workspace are destroyed afterwards whether
 * or not submission succeeded.
 */
package com.ralnoro.ta.batch;

import com.ralnoro.svcs.content.platform.di.client.LibraryService;
import com.ralnoro.svcs.content.platform.di.client.TableService;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.DataSource;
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
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Tasklet to apply categories to document set.
 * 
 */
public class TADSApplyCategoriesTasklet implements Tasklet, InitializingBean {
	private LibraryService libraryService;
	private TableService tableService;
	private WorkspaceFactoryServiceInterface workspaceFactory;
	private ProjectDAO projectDAO;
	
	private String projectId;
	/**
	 * Injected settings for the generated code: the logical server to open, a libname statement
	 * placed first in the program, the libref that qualifies every dataset name, and the separator
	 * placed between the config directory and the binary file name.
	 */
	private String projectLibraryLogicalWorkspaceServerName;
	private String projectLibraryLibnameStatement;
	private String projectLibraryLibref;
	private String fileSeparator;
	
	private static final Logger logger = Logger.getLogger(TADSApplyCategoriesTasklet.class);

	public TADSApplyCategoriesTasklet() {
	}
	
	/**
	 * REQUIRES_NEW runs this method in its own transaction, suspending any transaction already
	 * active on the calling thread; it returns FINISHED whenever no exception escapes.
	 */
	@Override
	@Transactional ( readOnly = true, propagation=Propagation.REQUIRES_NEW )
	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
		logger.log(Level.INFO, "In TADSApplyCategoriesTasklet execute().");
		
		Project project = projectDAO.getById(projectId);
		
		// If either condition fails, no workspace is opened and the step still finishes normally.
		if(project.hasRunnableCategoryElements() && project.getDataSource() != null) {
			WorkspaceServiceInterface workspaceService = null;
			WorkspaceServiceHelper workspaceServiceHelper = null;
			
			try {
				workspaceService = workspaceFactory.newWorkspaceByLogicalName(projectLibraryLogicalWorkspaceServerName);
				
				// build up the SAS code to run the TA-DS apply categories macro
				List<String> sasCode = new ArrayList<String>();
				// The libname statement goes first so the libref used in every dataset reference
				// below is assigned before any line relies on it.
				sasCode.add(projectLibraryLibnameStatement);
				
				// Each filename and %include pair loads a macro definition from a sashelp catalog
				// source entry, and both are included ahead of the macro calls further down.
				sasCode.add("filename temp catalog \"sashelp.untxtan.ta_generate_category_matches.source\";");
				sasCode.add("%include temp;");
				
				// parameter &in_docs
				sasCode.add("%let in_docs=" + StringUtils.generateFullyQualifiedDatasetRef(projectLibraryLibref, 
						project.getProperty(Property.OUT_DOCS_DATA_SET_NAME)) + ";");
				
				// parameter &document_column and &document_column_is_ref
				DataSource dataSource = project.getDataSource();
				
				String documentColumnIsRef;
				// The flag is 1 for a DIRECTORY data source or any source whose isReference is
				// true, and 0 otherwise; it is not a %let but is inserted verbatim as a keyword
				// argument of the apply call.
				if (dataSource.getType() == DataSource.Type.DIRECTORY || dataSource.getIsReference()) {
					documentColumnIsRef = "document_column_is_ref=1";
				}
				else {
					documentColumnIsRef = "document_column_is_ref=0";
				}
				
				// The column name comes from the data source's columnName property and is inserted
				// without quotes.
				sasCode.add("%let document_column=" + dataSource.getProperty("columnName") + ";");
				
				// parameter &category_pos_ds
				sasCode.add("%let category_pos_ds=" + StringUtils.generateFullyQualifiedDatasetRef(projectLibraryLibref, 
						project.getProperty(Property.CATEGORY_POS_DATA_SET_NAME)) + ";");
				
				// parameter &category_rule_lookup_ds
				sasCode.add("%let category_rule_lookup_ds=" + StringUtils.generateFullyQualifiedDatasetRef(projectLibraryLibref, 
						project.getProperty(Property.CATEGORY_LOOKUP_DATA_SET_NAME)) + ";");
				
				// parameter &doc_category_rule_ds
				sasCode.add("%let doc_category_rule_ds=" + StringUtils.generateFullyQualifiedDatasetRef(projectLibraryLibref, 
						project.getProperty(Property.DOC_CATEGORY_RULE_DATA_SET_NAME)) + ";");
				
				// remove any existing category positions table
				sasCode.add("proc delete data=&category_pos_ds;");
				
				// parameter &binary_path
				String binaryPath = StringUtils.escapeBackslashes(project.getConfigDirectory() + fileSeparator +
						project.getProperty(Property.CATEGORIES_MCAT_BINARY_FILENAME));
				// The path is joined as config directory, separator and binary file name, e.g.
				// /proj/cfg, / and cats.mcat give /proj/cfg/cats.mcat, then passed through
				// escapeBackslashes and wrapped in single quotes.
				sasCode.add("%let binary_path='" + binaryPath + "';");
				
				sasCode.add("filename temp catalog \"sashelp.untxtan.ta_ds_apply_categories.source\";");
				sasCode.add("%include temp;");
				
				// run the ta-ds apply categories macro
				sasCode.add("%ta_ds_apply_categories(&in_docs, &document_column, &category_pos_ds, &binary_path, " + documentColumnIsRef + ", doc_id=_document_);");
				
				// run the category_match macro
				sasCode.add("%ta_generate_category_matches(&in_docs, &category_pos_ds, &category_rule_lookup_ds, &doc_category_rule_ds);");
				
				// dataset of the documents that matched a category
				sasCode.add("%let category_docs_ds=" + StringUtils.generateFullyQualifiedDatasetRef(projectLibraryLibref,
						project.getProperty(Property.CATEGORY_DOC_DATA_SET_NAME)) + ";");
				// docs_ds names the same output documents dataset as in_docs.
				sasCode.add("%let docs_ds=" + StringUtils.generateFullyQualifiedDatasetRef(projectLibraryLibref, 
						project.getProperty(Property.OUT_DOCS_DATA_SET_NAME)) + ";");
				sasCode.add("proc sql;");
				// Placed after both macro calls so category_pos_ds is read only once they have
				// run; it copies each row of the documents dataset whose _DOCUMENT_ appears as a
				// document_id there, leaving out documents with no category position.
				sasCode.add("CREATE TABLE &category_docs_ds AS SELECT * FROM &docs_ds WHERE _DOCUMENT_ IN (SELECT DISTINCT document_id FROM &category_pos_ds); quit;");
				
				workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
				
				// Nothing goes to the server before this call; up to here the program exists only
				// as the in-memory list.
				workspaceServiceHelper.submitSASCode(sasCode, true);
			}
			catch (Exception e) {
				// log it and rethrow it so that the framework knows there was an error
				logger.log(Level.ERROR, "Error, unable to successfully run the %ta_ds_apply_categories macro.", e);
				// The original exception is rethrown unchanged, so the step fails with its own
				// type and message.
				throw e;
			}
			finally {
				// The helper is destroyed before the workspace it wraps; cleanup errors are only
				// logged so they never replace an exception from the try block.
				try {				
					if (null != workspaceServiceHelper) {
						workspaceServiceHelper.destroy();
					}
					
					if (null != workspaceService) {
						workspaceService.destroy();
					}
				}
				catch (Exception e) {
					logger.log(Level.ERROR, "Error, unable to cleanly destroy WIP services.", e);
				}
			}
		}

		return RepeatStatus.FINISHED;
	}
	
	public void setLibraryService(LibraryService libraryService) {
		this.libraryService = libraryService;
	}

	public void setTableService(TableService tableService) {
		this.tableService = tableService;
	}
	
	/**
	 * @param workspaceFactory the workspaceFactory to set
	 */
	public void setWorkspaceFactory(
			WorkspaceFactoryServiceInterface workspaceFactory) {
		this.workspaceFactory = workspaceFactory;
	}

	
	/**
	 * @param projectDAO the projectDAO to set
	 */
	public void setProjectDAO(ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}

	
	/**
	 * @param projectId the projectId to set
	 */
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	
	/**
	 * @param projectLibraryLogicalWorkspaceServerName the projectLibraryLogicalWorkspaceServerName to set
	 */
	public void setProjectLibraryLogicalWorkspaceServerName(String projectLibraryLogicalWorkspaceServerName) {
		this.projectLibraryLogicalWorkspaceServerName = projectLibraryLogicalWorkspaceServerName;
	}

	
	/**
	 * @param projectLibraryLibnameStatement the projectLibraryLibnameStatement to set
	 */
	public void setProjectLibraryLibnameStatement(
			String projectLibraryLibnameStatement) {
		this.projectLibraryLibnameStatement = projectLibraryLibnameStatement;
	}

	
	/**
	 * @param projectLibraryLibref the projectLibraryLibref to set
	 */
	public void setProjectLibraryLibref(String projectLibraryLibref) {
		this.projectLibraryLibref = projectLibraryLibref;
	}

	
	/**
	 * @param fileSeparator the fileSeparator to set
	 */
	public void setFileSeparator(String fileSeparator) {
		this.fileSeparator = fileSeparator;
	}



	/**
	 * All nine properties must be set, or Spring fails the bean at startup with
	 * IllegalArgumentException from Assert.notNull.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(libraryService);
		Assert.notNull(tableService);
		Assert.notNull(workspaceFactory);
		Assert.notNull(projectDAO);
		Assert.notNull(projectId);
		Assert.notNull(projectLibraryLogicalWorkspaceServerName);
		Assert.notNull(projectLibraryLibnameStatement);
		Assert.notNull(projectLibraryLibref);
		Assert.notNull(fileSeparator);
	}
	
}
