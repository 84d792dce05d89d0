/*
 * Prepares the job-level execution context that later steps of a project run read. It picks the
 * tasks to rerun from runType, sorts them by job step, and writes a run flag for every task, the
 * project's data set names and its library details. It then opens a workspace session on the
 * library's logical server to record the file separator and session encoding, saving the project
 * only if either changed, and may create a predefined noun group concept for a migrated project.
 * Spring must inject every collaborator plus projectId and runType before execute runs;
 * afterPropertiesSet checks that each is non-null.
 */
package com.ralnoro.ta.batch;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.platform.di.client.Library;
import com.ralnoro.svcs.content.platform.di.client.LibraryService;
import com.ralnoro.svcs.resource.platform.serverdata.client.ServerDataService;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.ta.dao.ConceptDAO;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.Concept;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.service.util.LibraryUtils;
import com.ralnoro.ta.service.util.ServiceUtils;
import com.ralnoro.ta.service.util.WorkspaceServiceHelper;
import com.ralnoro.ta.service.util.WorkspaceUtils;
import com.ralnoro.ta.task.Task;
import com.ralnoro.ta.task.TaskUtils;
import com.ralnoro.ta.task.impl.BaseTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

public class InitializeExecutionContextTasklet implements Tasklet, ApplicationContextAware, InitializingBean {

	private ApplicationContext applicationContext;
	private ServerDataService serverDataService;
	private LibraryService libraryService;
	private WorkspaceFactoryServiceInterface workspaceFactory;

	private ProjectDAO projectDAO;
	private ConceptDAO conceptDAO;

	private String projectId;
	/**
	 * Compared in execute against the literals "specific", "outOfDate" and "all"; any other value
	 * leaves the task list empty, so every task's run flag is written as "false".
	 */
	private String runType;

	/**
	 * Only its name is read; execute builds and saves a new Concept with that name rather than
	 * saving this instance.
	 */
	private Concept nounGroupConcept;

	private static final Logger logger = Logger.getLogger(InitializeExecutionContextTasklet.class);

	private static final String SAS_OS_WINDOWS = "WIN";

	@Override
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
		logger.log(Level.INFO, "In InitializeExecutionContextTasklet execute().");

		Project project = projectDAO.getById(projectId);

		// Taken from the job execution rather than the step execution, so every value put here
		// stays visible to the later steps of the same job.
		ExecutionContext executionContext = chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext();

		// Every bean of type BaseTask is a candidate; the LinkedHashSet keeps bean-name order and
		// holds each bean once.
		Set<Task> tasks = new LinkedHashSet<Task>();
		for(String taskName : applicationContext.getBeanNamesForType(BaseTask.class)) {
			tasks.add((Task)applicationContext.getBean(taskName));
		}
		List<Task> tasksToRun = new ArrayList<Task>(); 
		// The following block of code implements re-running the project in different ways, according to the runType variable.
		if (runType.equals("specific")) {
			// The specific task and any tasks that it is dependent on will be run.
			Map<String, Object> jobParameters = chunkContext.getStepContext().getJobParameters();
			// The job parameter must name a Task bean, because the value is used directly as a
			// bean name in getBean.
			String taskName = (String)jobParameters.get(JobConstants.TASK_NAME);
			Task task = (Task)applicationContext.getBean(taskName);
			// A HashSet loses order, which the sort after the branches restores.
			Set<Task> taskSetToRun = new HashSet<Task>();
			TaskUtils.processDependencies(project, task, new HashSet<Task>(), taskSetToRun);
			tasksToRun.addAll(taskSetToRun);

			for (Task taskToRun : tasksToRun) {
				// Clear out any properties that hold values from the last time this task was run. 
				project.clearLastRunPropertiesForTask(taskToRun);
			}
		} 
		else if (runType.equals("outOfDate")) {
			// All the tasks that set their "out of date" property to true will be run.
			for (Task task : tasks) {
				// A task is chosen only when its own out-of-date boolean property on the project
				// is true.
				if (project.getBooleanProperty(task.getOutOfDateProperty())) {
					tasksToRun.add(task);
					// Clear out any properties that hold values from the last time this task was run. 
					project.clearLastRunPropertiesForTask(task);
				}
			}
		} 
		else if (runType.equals("all")) {
			// Run all tasks that have already run at least once before.
			for (Task task : tasks) {
				// Here the test is the task's exists property rather than its out-of-date
				// property.
				if (project.getBooleanProperty(task.getExistsProperty())) {
					tasksToRun.add(task);
					// Clear out any properties that hold values from the last time this task was run. 
					project.clearLastRunPropertiesForTask(task);
				}
			}			
		}

