/*
 * Imports an ECC project file into an existing project. execute loads the project by id, opens a
 * workspace on the configured server and reads the project file to collect the concept and
 * category file names it references. Each concept file is SAX-parsed into concepts whose parents
 * are found by string id, and non-LITI ancestors are created when a parent is missing. Each
 * category file is parsed into categories, and a second pass rewrites category references in their
 * rules. Problems with single entries become project messages, while a missing file, an empty
 * reference list or a parse error fails the step with a ServiceException.
 */
package com.ralnoro.ta.batch;

import com.ralnoro.svcs.streaming.client.BinaryStreamServiceInterface;
import com.ralnoro.svcs.streaming.client.InputStream;
import com.ralnoro.svcs.streaming.client.TextStreamServiceInterface;
import com.ralnoro.svcs.streaming.client.types.ArrayOfStringsType;
import com.ralnoro.svcs.streaming.client.types.ReadLines;
import com.ralnoro.svcs.streaming.client.types.ReadLinesResponse;
import com.ralnoro.svcs.streaming.client.types.StreamOpenModeType;
import com.ralnoro.svcs.streaming.client.types.TextStreamOpenMode;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.FilerefServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.AssignFileref;
import com.ralnoro.ta.dao.CategoryDAO;
import com.ralnoro.ta.dao.ConceptDAO;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.ecc.ECCCategory;
import com.ralnoro.ta.ecc.ECCCategoryHandler;
import com.ralnoro.ta.ecc.ECCConcept;
import com.ralnoro.ta.ecc.ECCConceptHandler;
import com.ralnoro.ta.model.Category;
import com.ralnoro.ta.model.Concept;
import com.ralnoro.ta.model.Message;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.service.util.CategoryUtils;
import com.ralnoro.ta.service.util.ConceptUtils;
import com.ralnoro.ta.service.util.FileUtils;
import com.ralnoro.ta.task.Task;
import com.ralnoro.ta.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;
import org.xml.sax.XMLReader;

/**
 * Tasklet for batch importing an ECC project into SCA
 */
public class ImportEccProjectTasklet implements InitializingBean, Tasklet {

    /**
     * Creates the workspace used for every file access; the workspace is opened per execute call
     * and destroyed in its finally block.
     */
    private WorkspaceFactoryServiceInterface workspaceFactory;

    /**
     * Logical server name handed to the workspace factory; afterPropertiesSet requires it.
     */
    private String projectLibraryLogicalWorkspaceServerName;

    private ProjectDAO projectDAO;

    /**
     * Used only to check for a category of the same name under the same parent before one is
     * created.
     */
    private CategoryDAO categoryDAO;

    /**
     * Looks up existing concepts by name, both for direct collisions and for the top-level check
     * when building non-LITI parents.
     */
    private ConceptDAO conceptDAO;

    /**
     * Task whose out-of-date flag and exists property are set once the project has categories
     * after a category file is parsed.
     */
    private Task categoryTask;

    private Task conceptTask;

    /**
     * Id of the project to import into; execute loads the project with it on each run.
     */
    private String projectId;

    /**
     * Maps ECC string ids to the concepts created from the current concept file; shared by
     * parseConceptXML and getParentConcept and rebuilt for each concept file, so parent lookups
     * never reach into an earlier file.
     */
    private Map<String, Concept> stringIdToConcept;
    
    private static final Logger logger = Logger.getLogger(ImportEccProjectTasklet.class);

    /* (non-Javadoc)
     * @see org.springframework.batch.core.step.tasklet.Tasklet#execute(
     *      org.springframework.batch.core.StepContribution,
     *      org.springframework.batch.core.scope.context.ChunkContext)
     */
    @Override
    public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
        logger.log(Level.INFO, "In ImportEccProjectTasklet execute().");
        // The ECC project file path is a project property; a null or empty value skips the whole
        // import and the step still finishes.
        Project project = projectDAO.getById(this.projectId);
        String eccProjectPath = (String) project.getProperty(Property.ECC_PROJECT_FILE_PATH);
        WorkspaceServiceInterface workspaceService = null;
        FileServiceInterface fileService = null;

