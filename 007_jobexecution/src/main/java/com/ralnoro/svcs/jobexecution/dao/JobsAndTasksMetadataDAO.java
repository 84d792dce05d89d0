/*
 * Stores, updates, removes and reads job and task definitions as metadata objects in a folder
 * tree, and converts between the client-side Job and Task types and JobAndTaskInterface smart
 * objects. Callers inject the information service and the user service, then call setUser, before
 * using methods that rely on the stored user context. Most public operations turn a
 * slash-separated path into a folder plus a name, then fetch or create the smart object in that
 * folder through getSmartObject, copy fields across, and finally call update or delete. When a
 * write operation catches a service, remote or metadata failure, it asks the user's auth server to
 * clear pending changes and rethrows the failure as JobException; read and search methods only
 * wrap the failure. A task's prompt values travel as XML inside a reserved parameter entry.
 */
package com.ralnoro.svcs.jobexecution.dao;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.prompts.PromptUtil;
import com.ralnoro.prompts.PromptValues;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.metadata.FilteredFolderInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.svcs.jobexecution.client.JobException;
import com.ralnoro.svcs.jobexecution.client.JobInterface;
import com.ralnoro.svcs.jobexecution.client.SASTaskInterface;
import com.ralnoro.svcs.jobexecution.client.StoredProcessTaskMethodsInterface;
import com.ralnoro.svcs.jobexecution.client.TaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskType;
import com.ralnoro.svcs.jobexecution.client.impl.Job;
import com.ralnoro.svcs.jobexecution.client.impl.SASTask;
import com.ralnoro.svcs.jobexecution.client.impl.StoredProcessTask;
import com.ralnoro.svcs.jobexecution.client.impl.Task;
import com.ralnoro.svcs.jobexecution.dao.i18n.RB;
import com.ralnoro.svcs.jobexecution.metadata.JobAndTaskInterface;
import com.ralnoro.svcs.jobexecution.metadata.TaskFilter;
import com.ralnoro.text.Message;
import com.ralnoro.util.log.log4j.Log4JFactory;
import com.ralnoro.util.xmlpersist.PromptsReadingContext;
import com.ralnoro.util.xmlpersist.PromptsWritingContext;
import com.ralnoro.util.xmlpersist.XmlUtil;
import com.ralnoro.util.xmlpersist.impl.AbstractPersistence;
import com.ralnoro.util.xmlpersist.impl.PersistenceFactory;

import java.io.IOException;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.prefs.BackingStoreException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Implements all of the functionality necessary to persist and retrieve Jobs
 * and Tasks to/from metadata.
 * 
 */
public class JobsAndTasksMetadataDAO {
    private static final Logger LOGGER = Logger.
                                            getLogger(JobsAndTasksMetadataDAO.class);
    /**
     * Regular expression used to split stored source back into lines. It matches a CR LF pair as
     * one terminator, because that alternative is tried first; otherwise it matches any single CR,
     * LF, Unicode line separator, paragraph separator or next-line character. It is used only when
     * createTaskFromDefinition rebuilds SAS_CODE tasks.
     */
    private static final String LINE_TERMINATOR_PATTERN =
                                                "\r\n|[\r\n\u2028\u2029\u0085]";
    /**
     * Information service used to create new metadata objects in a folder and to run the filtered
     * searches for jobs and tasks. It must be set before any of those calls.
     */
    private InformationServiceInterface _infoService;
    /**
     * User service used only by setUser to rebuild the user context, so setLocalUserService must
     * be called before setUser.
     */
    private UserServiceInterface _userService;
    /**
     * User context rebuilt in setUser. This field, not the caller's context, is used by updateJob,
     * by updateTask, by the rollback in removeJob and removeTaskFromMetadata, and by
     * getFolderForPath when no folder path is given. It stays null until setUser succeeds.
     */
    private UserContextInterface _user;
    /**
     * Reserved parameter key under which a task's prompt values are stored, as a one-element array
     * holding their XML. createTaskFromDefinition recognises this key and turns the entry back
     * into prompt values instead of keeping it as an ordinary parameter.
     */
    private final static String PARM_HOLDING_PROMPTS = "_JESInternalPrompts";

    public JobsAndTasksMetadataDAO() {
        super();
    }

    public void setLocalInformationService(InformationServiceInterface infoService) {
        _infoService = infoService;
    }

    public void setLocalUserService(UserServiceInterface userService) {
        _userService = userService;
    }
    /**
     *  Rather than keeping the given instance of the user, the user gets
     *  reconstructed from its byte stream through the User Service.
     * 
     * @param user
     */
    public void setUser(UserContextInterface user) {
        // The exception is only recorded so that the finally block can log it. A failure is never
        // thrown, and _user then keeps whatever value it had before.
        Exception exception = null;
        try {
            // Serializing the user and rebuilding it through the user service gives this object
            // its own user context instead of holding the caller's instance. This needs
            // _userService to be set already.
            _user = _userService.fromByteArray(user.toByteArray());
        } catch (ServiceException e) {
            exception = e;
        } catch (RemoteException e) {
            exception = e;
        } finally {
            /*
             * If all worked, log nothing, but log an error if something
             * went wrong.
             */
            if (null != exception) {
                LOGGER.error("Unable to obtain a user context from the User Service.", exception);
            }
        }
    }

