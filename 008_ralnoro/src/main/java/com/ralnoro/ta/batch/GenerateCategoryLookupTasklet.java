/*
 * Rebuilds a lookup dataset in the project's library that maps each non-top-level category to its
 * full path, generated column name and id. execute loads the project by the injected id. Only when
 * the project has runnable category elements does it open a workspace on the project library's
 * server, submit SAS code that deletes any earlier dataset, assign the libref, and create a
 * three-column dataset through the workspace data services. Column widths come from recursive
 * scans of the whole category tree, and rows are then appended one per category. The finally block
 * destroys each workspace service that was obtained, in reverse order of acquisition.
 */
package com.ralnoro.ta.batch;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.platform.di.client.Library;
import com.ralnoro.svcs.content.platform.di.client.LibraryService;
import com.ralnoro.svcs.resource.platform.serverdata.client.ServerDataService;
import com.ralnoro.svcs.resultsetviewing.types.CellType;
import com.ralnoro.svcs.resultsetviewing.types.RowDataType;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.DatasetServiceInterface;
import com.ralnoro.svcs.workspace.client.LibrefServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.AssignLibrefType;
import com.ralnoro.svcs.workspace.client.types.BaseTypeEnum;
import com.ralnoro.svcs.workspace.client.types.CreateDatasetType;
import com.ralnoro.svcs.workspace.client.types.DatasetColumnType;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.Category;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.service.util.LibraryUtils;
import com.ralnoro.ta.service.util.ServiceUtils;
import com.ralnoro.ta.service.util.WorkspaceServiceHelper;
import com.ralnoro.ta.util.StringUtils;

import java.math.BigInteger;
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
 * A Spring Batch Tasklet that generates the rule/category lookup dataset.
 */
public class GenerateCategoryLookupTasklet implements Tasklet, InitializingBean {
    /**
     * The collaborators below are set through the setters and checked for null by
     * afterPropertiesSet before execute can run.
     */
    private LibraryService libraryService;

    private ServerDataService serverDataService;

    private WorkspaceFactoryServiceInterface workspaceFactory;

    private ProjectDAO projectDAO;

    // Injected property:
    private String projectId;

    private final static Logger logger = Logger.getLogger(GenerateCategoryLookupTasklet.class);

    @Override
    public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
        logger.log(Level.INFO, "In GenerateCategoryLookupTasklet execute().");

        // The project is loaded again on every execute, so the dataset reflects the categories as
        // they are stored at run time.
        Project project = projectDAO.getById(projectId);

