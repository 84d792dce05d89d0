/*
 * Integration tests that drive the text-analytics services, batch jobs and database migration end
 * to end, each test signed in by the before hook and signed out by the after hook. Most tests
 * build a project with a unique name through newProject, optionally give it a table source through
 * documentsTable and tableSource, seed server data sets with serverDataSets or files with
 * serverFile, and then call a service or run a job through runJob, which launches it and polls the
 * job explorer until it ends. Tests that need compute procedures the server lacks assert the
 * failure and where it is recorded. The migration tests build their own databases from the
 * test.db.url system property and remove them at the end.
 */
package com.ralnoro.ta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.stubs.compute.ComputeServer;
import com.ralnoro.stubs.content.LocalContentServices;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.platform.di.client.Library;
import com.ralnoro.svcs.content.platform.di.client.Table;
import com.ralnoro.svcs.workspace.client.DataConnectionServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.CreateDataConnection;
import com.ralnoro.svcs.workspace.client.types.NameValuePair;
import com.ralnoro.stubs.signin.SignInServer;
import com.ralnoro.svcs.authentication.helper.SpringSecurityContextFactory;
import com.ralnoro.ta.dto.ProjectDTO;
import com.ralnoro.ta.listener.ServerStartupListener;
import com.ralnoro.ta.service.ObjectExistsException;
import com.ralnoro.ta.service.ObjectNotFoundException;
import com.ralnoro.ta.service.ProjectService;
import com.ralnoro.ta.service.util.ServiceConstants;

import com.ralnoro.ta.dto.CategoryDTO;
import com.ralnoro.ta.dto.ConceptDTO;
import com.ralnoro.ta.dto.MessageDTO;
import com.ralnoro.ta.dto.TermsDTO;
import com.ralnoro.ta.dto.TopicDTO;
import com.ralnoro.ta.service.TableValidationService;
import com.ralnoro.ta.service.TermService;
import com.ralnoro.ta.service.TopicService;
import com.ralnoro.ta.service.CategoryService;
import com.ralnoro.ta.service.ConceptService;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.service.MessageService;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbFileVersions;
import com.ralnoro.smu.webinfpltfm.TableProfile;
import com.ralnoro.smu.webinfpltfm.wip.DbConfig;
import com.ralnoro.smu.webinfpltfm.wip.DbConnectionFactory;
import com.ralnoro.smu.webinfpltfm.wip.DbImporterFactory;
import com.ralnoro.smu.webinfpltfm.wip.ExportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.schema.WIPDbExporter;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.task.Task;
import com.ralnoro.ta.task.TaskUtils;
import com.ralnoro.ta.txtansvc.schema.SchemaVersionReader;
import com.ralnoro.ta.txtansvc.schema.TxtansvcDbImporterFactory;
import com.ralnoro.ta.txtansvc.schema.version_3_0.TxtansvcDbImporter;
import com.ralnoro.util.UsageVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletContextEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.web.context.WebApplicationContext;