        if (eccProjectPath != null && !eccProjectPath.isEmpty()) {
            try {
                // The file service is taken from this workspace and both are destroyed in the
                // finally block below, whether the import succeeds or throws.
                workspaceService = this.workspaceFactory
                        .newWorkspaceByLogicalName(projectLibraryLogicalWorkspaceServerName);
                fileService = workspaceService.getFileService();
                AssignFileref assignFileref = new AssignFileref();
                assignFileref.setExternalFile(eccProjectPath);
                FilerefServiceInterface filerefService = fileService.assignFileref(assignFileref);
                TextStreamOpenMode textStreamOpenMode = new TextStreamOpenMode();
                textStreamOpenMode.setOpenMode(StreamOpenModeType.READ);
                // Reading the project file goes through the text stream API, while concept and
                // category files are read through binary streams so the SAX parser sees raw bytes.
                TextStreamServiceInterface textStreamService = filerefService.openTextStream(textStreamOpenMode);
                ReadLines readLines = new ReadLines();
                // Asks for 100 lines in a single read; references on lines this read doesn't
                // return are never seen.
                readLines.setNumLinesRequested(100);
                ReadLinesResponse readLinesResponse = textStreamService.readLines(readLines);
                // The stream and fileref are released as soon as the lines are read, before any
                // concept or category file is opened.
                textStreamService.destroy();
                filerefService.destroy();
                ArrayOfStringsType tk2FileArrayOfStrings = readLinesResponse.getTextLines();
                // A null line array imports nothing and raises no error, because the
                // empty-reference check further down sits inside this branch.
                if (tk2FileArrayOfStrings != null) {
                    // Valid ECC Project files contain a property=value line for
                    // each concept (.xml) file and category file (catclass),
                    // and these are the only lines we need so discard the rest
                    String conceptXMLParameter = "concept=";
                    String categoryXMLParameter = "categorizer=";
                    List<String> conceptXMLFileNames = new ArrayList<String>();
                    List<String> categoryXMLFileNames = new ArrayList<String>();
                    for (String line : tk2FileArrayOfStrings.getItem()) {
                        if (line.startsWith(conceptXMLParameter)) {
                            // The prefix match is case-sensitive and nothing is trimmed, so
                            // "concept=words.xml" yields "words.xml" while "Concept=words.xml" or
                            // " concept=words.xml" is ignored.
                            conceptXMLFileNames.add(line.substring(conceptXMLParameter.length()));
                        } else if (line.startsWith(categoryXMLParameter)) {
                            categoryXMLFileNames.add(line.substring(categoryXMLParameter.length()));
                        }
                    }

                    String fileSeparator = System.getProperty("file.separator");
                    // Every name taken from the project file is resolved relative to the folder
                    // that holds the project file.
                    String parentFolderPath = StringUtils.getParentFolderPath(eccProjectPath, fileSeparator);
                    SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                    // Don't resolve external entities or DTDs referenced by the imported files
                    parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    // One parser is created per concept file and the last one is reset and reused
                    // for the category files; it stays null only when there were no concept files.
                    SAXParser parser = null;

                    for (String conceptXMLFileName : conceptXMLFileNames) {
                        parser = parserFactory.newSAXParser();
                        // The containment check runs first, so a name with a ".." segment is
                        // rejected without asking the server whether the file exists; both cases
                        // give the same "nonexistent" error.
                        if (!isWithinFolder(conceptXMLFileName)
                                || !FileUtils.fileExists(parentFolderPath, conceptXMLFileName, fileService)) {
                            logger.log(Level.ERROR, "Concept file " + conceptXMLFileName + " referenced in ECC project file doesn't exist.");
                            throw new ServiceException(ResourceBundle.getString(
                                    "batch.importEcc.conceptFileNonexistent.message.fmt.txt", conceptXMLFileName));
                        }
                        String conceptXMLFilePath = StringUtils.generateFilePath(parentFolderPath, conceptXMLFileName,
                                fileSeparator);
                        parseConceptXML(project, conceptXMLFilePath, fileService, parser);
                        // Checked after each file, so the concept task is marked out of date and
                        // flagged as existing once any concept has been imported.
                        if (project.hasConcepts()) {
                            project.setOutOfDate(this.conceptTask);
                            project.setBooleanProperty(this.conceptTask.getExistsProperty(), true);
                        }
                        // Clears parser state before the next iteration, which creates a fresh
                        // parser anyway; after the last file it leaves a reset parser for the
                        // category loop.
                        parser.reset();
                    }

                    for (String categoryXMLFileName : categoryXMLFileNames) {
                        if (parser == null) {
                            parser = parserFactory.newSAXParser();
                        } else {
                            parser.reset();
                        }
                        if(!isWithinFolder(categoryXMLFileName)
                                || !FileUtils.fileExists(parentFolderPath, categoryXMLFileName, fileService)){
                            logger.log(Level.ERROR, "Category file " + categoryXMLFileName + " referenced in ECC project file doesn't exist.");
                            throw new ServiceException(ResourceBundle.getString(
                                    "batch.importEcc.categoryFileNonexistent.message.fmt.txt", categoryXMLFileName));
                        }
                        String categoryXMLFilePath = StringUtils.generateFilePath(parentFolderPath, categoryXMLFileName,
                                fileSeparator);
                        // Receives the workspace service rather than this file service;
                        // parseCategoryXML obtains and destroys its own file service.
                        parseCategoryXML(project, categoryXMLFilePath, workspaceService, parser);
                        if (project.hasCategories()) {
                            project.setOutOfDate(this.categoryTask);
                            project.setBooleanProperty(this.categoryTask.getExistsProperty(), true);
                        }
                    }
                    
                    // Runs after both loops, and with no names collected they do nothing, so a
                    // project file without any reference fails here only after its lines were
                    // read.
                    if(conceptXMLFileNames.isEmpty() && categoryXMLFileNames.isEmpty()){
                        logger.log(Level.ERROR, "Invalid tk2 file. Neither concept nor category file specified.");
                        throw new ServiceException(ResourceBundle.getString(
                                "batch.importEcc.tk2invalid.message.fmt.txt", eccProjectPath));
                    }
                }
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error importing ECC project.", e);
                // Every failure, including the ServiceExceptions thrown above, is rewrapped so the
                // caller sees a ServiceException carrying only the original message.
                throw new ServiceException(e.getMessage());
            } finally {
                // Cleanup errors are logged and swallowed so they never replace the exception
                // raised by the import itself.
                try {
                    if (fileService != null) {
                        fileService.destroy();
                    }
                    if (workspaceService != null) {
                        workspaceService.destroy();
                    }
                } catch (Exception e) {
                    logger.log(Level.ERROR, "Error, unable to cleanly destroy WIP services.", e);
                }
            }
        }