    /**
     * Creates the job object in the given folder (getSmartObject with auto-create), copies the
     * description, tasks and keywords into it, and commits with update. It returns the job's
     * display path without leading slashes; for example, a display path of "/Projects/jobs/j1"
     * yields "Projects/jobs/j1". Any caught service, remote or metadata failure clears pending
     * changes on localUser's auth server and surfaces as JobException.
     */
    public String putJob(final UserContextInterface localUser,
                         final String jobName, 
                         final FolderInterface folder, 
                         final JobInterface job)
                                                throws JobException {
        String jobPath = null;
        JobAndTaskInterface jobSmartObject = null;
        Exception exception = null;
        try {
            jobSmartObject = getSmartObject(jobName,
                                            folder,
                                            "Job.ExecutionService",
                                            true);
            // A null result is raised as ServiceException so that the catch below treats it like
            // any other failure and the rollback in finally runs.
            if (null == jobSmartObject) {
                throw new ServiceException(Message.
                    format(RB.getResources(),
                            "JobAndTaskMetadataDAO.failureStoringJobToMetadata.ex.fmt.txt",
                            jobName));
            }
            jobSmartObject.setDescription(job.getDescription());
            // Job objects are given a null task type, whereas putTask stores the task's own type.
            jobSmartObject.setTaskType(null, true);
            // Tasks are written with the caller's context, localUser, whereas updateJob passes the
            // stored _user.
            jobSmartObject.setTasks(job.getTasks(), localUser);
            for (String keyword: job.getKeywords()) {
                jobSmartObject.addKeyword(keyword);
            }
            // The path is captured before update. If an earlier step fails, jobPath is still null
            // when the error message below is built.
            jobPath = stripLeadingSlashes(jobSmartObject.getPathUrl().getDisplayPath());
            jobSmartObject.update();
        } catch (ServiceException e) {
            exception = e;
        } catch (RemoteException e) {
            exception = e;
        } catch (MdException e) {
            exception = e;
        } finally {
            // Only the exceptions caught above reach this branch; unchecked exceptions pass
            // through untouched because exception stays null. The auth server is asked to clear
            // the uncommitted changes. If that call fails, only a warning is logged, and the
            // original failure is still rethrown wrapped in JobException.
            if (exception != null) {
                try {
                    localUser.getAuthServer().clearPendingChanges(true);
                } catch (ServiceException e) {
                    handleRollbackFailureToPersistJob(e);
                } catch (RemoteException e) {
                    handleRollbackFailureToPersistJob(e);
                }
                throw new JobException("Unable to persist job '"
                                          + jobPath 
                                          + "'.", exception);
            }
        }
        return jobPath;
    }

    /**
     * Overwrites the description, task type and tasks of an existing job, found by the job's own
     * name in the folder; it never creates a job. Unlike putJob, it uses the stored _user for both
     * setTasks and the rollback, leaves keywords alone and returns no path.
     */
    public void updateJob(final JobInterface job, final FolderInterface folder)
                                                            throws JobException {
        Exception exception = null;
        try {
            final String jobName = job.getName();
            final String folderName = folder.getName();
            final JobAndTaskInterface jobSmartObject = getSmartObject(jobName,
                                                                      folder,
                                                                      "Job.ExecutionService",
                                                                      false);
            // A missing job is reported as JobException, and the message names the folder by its
            // name rather than its path.
            if (null == jobSmartObject) {
                throw new JobException("Unable to update Job since \"" + jobName
                                       + "\" was not found in folder \"" + folderName
                                       + "\".");
            }
            jobSmartObject.setDescription(job.getDescription());
            jobSmartObject.setTaskType(null, true);
            jobSmartObject.setTasks(job.getTasks(), _user);
            jobSmartObject.update();
        } catch (MdException e) {
            exception = e;
        } catch (ServiceException e) {
            exception = e;
        } catch (RemoteException e) {
            exception = e;
        } finally {
            if (exception != null) {
                try {
                    _user.getAuthServer().clearPendingChanges(true);
                } catch (ServiceException e) {
                    handleRollbackFailureToUpdateJob(e);
                } catch (RemoteException e) {
                    handleRollbackFailureToUpdateJob(e);
                }
                throw new JobException("Unable to update job definition.",
                                       exception);
            }
        }
    }

    /**
     * Splits the path into name and folder; for example, "Projects/jobs/j1" becomes "j1" and
     * "Projects/jobs". A bare name such as "j1" resolves to the user's default folder through
     * getFolderPath.
     */
    public boolean removeJob(final UserContextInterface userContext,
                             final String jobPath)
                                            throws JobException {
        return removeJob(userContext,
                         getNameFromPath(jobPath),
                         getFolderPath(userContext, jobPath));
    }