		// These tasks need to be run in the correct order based on what phase of the project they are in.
		Collections.sort(tasksToRun, new Comparator<Task>() {
			@Override
			public int compare(Task task1, Task task2) {
				// Ascending by job step; for steps 3 and 1 the result is 2, so the step-1 task
				// runs first. Collections.sort is stable, so tasks with equal steps keep their
				// earlier order.
				return (task1.getJobStep().intValue() - task2.getJobStep().intValue());
			}
		});

		// Save the list of tasks to run to the execution context.
		executionContext.put(JobConstants.TASKS_TO_RUN, tasksToRun);

		// Loops over all candidates, not just the chosen ones, so every task gets a flag; one not
		// selected is stored as "false".
		for (Task task : tasks) {
			executionContext.putString(task.getRunProperty().toString(), tasksToRun.contains(task) ? "true" : "false");
		}

		// Copies the project's stored data set names under the keys used by the first parse-text
		// tasklet.
		executionContext.putString(JobConstants.TM_PARSE_TEXT_FIRST_TASKLET_OUT_DATA_SET_NAME, project.getProperty(Property.OUT_DATA_SET_NAME));
		executionContext.putString(JobConstants.TM_PARSE_TEXT_FIRST_TASKLET_OUT_POS_DATA_SET_NAME, project.getProperty(Property.OUT_POS_DATA_SET));
		executionContext.putString(JobConstants.TM_PARSE_TEXT_FIRST_TASKLET_TERM_DATA_SET_NAME, project.getProperty(Property.TERMS_DATA_SET_NAME));
		executionContext.putString(JobConstants.TM_PARSE_TEXT_FIRST_TASKLET_OUT_DOCS_DATA_SET_NAME, project.getProperty(Property.OUT_DOCS_DATA_SET_NAME));
		executionContext.putString(JobConstants.TM_PARSE_TEXT_FIRST_TASKLET_ALL_OUT_DATA_SET_NAME, project.getProperty(Property.ALL_OUT_DATA_SET_NAME));
		executionContext.putString(JobConstants.TM_PARSE_TEXT_FIRST_TASKLET_ALL_OUT_POS_DATA_SET_NAME, project.getProperty(Property.ALL_OUT_POS_DATA_SET_NAME));
		executionContext.putString(JobConstants.TM_PARSE_TEXT_FIRST_TASKLET_ALL_TERMS_DATA_SET_NAME, project.getProperty(Property.ALL_TERMS_DATA_SET_NAME));
		
		// The second parse-text tasklet gets the data set names used for categories.
		executionContext.putString(JobConstants.TM_PARSE_TEXT_SECOND_TASKLET_OUT_DATA_SET_NAME, project.getProperty(Property.OUT_FOR_CATS_DATA_SET_NAME));
		executionContext.putString(JobConstants.TM_PARSE_TEXT_SECOND_TASKLET_TERM_DATA_SET_NAME, project.getProperty(Property.TERMS_FOR_CATS_DATA_SET_NAME));
		
		Library projectLibrary = libraryService.getLibraryById(new ObjectIdentity(31L, project.getLibraryId()));
		// Resolved once and reused both for the context entry and for opening the workspace
		// session below.
		String projectLibraryLogicalWorkspaceServerName = ServiceUtils.getLogicalWorkspaceServerNameForLibrary(serverDataService, projectLibrary);
		
		executionContext.putString(JobConstants.PROJECT_LIBRARY_LOGICAL_WORKSPACE_SERVER_NAME, projectLibraryLogicalWorkspaceServerName);
		executionContext.putString(JobConstants.PROJECT_LIBRARY_LIBNAME_STATEMENT, libraryService.generateLibname(projectLibrary, null, null, true, true, true));
		executionContext.putString(JobConstants.PROJECT_LIBRARY_LIBREF, projectLibrary.getLibref());
		executionContext.putString(JobConstants.PROJECT_LIBRARY_DIRECTORY, LibraryUtils.getLibraryDirectory(projectLibrary));
		executionContext.putString(JobConstants.PROJECT_LIBRARY_ENGINE, projectLibrary.getEngine());