        // The step always runs just once; errors leave through exceptions instead of a status.
        return RepeatStatus.FINISHED;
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

    public void setCategoryDAO(CategoryDAO categoryDAO) {
        this.categoryDAO = categoryDAO;
    }

    public void setConceptDAO(ConceptDAO conceptDAO) {
        this.conceptDAO = conceptDAO;
    }

    public void setCategoryTask(Task categoryTask) {
        this.categoryTask = categoryTask;
    }

    public void setConceptTask(Task conceptTask) {
        this.conceptTask = conceptTask;
    }

    public void setProjectLibraryLogicalWorkspaceServerName(String projectLibraryLogicalWorkspaceServerName) {
        this.projectLibraryLogicalWorkspaceServerName = projectLibraryLogicalWorkspaceServerName;
    }

    /* (non-Javadoc)
     * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        // Each of the eight collaborators set through the setters above must be configured before
        // the bean is used.
        Assert.notNull(this.projectLibraryLogicalWorkspaceServerName);
        Assert.notNull(this.workspaceFactory);
        Assert.notNull(this.projectDAO);
        Assert.notNull(this.projectId);
        Assert.notNull(this.categoryDAO);
        Assert.notNull(this.conceptDAO);
        Assert.notNull(this.categoryTask);
        Assert.notNull(this.conceptTask);
    }

    /**
     * Parses one concept file and turns each LITI entry into a concept under its resolved parent.
     * Entries named "Top" or without a display name are skipped, non-LITI entries are held back as
     * possible parents, reserved names and name collisions give warnings, and entries whose parent
     * can't be resolved are dropped with an invalidParent warning. Any exception, including a
     * malformed string id, is logged and rethrown as a ServiceException.
     */
    private void parseConceptXML(Project project, String xmlFile, FileServiceInterface fileService, SAXParser parser)
            throws ServiceException {
        try {
            AssignFileref assignFileref = new AssignFileref();
            assignFileref.setExternalFile(xmlFile);
            FilerefServiceInterface filerefService = fileService.assignFileref(assignFileref);
            BinaryStreamServiceInterface binaryStreamService = filerefService.openBinaryStream(StreamOpenModeType.READ);
            InputStream inputStream = new InputStream(binaryStreamService);
            ECCConceptHandler eccConceptHandler = new ECCConceptHandler();
            XMLReader xmlReader = parser.getXMLReader();
            // Registering the handler as the lexical handler too lets it receive lexical events
            // such as CDATA and comment boundaries along with the content events passed to parse.
            xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", eccConceptHandler);
            parser.parse(inputStream, eccConceptHandler);
            inputStream.close();
            filerefService.destroy();

            // Definition paths are joined with the server's separator taken from the project, not
            // the JVM separator used in execute.
            String fileSeparator = (String) project.getProperty(Property.SERVER_FILE_SEPARATOR);
            // Concept definition files are read from the folder named after the concept xml file
            String definitionFolderPath = xmlFile.substring(0, xmlFile.lastIndexOf("."));
            boolean includePreDefined = project.getBooleanProperty(Property.INCLUDE_PREDEFINED_CONCEPTS);
            Concept topLevelConcept = project.getTopLevelConcept();
            stringIdToConcept = new HashMap<String, Concept>(); // HashMap keyed by ECC Concept stringId w/ Concept object of the
            // Concept as the value
            Map<String, ECCConcept> stringIdToNonLitiEccConcept = new HashMap<String, ECCConcept>();
            for (ECCConcept eccConcept : eccConceptHandler.getEccConcepts()) {
                if (eccConcept.getDisplayName() != null && !eccConcept.getDisplayName().equalsIgnoreCase("Top")) {
                    // getDefinitionType must not be null here or equalsIgnoreCase throws and the
                    // whole file fails.
                    if (!eccConcept.getDefinitionType().equalsIgnoreCase("LITI")) {
                        String name = eccConcept.getDisplayName();
                        project.addMessage(new Message(project, Message.Type.WARNING, 
                                ResourceBundle.getString("task.import.name.txt"),
                                ResourceBundle.getString("batch.importEcc.nonLiti.message.fmt.txt", name)));
                        project.setBooleanProperty(Property.CONCEPTS_HAS_WARNINGS, true);
                        stringIdToNonLitiEccConcept.put(eccConcept.getStringId(), eccConcept);
                        continue;
                    }
                    Concept concept = null;
                    Concept parentConcept = null;
                    String stringId = eccConcept.getStringId();
                    // Cuts the last path segment, so "Top/Animals/Dogs" has parent "Top/Animals"
                    // and "Top/Animals" has parent "Top".
                    String parentStringId = stringId.substring(0, stringId.lastIndexOf("/"));
                    String name = eccConcept.getDisplayName();
                    boolean reservedName;
                    // Reserved names are checked against the project language only when predefined
                    // concepts are included; otherwise no name counts as reserved.
                    if (includePreDefined) {
                        reservedName = ConceptUtils.isConceptNameReserved(name, (String) project
                                .getProperty(Property.LANGUAGE));
                    } else {
                        reservedName = false;
                    }
                    if (reservedName) {
                        project.addMessage(new Message(Message.Type.WARNING,
                                ResourceBundle.getString("task.import.name.txt"),
                                ResourceBundle.getString("batch.importEcc.conceptNameReserved.message.fmt.txt", name)));
                        project.setBooleanProperty(Property.CONCEPTS_HAS_WARNINGS, true);
                        continue;
                    }
                    // With an imported SCA project path set, a name clash skips the entry;
                    // otherwise the existing concept is reused, moved under the top-level concept
                    // and overwritten with the ECC settings.
                    Concept existingConcept = conceptDAO.getWithName(project, name);
                    if (existingConcept != null) {
                        if (project.getProperty(Property.IMPORTED_SCA_PROJECT_FILE_PATH) != null) {
                            project.addMessage(new Message(Message.Type.WARNING,
                                    ResourceBundle.getString("task.import.name.txt"),
                                    ResourceBundle.getString(
                                            "batch.importEcc.conceptNameCollision.message.fmt.txt", name)));
                            project.setBooleanProperty(Property.CONCEPTS_HAS_WARNINGS, true);
                            continue;
                        } else {
                            // A concept of the same name already exists, so don't create a new concept, just
                            // update the existing concept with the concept file used in the ECC project.
                            concept = existingConcept;
                            parentConcept = topLevelConcept;
                            project.addMessage(new Message(Message.Type.WARNING,
                                    ResourceBundle.getString("task.import.name.txt"),
                                    ResourceBundle.getString(
                                            "batch.importEcc.predefinedOverwritten.message.fmt.txt", name)));
                            project.setBooleanProperty(Property.CONCEPTS_HAS_WARNINGS, true);
                        }
                    }
                    // Only a new concept still needs a parent: "Top" means the top-level concept,
                    // then a concept created earlier from this file, then a chain of held-back
                    // non-LITI entries.
                    if (null == parentConcept) {
                        if (parentStringId.equalsIgnoreCase("Top")) {
                            parentConcept = topLevelConcept;
                        } else {
                            // Entries are handled in file order, so a LITI child listed before its
                            // LITI parent finds nothing here, and getParentConcept, which only
                            // consults non-LITI entries, then returns null.
                            parentConcept = stringIdToConcept.get(parentStringId);
                            if (null == parentConcept) {
                                // Attempt to create parent non-LITI concept
                                parentConcept = getParentConcept(eccConcept, stringIdToNonLitiEccConcept, project);
                            } else if (parentConcept.getPreDefined()) {
                                // a predefined concept can't be used as a parent
                                parentConcept = null;
                            }
                        }
                    }
                    if (null != parentConcept) {
                        if (null == concept) {
                            concept = new Concept(project);
                        }
                        // The cleaned name is always used, and a message records when it differs
                        // from the ECC display name.
                        String validName = ConceptUtils.getValidName(eccConcept.getDisplayName());
                        if (!validName.equals(name)) {
                            project.addMessage(new Message(project, Message.Type.MESSAGE,
                                    ResourceBundle.getString("task.import.name.txt"),
                                    ResourceBundle.getString("batch.importEcc.conceptNameChange.message.fmt.txt",
                                            name)));
                        }
                        concept.setName(validName);
                        // ECC stores hidden and case-sensitive flags, so both are inverted to fill
                        // enabled and case-insensitive.
                        concept.setEnabled(!eccConcept.getIsHidden());
                        concept.setPriority(Integer.valueOf(eccConcept.getPriority()));
                        concept.setCaseInsensitive(!eccConcept.getCaseSensitive());
                        concept.setParent(parentConcept);
                        // Proceed with definition import
                        String conceptFilePath = StringUtils.generateFilePath(definitionFolderPath, eccConcept
                                .getDefinition(), fileSeparator);
                        // A definition that escapes the folder with ".." or is absent on the
                        // server leaves the concept with no value set from a file, but the concept
                        // is still kept.
                        boolean fileExists = isWithinFolder(eccConcept.getDefinition())
                                && fileService.doesFileExist(conceptFilePath);
                        if (fileExists) {
                            concept.setValue(FileUtils.getFileContents(fileService, conceptFilePath));
                        }
                        // Registering the concept under its string id lets later children in the
                        // same file attach to it.
                        stringIdToConcept.put(stringId, concept);
                    } else {
                        project.addMessage(new Message(project, Message.Type.WARNING,
                                ResourceBundle.getString("task.import.name.txt"),
                                ResourceBundle.getString("batch.importEcc.invalidParent.message.fmt.txt", name)));
                        project.setBooleanProperty(Property.CONCEPTS_HAS_WARNINGS, true);
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error parsing concept file.", e);
            throw new ServiceException("Error parsing concept file.", e);
        }
    }

    /**
     * Builds the parent a LITI child needs when that parent is a held-back non-LITI entry, walking
     * up the string id and recursing until it reaches "Top" or a concept already created. For
     * "Top/A/B/C" with non-LITI "Top/A/B" and "Top/A", it first creates A under the top-level
     * concept, then B under A, and returns B. It returns null if the parent isn't a held-back
     * entry, if a top-level ancestor's name already exists, or if a predefined concept sits in the
     * chain.
     */
    private Concept getParentConcept(ECCConcept childEccConcept, Map<String, ECCConcept> stringIdToNonLitiEccConcept, Project project){
        String childStringId = childEccConcept.getStringId();
        // This is the string id of the missing parent, not of the child.
        String stringId = childStringId.substring(0, childStringId.lastIndexOf("/"));
        ECCConcept eccConcept = stringIdToNonLitiEccConcept.get(stringId);
        if(eccConcept == null){
            return null;
        }
        String parentStringId = stringId.substring(0, stringId.lastIndexOf("/"));
        String name = eccConcept.getDisplayName();
        Concept parentConcept = null;
        if(parentStringId.equalsIgnoreCase("Top")){
            if(conceptDAO.existsWithName(project, name)){
                return null;
            }
            parentConcept = project.getTopLevelConcept();
        } else {
            parentConcept = stringIdToConcept.get(parentStringId);
            if(parentConcept == null){
                parentConcept = getParentConcept(eccConcept, stringIdToNonLitiEccConcept, project);
            } else if (parentConcept.getPreDefined()) {
                // a predefined concept can't be used as a parent
                parentConcept = null;
            }
        }
        Concept concept = null;
        if(parentConcept != null){
            // Intermediate concepts take their flags from the ECC entry but never get a definition
            // value.
            concept = new Concept(project);
            String validName = ConceptUtils.getValidName(name);
            if (!validName.equals(name)) {
                project.addMessage(new Message(project, Message.Type.MESSAGE,
                        ResourceBundle.getString("task.import.name.txt"),
                        ResourceBundle.getString("batch.importEcc.conceptNameChange.message.fmt.txt",
                                name)));
            }
            concept.setName(validName);
            concept.setEnabled(!eccConcept.getIsHidden());
            concept.setPriority(Integer.valueOf(eccConcept.getPriority()));
            concept.setCaseInsensitive(!eccConcept.getCaseSensitive());
            concept.setParent(parentConcept);
            project.addMessage(new Message(project, Message.Type.WARNING,
                    ResourceBundle.getString("task.import.name.txt"),
                    ResourceBundle.getString("batch.importEcc.nonLitiParent.message.fmt.txt", name)));
            project.setBooleanProperty(Property.CONCEPTS_HAS_WARNINGS, true);
            // Storing the built parent means siblings that share it reuse this concept instead of
            // creating another one.
            stringIdToConcept.put(stringId, concept);
        }
        return concept;
    }
    
    /**
     * Parses one category file and creates a category for each entry whose parent was created
     * earlier in the file or is "Top", then rewrites the rule references in a second pass. Name
     * collisions under the same parent skip the entry with a warning; any exception is logged and
     * rethrown as a ServiceException, and the file service obtained here is destroyed in the
     * finally block.
     */
    private void parseCategoryXML(Project project, String xmlFile, WorkspaceServiceInterface workspaceService,
            SAXParser parser) throws ServiceException {
        FileServiceInterface fileService = null;
        try {
            fileService = workspaceService.getFileService();
            AssignFileref assignFileref = new AssignFileref();
            assignFileref.setExternalFile(xmlFile);
            FilerefServiceInterface filerefService = fileService.assignFileref(assignFileref);
            BinaryStreamServiceInterface binaryStreamService = filerefService.openBinaryStream(StreamOpenModeType.READ);
            InputStream inputStream = new InputStream(binaryStreamService);

            Long startTime = Calendar.getInstance().getTimeInMillis();
            ECCCategoryHandler eccCategoryHandler = new ECCCategoryHandler();
            XMLReader xmlReader = parser.getXMLReader();
            xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", eccCategoryHandler);
            parser.parse(inputStream, eccCategoryHandler);

            List<ECCCategory> eccCategories = eccCategoryHandler.getEccCategories();
            logger.log(Level.DEBUG, "Time to parse ECC categories: "
                    + DurationFormatUtils.formatDurationHMS(Calendar.getInstance().getTimeInMillis()
                            - startTime.longValue()));
            logger.log(Level.DEBUG, "Number of ECC categories: " + eccCategories.size());

            Map<String, Category> stringIdToCategory = new HashMap<String, Category>();
            // Dataset ids continue after the project's current category count, so a project with 3
            // categories numbers the first new one 4.
            int datasetId = project.getNumCategories() + 1;
            for (ECCCategory eccCategory : eccCategories) {
                String stringId = eccCategory.getStringId();
                // 47 is the character code of '/', so "Top/Sports/Soccer" gives name "Soccer" and
                // parent "Top/Sports"; ids with no slash or a slash only at index 0 are skipped
                // without a message.
                int endOfParentStringId = stringId.lastIndexOf(47);
                if (endOfParentStringId > 0) {
                    String name = stringId.substring(endOfParentStringId + 1);
                    String parentStringId = stringId.substring(0, endOfParentStringId).trim();
                    // Only categories created earlier from this same file can be found, so entries
                    // must appear after their parents; a null parent also scopes the name check
                    // below to top-level categories.
                    Category parent = stringIdToCategory.get(parentStringId);
                    Category category = null;

                    String validName = CategoryUtils.getValidName(name);
                    if (!validName.equals(name)) {
                        project.addMessage(new Message(project, Message.Type.MESSAGE,
                                ResourceBundle.getString("task.import.name.txt"),
                                ResourceBundle.getString("batch.importEcc.categoryNameChange.message.fmt.txt", name)));
                    }
                    boolean exists = categoryDAO.existsWithName(project, parent, validName);
                    if (exists) {
                        project.addMessage(new Message(project, Message.Type.WARNING,
                                ResourceBundle.getString("task.import.name.txt"),
                                ResourceBundle.getString("batch.importEcc.categoryNameCollision.message.fmt.txt",
                                        validName)));
                        project.setBooleanProperty(Property.CATEGORIES_HAS_WARNINGS, true);
                        continue;
                    }
                    
                    // The "Top" comparison is case-sensitive, unlike the concept code; an entry
                    // with an unknown parent creates no category and no message, yet still uses up
                    // a dataset id.
                    if (null != parent) {
                        category = new Category(project, parent, Integer.valueOf(datasetId), validName, eccCategory
                                .getRules());
                    } else if (parentStringId.equals("Top")) {
                        category = new Category(project, Integer.valueOf(datasetId), validName, eccCategory.getRules());
                    }
                    if (category != null) {
                        stringIdToCategory.put(stringId, category);
                    }
                    // The id advances for every entry that passed the collision check, so skipped
                    // entries leave gaps in the numbering.
                    datasetId += 1;
                    logger.log(Level.DEBUG, "Category created: " + (Object) category);
                }
            }

            // Now that all of the categories have been created, replace the
            // category references in their rules with SCA category paths
            for (Category category : stringIdToCategory.values()) {
                category.setValue(replaceTmacReferences(category.getValue(), stringIdToCategory, (String) project
                        .getProperty(Property.SESSION_ENCODING)));
                // Check for linguistic rules.
                handleLinguisticRule(category.getValue(), category.getName(), project);
            }

            logger.log(Level.DEBUG, "Time to create SCA categories from ECC categories: "
                    + DurationFormatUtils.formatDurationHMS(Calendar.getInstance().getTimeInMillis()
                            - startTime.longValue()));

        } catch (Exception e) {
            logger.log(Level.ERROR, "Error parsing category file.", e);
            throw new ServiceException("Error parsing category file.", e);
        } finally {
            try {
                if (fileService != null) {
                    fileService.destroy();
                }
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to cleanly destroy WIP services.", e);
            }
        }
    }

    /**
     * Rewrites each match of CategoryUtils.TMAC_PATTERN by looking up the trimmed second group as
     * a string id among the categories just created. A found category with a non-blank value
     * replaces the match with the first group, its full path in the session encoding and the third
     * group; a missing or blank category removes the whole match. Text outside the matches is
     * copied unchanged by appendReplacement and appendTail.
     */
    private String replaceTmacReferences(String ruleValue, Map<String, Category> categories, String sessionEncoding)
            throws Exception {
        Matcher matcher = CategoryUtils.TMAC_PATTERN.matcher(ruleValue);
        StringBuffer stringBuffer = new StringBuffer();
        while (matcher.find()) {
            String categoryPath = matcher.group(2);
            Category referencedCategory = categories.get(categoryPath.trim());
            if (referencedCategory != null) {
                if (!referencedCategory.getValue().trim().equals("")) {
                    // quoteReplacement keeps any '$' or '\' in the category path literal, while
                    // "$1" and "$3" still refer to the captured groups.
                    matcher.appendReplacement(
                        stringBuffer,
                        "$1" + Matcher.quoteReplacement(referencedCategory.getFullPath(sessionEncoding)) + "$3");
                } else { // remove expression if referenced categories are
                         // empty.
                    matcher.appendReplacement(stringBuffer, "");
                }
            } else {
                matcher.appendReplacement(stringBuffer, "");
            }
        }
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }

    /**
     * Returns false when any segment between '/' or '\' trims to "..", so "sub/../x.xml" is
     * rejected while "a..b/x.xml" passes; null passes.
     */
    private static boolean isWithinFolder(String relativePath) {
        if (relativePath == null) {
            return true;
        }
        for (String segment : relativePath.split("[/\\\\]")) {
            if (segment.trim().equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds a warning, and flags the project's categories as having warnings, when a rule contains
     * "__THRESHOLD" or doesn't start with "("; a rule such as "(OR, \"goal\")" raises nothing.
     */
    private void handleLinguisticRule(String ruleValue, String categoryName, Project project) {
        if (ruleValue.contains("__THRESHOLD") || !ruleValue.startsWith("(")) {
            project.addMessage(new Message(project, Message.Type.WARNING,
                    ResourceBundle.getString("task.import.name.txt"), ResourceBundle.getString(
                            "batch.importEcc.linguisticRule.message.fmt.txt", categoryName)));
            project.setBooleanProperty(Property.CATEGORIES_HAS_WARNINGS, true);
        }
    }

}