    /**
     * Deletes the named job from the folder at folderPath and returns true, or returns false
     * without error when the folder holds no such job. A null folderPath means the home folder of
     * _user, "/" or a blank path is rejected by getFolderForPath, and a folder that does not exist
     * raises JobException.
     */
    public boolean removeJob(final UserContextInterface userContext,
                             final String jobName,
                             final String folderPath)
                                            throws JobException {
        final FolderInterface folder = getFolderForPath(userContext,
                                                        folderPath,
                                                        false);
        if (folder == null) {
            throw new JobException("Unable to remove job \"" + jobName
                                   + "\" because folder \"" + folderPath
                                   + "\" was not found.");
        }
        boolean wasDeleted = false;
        Exception exception = null;
        try {
            final JobAndTaskInterface jobSmartObject = getSmartObject(jobName,
                                                        folder, 
                                                        "Job.ExecutionService", 
                                                        false);
            // Not finding the job is not an error here; the method then returns false.
            if (null == jobSmartObject) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Job to remove \"" + jobName
                                 + "\" could not be found.");
                }
            } else {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Removing job named \"" + jobName + "\".");
                }
                jobSmartObject.delete();
                wasDeleted = true;
            }
        } catch (ServiceException e) {
            exception = e;
        } catch (RemoteException e) {
            exception = e;
        } finally {
            // The rollback uses the auth server of the stored _user, not userContext. A rollback
            // failure is only logged, and the delete failure is rethrown as JobException.
            if (exception != null) {
                try {
                    _user.getAuthServer().clearPendingChanges(true);
                } catch (ServiceException e) {
                    handleRollbackFailureToRemoveJob(e);
                } catch (RemoteException e) {
                    handleRollbackFailureToRemoveJob(e);
                }
                throw new JobException("Unable to delete job.",
                                       exception);
            }
        }
        return wasDeleted;
    }

    /**
     * Creates the task object in the folder and writes its description, type, parameters, output
     * parameters, controls, keywords and source, then commits with update and returns the display
     * path without leading slashes. The source depends on the type: SAS_CODE stores the code lines
     * joined into one string, STORED_PROCESS stores the stored process path, and any other type is
     * refused with JobException.
     */
    public String putTask(final UserContextInterface localUser,
                          final String taskName, 
                          final FolderInterface folder, 
                          final TaskInterface task)
                                                    throws JobException {
        String taskPath = null;
        JobAndTaskInterface taskSmartObject = null;
        Exception exception = null;
        try {
            taskSmartObject = getSmartObject(taskName,
                                             folder, 
                                             "Task.ExecutionService", 
                                             true);
            if (null == taskSmartObject) {
                throw new ServiceException(Message.
                    format(RB.getResources(),
                           "JobAndTaskMetadataDAO.failureStoringTaskToMetadata.ex.fmt.txt",
                           taskName));
            }
            taskSmartObject.setDescription(task.getDescription());
            taskSmartObject.setTaskType(task.getType(), true);
            // Parameter lists are converted to arrays because the smart object takes String[]
            // values; for example, key "k" with list ["a", "b"] becomes {"a", "b"}. The prompt XML
            // is put in first, so a task parameter that uses the reserved key would replace it.
            final Map<String, String[]> parameters =
                                        new HashMap<String, String[]>();
            // Prompt values are stored only when present. The entry holds their XML, which is null
            // if serialization fails.
            if (null != task.getPromptValues()) {
                parameters.put(PARM_HOLDING_PROMPTS,
                               new String[]
                                    { getXMLFromPromptValues(task.getPromptValues()) } );
            }
            for (Entry<String, List<String>> entry: task.getParameters().entrySet()) {
                parameters.put(entry.getKey(), 
                               entry.getValue().toArray(new String[0]));
            }
            taskSmartObject.setParameters(parameters);
            taskSmartObject.setOutputParameters(task.getOutputParameters());
            // Controls are converted the same way, list to array, under the same keys.
            final Map<String, String[]> controls =
                                        new HashMap<String, String[]>();
            for (Entry<String, List<String>> entry: task.getControls().entrySet()) {
                controls.put(entry.getKey(), 
                             entry.getValue().toArray(new String[0]));
            }
            taskSmartObject.setControls(controls);
            for (String keyword: task.getKeywords()) {
                taskSmartObject.addKeyword(keyword);
            }
            String source = null;
            // Only SAS_CODE and STORED_PROCESS produce a source; any other type leaves it null and
            // is rejected just below. A SAS_CODE task with no code yields an empty string, not
            // null, so it passes that check. The casts assume a SAS_CODE task implements
            // SASTaskInterface and a STORED_PROCESS task implements
            // StoredProcessTaskMethodsInterface.
            switch (task.getType()) {
                case SAS_CODE:
                    source = linesArrayToString(((SASTaskInterface) task).getSASCode());
                    break;
                case STORED_PROCESS:
                    source = ((StoredProcessTaskMethodsInterface) task).getStoredProcessPath();
                    break;
            }
            if (source == null) {
                throw new JobException("Task type \""+ task.getType() +"\" is not supported.");
            }
            taskSmartObject.setSource(source, true);
            taskSmartObject.update();
            // Unlike putJob, the path is read after update.
            taskPath = stripLeadingSlashes(taskSmartObject.getPathUrl().getDisplayPath());
        } catch (ServiceException e) {
            exception = e;
        } catch (RemoteException e) {
            exception = e;
        } catch (MdException e) {
            exception = e;
        } finally {
            if (exception != null) {
                try {
                    localUser.getAuthServer().clearPendingChanges(true);
                } catch (ServiceException e) {
                    handleRollbackFailureToPersistTask(e);
                } catch (RemoteException e) {
                    handleRollbackFailureToPersistTask(e);
                }
                throw new JobException("Unable to store task \""
                                       + taskName 
                                       + "\" to metadata.", exception);
            }
        }
        return taskPath;
    }

    /**
     * Rewrites an existing task, found by the task's name in the folder; it never creates one. It
     * replaces the description, type, parameters (including the prompt XML entry), output
     * parameters, controls and source, but adds no keywords. Where putTask passes true to
     * setTaskType and setSource, this method passes false. The stored _user is used for the
     * rollback.
     */
    public void updateTask(final TaskInterface task, final FolderInterface folder)
                                                            throws JobException {
        Exception exception = null;
        try {
            final String taskName = task.getName();
            final String folderPath = folder.getPath();
            final JobAndTaskInterface taskSmartObject = 
                                        getSmartObject(task.getName(),
                                                       folder,
                                                       "Task.ExecutionService",
                                                       false);
            if (null == taskSmartObject) {
                throw new JobException("Unable to update Task since \"" + taskName
                                       + "\" was not found in folder \"" + folderPath
                                       + "\".");
            }
            taskSmartObject.setDescription(task.getDescription());
            taskSmartObject.setTaskType(task.getType(), false);
            final Map<String, String[]> parameters =
                                                new HashMap<String, String[]>();
            if (null != task.getPromptValues()) {
                parameters.put(PARM_HOLDING_PROMPTS,
                               new String[]
                                    { getXMLFromPromptValues(task.getPromptValues()) } );
            }
            for (Entry<String, List<String>> entry: task.getParameters().entrySet()) {
                parameters.put(entry.getKey(), 
                               entry.getValue().toArray(new String[0]));
            }
            taskSmartObject.setParameters(parameters);
            taskSmartObject.setOutputParameters(task.getOutputParameters());
            final Map<String, String[]> controls =
                                            new HashMap<String, String[]>();
            for (Entry<String, List<String>> entry: task.getControls().entrySet()) {
                controls.put(entry.getKey(), 
                             entry.getValue().toArray(new String[0]));
            }
            taskSmartObject.setControls(controls);
            String source = null;
            // Types other than SAS_CODE and STORED_PROCESS leave source null, and that value is
            // passed on to setSource as is.
            switch (task.getType()) {
                case SAS_CODE:
                    source = linesArrayToString(((SASTaskInterface) task).getSASCode());
                    break;
                case STORED_PROCESS:
                    source = ((StoredProcessTaskMethodsInterface) task).getStoredProcessPath();
                    break;
            }
            taskSmartObject.setSource(source, false);
            taskSmartObject.update();
        } catch (ServiceException e) {
            exception = e;
        } catch (RemoteException e) {
            exception = e;
        } catch (MdException e) {
            exception = e;
        } finally {
            if (exception != null) {
                try {
                    _user.getAuthServer().clearPendingChanges(true);
                } catch (ServiceException e) {
                    handleRollbackFailureToUpdateTask(e);
                } catch (RemoteException e) {
                    handleRollbackFailureToUpdateTask(e);
                }
                throw new JobException("Unable to update task.", exception);
            }
        }
    }

    /**
     * Resolves the path the same way removeJob does and delegates. A task that is still contained
     * by a job is not deleted; this raises JobException instead.
     */
    public boolean removeTask(final UserContextInterface userContext, final String taskPath)
                                                                throws JobException {
        return removeTask(userContext,
                          getNameFromPath(taskPath),
                          getFolderPath(userContext, taskPath));
    }

    /**
     * Looks up the folder without creating it and hands over to removeTaskFromMetadata. A missing
     * folder raises JobException, and null or root paths behave as described in getFolderForPath.
     */
    public boolean removeTask(final UserContextInterface userContext,
                              final String taskName,
                              final String folderPath)
                                                     throws JobException {
        final FolderInterface folder = getFolderForPath(userContext,
                                                        folderPath,
                                                        false);
        if (folder == null) {
            throw new JobException("Unable to remove task \"" + taskName
                                   + "\" because folder \"" + folderPath
                                   + "\" was not found.");
        }
        return removeTaskFromMetadata(taskName, folder);
    }

    /**
     * With isAutoCreate true, a new job object is created in the folder rather than looked up, and
     * that object is then converted. With false, a missing job or a null folder yields null.
     */
    public JobInterface getJob(final String jobName, 
                               final FolderInterface folder, 
                               final boolean isAutoCreate)
                                                           throws JobException {
        final JobAndTaskInterface job = getSmartObject(jobName,
                                                       folder,
                                                       "Job.ExecutionService",
                                                       isAutoCreate);
        return job == null
                ? null
                : createJobFromDefinition(job);
    }

    /**
     * Get a job from metadata given the name and folder of the Job. 
     * If the specified job does not exist, null will be returned.
     * @param	userContext		{@link UserContextInterface} reference
     * @param	jobPath			String containing the folder and name of the Job.
     * @return	{@link Job} of the named Job.
     * @throws  JobException
     */
    public JobInterface getJob(final UserContextInterface userContext, final String jobPath)
                                                                throws JobException {
        // A bare name resolves to the user's default folder. The folder is never created here, so
        // a missing folder raises JobException rather than returning null.
        final String folderPath = getFolderPath(userContext, jobPath);
        final FolderInterface folder = getFolderForPath(userContext, folderPath, false);
        if (folder == null) {
            throw new JobException("Unable to get folder for \""+ folderPath + "\".");
        }
        final JobAndTaskInterface jobSmartObject = getSmartObject(getNameFromPath(jobPath),
                                                                  folder,
                                                                  "Job.ExecutionService",
                                                                  false);
        return jobSmartObject == null
                ? null
                : createJobFromDefinition(jobSmartObject);
    }

    /**
     * Builds a client-side Job from the smart object's name, description, tasks and keywords;
     * nothing is written back. A null argument raises IllegalArgumentException rather than
     * JobException.
     */
    public JobInterface createJobFromDefinition(
            final JobAndTaskInterface jobSmartObject) throws JobException {
        if (null == jobSmartObject) {
            throw new IllegalArgumentException("A job smart object must be specified.");
        }
        Exception exception = null;
        Job job = null;
        try {
            job = new Job(jobSmartObject.getName(),
                                jobSmartObject.getDescription());
            job.setTasks(jobSmartObject.getTasks());
            final List<String> keywords = jobSmartObject.getKeywords();
            for (String keyword: keywords) {
                job.addKeyword(keyword);
            }
        } catch (RemoteException e) {
            exception = e;
        } catch (MdException e) {
            exception = e;
        } catch (ServiceException e) {
            exception = e;
        } finally {
            if (exception != null) {
                throw new JobException("Unable to create job from a job smart object.", exception);
            }
        }
        return job;
    }

    /**
     * Builds a client-side task whose concrete class follows the stored task type: a SASTask gets
     * the source split into lines, a StoredProcessTask gets the source as its path, and any other
     * type raises JobException. Keywords, parameters, output parameters and controls are copied
     * back, and the object's identifier becomes the task's public name.
     */
    public TaskInterface createTaskFromDefinition(
                final JobAndTaskInterface taskSmartObject) throws JobException {

        Task task = null;
        Exception exception = null;
        try {
            final String source = taskSmartObject.getSource();
            final String taskName = taskSmartObject.getName();
            final TaskType taskType = taskSmartObject.getTaskType();
            switch (taskType) {
                case SAS_CODE:
                    final SASTask sasTask = new SASTask(
                                                taskName,
                                                taskSmartObject.getDescription());
                    // The single stored string is split back into lines with
                    // LINE_TERMINATOR_PATTERN; this is the counterpart of linesArrayToString in
                    // putTask.
                    sasTask.setSASCode(source, LINE_TERMINATOR_PATTERN);
                    task = sasTask;
                    break;
                case STORED_PROCESS:
                    final StoredProcessTask storedProcessTask =
                                    new StoredProcessTask(taskName,
                                                          taskSmartObject.getDescription());
                    storedProcessTask.setStoredProcessPath(source);
                    task = storedProcessTask;
                    break;
                default:
                    throw new JobException("Task type \""+ taskType +"\" is not supported.");
            }
            final List<String> keywords = taskSmartObject.getKeywords();
            if (keywords.size() > 0) {
                for (String keyword: keywords) {
                    task.addKeyword(keyword);
                }
            }
            final Map<String, List<String>> parameters =
                                        new HashMap<String, List<String>>();
            for (Entry<String, String[]> entry: 
                                            taskSmartObject.getParameters().entrySet()) {
                // The reserved prompt entry is turned back into prompt values from its first array
                // element and kept out of the ordinary parameters. Unreadable XML gives null
                // prompt values rather than an error. All other values are wrapped with
                // Arrays.asList, which gives a fixed-size list backed by the array.
                if (entry.getKey().equals(PARM_HOLDING_PROMPTS)) {
                    task.setPromptValues(getPromptValuesFromXML(entry.getValue()[0]));
                } else {
                    parameters.put(entry.getKey(), 
                                   Arrays.asList(entry.getValue()));
                }
            }
            task.setParameters(parameters);
            task.setOutputParameters(taskSmartObject.getOutputParameters());
            final Map<String, List<String>> controls =
                                            new HashMap<String, List<String>>();
            for (Entry<String, String[]> entry: 
                                            taskSmartObject.getControls().entrySet()) {
                controls.put(entry.getKey(), Arrays.asList(entry.getValue()));
            }
            task.setControls(controls);
            // The stored object's identifier is exposed as the task's public name.
            task.setPublicName(taskSmartObject.getIdentifier());
        } catch (MdException e) {
            exception = e;
        } catch (RemoteException e) {
            exception = e;
        } catch (ServiceException e) {
            exception = e;
        } finally {
            if (exception != null) {
                throw new JobException("Unable to create task from a task smart object.", exception);
            }
        }
        return task;
    }

    /**
     * Unlike the other path-based lookups, isAutoCreate applies to both the folder and the task
     * here. With true, missing folders along the path are made and a new task object is created.
     * With false, a missing folder raises JobException and a missing task yields null.
     */
    public TaskInterface getTask(final UserContextInterface userContext,
                                 final String taskPath, 
                                 final boolean isAutoCreate)
                                                     throws JobException {
        final String taskName = getNameFromPath(taskPath);
        final String folderPath = getFolderPath(userContext, taskPath);
        final FolderInterface folder = getFolderForPath(userContext, 
                                                        folderPath, 
                                                        isAutoCreate);
        if (folder == null) {
            throw new JobException("Unable to get folder for \""+ folderPath + "\".");
        }
        return getTask(taskName, folder, isAutoCreate);
    }

    /**
     * Looks the task up in an already resolved folder, or creates it when isAutoCreate is true,
     * and converts it. A null folder without auto-create gives null.
     */
    public TaskInterface getTask(final String taskName, 
                                 final FolderInterface folder, 
                                 final boolean isAutoCreate)
                                                    throws JobException {
        final JobAndTaskInterface task = getSmartObject(taskName,
                                                        folder,
                                                        "Task.ExecutionService",
                                                        isAutoCreate);
        return task == null
                ? null
                : createTaskFromDefinition(task);
    }

    /**
     * Returns null unless the search by ID finds exactly one task object; the object is then
     * converted as in getTask.
     */
    public TaskInterface getTaskForID(String taskID,
                                      UserContextInterface localUser)
                                                        throws JobException {
        final JobAndTaskInterface task = getTaskSmartObjectForID(taskID,
                                                                 localUser);
        return task == null
                ? null
                : createTaskFromDefinition(task);
    }

    /**
     * Returns the set that getContainingJobs reports for the task at taskPath. A missing folder
     * raises JobException. A missing task, or a null set from the smart object, gives an empty
     * immutable set.
     */
    public Set<String> getJobsContainingTask(final UserContextInterface userContext,
                                             final String taskPath)
                                                            throws JobException {
        Set<String> jobs = null;
        final String folderPath = getFolderPath(userContext, taskPath);
        final FolderInterface folder = getFolderForPath(userContext, folderPath, false);
        if (folder == null) {
            throw new JobException("Unable to get folder for \""+ folderPath + "\".");
        }
        final JobAndTaskInterface taskSmartObject = getSmartObject(getNameFromPath(taskPath),
                                                                   folder,
                                                                   "Task.ExecutionService",
                                                                   false);
        if (taskSmartObject != null) {
            Exception exception = null;
            try {
                jobs = taskSmartObject.getContainingJobs();
            } catch (RemoteException e) {
                exception = e;
            } catch (ServiceException e) {
                exception = e;
            } catch (MdException e) {
                exception = e;
            } finally {
                if (exception != null) {
                    throw new JobException("Unable to get the jobs which contain task.", exception);
                }
            }
        }
        if (jobs == null) {
            jobs = Collections.<String>emptySet();
        }
        return jobs;
    }

    /* Remove a task given the name of the task and its folder; a task
     * contained by any job is not removed.
     */
    private boolean removeTaskFromMetadata(final String taskName, 
                                           final FolderInterface folder)
                                                            throws JobException {
        boolean wasDeleted = false;
        Exception exception = null;
        try {
            final JobAndTaskInterface taskSmartObject = getSmartObject(taskName,
                                                         folder, 
                                                         "Task.ExecutionService", 
                                                         false);
            if (null == taskSmartObject) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Task to remove \"" + taskName
                                 + "\" could not be found.");
                }
            } else {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Removing task named \"" + taskName + "\".");
                }
                // Deletion is refused while any job still contains the task. The refusal is raised
                // as ServiceException so that it goes through the same rollback and JobException
                // wrapping as other failures.
                final Set<String> jobSet = taskSmartObject.getContainingJobs();
                if (!jobSet.isEmpty()) {
                    final StringBuilder buf = new StringBuilder(
                           Message.format(RB.getResources(),
                                "JobAndTaskMetadataDAO.publicTaskContainedByJobs.ex.fmt.txt",
                                taskName));
                    // Each entry is appended as a space, the quoted id and a comma; the last comma
                    // is then replaced by a period. For jobs J1 and J2, the message ends with
                    // "J1", "J2". in the set's iteration order.
                    for (String jobID: jobSet) {
                        buf.append(" \"" + jobID + "\",");
                    }
                    buf.deleteCharAt(buf.length() - 1);
                    buf.append('.');
                    throw new ServiceException(buf.toString());
                }
                taskSmartObject.delete();
                wasDeleted = true;
            }
        } catch (ServiceException e) {
            exception = e;
        } catch (RemoteException e) {
            exception = e;
        } catch (MdException e) {
            exception = e;
        } finally {
            if (exception != null) {
                try {
                    _user.getAuthServer().clearPendingChanges(true);
                } catch (ServiceException e) {
                    handleRollbackFailureToRemoveTask(e);
                } catch (RemoteException e) {
                    handleRollbackFailureToRemoveTask(e);
                }
                throw new JobException("Unable to remove task from metadata.", exception);
            }
        }
        return wasDeleted;
    }

    /**
     * No setup is needed here; the services and the user are supplied through the setters.
     */
    public void init() {
        /* Do Nothing */
    }

    /* Retrieve the task SmartObject by searching for the given task ID;
     * null is returned unless exactly one task matches.
     */
    public JobAndTaskInterface getTaskSmartObjectForID(final String taskID, 
                                                       final UserContextInterface localUser)
                                                                      throws JobException {
        // Zero matches and more than one match both give null, so a caller cannot tell them apart;
        // only a single match returns the object. The search runs as localUser, not as the stored
        // _user.
        JobAndTaskInterface task = null;
        Exception exception = null;
        try {
            final List<JobAndTaskInterface> tasks = 
                                _infoService.search(localUser, new TaskFilter(taskID));
            if (tasks.size() == 1) {
                task = tasks.get(0);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("object retrieved from getTaskSmartObject(): name="
                                 +task.getName() +" type="+task.getType()+"");
                }
            }
        } catch (ServiceException e) {
            exception = e;
        } catch (RemoteException e) {
            exception = e;
        } finally {
            if (exception != null) {
                throw new JobException("Unable to find task for ID \"" + taskID + "\".", exception);
            }
        }
        return task; 
    }

    /**
     * Single point through which jobs and tasks are fetched or created; publicType
     * ("Job.ExecutionService" or "Task.ExecutionService") selects which kind. With autoCreate, the
     * information service makes a new object of that type and name in the folder's repository.
     * Without it, the folder is asked for an existing item of that name and type, and a null
     * folder gives null. The result is cast to JobAndTaskInterface.
     */
    private JobAndTaskInterface getSmartObject(String jobOrTaskName, 
                                               FolderInterface folder,
                                               final String publicType,
                                               final boolean autoCreate)
                                                           throws JobException {
        JobAndTaskInterface jobSmartObject = null;
        Exception exception = null;
        try {
            if (autoCreate) {
                jobSmartObject = (JobAndTaskInterface) 
                                        _infoService.newMetadataInFolder(folder,
                                                                         folder.getRepository(),
                                                                         publicType,
                                                                         jobOrTaskName);
            } else if (folder != null){
                jobSmartObject = (JobAndTaskInterface) folder.getItemByType(jobOrTaskName, 
                                                                            publicType);
            }
        } catch (ServiceException e) {
            exception = e;
        } catch (RemoteException e) {
            exception = e;
        } finally {
            if (exception != null) {
                throw new JobException("Unable to get smart object.", exception);
            }
        }
        return jobSmartObject;
    }

    /**
     * Searches through the information service with a job filter. A null name or a null keywords
     * array leaves that criterion unset, and each given keyword is added to the filter. A null
     * search result becomes an immutable empty list, so callers should copy the list before adding
     * to it.
     */
    public List<JobAndTaskInterface> getJobs(UserContextInterface localUser,
                                             String name,
                                             String[] keywords)
                                                        throws JobException {
        Exception exception = null;
        List<JobAndTaskInterface> jobs = null;
        try {
            JobFilter filter = new JobFilter();
            if (name != null) {
                filter.setName(name);
            }
            if (keywords != null) {
                for (String keyword : keywords) {
                    filter.addKeyword(keyword);
                }
            }
            jobs = _infoService.search(localUser, filter);
        } catch (ServiceException e) {
            exception = e;
        } catch (RemoteException e) {
            exception = e;
        } finally {
            if (exception != null) {
                throw new JobException("Unable to get jobs.", exception);
            }
        }
        if (jobs == null) {
            jobs = Collections.<JobAndTaskInterface>emptyList();
        }
        return jobs;
        
    }

    /**
     * Searches a folder tree instead of the whole repository. A null folder means the user's home
     * folder from getDefaultFolder, and the folder must already exist. Matches come back flattened
     * into one mutable list, in the order flattenFolder produces.
     */
    public List<JobAndTaskInterface> getJobPathsForFolder(
                            final UserContextInterface localUser,
                            final String name, 
                            final String[] keywords,
                            final String folder, 
                            final boolean isSearchingSubfolders)
                                                    throws JobException {
        Exception exception = null;
        List<JobAndTaskInterface> jobs = new ArrayList<JobAndTaskInterface>();
        final String jobFolder = (folder == null)
           ? getDefaultFolder(localUser)
           : folder;
        try {
            final JobFilter filter = new JobFilter();
            if (name != null) {
                filter.setName(name);
            }
            if (keywords != null) {
                for (String keyword : keywords) {
                    filter.addKeyword(keyword);
                }
            }
            // The base folder is not created, so a missing folder yields null and is reported as
            // JobException just below.
            final FolderInterface baseFolder = getFolder(localUser,
                                                         jobFolder,
                                                         false);
            if (baseFolder == null) {
                throw new JobException("Folder + \""+ jobFolder +"\" does not exist.");
            }
            // a scope of -1 searches all subfolders, 0 only the base folder
            final FilteredFolderInterface resultFolder = 
                    baseFolder.getRepository().
                        searchTreeFromBaseWithScope(baseFolder,
                                                    filter, 
                                                    isSearchingSubfolders
                                                        ? -1
                                                        : 0);
            if (null != resultFolder) {
                // The search returns its matches as a folder tree, so the tree is flattened and
                // each item is cast to JobAndTaskInterface.
                List<MetadataInterface> flatResult = flattenFolder(resultFolder);
                for (MetadataInterface metadata : flatResult) {
                    jobs.add((JobAndTaskInterface) metadata);
                }
            }
        } catch (ServiceException e) {
            exception = e;
        } catch (RemoteException e) {
            exception = e;
        } finally {
            if (exception != null) {
                throw new JobException("Unable to get jobs for folder \""
                                       + jobFolder + "\".",
                                       exception);
            }
        }
        return jobs;
    }
    
    /**
     * Same flow as getJobs but with a task filter: null criteria are skipped, and a null result
     * becomes an immutable empty list.
     */
    public List<JobAndTaskInterface> getTaskPaths(UserContextInterface localUser,
                                                   String name,
                                                   String[] keywords)
                                                        throws JobException {
        Exception exception = null;
        List<JobAndTaskInterface> tasks = null;
        try {
            TaskFilter filter = new TaskFilter();
            if (name != null) {
                filter.setName(name);
            }
            if (keywords != null) {
                for (String keyword : keywords) {
                    filter.addKeyword(keyword);
                }
            }
            tasks = _infoService.search(localUser, filter);
        } catch (ServiceException e) {
            exception = e;
        } catch (RemoteException e) {
            exception = e;
        } finally {
            if (exception != null) {
                throw new JobException("Unable to get tasks.", exception);
            }
        }
        if (tasks == null) {
            tasks = Collections.<JobAndTaskInterface>emptyList();
        }
        return tasks;
    }

    /**
     * Task counterpart of getJobPathsForFolder, with the same default folder, existence check,
     * choice of search scope and flattening of the results.
     */
    public List<JobAndTaskInterface> getTaskPathsForFolder(
                            final UserContextInterface localUser,
                            final String name, 
                            final String[] keywords,
                            final String folder, 
                            final boolean isSearchingSubfolders)
                                                    throws JobException {
        Exception exception = null;
        List<JobAndTaskInterface> tasks = new ArrayList<JobAndTaskInterface>();
        final String taskFolder = (folder == null)
           ? getDefaultFolder(localUser)
           : folder;
        try {
            final TaskFilter filter = new TaskFilter();
            if (name != null) {
                filter.setName(name);
            }
            if (keywords != null) {
                for (String keyword : keywords) {
                    filter.addKeyword(keyword);
                }
            }
            final FolderInterface baseFolder = getFolder(localUser,
                                                         taskFolder,
                                                         false);
            if (baseFolder == null) {
                throw new JobException("Folder + \""+ taskFolder +"\" does not exist.");
            }
            // a scope of -1 searches all subfolders, 0 only the base folder
            final FilteredFolderInterface resultFolder = 
                    baseFolder.getRepository().
                        searchTreeFromBaseWithScope(baseFolder,
                                                    filter, 
                                                    isSearchingSubfolders
                                                        ? -1
                                                        : 0);
            if (null != resultFolder) {
                List<MetadataInterface> flatResult = flattenFolder(resultFolder);
                for (MetadataInterface metadata : flatResult) {
                    tasks.add((JobAndTaskInterface) metadata);
                }
            }
        } catch (ServiceException e) {
            exception = e;
        } catch (RemoteException e) {
            exception = e;
        } finally {
            if (exception != null) {
                throw new JobException("Unable to get tasks for folder \""
                                       + taskFolder + "\".",
                                       exception);
            }
        }
        return tasks;
    }
    
    /**
     * Walks from the user's root folder one path component at a time. With isAutoCreate, each step
     * calls makeSubfolder, so the whole chain is made as needed. Without it, the walk stops at the
     * first missing component and null is returned. Example: "/Projects/jobs" is stripped to
     * "Projects/jobs" and split into "Projects" then "jobs"; if "Projects" is missing, the result
     * is null.
     */
    public FolderInterface getFolder(final UserContextInterface localUser,
                                     final String folderPath,
                                     final boolean isAutoCreate)
                                                throws JobException {
        // folderPath must be non-null and non-empty, because stripLeadingSlashes reads its first
        // character. Consecutive slashes inside the path produce empty components after the split.
        final String path = stripLeadingSlashes(folderPath);
        Object current = null;
        Exception exception = null;
        try {
            current = localUser.getAuthServer().getRootFolder();
            final String[] pathComponents = path.split("/");
            for (String pathToken: pathComponents) {
                if (isAutoCreate) {
                    current = ((FolderInterface) current).makeSubfolder(pathToken);
                } else {
                    current = ((FolderInterface) current).getSubfolder(pathToken);
                    // A missing level ends the walk with current set to null, and that null is
                    // returned.
                    if (null == current) {
                        break;
                    }
                }
            }
        } catch (ServiceException e) {
            exception = e;
        } catch (RemoteException e) {
            exception = e;
        } finally {
            if (exception != null) {
                throw new JobException(isAutoCreate
                                        ? "Unable to create folder \"" 
                                              + path + "\"."
                                        : "Unable to get folder \"" 
                                              + path + "\".",
                                       exception);
            }
        }
        return (FolderInterface) current;
    }
    
    /**
     * Joins the lines with the platform line separator, appending it after every line including
     * the last; for example, ["a;", "b;"] with "\n" gives "a;\nb;\n". A null list gives an empty
     * string.
     */
    private String linesArrayToString(List<String> linesArray) {
        StringBuilder stringBuilder = null;
        if (linesArray != null) {
            final String lineSeparator = System.getProperty("line.separator");
            // This value is only a capacity hint for the builder; lines of any length are joined
            // the same way.
            final int numCharsPerLine = 80;
            stringBuilder = new StringBuilder(linesArray.size() * numCharsPerLine);
            for (String logLine : linesArray) {
                stringBuilder.append(logLine).append(lineSeparator);
            }
        }
        return (stringBuilder == null)
                ? ""
                : stringBuilder.toString();
    }

    /** 
     * Gets the folder part from a job/task path. 
     * @param	jobOrTaskPath	String of job or task name (possibly prepended 
     *                          by folders)
     * @return	String with the folder path, or the default folder path if
     *          the job or task path has no folder part. 
     */
    public String getFolderPath(final UserContextInterface localUser,
                                final String jobOrTaskPath)
                                                    throws JobException {
        // Example: "/Projects/jobs/j1" is stripped to "Projects/jobs/j1" and yields
        // "Projects/jobs". "j1" or "/j1" has no slash after stripping, so it yields the default
        // folder.
        String path = stripLeadingSlashes(jobOrTaskPath);
        final int index = path.lastIndexOf('/');
        if (index > -1) {
            path = path.substring(0, index);
        } else {
            path = getDefaultFolder(localUser);
        }
        return path;
    }

    /** 
     * Gets the name part from a job/task path. 
     * @param	jobOrTaskPath	String of job or task name, prepended by 
     *                          folders.
     * @return	String with the job or task name.
     */
    public static String getNameFromPath(final String jobOrTaskPath) {
        // Takes everything after the last slash: "Projects/jobs/j1" gives "j1", a path ending in a
        // slash gives an empty name, and a path with no slash is returned whole. A null path
        // raises NullPointerException.
        final int index = jobOrTaskPath.lastIndexOf('/');
        return (-1 == index)
                ? jobOrTaskPath
                : jobOrTaskPath.substring(index + 1);
    }
    
    /** 
     * Gets the default folder for jobs and tasks, the home folder of the user. 
     * @param	user	{@link UserContextInterface} reference for user whose
     *                  home folder is to be retrieved.
     * @return	String path of home folder of specified user.
     * @throws  JobException
     */
    public String getDefaultFolder(final UserContextInterface user)
                                                            throws JobException {
        // Asks the user's auth server for the home folder and returns its path without leading
        // slashes, the form that getFolder and getFolderPath work with.
        String path = null;
        Exception exception = null;
        try {
            final FolderInterface folder = 
                                user.getAuthServer()
                                    .getHomeFolder(null, null, null, true);
            path = stripLeadingSlashes(folder.getPath());
        } catch (RemoteException e) {
            exception = e;
        } catch (ServiceException e) {
            exception = e;
        } finally {
            if (exception != null) {
                throw new JobException("Unable to get default folder for Jobs and Tasks.",
                                       exception);
            }
        }
        return path;
    }

    /**
     * Resolves a folder path in one of three ways. A null path means the home folder of the stored
     * _user, with isAutoCreate passed to getHomeFolder. "/" or an all-blank path is refused,
     * because jobs and tasks may not live in the root folder. Any other path goes to getFolder
     * with localUser, and the result is null when no such folder exists.
     */
    private FolderInterface getFolderForPath(
                                    final UserContextInterface localUser,
                                    final String folderPath,
                                    final boolean isAutoCreate)
                                                        throws JobException {
        FolderInterface folder = null;
        Exception exception = null;
        try {
            if (folderPath == null) {
                folder = _user.getAuthServer()
                              .getHomeFolder(null, null, null, isAutoCreate);
            } else if ("/".equals(folderPath) || folderPath.trim().length() == 0) {
                throw new JobException("Jobs and tasks are not allowed in the root folder.");
            } else {
                folder = getFolder(localUser, folderPath, isAutoCreate);
            }
        } catch (RemoteException e) {
            exception = e;
        } catch (ServiceException e) {
            exception = e;
        } finally {
            if (exception != null) {
                throw new JobException("Unable to get folder \"" + folderPath
                                       + "\".",
                                       exception);
            }
        }
        return folder;
    }
    
    /**
     * Collects items depth first: a folder's own items come before those of each of its
     * subfolders, recursively. With item a in the base, b in sub1 and c in sub1/sub2, the result
     * is [a, b, c]. A failure at any level aborts the whole walk with JobException.
     */
    private List<MetadataInterface> flattenFolder(FolderInterface folder)
                                                  throws JobException {
        List<MetadataInterface> result = new ArrayList<MetadataInterface>();
        Exception exception = null;
        try {
            List<MetadataInterface> items = folder.getItems();
            result.addAll(items);
            List<FolderInterface> subfolders = folder.getSubfolders();
            for (FolderInterface nextSubfolder : subfolders) {
                result.addAll(flattenFolder(nextSubfolder));
            }
        } catch (RemoteException e) {
            exception = e;
        } catch (ServiceException e) {
            exception = e;
        } finally {
            if (null != exception) {
                throw new JobException("Exception when getting jobs or tasks from metadata.",
                                       exception);
            }
        }
        return result;
    }
    
    /**
     * @param xml the XML representation of a {@link PromptValuesInterface} instance.
     * @return The {@link PromptValuesInterface} instance represented by the <var>xml</var>
     * parameter or <code>null</code> if the <var>xml</var> parameter represents a null
     * instance or instance of unknown type.
     */
    private PromptValuesInterface getPromptValuesFromXML(final String xml) {
        // Reads the XML with a persistence reading context. Parse, I/O and SAX errors are
        // swallowed, so the result is null, and the same happens for any object that is not a
        // PromptValuesInterface. A task read back this way simply has no prompt values.
        PromptValuesInterface promptValues = null;
        if (xml != null) {
            try {
                PromptsReadingContext readingContext = PersistenceFactory.newReadingContext(new Log4JFactory());
                StringReader rdr = new StringReader(xml);
                Object object = PromptUtil.newObjectFromXML(rdr, null, readingContext);
                if (object instanceof PromptValuesInterface) {
                    promptValues = (PromptValuesInterface) object;
                }
            } catch (ParserConfigurationException e) {
                // unreadable prompt values yield null
            } catch (IOException e) {
                // unreadable prompt values yield null
            } catch (SAXException e) {
                // unreadable prompt values yield null
            }
        }
        return promptValues;
    }

    /**
     * @param promptValues the {@link PromptValuesInterface} to represent as XML.
     * @return the XML representation of the <var>promptValues</var> object 
     * parameter or <code>null</code> if the <var>promptValues</var> is <code>null</code> or 
     * of unknown type.
     */
    private String getXMLFromPromptValues(
                                final PromptValuesInterface promptValues) {
        // The prompt values are written as a DOM element into a new, empty document, and that
        // element is then serialized to a string. Builder and backing-store failures are swallowed
        // and give null.
        String xml = null;
        if (promptValues != null) {
            try {
                DocumentBuilderFactory factory = 
                                    DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder = 
                                    factory.newDocumentBuilder();
                Document doc = documentBuilder.newDocument();
                PromptsWritingContext writingContext = 
                    PersistenceFactory.newWritingContext((PromptValues) promptValues,
                                                         new Log4JFactory());
                // The casts require the object to be a PromptValues that also extends
                // AbstractPersistence.
                Element element = ((AbstractPersistence) promptValues).write(doc, writingContext);
                xml = XmlUtil.documentToString(element);
            } catch (ParserConfigurationException e) {
                // prompt values that cannot be written yield null
            } catch (BackingStoreException e) {
                // prompt values that cannot be written yield null
            }
        }
        return xml;
    }

    /**
     * @param pathToCheck the path to check for leading slashes.
     * @return a string like <var>pathToCheck</var> but without leading slashes (given any)
     */
    public String stripLeadingSlashes(final String pathToCheck) {
        // Counts the run of slashes at the start and drops it: "//a/b" gives "a/b", "a/b" is
        // returned unchanged, and "///" gives an empty string. The argument must be non-null and
        // non-empty, because its first character is read unconditionally.
        String path = pathToCheck;
        if (path.charAt(0) == '/') {
            final int length = pathToCheck.length();
            int numLeadingSlashes = 0;
            for (int i = 0; 
                    i < length && pathToCheck.charAt(i) == '/';
                    i++) {
                numLeadingSlashes++;
            }
            path = pathToCheck.substring(numLeadingSlashes);
            // When the whole string is slashes, the substring is already empty; this branch sets
            // the same result explicitly.
            if (numLeadingSlashes == length) {
                path = "";
            }
        }
        return path;
    }
    
    /**
     * These handlers only log a warning. The caller still throws its original failure as
     * JobException, so a failed rollback never hides the error that triggered it.
     */
    private static void handleRollbackFailureToPersistJob(Exception exception) {
        LOGGER.warn("Could not roll back changes during persist job operation.", exception);
    }
    
    private static void handleRollbackFailureToRemoveJob(Exception exception) {
        LOGGER.warn("Could not roll back changes during remove job operation.", exception);
    }
    
    private static void handleRollbackFailureToUpdateJob(Exception exception) {
        LOGGER.warn("Could not roll back changes during update job operation.", exception);
    }
    
    private static void handleRollbackFailureToPersistTask(Exception exception) {
        LOGGER.warn("Could not roll back changes during persist task operation.", exception);
    }
    
    private static void handleRollbackFailureToRemoveTask(Exception exception) {
        LOGGER.warn("Could not roll back changes during remove task operation.", exception);
    }
    
    private static void handleRollbackFailureToUpdateTask(Exception exception) {
        LOGGER.warn("Could not roll back changes during update task operation.", exception);
    }
    
}
