package com.ralnoro.ta.batch;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.platform.di.client.Column;
import com.ralnoro.svcs.content.platform.di.client.Library;
import com.ralnoro.svcs.content.platform.di.client.LibraryService;
import com.ralnoro.svcs.content.platform.di.client.Table;
import com.ralnoro.svcs.content.platform.di.client.TableService;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.ta.dao.ConceptDAO;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.Concept;
import com.ralnoro.ta.model.DataSource;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.service.util.WorkspaceServiceHelper;
import com.ralnoro.ta.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * A tasklet responsible for executing the %tm_parse_text macro.
 */
public class TMParseTextTasklet implements Tasklet, InitializingBean
{
    /**
     * Collaborators and data set names are injected through the setters and checked in
     * afterPropertiesSet; the three flags below are optional and default to true.
     */
    private LibraryService libraryService;
    private TableService tableService;
    private WorkspaceFactoryServiceInterface workspaceFactory;
    private ProjectDAO projectDAO;
    private ConceptDAO conceptDAO;

    private String projectId;
    private String projectLibraryLogicalWorkspaceServerName;
    private String projectLibraryLibnameStatement;
    private String projectLibraryLibref;
    private String fileSeparator;
    private String outDataSetName;
    private String outPosDataSetName;
    private String termDataSetName;
    private String outDocsDataSetName;
    private String allOutDataSetName;
    private String allOutPosDataSetName;
    private String allTermsDataSetName;

    private Boolean entitiesEnabled = true;
    private Boolean spellingEnabled = true; // spelling is enabled by default
    private Boolean nounGroupsEnabled = true; // noun groups are enabled by default
    
    private static final Logger logger = Logger.getLogger(TMParseTextTasklet.class);