/**
 * The text-analytics jobs through the part's context on MariaDB, the compute and content stand-ins, signed
 * in as the seed's user sasdemo inside a (mock) request.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:ta-test-context.xml")
public class TextAnalyticsTest
{
    @Autowired
    private WebApplicationContext context;
    /**
     * Used only by the startup test, which puts the application context into it as the root web
     * context so the startup listener can find its beans.
     */
    @Autowired
    private MockServletContext servletContext;
    /**
     * Builds the security context that signIn installs for every test, so that the services run as
     * the signed-in user.
     */
    @Autowired
    private SpringSecurityContextFactory contexts;
    @Autowired
    private ProjectService projects;
    @Autowired
    private MessageService messages;
    @Autowired
    private ConceptService concepts;
    @Autowired
    private CategoryService categories;
    @Autowired
    private TermService terms;
    @Autowired
    private TopicService topics;
    @Autowired
    private TableValidationService tableValidation;
    /**
     * Opens compute workspaces, through which serverDataSets runs SQL against the project's server
     * library.
     */
    @Autowired
    private WorkspaceFactoryServiceInterface workspaces;
    /**
     * Holds the folders, libraries and tables that documentsTable creates and that the exploration
     * test adds a stop list to.
     */
    @Autowired
    private LocalContentServices content;
    /**
     * The launcher for the part's jobs; runJob pairs it with the explorer below, because the
     * execution it returns is not refreshed while the job runs.
     */
    @Autowired
    @Qualifier("taJobLauncher")
    private JobLauncher launcher;
    /**
     * Rereads a job execution by id, giving runJob the current status of a running job.
     */
    @Autowired
    @Qualifier("taJobExplorer")
    private JobExplorer explorer;

    /**
     * Runs before each test, so every service call and job is made as the same signed-in user.
     */
    @Before
    public void signIn()
    {
        SecurityContextHolder.setContext(contexts.newSecurityContext("sasdemo", "Demo1234", false));
    }

    /**
     * Clears the thread's security context after each test, so that no sign-in leaks into the next
     * one.
     */
    @After
    public void signOut()
    {
        SecurityContextHolder.clearContext();
    }

    /**
     * The nanoTime suffix keeps project names unique across tests and reruns, because a second
     * project with the same name is refused, as projectLifecycle checks.
     */
    private ProjectDTO newProject(String name) throws Exception
    {
        return projects.create(name + System.nanoTime(), null, null, ServiceConstants.DEFAULT_LOGICAL_WORKSPACE_SERVER_NAME);
    }

    /** Runs a job of the part as its services launch it, for the signed-in user, and waits for its end. */
    private JobExecution runJob(String job, String projectId, String runType, String... more) throws Exception
    {
        // The extra arguments are read as key and value pairs: ("inTableId", id, "outTableFolder",
        // "/Shared Data") adds two string parameters, and an odd count throws an index error on
        // the last key.
        JobParametersBuilder parameters = new JobParametersBuilder();
        for (int i = 0; i < more.length; i += 2)
            parameters.addString(more[i], more[i + 1]);
        // The fixed parameters are added after the extra pairs; runId from nanoTime makes each
        // launch a new job instance, so the launcher does not refuse it as a rerun of an instance
        // that has already completed.
        parameters
            .addString("projectId", projectId)
            .addString("runType", runType == null ? "" : runType)
            .addString("updateProjectSuccess", "true")
            .addString("sessionId", SignInServer.get().logon("sasdemo", "Demo1234").getKey())
            .addString("serviceUrl", "http://127.0.0.1/ta")
            .addLong("runId", System.nanoTime());
        // The job is looked up by bean name in the test context, so the job argument must match a
        // Job bean such as runProject or importEccProjectJob.
        JobExecution execution = launcher.run((Job)context.getBean(job), parameters.toJobParameters());
        // Polls at most 600 times, 100 ms apart, so about a minute; a job still running after that
        // is returned as it stands, and the caller's status assertion then fails.
        for (int i = 0; i < 600 && execution.getStatus().isRunning(); i++)
        {
            Thread.sleep(100);
            // Reloads the execution by id, because the object held here keeps the status it had
            // when it was read.
            execution = explorer.getJobExecution(execution.getId());
        }
        return execution;
    }

    /** A library with a table of documents, as the data source of a project or the input of a scoring. */
    private Table documentsTable() throws Exception
    {
        // The library name gets a nanoTime suffix so that each call makes a new library, while the
        // libref and directory stay the same for every call.
        Library docs = new Library();
        docs.setName("Documents" + System.nanoTime());
        docs.setLibref("docs");
        docs.setEngine("BASE");
        docs.getDirectories().add("/data/docs");
        docs = content.createLibrary(content.getFolderByPath("/Shared Data", 28L), docs);
        // The table named reviews is what tableSource points the project at, and what the scoring
        // test uses as its input table.
        return content.addTable(docs, "reviews");
    }

    /** Makes the table the project's data source, its column text holding the documents. */
    private void tableSource(ProjectDTO project, Table table) throws Exception
    {
        // These settings name the table by library, data set, column and id; predefined concepts
        // are switched off so that the run works only with what the test sets up.
        project.setDataSourceType("DATA_SET");
        project.setLibraryName(((Library)table.getLibrary().getTarget()).getName());
        project.setDataSetName(table.getName());
        project.setColumnName("text");
        project.setTableId(table.getId());
        project.setIsReference(false);
        project.setIncludePredefinedConcepts(false);
        // The update stores the source; the run test then expects TERMS_OUT_OF_DATE to be "true"
        // on the reread project.
        projects.update(project, null, null, null, null);
    }

    /**
     * A run of a project with a table source and no start, stop or synonym list goes through security
     * set-up, context and the task decider to the parse step, which needs the analytics procedures: it ends
     * in the compute engine's errors, recorded on the project.
     */
    @Test
    public void runRecordsComputeErrorsOnTheProject() throws Exception
    {
        // The project is only out of date after its source is set, which is why the run type
        // "outOfDate" reaches the terms work at all.
        ProjectDTO project = newProject("Run");
        tableSource(project, documentsTable());
        assertEquals("true", projects.getById(project.getId()).getProperties().get("TERMS_OUT_OF_DATE"));

        JobExecution execution = runJob("runProject", project.getId(), "outOfDate");

        // The job fails in the parse step; the project must still come out with TERMS_HAS_ERRORS
        // "true", running false, and the compute engine's error stored as an ERROR message.
        assertEquals(BatchStatus.FAILED, execution.getStatus());
        ProjectDTO after = projects.getById(project.getId());
        assertEquals("true", after.getProperties().get("TERMS_HAS_ERRORS"));
        assertFalse(after.getRunning());
        // Becomes true if any one message is an ERROR that names the parse macro; the order and
        // number of messages do not matter.
        boolean computeError = false;
        for (MessageDTO message : messages.list(project.getId()))
            computeError |= "ERROR".equals(message.getType()) && message.getMessage().contains("ERROR: Macro %TM_PARSE_TEXT");
        assertTrue(computeError);
    }

    /**
     * A run of a project with categories first clears their statistics: it drops the category data sets of
     * the project's library, also the documents' categories and the terms and parse output for the rules.
     */
    @Test
    public void runDropsTheCategoryDataSets() throws Exception
    {
        // A category is created so that the run has category work to clear before it reaches the
        // failing parse step.
        ProjectDTO project = newProject("Clear");
        tableSource(project, documentsTable());
        categories.create(project.getId(), new CategoryDTO(null, "Sport"));
        // Each statement is a plain CREATE TABLE, so running the same list a second time fails
        // while any of the three tables still exists.
        String[] dataSets = {"create table _ta.doccategory (_document_ double)", "create table _ta.termsforcats (term varchar(40))",
            "create table _ta.outforcats (_document_ double)"};
        serverDataSets(project, dataSets);

        // The job's status is not checked; the test only needs the run to get past the clearing of
        // category statistics.
        runJob("runProject", project.getId(), "outOfDate");

        // they can be made again only when the run dropped them
        serverDataSets(project, dataSets);
    }

    /**
     * Concepts form a tree; names are unique in a project; a property change reaches the children; each
     * language offers the predefined concept NounGroup.
     */
    @Test
    public void conceptTree() throws Exception
    {
        // The predefined list is checked for japanese; the test only needs NounGroup to come
        // first.
        assertEquals("NounGroup", concepts.listPredefined("japanese").get(0).getName());
        ProjectDTO project = newProject("Concepts");
        // The parent has to be created first, because the child's DTO refers to the parent object
        // that create returns.
        ConceptDTO products = concepts.create(project.getId(), new ConceptDTO(null, "Products", "CLASSIFIER:widget"));
        ConceptDTO gadget = new ConceptDTO(null, "Gadgets", "CLASSIFIER:gadget");
        gadget.setParent(products);
        gadget = concepts.create(project.getId(), gadget);
        // Creating a concept marks the project's concepts out of date, so the next run rebuilds
        // them.
        assertEquals("true", projects.getById(project.getId()).getProperties().get("CONCEPTS_OUT_OF_DATE"));
        try
        {
            // Same name as Products with a different definition; the name alone makes it a
            // duplicate within the project.
            concepts.create(project.getId(), new ConceptDTO(null, "Products", "CLASSIFIER:other"));
            fail("a second concept of the same name");
        }
        catch (ObjectExistsException expected)
        {
        }
        // The list holds one entry although two concepts exist, so it returns only top-level
        // concepts and Gadgets is reached through listChildren.
        assertEquals(1, concepts.list(project.getId()).size());
        assertEquals("Gadgets", concepts.listChildren(products.getId()).get(0).getName());

        // Only the parent is changed and passed in, with the property named "enabled"; the child
        // must come back disabled, so updateProperty carries the value down to the children.
        products.setEnabled(false);
        concepts.updateProperty(java.util.Collections.singletonList(products), "enabled");
        assertFalse(concepts.get(gadget.getId()).isEnabled());

        // Deleting the parent also removes the child: reading the child afterwards must throw
        // ObjectNotFoundException.
        concepts.delete(products.getId());
        assertTrue(concepts.list(project.getId()).isEmpty());
        try
        {
            concepts.get(gadget.getId());
            fail("the child of a deleted concept");
        }
        catch (ObjectNotFoundException expected)
        {
        }
    }

    /**
     * Testing a concept writes the syntax configuration of it and of the concepts it refers to: each line
     * numbered in its concept's definition, blank lines kept, so that an error line leads to its concept and
     * line. Compiling needs the compute server's procedures and fails.
     */
    @Test
    public void conceptSyntaxConfigNumbersDefinitionLines() throws Exception
    {
        // Gadgets has a blank middle line; the syntax file must keep it as a numbered, empty entry
        // so that line numbers match the definition as written.
        ProjectDTO project = newProject("Syntax");
        concepts.create(project.getId(), new ConceptDTO(null, "Gadgets", "CLASSIFIER:gadget\n\nCLASSIFIER:gizmo"));
        ConceptDTO products = concepts.create(project.getId(), new ConceptDTO(null, "Products", "CONCEPT:Gadgets\nCLASSIFIER:widget"));
        // The test call writes the syntax configuration before compiling; the compile then fails
        // because the compute server lacks the analytics procedures, and that failure is expected.
        try
        {
            concepts.test(concepts.get(products.getId()), "a widget");
            fail("a concept tested without the analytics procedures");
        }
        catch (ServiceException expected)
        {
        }
        assertEquals("1:Products:CONCEPT:Gadgets\n2:Products:CLASSIFIER:widget\n1:Gadgets:CLASSIFIER:gadget\n2:Gadgets:\n"
            + "3:Gadgets:CLASSIFIER:gizmo\n", new String(java.nio.file.Files.readAllBytes(ComputeServer.localFile(
                project.getProperties().get("SERVER_CONFIG_PATH") + "/concepts_test_syntax.txt").toPath()), "UTF-8"));
    }

    /** Categories form a tree; validating a rule needs the compute server's procedures and fails. */
    @Test
    public void categoryTree() throws Exception
    {
        // Mirrors the concept tree test for categories: a parent, a child, an update of the rule,
        // validation and deletion.
        ProjectDTO project = newProject("Categories");
        CategoryDTO sport = categories.create(project.getId(), new CategoryDTO(null, "Sport"));
        CategoryDTO tennis = new CategoryDTO(null, "Tennis");
        tennis.setParent(sport);
        tennis = categories.create(project.getId(), tennis);
        // The rule text is stored only when update is called on the DTO; the next line rereads it
        // to check that it was saved.
        tennis.setValue("(OR, \"tennis\")");
        categories.update(tennis);
        assertEquals("(OR, \"tennis\")", categories.get(tennis.getId()).getValue());
        // Only Sport is listed at the top level; Tennis is found through listChildren of Sport.
        assertEquals(1, categories.list(project.getId()).size());
        assertEquals(tennis.getId(), categories.listChildren(sport.getId()).get(0).getId());
        try
        {
            categories.validate(categories.get(tennis.getId()));
            fail("a rule validated without the analytics procedures");
        }
        catch (ServiceException expected)
        {
        }
        // Deleting the parent empties the project's category list, the child with it.
        categories.delete(sport.getId());
        assertTrue(categories.list(project.getId()).isEmpty());
    }

    /** Writes data sets into the project's library on the compute server, as a run leaves them. */
    private void serverDataSets(ProjectDTO project, String... statements)
    {
        // The workspace is opened under the default logical name and destroyed in the finally
        // block, even when a statement fails.
        WorkspaceServiceInterface workspace = workspaces.newWorkspaceByLogicalName(null);
        try
        {
            NameValuePair librefs = new NameValuePair();
            librefs.setName("librefs");
            // Assigns libref _ta to the project's server library directory, so a table written as
            // _ta.name lands where the project's services read their data sets.
            librefs.setValue("_ta '" + project.getProperties().get("SERVER_LIBRARY_PATH") + "'");
            CreateDataConnection connection = new CreateDataConnection();
            connection.getProperties().add(librefs);
            DataConnectionServiceInterface sql = workspace.getDataService(null).createDataConnection(connection);
            // Statements run in order with no rollback, so a failure part way through leaves the
            // earlier tables in place.
            for (String statement : statements)
                sql.executeUpdate(statement);
        }
        finally
        {
            workspace.destroy();
        }
    }

    /** Terms and topics are read from the project's server data sets, in pages and in order. */
    @Test
    public void exploreTermsAndTopics() throws Exception
    {
        // Seeds terms and topics tables in the layout the services read: four terms, one of which,
        // balls, has parent 1 (ball), and a single topic with id 1.
        ProjectDTO project = newProject("Explore");
        serverDataSets(project,
            "create table _ta.terms (Term varchar(40), Role varchar(20), numdocs double, weight double, key double,"
                + " parent double, _ispar varchar(1), keep varchar(1))",
            "insert into _ta.terms values ('ball', 'Noun', 5, 0.5, 1, null, '+', 'Y'),"
                + " ('balls', 'Noun', 2, 0.2, 2, 1, '', 'Y'), ('play', 'Verb', 9, 0.9, 3, null, '', 'Y'),"
                + " ('net', 'Noun', 1, 0.1, 4, null, '', 'Y')",
            "create table _ta.topics (_topicid double, _name varchar(40), _numdocs double, _numterms double,"
                + " _termCutoff double, num_positive double, num_negative double, num_neutral double)",
            "insert into _ta.topics values (1, '+ball,+play', 4, 2, 0.25, 1, 1, 2)");

        // Rows 0 to 2 of the terms list; the total is 3 of the 4 inserted rows, so the child term
        // balls is not counted.
        TermsDTO page = terms.list(project.getId(), 0, 2);
        assertEquals(3, page.getTotalSize());
        assertEquals(2, page.getTerms().size());
        // The order follows numdocs, highest first: play (9), ball (5), net (1); the second page
        // from 2 to 4 therefore starts with net.
        assertEquals("play", page.getTerms().get(0).getValue());
        assertEquals("ball", page.getTerms().get(1).getValue());
        assertEquals("net", terms.list(project.getId(), 2, 4).getTerms().get(0).getValue());

        TopicDTO topic = topics.list(project.getId()).get(0);
        assertEquals("+ball,+play", topic.getName());
        // The cutoff comes from the topic's _termCutoff column, 0.25 in the inserted row.
        assertEquals(Double.valueOf(0.25), topics.getTermCutoff(project.getId(), topic.getId()));
        try
        {
            // Only topic 1 exists in the data set, so asking for id 7 must throw
            // ObjectNotFoundException and not return an empty topic.
            topics.getById(project.getId(), "7");
            fail("a topic that is not in the data set");
        }
        catch (ObjectNotFoundException expected)
        {
        }

        // The library is found by the project's LIBRARY_ID property; the stop list is added to it
        // as a table with a single Term column.
        Library library = content.getLibraryById(new ObjectIdentity(31L, projects.getById(project.getId()).getProperties().get("LIBRARY_ID")));
        Table stopList = content.addTable(library, "stoplist", "Term");
        // A table with only a Term column passes as a start or stop list but not as a synonym
        // list.
        assertTrue(tableValidation.isValidStartStopList(new ObjectIdentity(32L, stopList.getId())));
        assertFalse(tableValidation.isValidSynonymList(new ObjectIdentity(32L, stopList.getId())));
    }

    /** Every topic of the data set is listed, also past the first page of the server's view. */
    @Test
    public void listsEveryTopic() throws Exception
    {
        ProjectDTO project = newProject("Topics");
        // One row, then 149 more appended by the loop, gives topic ids 1 to 150 with names t1 to
        // t150.
        StringBuilder rows = new StringBuilder("insert into _ta.topics values (1, 't1', 1, 1, 0.5, 0, 0, 0)");
        for (int i = 2; i <= 150; i++)
            rows.append(", (").append(i).append(", 't").append(i).append("', 1, 1, 0.5, 0, 0, 0)");
        serverDataSets(project, "create table _ta.topics (_topicid double, _name varchar(40), _numdocs double, _numterms double,"
            + " _termCutoff double, num_positive double, num_negative double, num_neutral double)", rows.toString());

        // All 150 rows must come back, so the listing must not stop after the server's first page
        // of results.
        assertEquals(150, topics.list(project.getId()).size());
    }

    /** A project's concepts and categories go out as JSON and come into another project; score code. */
    @Test
    public void exportImportAndScoreCode() throws Exception
    {
        // The source project gets one concept and one category, the content that export writes out
        // and the import below reads back.
        ProjectDTO source = newProject("Source");
        concepts.create(source.getId(), new ConceptDTO(null, "Brands", "CLASSIFIER:acme"));
        CategoryDTO sport = categories.create(source.getId(), new CategoryDTO(null, "Sport"));
        // The file name is built from the project's safe name, so each test run writes its own
        // export file.
        String file = "/exports/" + source.getSafeName() + ".json";
        projects.export(source.getId(), file);
        try
        {
            // A second export to the same path must be refused with ObjectExistsException and must
            // not overwrite the file.
            projects.export(source.getId(), file);
            fail("an export over an existing file");
        }
        catch (ObjectExistsException expected)
        {
        }

        // Predefined concepts are switched off on the target so that the imported concept is the
        // first and only one in its list.
        ProjectDTO target = newProject("Target");
        target.setIncludePredefinedConcepts(false);
        // Passing the export file as the last update argument imports its concepts and categories
        // into the target project.
        projects.update(target, null, null, null, file);
        assertEquals("Brands", concepts.list(target.getId()).get(0).getName());
        assertEquals("CLASSIFIER:acme", concepts.get(concepts.list(target.getId()).get(0).getId()).getValue());
        assertEquals(sport.getName(), categories.list(target.getId()).get(0).getName());

        // The score code is taken from the source project and must refer to the categories model
        // file under that project's server config path.
        String scoreCode = projects.getCategoriesScoreCode(source.getId());
        assertTrue(scoreCode, scoreCode.contains(source.getProperties().get("SERVER_CONFIG_PATH") + "/categories.mco"));
    }

    /**
     * Writes a text file in UTF-8 at a compute-server path, creating the parent directories first,
     * so that ECC imports can read it.
     */
    private static void serverFile(String path, String text) throws Exception
    {
        java.io.File file = ComputeServer.localFile(path);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /** An ECC project's concept and category files become concepts and categories, with warnings. */
    @Test
    public void eccProjectImport() throws Exception
    {
        // A fresh directory per run keeps the project and definition files of different runs
        // apart.
        String dir = "/ecc/" + System.nanoTime();
        // The tk2 file names the concept and category files, which are given relative to this
        // directory.
        serverFile(dir + "/demo.tk2", "concept=concepts.xml\ncategorizer=categories.xml\n");
        // Two concepts: Brands, a LITI concept whose definition file is brands.txt with priority
        // 12, and Other, a REGEX concept with no definition, which the job must report with a
        // warning.
        serverFile(dir + "/concepts.xml", "<Concepts>"
            + "<Concept><StringID><![CDATA[Top/Brands]]></StringID><DisplayName><![CDATA[Brands]]></DisplayName>"
            + "<DefinitionType><![CDATA[LITI]]></DefinitionType><definition><![CDATA[brands.txt]]></definition>"
            + "<Priority><![CDATA[12]]></Priority></Concept>"
            + "<Concept><StringID><![CDATA[Top/Other]]></StringID><DisplayName><![CDATA[Other]]></DisplayName>"
            + "<DefinitionType><![CDATA[REGEX]]></DefinitionType><Priority><![CDATA[10]]></Priority></Concept>"
            + "</Concepts>");
        // The definition file is looked up under the concepts subdirectory, not next to
        // concepts.xml.
        serverFile(dir + "/concepts/brands.txt", "CLASSIFIER:acme");
        serverFile(dir + "/categories.xml",
            "<Topics><Name>Demo</Name><Topic><StringID>Top/Sport</StringID><rules>(OR, \"tennis\")</rules></Topic></Topics>");
        ProjectDTO project = newProject("Ecc");
        project.setIncludePredefinedConcepts(false);
        // The tk2 path is passed as the third update argument; the import job then reads the files
        // from the project.
        projects.update(project, null, dir + "/demo.tk2", null, null);

        assertEquals(BatchStatus.COMPLETED, runJob("importEccProjectJob", project.getId(), null).getStatus());

        ConceptDTO brands = concepts.list(project.getId()).get(0);
        assertEquals("Brands", brands.getName());
        assertEquals("CLASSIFIER:acme", concepts.get(brands.getId()).getValue());
        // The Priority field, 12 in the XML, must arrive as the concept's priority.
        assertEquals(Integer.valueOf(12), brands.getPriority());
        assertEquals("(OR, \"tennis\")", categories.get(categories.list(project.getId()).get(0).getId()).getValue());
        // True if any message is a WARNING that names the concept Other.
        boolean warned = false;
        for (MessageDTO message : messages.list(project.getId()))
            warned |= "WARNING".equals(message.getType()) && message.getMessage().contains("Other");
        assertTrue(warned);
    }

    /** Concept fields written as plain text, not as CDATA, are read as they stand. */
    @Test
    public void eccConceptsInPlainText() throws Exception
    {
        String dir = "/ecc/" + System.nanoTime();
        serverFile(dir + "/demo.tk2", "concept=concepts.xml\n");
        // The same fields as in the ECC import test, written as plain element text with no CDATA
        // sections and no categorizer entry.
        serverFile(dir + "/concepts.xml", "<Concepts><Concept><StringID>Top/Brands</StringID><DisplayName>Brands</DisplayName>"
            + "<DefinitionType>LITI</DefinitionType><definition>brands.txt</definition><Priority>12</Priority></Concept></Concepts>");
        ProjectDTO project = newProject("EccText");
        project.setIncludePredefinedConcepts(false);
        // The update must come before the job, because the job reads the tk2 path from the
        // project.
        projects.update(project, null, dir + "/demo.tk2", null, null);

        // The definition file brands.txt is not written here, yet the job must still complete;
        // only the name and priority are checked.
        assertEquals(BatchStatus.COMPLETED, runJob("importEccProjectJob", project.getId(), null).getStatus());

        ConceptDTO brands = concepts.list(project.getId()).get(0);
        assertEquals("Brands", brands.getName());
        assertEquals(Integer.valueOf(12), brands.getPriority());
    }

    /** Scoring an outside table runs on the compute server, whose missing procedures fail the job. */
    @Test
    public void scoreExternalTable() throws Exception
    {
        // The same table is both the project's source and the scoring input.
        Table reviews = documentsTable();
        ProjectDTO project = newProject("Score");
        tableSource(project, reviews);

        // Passes the input table id, the output folder and the output table name as extra job
        // parameters, with run type score.
        JobExecution execution = runJob("scoreExternalDataset", project.getId(), "score",
            "inTableId", reviews.getId(), "outTableFolder", "/Shared Data", "outTableName", "scored");

        assertEquals(BatchStatus.FAILED, execution.getStatus());
        // Joins the exit descriptions of all steps, so the expected macro error is found whichever
        // step failed.
        String failure = "";
        for (org.springframework.batch.core.StepExecution step : execution.getStepExecutions())
            failure += step.getExitStatus().getExitDescription();
        assertTrue(failure, failure.contains("ERROR: Macro %TA_DS_APPLY_CATEGORIES is not available"));
    }

    /** Rules: out of date reaches the dependent tasks; a run takes the dependencies it needs. */
    @Test
    public void taskDependencyRules() throws Exception
    {
        // The local variables hide the service fields of the same names for the rest of this
        // method; each holds the task bean.
        Task dataSource = (Task)context.getBean("dataSourceTask");
        Task concepts = (Task)context.getBean("conceptsTask");
        Task terms = (Task)context.getBean("termsTask");
        Task topics = (Task)context.getBean("topicsTask");
        Task categories = (Task)context.getBean("categoriesTask");
        Project project = new Project("sasdemo", "rules");
        // Marking the data source out of date must mark each of the four dependent tasks out of
        // date through its own property.
        project.setOutOfDate(dataSource);
        for (Task task : java.util.Arrays.asList(concepts, terms, topics, categories))
            assertTrue(task.getName(), project.getBooleanProperty(task.getOutOfDateProperty()));

        // A fresh project with only terms and concepts out of date; asking for categories must add
        // those two dependencies but not categories itself.
        project = new Project("sasdemo", "rules");
        project.setBooleanProperty(Property.TERMS_OUT_OF_DATE, true);
        project.setBooleanProperty(Property.CONCEPTS_OUT_OF_DATE, true);
        Set<Task> toRun = new HashSet<Task>();
        TaskUtils.processDependencies(project, categories, new HashSet<Task>(), toRun);
        assertEquals(new HashSet<Task>(java.util.Arrays.asList(terms, concepts)), toRun);

        // Once concepts exist and categories are out of date too, categories joins the set, so the
        // run takes all three.
        project.setProperty(Property.CONCEPTS_EXISTS, "true");
        project.setBooleanProperty(Property.CATEGORIES_OUT_OF_DATE, true);
        toRun.clear();
        TaskUtils.processDependencies(project, categories, new HashSet<Task>(), toRun);
        assertEquals(new HashSet<Task>(java.util.Arrays.asList(terms, concepts, categories)), toRun);
    }

    /** 001's connection set-up for a database of this MariaDB server, as the migration utility makes it. */
    private static DbConfig dbConfig(String url) throws Exception
    {
        // Connection set-up for the migration tests: the driver and URL come from the caller, the
        // user is root.
        DbConnectionFactory connections = new DbConnectionFactory();
        connections.setDbDriver("com.mysql.cj.jdbc.Driver");
        connections.setDbURL(url);
        Properties credentials = new Properties();
        credentials.setProperty(DbConfig.CONNECTION_USER, "root");
        credentials.setProperty(DbConfig.CONNECTION_PASSWORD, "");
        connections.setDbProperties(credentials);
        DbConfig config = new DbConfig();
        config.setDbConnectionFactory(connections);
        return config;
    }

    /**
     * The text-analytics importer factory reads the target's schema version (3) and gives the version 3
     * importer for a supported source, refusing other versions.
     */
    @Test
    public void importerFactoryChecksVersions() throws Exception
    {
        // The database name is added to the server URL from the test.db.url property, with a local
        // default.
        DbConfig config = dbConfig(System.getProperty("test.db.url", "jdbc:mysql://127.0.0.1:3306/") + "backend_test_008");
        try
        {
            ImportProfile profile = new ImportProfile();
            profile.setDbConfig(config);
            // The table version is set to 3.0.0 and the source to 2.0.0, a source version the
            // factory accepts.
            profile.setDatabaseTableVersion(DbFileVersions.VERSION_3_0_0);
            profile.setSourceSchemaVersion(new UsageVersion(2, 0, 0));
            assertTrue(new TxtansvcDbImporterFactory().newDbImporter(profile) instanceof TxtansvcDbImporter);
            // Creating the importer fills the profile's target schema version, read from the
            // target database as 3.0.0.
            assertEquals(new UsageVersion(3, 0, 0), profile.getTargetSchemaVersion());

            // Same profile with source 4.0.0, which the factory must refuse with DbException.
            profile.setSourceSchemaVersion(new UsageVersion(4, 0, 0));
            try
            {
                new TxtansvcDbImporterFactory().newDbImporter(profile);
                fail("an import from an unknown schema version");
            }
            catch (DbException expected)
            {
            }
        }
        finally
        {
            // Destroys the connection factory whether the assertions pass or fail.
            config.getDbConnectionFactory().destroy();
        }
    }

    /**
     * An export of a schema 1.0 text-analytics database, written by 001's exporter, goes through 001's
     * importer main with 008's factory into an empty 3.0 database: projects, their properties with the
     * migration's flags as text, concepts, categories, and the rules as categories under their category.
     */
    @Test
    public void importsSchema10Export() throws Exception
    {
        String url = System.getProperty("test.db.url", "jdbc:mysql://127.0.0.1:3306/");
        String source = "backend_test_008_import_src", target = "backend_test_008_import";
        JdbcTemplate server = new JdbcTemplate(new DriverManagerDataSource(url, "root", ""));
        // Both databases are dropped if they exist and created again, so that a run cut short
        // earlier leaves nothing behind for this one.
        server.batchUpdate("DROP DATABASE IF EXISTS " + source, "CREATE DATABASE " + source, "DROP DATABASE IF EXISTS " + target,
            "CREATE DATABASE " + target);
        // The target gets the current schema from the classpath script; the source gets the older
        // 1.0 tables created below.
        new ResourceDatabasePopulator(new ClassPathResource("META-INF/backend/schema/008-ta.sql"))
            .execute(new DriverManagerDataSource(url + target, "root", ""));
        // The source holds one project with two properties, one concept, one category and one
        // rule, all in the 1.0 layout with schema version 1.
        new JdbcTemplate(new DriverManagerDataSource(url + source, "root", "")).batchUpdate(
            "CREATE TABLE SCHEMA_INFO (SCHEMA_VERSION INTEGER)", "INSERT INTO SCHEMA_INFO VALUES (1)",
            "CREATE TABLE PROJECT (ID VARCHAR(36), NAME VARCHAR(255), USER_ID VARCHAR(255))",
            "CREATE TABLE PROJECT_PROPERTY (PROJECT_ID VARCHAR(36), NAME VARCHAR(255), VALUE TEXT)",
            "CREATE TABLE CONCEPT (ID VARCHAR(36), CASE_INSENSITIVE BIT, ENABLED BIT, NAME VARCHAR(255), PRE_DEFINED BIT,"
                + " PRIORITY INTEGER, VALID BIT, VALIDATION_MESSAGE TEXT, VALIDATION_NEEDED BIT, VALUE TEXT, PARENT_ID VARCHAR(36), PROJECT_ID VARCHAR(36))",
            "CREATE TABLE CATEGORY (ID VARCHAR(36), DATASET_ID INTEGER, FALSE_NEGATIVE INTEGER, FALSE_POSITIVE INTEGER, NAME VARCHAR(255),"
                + " NUM_DOCUMENTS INTEGER, TRUE_POSITIVE INTEGER, VARIABLE_NAME VARCHAR(255), PARENT_ID VARCHAR(36), PROJECT_ID VARCHAR(36))",
            "CREATE TABLE RULE (ID VARCHAR(36), CATEGORY_ID VARCHAR(36), NAME VARCHAR(255), VALUE TEXT, TRUE_POSITIVE INTEGER,"
                + " FALSE_POSITIVE INTEGER, NUM_DOCUMENTS INTEGER)",
            "INSERT INTO PROJECT VALUES ('p1', 'Reviews', 'sasdemo')",
            "INSERT INTO PROJECT_PROPERTY VALUES ('p1', 'LANGUAGE', 'GERMAN'), ('p1', 'CATEGORIES_EXISTS', 'true')",
            "INSERT INTO CONCEPT VALUES ('c1', 1, 1, 'Brand', 0, 10, 1, '', 0, 'CLASSIFIER:acme', NULL, 'p1')",
            "INSERT INTO CATEGORY VALUES ('k1', 0, 0, 2, 'Service', 5, 3, 'c_0', NULL, 'p1')",
            "INSERT INTO RULE VALUES ('r1', 'k1', 'Staff', '(OR, \"staff\")', 1, 0, 2)");

        // The exporter reads the source through a connection set-up named after the source
        // database and catalog.
        DbConfig config = dbConfig(url + source);
        config.setDatabaseName(source);
        config.getConnection(true).close();
        ExportProfile export = new ExportProfile();
        export.setDbConfig(config);
        export.setDatabaseCatalog(source);
        List<TableProfile> tables = new ArrayList<TableProfile>();
        for (String table : new String[] {"PROJECT", "PROJECT_PROPERTY", "CONCEPT", "CATEGORY", "RULE"})
            tables.add(new TableProfile(table, true, true));
        export.setTables(tables);
        WIPDbExporter exporter = new WIPDbExporter();
        // The schema version reader tells the exporter the source's version, which the importer
        // later uses to choose the migration.
        exporter.setSchemaVersionReader(new SchemaVersionReader()::getSchemaVersion);
        exporter.setExportProfile(export);
        File file = new File("target/ta-export", "ta.zip");
        file.getParentFile().mkdirs();
        // Writes all five listed tables into a zip file under target, which the importer reads
        // below.
        exporter.exportDatabaseToFile(file);
        config.getDbConnectionFactory().destroy();

        // The default uncaught exception handler is saved before the importer's main is called and
        // set back after it, so that a handler installed during the import does not stay in place
        // for later tests.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The command-line arguments name the target, the export file and the text-analytics
        // importer factory; -systemexit false is passed so that the call returns to the test.
        DbImporterFactory.importDatabase(new String[] {"-dbdriver", "com.mysql.cj.jdbc.Driver", "-dburl", url + target, "-dbname", target,
            "-catalog", target, "-dbuser", "root", "-dbpw", "", "-dbfile", file.getPath(), "-dbimporterfactory",
            TxtansvcDbImporterFactory.class.getName(), "-systemexit", "false"});
        Thread.setDefaultUncaughtExceptionHandler(handler);

        JdbcTemplate imported = new JdbcTemplate(new DriverManagerDataSource(url + target, "root", ""));
        assertEquals("[p1|Reviews|sasdemo]", imported.queryForList("SELECT CONCAT_WS('|', ID, NAME, USER_ID) FROM PROJECT", String.class).toString());
        // The two 1.0 properties become ten, sorted by name: the migration adds the out-of-date,
        // run-incomplete, concepts-exist, predefined-concepts and migration flags as text values.
        assertEquals("[CATEGORIES_EXISTS=true, CATEGORIES_OUT_OF_DATE=true, CATEGORIES_RUN_INCOMPLETE=true, CONCEPTS_EXISTS=true,"
            + " CONCEPTS_OUT_OF_DATE=true, INCLUDE_PREDEFINED_CONCEPTS=true, LANGUAGE=GERMAN, MIGRATED_FROM=1.0.0, MIGRATION_MANAGED=false,"
            + " WAS_MIGRATED=true]", imported.queryForList("SELECT CONCAT(NAME, '=', VALUE) FROM PROJECT_PROPERTY WHERE PROJECT_ID = 'p1'"
            + " ORDER BY NAME", String.class).toString());
        assertEquals("[c1|Brand|CLASSIFIER:acme|p1]", imported.queryForList("SELECT CONCAT_WS('|', ID, NAME, VALUE, PROJECT_ID) FROM CONCEPT",
            String.class).toString());
        // CONCAT_WS skips NULL values: k1 keeps an empty value and dataset 0 with no parent,
        // giving "k1|Service||0|p1"; the rule r1 becomes a category with value, dataset 1 and
        // parent k1.
        assertEquals("[k1|Service||0|p1, r1|Staff|(OR, \"staff\")|1|k1|p1]", imported.queryForList("SELECT CONCAT_WS('|', ID, NAME, VALUE,"
            + " DATASET_ID, PARENT_ID, PROJECT_ID) FROM CATEGORY ORDER BY ID", String.class).toString());
        // Reached only when every assertion passes; after a failure the databases stay until the
        // next run drops them at its start.
        server.batchUpdate("DROP DATABASE " + source, "DROP DATABASE " + target);
    }

    /** At start the locks of projects left open by ended sessions are cleared. */
    @Test
    public void startupClearsProjectLocks() throws Exception
    {
        // Opening the project with the lock flag for a session marks it as locked.
        ProjectDTO project = newProject("locked");
        projects.handleProjectOpened(project.getId(), true, "session-1");
        assertTrue(projects.getById(project.getId()).getIsLocked());

        // The startup listener looks up its beans through the root web context, so that context
        // must be registered on the servlet context first.
        servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
        new ServerStartupListener().contextInitialized(new ServletContextEvent(servletContext));

        assertFalse(projects.getById(project.getId()).getIsLocked());
    }

    /** A project is created with its server directories and library, found, and deleted. */
    @Test
    public void projectLifecycle() throws Exception
    {
        // A new project gets server paths: a library directory ending in /library and "/" as the
        // file separator.
        ProjectDTO project = newProject("Reviews");
        assertTrue(project.getProperties().get("SERVER_LIBRARY_PATH").endsWith("/library"));
        assertEquals("/", project.getProperties().get("SERVER_FILE_SEPARATOR"));
        assertEquals(project.getId(), projects.getByName(project.getName()).getId());
        try
        {
            // Same name as the project just made, so creation must throw ObjectExistsException.
            projects.create(project.getName(), null, null, ServiceConstants.DEFAULT_LOGICAL_WORKSPACE_SERVER_NAME);
            fail("a second project of the same name");
        }
        catch (ObjectExistsException expected)
        {
        }
        // A fresh session key is taken from the sign-in server for the delete calls.
        String sessionId = SignInServer.get().logon("sasdemo", "Demo1234").getKey();
        // The three-argument delete returns false here; the project and its server directory must
        // both be gone afterwards.
        assertFalse(projects.delete(project.getId(), true, sessionId));
        assertFalse(projects.existsWithId(project.getId()));
        assertFalse(ComputeServer.localFile(project.getProperties().get("SERVER_PATH")).exists());
        try
        {
            // Deleting it a second time, through the two-argument delete, must throw
            // ObjectNotFoundException.
            projects.delete(project.getId(), sessionId);
            fail("a deleted project");
        }
        catch (ObjectNotFoundException expected)
        {
        }
    }
}