        // When this is false, no workspace is opened and the step still ends FINISHED.
        if (project.hasRunnableCategoryElements()) {

            // These are declared outside the try and start as null, so the finally block destroys
            // only the services actually obtained before any failure.
            WorkspaceServiceInterface workspaceService = null;
            DataServiceInterface dataService = null;
            LibrefServiceInterface librefService = null;
            DatasetServiceInterface datasetService = null;

            try {
                Library projectLibrary = libraryService.getLibraryById(new ObjectIdentity(
                        31L, project.getLibraryId()));

                // This libname statement is placed first in the SAS code, so the libref used in
                // the %let line below resolves in the workspace session.
                String projectLibnameStatement = libraryService
                        .generateLibname(projectLibrary, null, null, true, true, true);

                // The workspace server is chosen by the logical name derived from the project
                // library, so the SAS code runs where that library lives.
                workspaceService = workspaceFactory.newWorkspaceByLogicalName(ServiceUtils
                        .getLogicalWorkspaceServerNameForLibrary(serverDataService, projectLibrary));

                List<String> sasCode = new ArrayList<String>();
                sasCode.add(projectLibnameStatement);

                // The macro variable holds the libref-qualified dataset name, and proc delete
                // removes any earlier copy so that createDataset below starts from nothing.
                sasCode.add("%let category_rule_lookup_ds="
                        + StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                                project.getProperty(Property.CATEGORY_LOOKUP_DATA_SET_NAME)) + ";");
                sasCode.add("proc delete data=&category_rule_lookup_ds;");
                sasCode.add("run;");

                WorkspaceServiceHelper workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
                workspaceServiceHelper.submitSASCode(sasCode, true);

                dataService = workspaceService.getDataService(null);

                // The libref is also assigned through the data service, pointing at the library's
                // directory, because the dataset is created through the libref service it returns,
                // not through the submitted code.
                AssignLibrefType assignLibref = new AssignLibrefType();
                assignLibref.setLibrefName(projectLibrary.getLibref());
                assignLibref.setPath(LibraryUtils.getLibraryDirectory(projectLibrary));
                librefService = dataService.assignLibref(assignLibref);

                CreateDatasetType createDataset = new CreateDatasetType();
                createDataset.setDatasetName(project.getProperty(Property.CATEGORY_LOOKUP_DATA_SET_NAME));

                String sessionEncoding = project.getProperty(Property.SESSION_ENCODING);

                // The full_path width is the longest path over the whole tree, measured in UTF-8
                // bytes rather than characters. For example, a three-character path containing one
                // é needs a width of 4.
                int lengthOfLongestFullPath = getLengthOfLongestFullPath(project.getCategories(), sessionEncoding);
                DatasetColumnType fullPathDatasetColumn = new DatasetColumnType();
                fullPathDatasetColumn.setName("full_path");
                fullPathDatasetColumn.setColumnType(BaseTypeEnum.BASE_TYPE_CHARACTER);
                fullPathDatasetColumn.setLength(BigInteger.valueOf(lengthOfLongestFullPath));
                createDataset.getColumns().add(fullPathDatasetColumn);

                DatasetColumnType columnNameDatasetColumn = new DatasetColumnType();
                columnNameDatasetColumn.setName("column_name");
                columnNameDatasetColumn.setColumnType(BaseTypeEnum.BASE_TYPE_CHARACTER);
                // The column_name width is measured in characters, because
                // getLengthOfLongestColumnName uses String.length.
                columnNameDatasetColumn.setLength(BigInteger.valueOf(getLengthOfLongestColumnName(project
                        .getCategories())));
                createDataset.getColumns().add(columnNameDatasetColumn);

                DatasetColumnType idDatasetColumn = new DatasetColumnType();
                idDatasetColumn.setName("category_id");
                idDatasetColumn.setColumnType(BaseTypeEnum.BASE_TYPE_CHARACTER);
                // category_id uses a fixed width of 256 instead of a measured one.
                idDatasetColumn.setLength(BigInteger.valueOf(256));
                createDataset.getColumns().add(idDatasetColumn);

                // The returned dataset service is bound to the new dataset, and every appendRow
                // below goes through it.
                datasetService = librefService.createDataset(createDataset);

                // This loop does not descend into children, so a row is written only for each
                // non-top-level entry of project.getCategories() itself, while the widths above
                // cover all descendants.
                for (Category category : project.getCategories()) {
                    if (!category.isTopLevelCategory()) {
                        addRowsForCategory(datasetService, category, sessionEncoding);
                    }
                }
            } catch (Exception e) {
                // The exception is logged and rethrown so the step fails, and the finally block
                // still releases the services.
                logger.log(Level.ERROR, "Error, unable to generate category/rule lookup dataset.", e);

                throw e;
            } finally {
                // All destroys share one try, so an exception from one skips the ones after it and
                // is only logged. It never replaces an exception already being thrown.
                try {
                    if (null != datasetService) {
                        datasetService.destroy();
                    }
                    if (null != librefService) {
                        librefService.destroy();
                    }
                    if (null != dataService) {
                        dataService.destroy();
                    }
                    if (null != workspaceService) {
                        workspaceService.destroy();
                    }
                } catch (Exception e) {
                    logger.log(Level.ERROR, "Error, unable to clean up WIP resources.", e);
                }
            }
        }

        // FINISHED is returned in every non-throwing path, so the step runs once and is not
        // repeated.
        return RepeatStatus.FINISHED;
    }

    public void setLibraryService(LibraryService libraryService) {
        this.libraryService = libraryService;
    }

    public void setServerDataService(ServerDataService serverDataService) {
        this.serverDataService = serverDataService;
    }

    public void setWorkspaceFactory(WorkspaceFactoryServiceInterface workspaceFactory) {
        this.workspaceFactory = workspaceFactory;
    }

    public void setProjectDAO(ProjectDAO projectDAO) {
        this.projectDAO = projectDAO;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(libraryService);
        Assert.notNull(serverDataService);
        Assert.notNull(workspaceFactory);
        Assert.notNull(projectDAO);
        Assert.notNull(projectId);
    }

    /**
     * Builds one row whose three cells are matched to columns by name. The content comes from the
     * same Category calls used to size those columns, so it fits the widths computed in execute.
     */
    private void addRowsForCategory(DatasetServiceInterface datasetService, Category category, String sessionEncoding)
            throws Exception {
        RowDataType rowData = new RowDataType();

        CellType fullPathCell = new CellType();
        fullPathCell.setColumnName("full_path");
        fullPathCell.setContent((category.getFullPath(sessionEncoding)));
        rowData.getCells().add(fullPathCell);

        CellType columnNameCell = new CellType();
        columnNameCell.setColumnName("column_name");
        columnNameCell.setContent(category.generateDatasetColumnName());
        rowData.getCells().add(columnNameCell);

        CellType idCell = new CellType();
        idCell.setColumnName("category_id");
        idCell.setContent(category.getId());
        rowData.getCells().add(idCell);

        datasetService.appendRow(rowData);
    }

    /**
     * Walks the tree depth-first and returns the largest UTF-8 byte length of any full path. It
     * returns 0 for an empty list. If any call throws, the error is logged and the maximum found
     * so far is returned. For example, a root path of 5 bytes with a child path of 12 bytes gives
     * 12.
     */
    private int getLengthOfLongestFullPath(List<Category> categories, String sessionEncoding) {
        int longestLength = 0;
        try {
            for (Category category : categories) {
                int length = category.getFullPath(sessionEncoding).getBytes("UTF-8").length;
                if (length > longestLength) {
                    longestLength = length;
                }

                // Each recursive call returns the maximum of its whole subtree, so one comparison
                // covers all descendants.
                length = getLengthOfLongestFullPath(category.getChildren(), sessionEncoding);
                if (length > longestLength) {
                    longestLength = length;
                }
            }
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error getting length of longest category full path.");
        }

        return longestLength;
    }

    /**
     * The same depth-first maximum as for full paths, but in characters and with no catch, so an
     * exception from a category propagates to execute.
     */
    private int getLengthOfLongestColumnName(List<Category> categories) {
        int longestLength = 0;
        for (Category category : categories) {
            int length = category.generateDatasetColumnName().length();
            if (length > longestLength) {
                longestLength = length;
            }

            length = getLengthOfLongestColumnName(category.getChildren());
            if (length > longestLength) {
                longestLength = length;
            }
        }

        return longestLength;
    }
}