    /* (non-Javadoc)
     * @see org.springframework.batch.core.step.tasklet.Tasklet#execute(org.springframework.batch.core.StepContribution, org.springframework.batch.core.scope.context.ChunkContext)
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception
    {
        // Builds one SAS program and submits it through a workspace. Each %let is only read when
        // the macro call at the end runs. The filename, %include, libname and data steps, however,
        // run in list order, so each must come before the call that depends on it. A project
        // without a data source submits nothing and still reports FINISHED.
        logger.log(Level.INFO, "In TMParseTextTasklet execute().");

        Project project = projectDAO.getById(projectId);

        WorkspaceServiceInterface workspaceService = null;
        WorkspaceServiceHelper workspaceServiceHelper = null;
        
        if (project.getDataSource() != null)
        {
            // the data source specified may be a directory, rather than a table
            try
            {
                // create a workspace service
                workspaceService = workspaceFactory.newWorkspaceByLogicalName(projectLibraryLogicalWorkspaceServerName);
                
                // Submitted in list order, so the %include that defines %tm_parse_text must stay
                // ahead of the macro call.
                List<String> sasCode = new ArrayList<String>();
        
                sasCode.add("filename temp catalog \"sashelp.untxtan.tm_parse_text.source\";"); // include tm_parse_text macro
                sasCode.add("%include temp;");
                sasCode.add(projectLibraryLibnameStatement); // add project library
                
                DataSource dataSource = project.getDataSource();
                if (dataSource.getType() == DataSource.Type.DIRECTORY)
                {
                    // Directory sources are read from a data set in the project library, named by
                    // the project's IN_DATA_SET_NAME property.
                    sasCode.add("%let in_docs="
                            + StringUtils.generateFullyQualifiedDatasetRef(projectLibraryLibref, project.getProperty(Property.IN_DATA_SET_NAME))
                            + ";");
                    sasCode.add("%let parsevar=TEXT;"); // contents of the text are stored in the variable TEXT
                }
                else
                {
                    // create library for data source
                    Table table = tableService.getTableById(new ObjectIdentity(32L, dataSource.getProperty("tableId")));
                    Library dataLibrary = (Library) table.getLibrary().getTarget();
                    String dataLibnameStatement =
                        libraryService.generateLibname(dataLibrary, null, null, true, true, true);
                    sasCode.add(dataLibnameStatement);
        
                    sasCode.add("%let in_docs="
                            + StringUtils.generateFullyQualifiedDatasetRef(dataSource.getProperty("libraryName"), dataSource.getProperty("dataSetName")) 
                            + ";");
                    sasCode.add("%let parsevar=" + dataSource.getProperty("columnName") + ";");  // column containing the text or hyperlinks to text
                }
                
                // determine if the data source uses file references
                if (dataSource.getIsReference())
                {
                    // if this source uses file references rather than the text, indicate this with the filevar var
                    sasCode.add("%let filevar=" + dataSource.getProperty("columnName") + ";");  
                }
                else
                {
                    // doesn't use file references
                    sasCode.add("%let filevar=;"); 
                }

                // grab the start list, if there is one
                if (project.getBooleanProperty(Property.USE_START_LIST) && !project.getProperty(Property.START_LIST).equals("") )
                {
                    // START_LIST holds a table id here. The reference is built from that table's
                    // own libref and name, after its libname is emitted. The START_LIST value is
                    // read only when USE_START_LIST is true.
                    Table startTable = tableService.getTableById(new ObjectIdentity(32L, project.getProperty(Property.START_LIST)));
                    Library startLibrary = (Library) startTable.getLibrary().getTarget();
                    String startLibnameStatement =
                        libraryService.generateLibname(startLibrary, null, null, true, true, true);
                    sasCode.add(startLibnameStatement);
        
                    sasCode.add("%let start_list="
                            + StringUtils.generateFullyQualifiedDatasetRef(startLibrary.getLibref(), startTable.getName()) + ";");
                }
                else
                {
                    sasCode.add("%let start_list=;");  // no start list, pass in blank
                }
        
                // grab the stop list, if there is one
                if (project.getProperty(Property.STOP_LIST).equals("") || !project.getBooleanProperty(Property.USE_STOP_LIST))
                { 
                    // if there is no stop list, pass in an empty stop list
                    sasCode.add("data temp_stop; length term $8.; stop; run;");
                    // Unlike the start list, a missing stop list is passed as a real data set. The
                    // DATA step's stop statement ends it before any output, so temp_stop has a
                    // term column and zero rows.
                    sasCode.add("%let stop_list=temp_stop;");
                }
                else
                {
                    // if a stop list from the sashelp library is chosen, simply use this stop list
                    if (project.getProperty(Property.STOP_LIST).startsWith("SASHELP"))
                    {
                        // Values starting with "SASHELP" are used verbatim as the data set
                        // reference, with no table lookup or libname, since SASHELP is always
                        // assigned in SAS. The match is case-sensitive, so any other value is
                        // treated as a table id.
                        sasCode.add("%let stop_list=" + project.getProperty(Property.STOP_LIST) + ";");
                    }
                    else
                    {
                        // otherwise, grab the last chosen stop list
                        Table stopTable = tableService.getTableById(
                                new ObjectIdentity(32L, project.getProperty(Property.STOP_LIST)));
                        // STOP_LIST is otherwise a table id. Its libname must be added before the
                        // macro call reads the table.
                        Library stopLibrary = (Library) stopTable.getLibrary().getTarget();
                        String stopLibnameStatement =
                            libraryService.generateLibname(stopLibrary, null, null, true, true, true);
                        sasCode.add(stopLibnameStatement);
                        sasCode.add("%let stop_list="
                                + StringUtils.generateFullyQualifiedDatasetRef(stopLibrary.getLibref(), stopTable.getName()) + ";");
                    }
                }
        
                // grab the synonym list, if there is one
                if (project.getBooleanProperty(Property.USE_SYNONYM_LIST) && !project.getProperty(Property.SYNONYM_LIST).equals(""))
                {
                    // if the default synonym list is selected, use it directly
                    if (project.getProperty(Property.SYNONYM_LIST).equals(Property.SYNONYM_LIST.getDefaultValue()))
                    {
                        // The default synonym list is used verbatim as the data set reference,
                        // with no table lookup.
                        sasCode.add("%let synonym_list=" + Property.SYNONYM_LIST.getDefaultValue() + ";");                        
                    }
                    else
                    {
                        // otherwise, grab the last chosen synonym list
                        Table synTable = tableService.getTableById(
                                new ObjectIdentity(32L, project.getProperty(Property.SYNONYM_LIST)));
                        Library synLibrary = (Library) synTable.getLibrary().getTarget();
                        String synLibnameStatement =
                            libraryService.generateLibname(synLibrary, null, null, true, true, true);
                        // This libname must precede the synonym code, which may read the table in
                        // a data step.
                        sasCode.add(synLibnameStatement);
        
                        // the synonym table may be in a wide variety of formats, so generate correct code
                        // for the table
                        sasCode.addAll(generateSynonymCode(synTable));
                    }
                }
                else
                {
                    // Same zero-row pattern as temp_stop, so synds always names a data set.
                    sasCode.add("data temp_syn; length term $8.; stop; run;"); //  no synonym list, pass in empty one
                    sasCode.add("%let synonym_list=temp_syn;");  
                }
        
                // declare the output data sets in the project library
                sasCode.add("%let out_ds="
                        + StringUtils.addLibrefIfNecessary(projectLibraryLibref, outDataSetName) + ";");
                // addLibrefIfNecessary lets a configured name carry its own libref; otherwise the
                // project libref is used.
                sasCode.add("%let out_pos_ds="
                        + StringUtils.addLibrefIfNecessary(projectLibraryLibref, outPosDataSetName) + ";");
                sasCode.add("%let term_ds="
                        + StringUtils.addLibrefIfNecessary(projectLibraryLibref, termDataSetName) + ";");
                sasCode.add("%let out_docs="
                        + StringUtils.addLibrefIfNecessary(projectLibraryLibref, outDocsDataSetName) + ";");

                sasCode.add("%let all_out_ds="
                        + StringUtils.addLibrefIfNecessary(projectLibraryLibref, allOutDataSetName) + ";");
                sasCode.add("%let all_out_pos_ds="
                        + StringUtils.addLibrefIfNecessary(projectLibraryLibref, allOutPosDataSetName) + ";");
                sasCode.add("%let all_terms_ds="
                        + StringUtils.addLibrefIfNecessary(projectLibraryLibref, allTermsDataSetName) + ";");
        
                // Passed unquoted into the macro call as language=.
                sasCode.add("%let language=" + project.getProperty(Property.LANGUAGE) + ";");  // modeling language
    
                // build the path to the concepts binary file
                StringBuilder tgConceptsLiList = new StringBuilder();
                // Left empty when entities are disabled or no concepts binary was built, giving
                // "%let tg_concepts_li_list=;".
                if (entitiesEnabled && project.getBooleanProperty(Property.HAS_CONCEPTS_BINARY))
                {
                    // add the built library concepts binary table, if there is one
                    tgConceptsLiList.append(project.getConfigDirectory()).append(fileSeparator);
                    // For example, config directory "/p/cfg", separator "/" and filename "c.li"
                    // give "/p/cfg/c.li". Backslashes are escaped before the path goes into the
                    // %let.
                    tgConceptsLiList.append(project.getProperty(Property.CONCEPTS_BINARY_FILENAME));
                }
                sasCode.add("%let tg_concepts_li_list="
                            + StringUtils.escapeBackslashes(tgConceptsLiList.toString().trim()) + ";");
               
                // find any "disabled" predefined concepts, these are ignored in the outputs
                StringBuilder ignoreEntitiesList = new StringBuilder();
                // Only disabled concepts are listed. If every predefined concept is enabled, the
                // list is empty.
                for (Concept concept : project.getPredefinedConcepts())
                {
                    if (!concept.getEnabled())
                    {
                        // Each name is single-quoted and followed by a space, e.g. disabled PERSON
                        // and DATE give "'PERSON' 'DATE' ". The trim below drops the trailing
                        // space.
                        ignoreEntitiesList.append("'").append(concept.getName()).append("'").append(" ");
                    }
                }
                sasCode.add("%let ignore_entities_list=" + ignoreEntitiesList.toString().trim() + ";");
                
                // Spliced into the macro call unconditionally, so entignore is passed even when
                // entities=NONE.
                String entityStr = "entignore=&ignore_entities_list";
                if (entitiesEnabled) // entity extraction should take place
                {
                    // CUSTOM also depends on tg_concepts_li_list, which is filled only when
                    // entities are enabled.
                    sasCode.add("%let entities=CUSTOM;"); // entities
                }
                else // otherwise, don't build entities
                {
                    sasCode.add("%let entities=NONE;"); // entities
                }

                // see if NOUN_GROUP is enabled, if predefined concepts are desired
                if (nounGroupsEnabled && project.getBooleanProperty(Property.INCLUDE_PREDEFINED_CONCEPTS))
                {
                    // Looked up only when noun groups are enabled and predefined concepts are
                    // included. In every other case NOUN_GROUP is ignored.
                    Concept concept = conceptDAO.getWithName(project, "NOUN_GROUP");
                    // is NOUN_GROUP even built at the moment?
                    if (concept != null)
                    {
                        // if so, if it's set to "disabled", add it to the ignore_pos list
                        if (!concept.getEnabled())
                        {
                            // ignore_pos is left blank only when NOUN_GROUP exists and is enabled.
                            sasCode.add("%let ignore_pos='NOUN_GROUP';");
                        }
                        else
                        {
                            // otherwise, don't ignore pos
                            sasCode.add("%let ignore_pos=;");
                        }
                    }
                    else
                    {
                        // NOUN_GROUP isn't desired if it hasn't been created
                        sasCode.add("%let ignore_pos='NOUN_GROUP';");
                    }
                }
                else
                {
                    // Noun groups disabled
                    sasCode.add("%let ignore_pos='NOUN_GROUP';");
                }

                // now generate the actual %tm_parse_text macro call
                sasCode.add("%tm_parse_text(&in_docs, &out_ds, &term_ds, &parsevar, "
                        + "filevar=&filevar, "
                        + "outdocs=&out_docs, "
                        + "outpos=&out_pos_ds, "
                        + "entities=&entities,"
                        + "spelling=" + StringUtils.translateBooleanToYN(spellingEnabled) + ", "
                        + "out_all=&all_out_ds, "
                        + "outpos_all=&all_out_pos_ds, "
                        + "term_all=&all_terms_ds, "
                        + "stoplist=&stop_list, "
                        + "startlist=&start_list, "
                        + "synds=&synonym_list, "
                        + "ng=N, "
                        + "posignore=&ignore_pos, "
                        + "multids=, "
                        + "TGConcepts=&tg_concepts_li_list, "
                        + entityStr + ", "
                        + "language=&language);");
    
                // EM_DSEP is handed over as an initial macro variable rather than a %let in the
                // program.
                Map<String, String> initMacroVariables = new HashMap<String, String>();
                initMacroVariables.put("EM_DSEP", fileSeparator); // pass in file separator
        
                workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
                // The whole list is submitted as one program. A null result target means no output
                // is collected.
                workspaceServiceHelper.submitSASCode(sasCode, initMacroVariables, null /* no result */, true);
            }
            catch (Exception e)
            {
                // Rethrown unchanged so the batch step fails instead of reporting FINISHED.
                logger.log(Level.ERROR, "Error, unable to successfully run the %tm_parse_text macro.", e);
                throw e;
            }
            finally
            {
                // The helper is destroyed before the workspace service it was built on. Either may
                // still be null if creation failed.
                try
                {
                    if (null != workspaceServiceHelper)
                    {
                        workspaceServiceHelper.destroy();
                    }
                    if (null != workspaceService)
                    {
                        workspaceService.destroy();
                    }
                }
                catch (Exception e)
                {
                    // Cleanup errors are only logged. Otherwise they would replace an exception
                    // thrown from the try block, or fail a run whose SAS code succeeded.
                    logger.log(Level.ERROR, "Error, unable to cleanly destroy WIP services.", e);
                }
            }
        }
        
        // Always FINISHED on return, so the tasklet runs once per step execution.
        return RepeatStatus.FINISHED;
    }
    
    /**
     * The synonym layout detected from the role and category columns. It decides which columns are
     * kept when a sub table is built.
     */
    private enum SynFormat
    {
        CATEGORY,
        TERM_PARENT_ROLE,
        TERM_ROLE,
        PARENT_ROLE
    }
    
    /**
     * In order to use a synonym table, the code must iterate through the columns and determine which
     * keywords may be used in the data table, and what values may be used in which columns.
     * Only certain table formats can be passed through as they are:
     *  - Columns TERM PARENT CATEGORY
     *  - Columns TERM PARENT
     *  - Columns TERM PARENT TERMROLE / PARENTROLE
     *  
     * any other type of original table is allowed, assuming none of the column names conflict with
     * the expected column names.
     * 
     * Once this is determined, the code must either:
     *  - submit the table as is to tm_parse_text
     *  - create a sub table to eliminate extraneous columns and add missing role columns with empty values
     * @param synTable The existing synonym table
     * @throws Exception If an error was encountered
     * @return The SAS code setting up the synonym list
     */
    private List<String> generateSynonymCode(Table synTable)
        throws Exception
    {
        // Holds either one %let pointing at the original table, or a data step building
        // WORK._synonyms plus a %let pointing at it.
        List<String> synonymCode = new ArrayList<String>();
        
        // iterate through table columns, determining the format if it seems to be a known format
        // if it doesn't, a data step will be generated for the table to create proper, missing columns
        SynFormat synFormat = null;
        // Column order matters: the same columns can yield a different format depending on whether
        // CATEGORY comes before or after a role column.
        List<Column> columns = (List<Column>) synTable.getColumns().getTargetList();
        Boolean needsSubTable = false;
        for (Column column : columns)
        {
            // Column names are compared case-insensitively, so "Category" and "CATEGORY" are the
            // same column.
            if (column.getName().toUpperCase().equals("CATEGORY"))
            {
                if (synFormat != null)
                {
                    // if any previous column format was detected, this isn't a good synonym table
                    needsSubTable = true;
                    
                    // if current column format was something based on a single role, bump up to a real format
                    if (synFormat != SynFormat.TERM_PARENT_ROLE)
                    {
                        // A single role column followed by CATEGORY becomes CATEGORY, and that
                        // role is dropped later. If both roles were already seen, the format stays
                        // TERM_PARENT_ROLE and CATEGORY is dropped instead.
                        synFormat = SynFormat.CATEGORY;
                    }
                }
                else
                {
                    // first detected column, store this column format
                    synFormat = SynFormat.CATEGORY;
                }
                // Any CATEGORY after another detected column forces a sub table, whatever the
                // resulting format.
                continue;
            }
            
            if (column.getName().toUpperCase().equals("TERMROLE"))
            {
                if (synFormat != null)
                {
                    // if the current column format is already CATEGORY, it is not possible to turn this
                    // into the desired format
                    if (synFormat == SynFormat.CATEGORY)
                    {
                        // The format stays CATEGORY, so this role column is left out of the keep
                        // list.
                        needsSubTable = true;
                        continue;
                    }
                    
                    // otherwise, both role columns exist
                    synFormat = SynFormat.TERM_PARENT_ROLE;
                    // Two role columns: both are kept and none is created.
                    continue;
                }
                
                // first detected column, store this column format
                synFormat = SynFormat.TERM_ROLE;
                
                // With only TERMROLE present and no other extra columns, the table is still passed
                // through as-is.
                continue;
            }
            
            if (column.getName().toUpperCase().equals("PARENTROLE"))
            {
                if (synFormat != null)
                {
                    // if the current column format is already CATEGORY, it is not possible to turn this
                    // into the desired format
                    if (synFormat == SynFormat.CATEGORY)
                    {
                        needsSubTable = true;
                        continue;
                    }                    
                    // otherwise, both role columns exist
                    synFormat = SynFormat.TERM_PARENT_ROLE;
                    continue;                    
                }
                
                // first detected column, store this column format
                synFormat = SynFormat.PARENT_ROLE;
                
                continue;
            }
            
            // term and parent should always exist in a valid synonym table,
            // anything other than this should be filtered out
            if (!column.getName().toUpperCase().equals("TERM") && !column.getName().toUpperCase().equals("PARENT"))
            {
                // Any column other than TERM, PARENT, CATEGORY, TERMROLE and PARENTROLE forces a
                // sub table. Whether TERM and PARENT are actually present is not checked here.
                needsSubTable = true;
            }
        }

        // does the synonym list need further manipulation?
        if (needsSubTable || synFormat == null)
        {
            // the existing table is unusable, create _synonyms to fix the original table

            try
            {
                // grab the current, pre-existing synonym table's data libref
                String oldLibref =
                    StringUtils.generateFullyQualifiedDatasetRef(((Library) synTable.getLibrary().getTarget()).getLibref(), synTable.getName());

                // these columns may or may not exist in the imported synonym table -- this will be
                // determined by the format, as detected above
                String keepVars = "term parent";
                // The keep list always names term and parent, so the data step reads only those
                // plus the columns the detected format keeps.
                List<String> createVars = new ArrayList<String>();
                
                if (synFormat != null)
                {
                    switch(synFormat)
                    {
                    // figure out which of the existing columns need to be kept
                    case TERM_ROLE:
                        // Example: columns TERM, PARENT, TERMROLE, NOTES give keep=term parent
                        // termrole, and parentrole is created empty.
                        keepVars += " termrole";
                        // but a parentRole that isn't in the table needs to be added
                        createVars.add("parentrole");
                        break;
                    case PARENT_ROLE:
                        keepVars += " parentrole";
                        // but a termRole that isn't in the table needs to be added
                        createVars.add("termrole");
                        break;
                    case TERM_PARENT_ROLE:
                        keepVars += " termrole parentrole";
                        break;
                    // CATEGORY tables never get role columns created. Any role columns they had
                    // were left out above.
                    case CATEGORY:
                        keepVars += " category";
                        break;
                    }
                }
                else
                {
                    // if the table was completely unknown format, simply add both parentRole and termRole
                    createVars.add("parentrole");
                    // Reached when no role or category column was found, e.g. a table with only
                    // TERM and PARENT.
                    createVars.add("termrole");
                }

                // generate data step code to retrieve only necessary columns from the original table
                synonymCode.add("data _synonyms;");
                // The source is referenced by its libref, whose libname the caller has already
                // emitted.
                synonymCode
                    .add("set " + oldLibref + " (keep=" + keepVars + ");");
    
                // add any columns that don't exist in the synonym table as empty strings
                for (String var : createVars)
                {
                    // Each missing role is assigned an empty string, e.g. parentrole= "";, so it
                    // exists as a character column.
                    synonymCode.add(var + "= \"\";");
                }
                synonymCode.add("run;");
                
                // A one-level name, so _synonyms lives in the WORK library.
                synonymCode.add("%let synonym_list=_synonyms;");

            }
            catch (Exception e)
            {
                logger.log(Level.ERROR, "Error, unable to generate synonym code.", e);

                // Rethrown with a message from the resource bundle, keeping the original exception
                // as the cause.
                throw new Exception(ResourceBundle.getString("batch.parse.synonym.error.txt"), e);
            }
        }
        else
        {
            // otherwise, the table can be directly passed into tm_parse_text, as-is
            synonymCode.add("%let synonym_list="
                    + StringUtils.generateFullyQualifiedDatasetRef(((Library) synTable.getLibrary().getTarget()).getLibref(), synTable.getName()) + ";");
        }
        
        // On the pass-through path the list holds only the %let naming the original table.
        return synonymCode;
    }
    
    /**
     * Set the library service.
     * 
     * @param libraryService the library service.
     */
    public void setLibraryService(LibraryService libraryService)
    {
        this.libraryService = libraryService;
    }

    /**
     * Set the table service.
     * 
     * @param tableService the table service.
     */
    public void setTableService(TableService tableService)
    {
        this.tableService = tableService;
    }

    /**
     * Set the workspace factory service.
     * @param workspaceFactory the workspace factory service
     */
    public void setWorkspaceFactory(WorkspaceFactoryServiceInterface workspaceFactory)
    {
        this.workspaceFactory = workspaceFactory;
    }

    /**
     * Set the project DAO.
     * 
     * @param projectDAO the project DAO.
     */
    public void setProjectDAO(ProjectDAO projectDAO)
    {
        this.projectDAO = projectDAO;
    }
    
    /**
     * Set the concept DAO.
     * 
     * @param conceptDAO the concept DAO.
     */
    public void setConceptDAO(ConceptDAO conceptDAO)
    {
        this.conceptDAO = conceptDAO;
    }

    /**
     * Set the project ID.
     * 
     * @param projectId the project ID.
     */
    public void setProjectId(String projectId)
    {
        this.projectId = projectId;
    }

    /**
     * Set the logical workspace name to be used to communicate with the SAS environment to generate the
     * code.
     * 
     * @param projectLibraryLogicalWorkspaceServerName the logical workspace name.
     */
    public void setProjectLibraryLogicalWorkspaceServerName(String projectLibraryLogicalWorkspaceServerName)
    {
        this.projectLibraryLogicalWorkspaceServerName = projectLibraryLogicalWorkspaceServerName;
    }

    /**
     * Set the project library libname statement.
     * 
     * @param projectLibraryLibnameStatement the project library libname statement.
     */
    public void setProjectLibraryLibnameStatement(String projectLibraryLibnameStatement)
    {
        this.projectLibraryLibnameStatement = projectLibraryLibnameStatement;
    }

    /**
     * Set the project library libref.
     * 
     * @param projectLibraryLibref the project library libref.
     */
    public void setProjectLibraryLibref(String projectLibraryLibref)
    {
        this.projectLibraryLibref = projectLibraryLibref;
    }
    
    /**
     * Set the file separator.  This is passed to the parse text macro as EM_DSEP.
     * 
     * @param fileSeparator the file separator.
     */
    public void setFileSeparator(String fileSeparator)
    {
        this.fileSeparator = fileSeparator;
    }

    /**
     * Set out_ds table name.
     * 
     * @param outDataSetName the out data set name.
     */
    public void setOutDataSetName(String outDataSetName)
    {
        this.outDataSetName = outDataSetName;
    }

    /**
     * Set out_pos_ds table name.
     * 
     * @param outPosDataSetName the out pos data set name.
     */
    public void setOutPosDataSetName(String outPosDataSetName)
    {
        this.outPosDataSetName = outPosDataSetName;
    }

    /**
     * Set the term data set name.
     * 
     * @param termDataSetName the term data set name.
     */
    public void setTermDataSetName(String termDataSetName)
    {
        this.termDataSetName = termDataSetName;
    }

    /**
     * Set out docs data set name.
     * 
     * @param outDocsDataSetName the out docs data set name.
     */
    public void setOutDocsDataSetName(String outDocsDataSetName)
    {
        this.outDocsDataSetName = outDocsDataSetName;
    }

    /**
     * Set the out all data set name.
     * 
     * @param allOutDataSetName the out all data set name.
     */
    public void setAllOutDataSetName(String allOutDataSetName)
    {
        this.allOutDataSetName = allOutDataSetName;
    }

    /**
     * Set all out pos data set name.
     * 
     * @param allOutPosDataSetName the all out pos data set name.
     */
    public void setAllOutPosDataSetName(String allOutPosDataSetName)
    {
        this.allOutPosDataSetName = allOutPosDataSetName;
    }

    /**
     * Set the all term data set name.
     * 
     * @param allTermsDataSetName the all term data set name.
     */
    public void setAllTermsDataSetName(String allTermsDataSetName)
    {
        this.allTermsDataSetName = allTermsDataSetName;
    }

    /**
     * Entities are enabled by default, but may be disabled.
     * @param entitiesEnabled the flag indicating whether entities are enabled
     */
    public void setEntitiesEnabled(Boolean entitiesEnabled)
    {
        this.entitiesEnabled = entitiesEnabled;
    }

    /**
     * Spelling is enabled by default, but may be disabled.
     * @param spellingEnabled the flag indicating whether spelling is enabled
     */
    public void setSpellingEnabled(Boolean spellingEnabled)
    {
        this.spellingEnabled = spellingEnabled;
    }

    /**
     * Noun groups are enabled by default, but may be disabled.
     * @param nounGroupsEnabled the flag indicating whether noun groups are enabled
     */
    public void setNounGroupsEnabled(Boolean nounGroupsEnabled)
    {
        this.nounGroupsEnabled = nounGroupsEnabled;
    }
    
    /* (non-Javadoc)
     * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
     */
    public void afterPropertiesSet() throws Exception
    {
        // Every injected service, the project id, the workspace settings and all data set names
        // are required. The Boolean flags are not checked here, but they are unboxed while execute
        // builds the code, so none may be set to null.
        Assert.notNull(libraryService);
        Assert.notNull(tableService);
        Assert.notNull(workspaceFactory);
        Assert.notNull(projectDAO);
        Assert.notNull(conceptDAO);
        Assert.notNull(projectId);
        Assert.notNull(projectLibraryLogicalWorkspaceServerName);
        Assert.notNull(projectLibraryLibnameStatement);
        Assert.notNull(projectLibraryLibref);
        Assert.notNull(fileSeparator);
        Assert.notNull(outDataSetName);
        Assert.notNull(outPosDataSetName);
        Assert.notNull(termDataSetName);
        Assert.notNull(outDocsDataSetName);
        Assert.notNull(allOutDataSetName);
        Assert.notNull(allOutPosDataSetName);
        Assert.notNull(allTermsDataSetName);
    }
}
