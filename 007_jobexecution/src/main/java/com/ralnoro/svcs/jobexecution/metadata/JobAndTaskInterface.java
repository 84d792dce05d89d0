package com.ralnoro.svcs.jobexecution.metadata;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.jobexecution.client.TaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskType;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A job or task definition of the job execution service in metadata (public type
 * Job.ExecutionService or Task.ExecutionService): a job holds its tasks, a task its type, code
 * (or stored process path), parameters, controls and output parameters.
 */
public interface JobAndTaskInterface extends MetadataInterface {

    /** The metadata identifier of the definition. */
    String getIdentifier() throws RemoteException, MdException;

    /**
     * JobAndTaskViews builds this from the folder path, the name and the public type, for example
     * "/Jobs/Load(Task.ExecutionService)".
     */
    PathUrl getPathUrl() throws ServiceException, RemoteException;

    /** The task type of a task (null for a job); stored when update is set and the object is saved. */
    void setTaskType(TaskType taskType, boolean update) throws ServiceException, RemoteException, MdException;

    /**
     * Returns null when no type is stored.
     */
    TaskType getTaskType() throws ServiceException, RemoteException, MdException;

    /** Sets the tasks of a job, each stored as its own task definition. */
    void setTasks(List<TaskInterface> tasks, UserContextInterface user) throws ServiceException, RemoteException, MdException;

    /**
     * Builds one task for each definition associated with the job, in association order.
     */
    List<TaskInterface> getTasks() throws ServiceException, RemoteException, MdException;

    /**
     * Each name maps to an array of values. JobAndTaskViews stores the whole map as one
     * XML-encoded attribute.
     */
    void setParameters(Map<String, String[]> parameters) throws ServiceException, RemoteException, MdException;

    /**
     * Returns an empty map when nothing has been stored.
     */
    Map<String, String[]> getParameters() throws ServiceException, RemoteException, MdException;

    void setControls(Map<String, String[]> controls) throws ServiceException, RemoteException, MdException;

    Map<String, String[]> getControls() throws ServiceException, RemoteException, MdException;

    /**
     * The set is written as a list, and reading it back keeps that stored order.
     */
    void setOutputParameters(Set<String> outputParameters) throws ServiceException, RemoteException, MdException;

    Set<String> getOutputParameters() throws ServiceException, RemoteException, MdException;

    /** Sets the code (or the stored process path) of a task. */
    void setSource(String source, boolean isNew) throws ServiceException, RemoteException, MdException;

    /**
     * For SAS_CODE tasks this is the code lines joined with "\n". For other tasks it is the stored
     * process path.
     */
    String getSource() throws ServiceException, RemoteException, MdException;

    /** The paths of the jobs that hold this task. */
    Set<String> getContainingJobs() throws ServiceException, RemoteException, MdException;
}