		// Declared outside the try so the finally block can destroy any session that was opened.
		WorkspaceServiceInterface workspaceService = null;
		try {
			workspaceService = workspaceFactory.newWorkspaceByLogicalName(projectLibraryLogicalWorkspaceServerName);
			WorkspaceServiceHelper workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);

			String fileSeparator = WorkspaceUtils.getServerFileSeparator(workspaceServiceHelper);
			// Stored before the comparison, so the context holds the live server value even when
			// the project property already matches.
			executionContext.putString(JobConstants.FILE_SEPARATOR, fileSeparator);
			
			// Collects both checks so the project is saved at most once, and only when a value
			// changed.
			boolean projectUpdated = false;
			// The project is marked for saving only when the value changed.
			if (!fileSeparator.equals(project.getProperty(Property.SERVER_FILE_SEPARATOR))) {
				project.setProperty(Property.SERVER_FILE_SEPARATOR, fileSeparator);
				projectUpdated = true;
			}
			
			String encoding = WorkspaceUtils.getJavaEncodingNameForSASSession(workspaceService);
			if (!encoding.equals(project.getProperty(Property.SESSION_ENCODING))) {
				project.setProperty(Property.SESSION_ENCODING, encoding);
				projectUpdated = true;
			}
			
			// If a migrated project is NOT managed yet, has predefined concepts selected, and is missing 
			// the Noun Group predefined concept, then we need to create the Noun Group concept.  
			if (project.getBooleanProperty(Property.WAS_MIGRATED) 
					&& ! project.getBooleanProperty(Property.MIGRATION_MANAGED)
					&& project.getBooleanProperty(Property.INCLUDE_PREDEFINED_CONCEPTS)
					&& ! conceptDAO.existsWithName(project, nounGroupConcept.getName()) ) {
				// Saved directly through conceptDAO, independent of projectUpdated.
				Concept concept = new Concept(project, nounGroupConcept.getName(), ""); 
				concept.setPreDefined(true);
				conceptDAO.save(concept);
			}

			if (projectUpdated) {
				// Reached only if no earlier statement in the try threw; after a failure the
				// changed properties are not saved here.
				projectDAO.save(project);
			}
		}
		catch (Exception e) {
			// The error is logged and swallowed, so the step still returns FINISHED; context
			// entries put before the failure remain in place.
			logger.log(Level.ERROR, "Error, unable to initialize execution context variables that require a workspace server.", e);
		} finally {
			// Cleanup failures are logged in their own catch so they cannot propagate out of the
			// finally block.
			try {
				if (null != workspaceService) {
					workspaceService.destroy();
				}
			} catch (Exception e) {
				logger.log(Level.ERROR, "Error, unable to clean up WIP resources.", e);
			}
		}

		// FINISHED makes Spring Batch call this tasklet only once per step execution.
		return RepeatStatus.FINISHED;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	public void setServerDataService(ServerDataService serverDataService) {
		this.serverDataService = serverDataService;
	}

	public void setLibraryService(LibraryService libraryService) {
		this.libraryService = libraryService;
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

	public void setRunType(String runType) {
		this.runType = runType;
	}

	public void setNounGroupConcept(Concept nounGroupConcept) {
		this.nounGroupConcept = nounGroupConcept;
	}

	public void setConceptDAO(ConceptDAO conceptDAO) {
		this.conceptDAO = conceptDAO;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Spring calls this after the setters, so a missing property fails while the bean is
		// initialized rather than partway through execute.
		Assert.notNull(applicationContext);
		Assert.notNull(serverDataService);
		Assert.notNull(libraryService);
		Assert.notNull(workspaceFactory);
		Assert.notNull(projectDAO);
		Assert.notNull(projectId);
		Assert.notNull(runType);
		Assert.notNull(nounGroupConcept);
		Assert.notNull(conceptDAO);
	}
}
