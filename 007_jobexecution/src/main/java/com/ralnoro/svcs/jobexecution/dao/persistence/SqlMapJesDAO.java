/*
 * Persists jobs, tasks and the rows that belong to them: keywords, code lines, inputs, outputs,
 * resources, results, history and history log entries. It runs named statements through an SQL
 * session that comes from the parent class. Most public methods turn one call into one or a few
 * statements, and bulk inserts add a vendor suffix to the statement name so each database can have
 * its own variant. Keywords are stored apart from jobs and tasks: inserts write them only after
 * the parent row succeeds, and the single-job and task reads load them back into each object's
 * keyword set. On the TERADATA vendor, deletes cascade by hand, removing history, task keywords,
 * tasks and job keywords before the job row.
 */
package com.ralnoro.svcs.jobexecution.dao.persistence;

import com.ralnoro.svcs.data.vendor.DatabaseVendor;
import com.ralnoro.svcs.jobexecution.client.ExecutionState;
import com.ralnoro.svcs.jobexecution.client.JobExecutionType;
import com.ralnoro.svcs.jobexecution.client.JobQueryOptions;
import com.ralnoro.svcs.jobexecution.client.TaskStatus;
import com.ralnoro.svcs.jobexecution.impl.PersistenceUtility;
import com.ralnoro.svcs.jobexecution.persistence.Job;
import com.ralnoro.svcs.jobexecution.persistence.Task;
import com.ralnoro.svcs.jobexecution.persistence.TaskHistory;
import com.ralnoro.svcs.jobexecution.persistence.TaskHistoryResult;
import com.ralnoro.svcs.jobexecution.persistence.TaskInputName;
import com.ralnoro.svcs.jobexecution.persistence.TaskInputNameList;
import com.ralnoro.svcs.jobexecution.persistence.TaskInputValue;
import com.ralnoro.svcs.jobexecution.persistence.TaskInputValueList;
import com.ralnoro.svcs.jobexecution.persistence.TaskOutputName;
import com.ralnoro.svcs.jobexecution.persistence.TaskOutputNameList;
import com.ralnoro.svcs.jobexecution.persistence.TaskResource;
import com.ralnoro.svcs.jobexecution.persistence.TaskResourceList;
import com.ralnoro.svcs.jobexecution.persistence.TaskResult;
import com.ralnoro.svcs.jobexecution.persistence.TaskResultList;
import com.ralnoro.svcs.jobexecution.persistence.TaskSasCode;
import com.ralnoro.svcs.jobexecution.persistence.TaskSasCodeList;
import com.ralnoro.svcs.saslog.SASLogException;
import com.ralnoro.svcs.saslog.client.types.TaskLogLineItem;
import com.ralnoro.svcs.saslog.impl.persistence.jdbc.AbstractSqlMapSASLogDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Every data method relies on two inherited helpers: getSqlSession supplies the session that runs
 * statements, and getNamespaceQualifiedOperation turns a short statement name into the full name
 * the session expects. getDatabaseVendor picks vendor-specific behavior in deleteJob, deleteTask
 * and getOperationForDatabaseVendor.
 */
public class SqlMapJesDAO extends AbstractSqlMapSASLogDAO implements JesDAOInterface {
        
	/**
	 * Shared static logger. Callers check isDebugEnabled or isInfoEnabled before building
	 * messages, so the string building is skipped when that level is off.
	 */
	private final static Logger LOGGER = Logger.getLogger(SqlMapJesDAO.class);

	public SqlMapJesDAO(){
		// Passes the fixed argument "JES" to the parent constructor. This class declares no
		// instance fields of its own.
		super("JES");
	}

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertJob(com.ralnoro.svcs.jobexecution.persistence.Job)
     */
    @Override
    public void insertJob(final Job job) {
        // The returned row count decides whether keyword rows are written below.
        int numInserts =	getSqlSession().insert(getNamespaceQualifiedOperation("insertJob"), job);
        // Keywords are written only when the job insert reports at least one affected row, so a
        // job insert that writes nothing also writes no keyword rows.
        if(0 < numInserts){
        	// An empty keyword set skips building a KeywordList. The set is copied into an
        	// ArrayList under the job's id because setKeywords is given a list.
        	Set<String> keywords = job.getKeywordsSet();
        	if(!keywords.isEmpty()){
        		final KeywordList keywordList = new KeywordList();
        		keywordList.setID(job.getId());
        		keywordList.setKeywords(new ArrayList<String>(keywords));
            	insertJobKeywords(keywordList);
        	}
        }
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#getJobKeywords(java.lang.String)
     */
    @Override
    public List<String> getJobKeywords(final String id) {
        // Returns the keyword strings stored for one job id. getJob uses this to fill the job's
        // keyword set and treats an empty list as no keywords.
        List<String> keywords = getSqlSession().selectList(getNamespaceQualifiedOperation("getJobKeywords"), id);
        return keywords;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#deleteJobKeywords(java.lang.String)
     */
    @Override
    public int deleteJobKeywords(final String jobID) {
        
        int numDeletions = 0;
        
        // A null id returns 0 without touching the database. Otherwise the result is the count the
        // delete statement reports, for example 3 for a job with three keyword rows.
        if(null != jobID){
            numDeletions = getSqlSession().delete(getNamespaceQualifiedOperation("deleteJobKeywords"), jobID);
        }

        return numDeletions;
    }    

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#deleteJobKeywordList(com.ralnoro.svcs.jobexecution.persistence.KeywordList)
     */
    @Override
    public int deleteJobKeywordList(final KeywordList keywordList) {
        int numDeletions = 0;
        // A null list or an empty keyword list returns 0. Otherwise one delete runs per keyword,
        // each keyed by an IDKeyword that pairs the list's id with that keyword, and the counts
        // are summed. Deleting ["a","b"] when only "a" is stored returns 1.
        if(null != keywordList && !keywordList.getKeywords().isEmpty()){
            String id = keywordList.getID();
            for(String keyword : keywordList.getKeywords()){
                numDeletions += getSqlSession().delete(getNamespaceQualifiedOperation("deleteJobKeyword"), new IDKeyword(id,keyword));
            }
            
        }
        return numDeletions;
    }
   
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertJobKeywords(com.ralnoro.svcs.jobexecution.persistence.KeywordList)
     */
    @Override
    public int insertJobKeywords(final KeywordList keywordList) {

        int numInsertions = 0;

        // A null list counts as zero keywords, so no statement runs and 0 is returned.
        int numKeywords = ((null == keywordList)?0:keywordList.getKeywords().size());

        if(0 < numKeywords){
            // The bulk keyword insert uses the vendor-suffixed name, for example
            // insertJobKeywords_oracle on ORACLE, and passes the whole KeywordList as one
            // parameter. The method returns whatever count that statement reports.
            String operation = getOperationForDatabaseVendor("insertJobKeywords");
            numInsertions = getSqlSession().insert(getNamespaceQualifiedOperation(operation), keywordList);
        }

        return numInsertions;
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#getTaskKeywords(java.lang.String)
     */
    @Override
    public List<String> getTaskKeywords(final String id) {
        // Mirror of getJobKeywords for tasks. getTask and getTasks call it once per task.
        List<String> keywords = getSqlSession().selectList(getNamespaceQualifiedOperation("getTaskKeywords"), id);
        return keywords;
    } 

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#deleteTaskKeywords(java.lang.String)
     */
    @Override
    public int deleteTaskKeywords(final String taskID) {
        
        int numDeletions = 0;
        
        // Same null guard as deleteJobKeywords: a null id returns 0 and runs no statement.
        if(null != taskID){
            numDeletions = getSqlSession().delete(getNamespaceQualifiedOperation("deleteTaskKeywords"), taskID);
        }

        return numDeletions;
    }    

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#deleteTaskKeywordList(com.ralnoro.svcs.jobexecution.persistence.KeywordList)
     */
    @Override
    public int deleteTaskKeywordList(final KeywordList keywordList) {
        int numDeletions = 0;
        // A null or empty list returns 0. Otherwise one statement runs per id and keyword pair,
        // and the per-keyword counts are added together.
        if(null != keywordList && !keywordList.getKeywords().isEmpty()){
            String id = keywordList.getID();
            for(String keyword : keywordList.getKeywords()){
                numDeletions += getSqlSession().insert(getNamespaceQualifiedOperation("deleteTaskKeyword"), new IDKeyword(id,keyword));
            }
            
        }
        return numDeletions;
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskKeywords(com.ralnoro.svcs.jobexecution.persistence.KeywordList)
     */
    @Override
    public int insertTaskKeywords(final KeywordList keywordList) {

        int numInsertions = 0;

        // A null list counts as zero keywords, so nothing runs.
        int numKeywords = ((null == keywordList)?0:keywordList.getKeywords().size());

        if(0 < numKeywords){
            // Vendor-suffixed bulk statement, for example insertTaskKeywords_teradata. The whole
            // KeywordList is passed as one parameter.
            String operation = getOperationForDatabaseVendor("insertTaskKeywords");
            numInsertions = getSqlSession().insert(getNamespaceQualifiedOperation(operation), keywordList);
        }

        return numInsertions;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#updateJobStatus(com.ralnoro.svcs.jobexecution.persistence.Job)
     */
    @Override
    public void updateJobStatus(final Job job) {
        // Writes the status held in the job object. The debug line after it records the id and
        // execution state so status changes can be followed in the log.
        getSqlSession().update(getNamespaceQualifiedOperation("updateJobStatus"), job);
        
        if(LOGGER.isDebugEnabled()){
        	final StringBuilder stringBuilder = new StringBuilder();
        	stringBuilder.append("job[id=");
        	stringBuilder.append(job.getId());
        	stringBuilder.append("][executionState=");
        	stringBuilder.append(job.getExecutionState());
        	stringBuilder.append(']');
        	LOGGER.debug(stringBuilder.toString());
        }
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#deleteJob(java.lang.String)
     */
    @Override
    public void deleteJob(final String jobId) {
    	
    	// For TERADATA, dependent rows are removed explicitly and in order. First each task of the
    	// job goes through deleteTask, which also clears that task's history rows and keywords.
    	// Then the job's keywords are deleted, and only after that the job row. For other vendors,
    	// only the job-row delete runs here.
    	if(DatabaseVendor.TERADATA == getDatabaseVendor()){
    		// getTasks also loads each task's keywords. Only the task id is used here.
    		for(Task task : getTasks(jobId)){
    			deleteTask(task.getId());
    		}
            deleteJobKeywords(jobId);
    	}
    	
        getSqlSession().delete(getNamespaceQualifiedOperation("deleteJob"), jobId);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTask(com.ralnoro.svcs.jobexecution.persistence.Task)
     */
    @Override
    public void insertTask(final Task task) {
        // Same gating as insertJob: task keywords are written only after the task insert reports a
        // row, and only when the task's keyword set is non-empty. The set is copied to a list
        // under the task's id.
        int numInserts = getSqlSession().insert(getNamespaceQualifiedOperation("insertTask"), task);
        if(0 < numInserts){
        	Set<String> keywordsSet = task.getKeywordsSet();
        	if(!keywordsSet.isEmpty()){
        		final KeywordList keywordList = new KeywordList();
        		keywordList.setID(task.getId());
        		keywordList.setKeywords(new ArrayList<String>(keywordsSet));
            	insertTaskKeywords(keywordList);
        	}
        }
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#updateTaskStatus(com.ralnoro.svcs.jobexecution.persistence.Task)
     */
    @Override
    public void updateTaskStatus(final Task task) {
        // One update statement driven by the task object. Stored keywords are left as they are.
        getSqlSession().update(getNamespaceQualifiedOperation("updateTaskStatus"), task);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#deleteTask(java.lang.String)
     */
    @Override
    public void deleteTask(final String taskId) {
        
        // For TERADATA, each history row of the task is deleted by its history id, then the task's
        // keywords, then the task row itself. For other vendors, only the task-row delete runs
        // here.
        if(DatabaseVendor.TERADATA == getDatabaseVendor()) {
            for(TaskHistory history : getTaskHistory(taskId)) {
                deleteTaskHistory(history.getId());
            }
            deleteTaskKeywords(taskId);
        }
        
        getSqlSession().delete(getNamespaceQualifiedOperation("deleteTask"), taskId);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskSasCode(com.ralnoro.svcs.jobexecution.persistence.TaskSasCode)
     */
    @Override
    public void insertTaskSasCode(final TaskSasCode taskSasCode) {	
    	// A null entry, or one whose code is null or only whitespace, is dropped without any
    	// statement or error; see hasCode.
    	if(hasCode(taskSasCode)){
    		getSqlSession().insert(getNamespaceQualifiedOperation("insertTaskSasCode"), taskSasCode);
    	}
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskSasCodeList(com.ralnoro.svcs.jobexecution.persistence.TaskSasCodeList)
     */
    @Deprecated
    @Override
    public void insertTaskSasCodeList(final TaskSasCodeList taskSasCodeList) {
        // Deprecated void form. It delegates to insertTaskSASCodeList and discards the insert
        // count.
        insertTaskSASCodeList(taskSasCodeList);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskSASCodeList(com.ralnoro.svcs.jobexecution.persistence.TaskSasCodeList)
     */
    @Override
    public int insertTaskSASCodeList(final TaskSasCodeList taskSasCodeList) {
        
        int numInserts = 0;
        
        // A null or empty list returns 0. Blank entries are removed from the caller's list in
        // place, so after the call the list holds only lines with code. Removal goes through the
        // iterator because removing inside a for-each loop would throw
        // ConcurrentModificationException. Example: lines "a" and "   " leave only "a".
        if(null != taskSasCodeList && ! taskSasCodeList.getTaskSasCodeLines().isEmpty()){
        	Iterator<TaskSasCode> iter = taskSasCodeList.getTaskSasCodeLines().iterator();
        	while(iter.hasNext()){
        		if(!hasCode(iter.next())){
        			iter.remove();
        		}
        	}
        	// If every line was blank, the list is now empty, no statement runs and 0 is returned.
        	if(!taskSasCodeList.getTaskSasCodeLines().isEmpty()){
	        	// The vendor-suffixed name and the remaining lines go to the inherited bulkUpdate,
	        	// and its count becomes the method's result. The name is not passed through
	        	// getNamespaceQualifiedOperation here.
	        	String operation = getOperationForDatabaseVendor("insertTaskSasCodeList");
	            numInserts = bulkUpdate(operation, taskSasCodeList.getTaskSasCodeLines());
        	}
        }

        return numInserts;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#deleteTaskSasCode(java.lang.String)
     */
    @Override
    public void deleteTaskSasCode(final String taskId) {
        // Deletes every code row stored under the task id with one statement.
        getSqlSession().delete(getNamespaceQualifiedOperation("deleteTaskSasCode"), taskId);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskInputName(com.ralnoro.svcs.jobexecution.persistence.TaskInputName)
     */
    @Override
    public void insertTaskInputName(final TaskInputName taskInputName) {
        // Single-row insert with no vendor suffix and no null check.
        getSqlSession().insert(getNamespaceQualifiedOperation("insertTaskInputName"), taskInputName);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskInputNameList(com.ralnoro.svcs.jobexecution.persistence.TaskInputNameList)
     */
    @Override
    @Deprecated
    public void insertTaskInputNameList(final TaskInputNameList taskInputNameList) {
        // Deprecated void form that delegates and drops the count.
        insertTaskInputNames(taskInputNameList);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskInputNames(com.ralnoro.svcs.jobexecution.persistence.TaskInputNameList)
     */
    @Override
    public int insertTaskInputNames(final TaskInputNameList taskInputNameList) {
        
        int numInserts = 0;
        
        // A null or empty name list returns 0. Otherwise the whole list is one parameter to the
        // vendor-suffixed statement, for example insertTaskInputNames_oracle.
        if(null != taskInputNameList && ! taskInputNameList.getTaskInputNames().isEmpty()){
            String operation = getOperationForDatabaseVendor("insertTaskInputNames");
            numInserts = getSqlSession().insert(getNamespaceQualifiedOperation(operation), taskInputNameList);
        }

        return numInserts;
        
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#deleteTaskInputNames(java.lang.String)
     */
    @Override
    public void deleteTaskInputNames(final String taskId) {
        // Removes all input-name rows for the task id in one statement.
        getSqlSession().delete(getNamespaceQualifiedOperation("deleteTaskInputNames"), taskId);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskInputValue(com.ralnoro.svcs.jobexecution.persistence.TaskInputValue)
     */
    @Override
    public void insertTaskInputValue(final TaskInputValue taskInputValue) {
        // Single-row insert, no vendor suffix.
        getSqlSession().insert(getNamespaceQualifiedOperation("insertTaskInputValue"), taskInputValue);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskInputValueList(com.ralnoro.svcs.jobexecution.persistence.TaskInputValueList)
     */
    @Override
    @Deprecated
    public void insertTaskInputValueList(final TaskInputValueList taskInputValueList) {
        // Deprecated void form that delegates and drops the count.
        insertTaskInputValues(taskInputValueList);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskInputValues(com.ralnoro.svcs.jobexecution.persistence.TaskInputValueList)
     */
    @Override
    public int insertTaskInputValues(final TaskInputValueList taskInputValueList) {
        
        int numInserts = 0;
        
        // Same guard as the other bulk inserts: a null or empty list returns 0, otherwise one
        // vendor-suffixed statement takes the whole list.
        if(null != taskInputValueList && ! taskInputValueList.getTaskInputValues().isEmpty()){
            String operation = getOperationForDatabaseVendor("insertTaskInputValues");
            numInserts = getSqlSession().insert(getNamespaceQualifiedOperation(operation), taskInputValueList);
        }

        return numInserts;
        
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#deleteTaskInputValues(java.lang.String)
     */
    @Override
    public void deleteTaskInputValues(final String taskId) {
        // Removes all input-value rows for the task id.
        getSqlSession().delete(getNamespaceQualifiedOperation("deleteTaskInputValues"), taskId);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskOutputName(com.ralnoro.svcs.jobexecution.persistence.TaskOutputName)
     */
    @Override
    public void insertTaskOutputName(final TaskOutputName taskOutputName) {
        // Single-row insert, no vendor suffix.
        getSqlSession().insert(getNamespaceQualifiedOperation("insertTaskOutputName"), taskOutputName);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskOutputNameList(com.ralnoro.svcs.jobexecution.persistence.TaskOutputNameList)
     */
    @Override
    @Deprecated
    public void insertTaskOutputNameList(final TaskOutputNameList taskOutputNameList) {
        // Deprecated void form that delegates and drops the count.
        insertTaskOutputNames(taskOutputNameList);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskOutputNames(com.ralnoro.svcs.jobexecution.persistence.TaskOutputNameList)
     */
    @Override
    public int insertTaskOutputNames(final TaskOutputNameList taskOutputNameList) {
        
        int numInserts = 0;
        
        // A null or empty list returns 0. Otherwise one vendor-suffixed statement takes the whole
        // list.
        if(null != taskOutputNameList && ! taskOutputNameList.getTaskOutputNames().isEmpty()){
            String operation = getOperationForDatabaseVendor("insertTaskOutputNames");
            numInserts = getSqlSession().insert(getNamespaceQualifiedOperation(operation), taskOutputNameList);
        }

        return numInserts;
        
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#deleteTaskOutputNames(java.lang.String)
     */
    @Override
    public void deleteTaskOutputNames(final String taskId) {
        // Removes all output-name rows for the task id.
        getSqlSession().delete(getNamespaceQualifiedOperation("deleteTaskOutputNames"), taskId);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskResource(com.ralnoro.svcs.jobexecution.persistence.TaskResource)
     */
    @Override
    public void insertTaskResource(final TaskResource taskResource) {
        // Single-row insert, no vendor suffix.
        getSqlSession().insert(getNamespaceQualifiedOperation("insertTaskResource"), taskResource);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskResourceList(com.ralnoro.svcs.jobexecution.persistence.TaskResourceList)
     */
    @Override
    @Deprecated
    public void insertTaskResourceList(final TaskResourceList taskResourceList) {
        // Deprecated void form that delegates and drops the count.
        insertTaskResources(taskResourceList);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskResources(com.ralnoro.svcs.jobexecution.persistence.TaskResourceList)
     */
    @Override
    public int insertTaskResources(final TaskResourceList taskResourceList) {
        
        int numInserts = 0;
        
        // A null or empty list returns 0. Otherwise one vendor-suffixed statement takes the whole
        // list.
        if(null != taskResourceList && ! taskResourceList.getTaskResources().isEmpty()){
            String operation = getOperationForDatabaseVendor("insertTaskResources");
            numInserts = getSqlSession().insert(getNamespaceQualifiedOperation(operation), taskResourceList);
        }

        return numInserts;
        
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#deleteTaskResources(java.lang.String)
     */
    @Override
    public void deleteTaskResources(final String taskId) {
        // Removes all resource rows for the task id.
        getSqlSession().delete(getNamespaceQualifiedOperation("deleteTaskResources"), taskId);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskResult(com.ralnoro.svcs.jobexecution.persistence.TaskResult)
     */
    @Override
    public void insertTaskResult(final TaskResult taskResult) {
        // Single-row insert, no vendor suffix.
        getSqlSession().insert(getNamespaceQualifiedOperation("insertTaskResult"), taskResult);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskResultList(com.ralnoro.svcs.jobexecution.persistence.TaskResultList)
     */
    @Override
    @Deprecated
    public void insertTaskResultList(final TaskResultList taskResultList) {
        // Deprecated void form that delegates and drops the count.
        insertTaskResults(taskResultList);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskResults(com.ralnoro.svcs.jobexecution.persistence.TaskResultList)
     */
    @Override
    public int insertTaskResults(final TaskResultList taskResultList) {
        
        int numInserts = 0;
        
        // Same guard as the other bulk inserts, with logging added. The count is logged at debug
        // level, and a null or empty list logs an info message instead, so a skipped insert is
        // visible at info level.
        if(null != taskResultList && ! taskResultList.getTaskResults().isEmpty()){
            String operation = getOperationForDatabaseVendor("insertTaskResults");
            numInserts = getSqlSession().insert(getNamespaceQualifiedOperation(operation), taskResultList);
            if(LOGGER.isDebugEnabled()){
                LOGGER.debug("insertTaskResults insertion record count: " + numInserts);
            }
            
        }
        else if(LOGGER.isInfoEnabled()){
            LOGGER.info("There were no task results to insert.");
        }
        
        return numInserts;
        
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#deleteTaskResults(java.lang.String)
     */
    @Override
    public void deleteTaskResults(final String taskId) {
        // Removes all result rows for the task id.
        getSqlSession().delete(getNamespaceQualifiedOperation("deleteTaskResults"), taskId);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#getJobIDs()
     */
    @Override
    public List<String> getJobIDs(){
        // Every job id the statement returns, with no filter parameter.
        return getSqlSession().selectList(getNamespaceQualifiedOperation("getJobIDs"));
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#getJobIDsForQueryOptions(com.ralnoro.svcs.jobexecution.client.JobQueryOptions)
     */
    @Override
    public List<String> getJobIDsForQueryOptions(final JobQueryOptions jobQueryOptions){
    	// jobQueryOptions must be non-null and getKeywords must return a non-null set, because
    	// both are used without checks.
    	List<String> jobIDs = null;
    	
        Set<String> keywords = jobQueryOptions.getKeywords();
        ExecutionState executionState = jobQueryOptions.getExecutionState();
        JobExecutionType jobExecutionType = jobQueryOptions.getExecutionType();

        // build query object
        JobQuery jobQuery = new JobQuery();

        // A null execution type or state means no filter on it: the query gets every enum value
        // instead. So the query always carries a non-empty array of each. Example: with the state
        // null and type X, types become [X] and states become all ExecutionState values.
        jobQuery.setJobExecutionTypes((null==jobExecutionType)?JobExecutionType.values():new JobExecutionType[]{jobExecutionType});
        jobQuery.setExecutionStates((null==executionState)?ExecutionState.values():new ExecutionState[]{executionState});    
        
        // An empty keyword set selects the statement without keyword matching. Otherwise the
        // keywords are added to the query, and isKeywordsORed becomes matchAnyKeyword.
        if(keywords.isEmpty()){
            jobIDs =  getSqlSession().selectList(getNamespaceQualifiedOperation("getJobIDsForOptions"), jobQuery);
        }
        else{
        	jobQuery.setKeywords(keywords);
        	jobQuery.setMatchAnyKeyword(jobQueryOptions.isKeywordsORed());
            jobIDs =  getSqlSession().selectList(getNamespaceQualifiedOperation("getJobIDsForOptionsAndKeywords"), jobQuery);
        }
        return jobIDs;
    }

    /**
     * Builds the same query as getJobIDsForQueryOptions but returns Job objects. With keywords it
     * makes two round trips: the matching ids first, then getJobsForIDs with that id list. Neither
     * branch loads keyword sets the way getJob does.
     */
    public List<Job> getJobsForQueryOptions(final JobQueryOptions jobQueryOptions){
    	List<Job> jobs = null;
    	
        Set<String> keywords = jobQueryOptions.getKeywords();
        ExecutionState executionState = jobQueryOptions.getExecutionState();
        JobExecutionType jobExecutionType = jobQueryOptions.getExecutionType();

        // build query object
        JobQuery jobQuery = new JobQuery();

        jobQuery.setJobExecutionTypes((null==jobExecutionType)?JobExecutionType.values():new JobExecutionType[]{jobExecutionType});
        jobQuery.setExecutionStates((null==executionState)?ExecutionState.values():new ExecutionState[]{executionState});    
        
        if(keywords.isEmpty()){
            jobs =  getSqlSession().selectList(getNamespaceQualifiedOperation("getJobForOptions"), jobQuery);
        }
        else{
        	jobQuery.setKeywords(keywords);
        	jobQuery.setMatchAnyKeyword(jobQueryOptions.isKeywordsORed());
            List<String> jobIDs =  getSqlSession().selectList(getNamespaceQualifiedOperation("getJobIDsForOptionsAndKeywords"), jobQuery);
            jobs = getSqlSession().selectList(getNamespaceQualifiedOperation("getJobsForIDs"), jobIDs);
        }
        return jobs;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#getJobForQueryOptions(com.ralnoro.svcs.jobexecution.client.JobQueryOptions)
     */
    @Override
    public Job getJobForQueryOptions(final JobQueryOptions jobQueryOptions){
        // Returns the first matching job, or null when nothing matches.
        Job job = null;
        
        Set<String> keywords = jobQueryOptions.getKeywords();
        ExecutionState executionState = jobQueryOptions.getExecutionState();
        JobExecutionType jobExecutionType = jobQueryOptions.getExecutionType();

        // build query object
        JobQuery jobQuery = new JobQuery();

        jobQuery.setJobExecutionTypes((null==jobExecutionType)?JobExecutionType.values():new JobExecutionType[]{jobExecutionType});
        jobQuery.setExecutionStates((null==executionState)?ExecutionState.values():new ExecutionState[]{executionState});    
        
        // Without keywords, the first mapped row is returned as is, with no getJobKeywords call.
        // With keywords, the first id is resolved through getJob, which also loads that job's
        // keyword set.
        if(keywords.isEmpty()){
            List<Job> jobs =  getSqlSession().selectList(getNamespaceQualifiedOperation("getJobForOptions"), jobQuery);
            if(!jobs.isEmpty()){
                job = jobs.get(0);
            }
        }
        else{
            jobQuery.setKeywords(keywords);
            jobQuery.setMatchAnyKeyword(jobQueryOptions.isKeywordsORed());
            List<String> jobIDs =  getSqlSession().selectList(getNamespaceQualifiedOperation("getJobIDsForOptionsAndKeywords"), jobQuery);
            if(!jobIDs.isEmpty()){
                job = getJob(jobIDs.get(0));
            }
        }
        return job;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#getJobForQueryOptionsBySubmitted(com.ralnoro.svcs.jobexecution.client.JobQueryOptions)
     */
    @Override
    public Job getJobForQueryOptionsBySubmitted(final JobQueryOptions jobQueryOptions){
        // Same as getJobForQueryOptions, except the query also carries the submitted date and uses
        // the BySubmitted statements. Any filtering or ordering by that date happens in those
        // statements.
        Job job = null;
        
        Set<String> keywords = jobQueryOptions.getKeywords();
        ExecutionState executionState = jobQueryOptions.getExecutionState();
        JobExecutionType jobExecutionType = jobQueryOptions.getExecutionType();

        // build query object
        JobQuery jobQuery = new JobQuery();
        
        // The submitted date is copied as given, including null.
        jobQuery.setSubmittedDate(jobQueryOptions.getSubmittedDate());
        
        jobQuery.setJobExecutionTypes((null==jobExecutionType)?JobExecutionType.values():new JobExecutionType[]{jobExecutionType});
        jobQuery.setExecutionStates((null==executionState)?ExecutionState.values():new ExecutionState[]{executionState});    
        
        if(keywords.isEmpty()){
            List<Job> jobs =  getSqlSession().selectList(getNamespaceQualifiedOperation("getJobForOptionsBySubmitted"), jobQuery);
            if(!jobs.isEmpty()){
                job = jobs.get(0);
            }
        }
        else{
            jobQuery.setKeywords(keywords);
            jobQuery.setMatchAnyKeyword(jobQueryOptions.isKeywordsORed());
            List<String> jobIDs =  getSqlSession().selectList(getNamespaceQualifiedOperation("getJobIDsForOptionsAndKeywordsBySubmitted"), jobQuery);
            if(!jobIDs.isEmpty()){
                job = getJob(jobIDs.get(0));
            }
        }
        return job;
    }

    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#getJob(java.lang.String)
     */
    @Override
    public Job getJob(final String jobID){
        Job job = null;
        // selectOne yields null when no row matches, and null is then returned without a keyword
        // query.
        job = (Job) getSqlSession().selectOne(getNamespaceQualifiedOperation("getJob"), jobID);
        if(null != job){
            List<String> keywords = getJobKeywords(jobID);
            // Keywords are copied into a HashSet, so duplicates collapse: ["a","a","b"] becomes
            // {a,b}. With no keyword rows, the job's set is left as the mapped row produced it.
            if(!keywords.isEmpty()){
                job.setKeywordsSet(new HashSet<String>(keywords));
            }
        }
        return job;
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#getJobs()
     */
    @Override
    public List<Job> getJobs(){
        // Jobs as mapped, with no per-job keyword lookups.
        return getSqlSession().selectList(getNamespaceQualifiedOperation("getJobs"));
    }

    /**
     * A null or empty id set returns null, not an empty list, so callers must check. The set is
     * copied into a list to serve as the statement parameter.
     */
    public List<Job> getJobsForIDs(final Set<String> jobIDs){
    	List<Job> jobs = null;
    	if(null != jobIDs && !jobIDs.isEmpty()){
    		jobs = getSqlSession().selectList(getNamespaceQualifiedOperation("getJobsForIDs"), new ArrayList<String>(jobIDs));
    	}
    	return jobs;
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#getTask(java.lang.String)
     */
    @Override
    public List<Task> getTask(final String taskID){
        // Returns a list even though it is keyed by one task id, and an empty list when nothing
        // matches. Each task gets its keyword set loaded, so N tasks cost N+1 queries.
        List<Task> tasks = getSqlSession().selectList(getNamespaceQualifiedOperation("getTask"), taskID);
        if(!tasks.isEmpty()){
            for(Task task : tasks){
                List<String> keywords = getTaskKeywords(task.getId());
                if(!keywords.isEmpty()){
                    task.setKeywordsSet(new HashSet<String>(keywords));
                }
            }
        }
        return tasks;
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#getTasks(java.lang.String)
     */
    @Override
    public List<Task> getTasks(final String jobId){
        // All tasks for a job id. Each task's keywords are loaded the same way, with one extra
        // query per task.
        List<Task> tasks = getSqlSession().selectList(getNamespaceQualifiedOperation("getTasks"), jobId);
        if(!tasks.isEmpty()){
        	for(Task task : tasks){
	        	List<String> keywords = getTaskKeywords(task.getId());
	            if(!keywords.isEmpty()){
	            	task.setKeywordsSet(new HashSet<String>(keywords));
	            }
        	}
        }
        return tasks;
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#getTaskResults(java.lang.String)
     */
    @Override
    public List<TaskResult> getTaskResults(final String taskId){
        // Result rows for the task id, as mapped.
        return getSqlSession().selectList(getNamespaceQualifiedOperation("getTaskResults"), taskId);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#getTaskSasCode(java.lang.String)
     */
    @Override
    public List<String> getTaskSasCode(final String taskId){
        // The stored code lines for the task id as strings.
        return getSqlSession().selectList(getNamespaceQualifiedOperation("getTaskSasCode"), taskId);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#getTaskInputNames(java.lang.String)
     */
    @Override
    public List<TaskInputName> getTaskInputNames(final String taskId){
        // Input names for the task id. Each one can be passed to getTaskInputValues.
        return getSqlSession().selectList(getNamespaceQualifiedOperation("getTaskInputNames"), taskId);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#getTaskInputValues(com.ralnoro.svcs.jobexecution.persistence.TaskInputName)
     */
    @Override
    public List<String> getTaskInputValues(final TaskInputName inputName){
        // Values are looked up by a TaskInputName object, not a task id. Null values become empty
        // strings and keep their positions: ["x", null] becomes ["x", ""].
        List<String> values = getSqlSession().selectList(getNamespaceQualifiedOperation("getTaskInputValues"), inputName);
        List<String> inputValues = new ArrayList<String>(values.size());
        for(String value : values){
        	inputValues.add((value==null)?"":value);
        }
    	return inputValues;
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#getTaskOutputNames(java.lang.String)
     */
    @Override
    public List<String> getTaskOutputNames(final String taskId){
        // Output names for the task id as strings.
        return getSqlSession().selectList(getNamespaceQualifiedOperation("getTaskOutputNames"), taskId);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#getTaskResources(java.lang.String)
     */
    @Override
    public List<String> getTaskResources(final String taskId){
        // Resources for the task id as strings.
        return getSqlSession().selectList(getNamespaceQualifiedOperation("getTaskResources"), taskId);
    }
    
    /**
     * Runs no statement. The body only writes a debug line with the task id and date.
     */
    public void readStarted(final String taskID, final Date dateTime) 
    throws SASLogException{
    	if(LOGGER.isDebugEnabled()){
	        StringBuilder stringBuilder = new StringBuilder();
	        stringBuilder.append("readStarted[taskID=");
	        stringBuilder.append(taskID);
	        stringBuilder.append("][date=");
	        stringBuilder.append(dateTime);
	        stringBuilder.append(']');
	        LOGGER.debug(stringBuilder.toString());
    	}
    }
    
    // Task History methods    
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskHistory(com.ralnoro.svcs.jobexecution.persistence.TaskHistory)
     */
    @Override
    public void insertTaskHistory(final TaskHistory taskHistory) {
        // Single history insert.
        getSqlSession().insert(getNamespaceQualifiedOperation("insertTaskHistory"), taskHistory);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskHistoryResult(com.ralnoro.svcs.jobexecution.persistence.TaskHistoryResult)
     */
    @Override
    public void insertTaskHistoryResult(final TaskHistoryResult taskHistoryResult) {
        // Single history-result insert.
        getSqlSession().insert(getNamespaceQualifiedOperation("insertTaskHistoryResult"), taskHistoryResult);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskHistoryResults(java.util.List)
     */
    @Override
    public int insertTaskHistoryResults(final List<TaskHistoryResult> taskHistoryResults) {
        
        int numInserts = 0;
        
        // A null or empty list returns 0. Otherwise the whole list goes to one statement, and
        // unlike the other bulk inserts its name gets no vendor suffix.
        if(null != taskHistoryResults && !taskHistoryResults.isEmpty()) {
            numInserts = getSqlSession().insert(getNamespaceQualifiedOperation("insertTaskHistoryResults"), taskHistoryResults);
        }
        
        return numInserts;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#deleteTaskHistory(java.lang.String)
     */
    @Override
    public void deleteTaskHistory(final String historyId) {
        // Deletes one history row by its id. deleteTask calls this for each history row on
        // TERADATA.
        getSqlSession().delete(getNamespaceQualifiedOperation("deleteTaskHistory"), historyId);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#deleteTaskHistoryResults(java.lang.String)
     */
    @Override
    public void deleteTaskHistoryResults(final String historyId) {
        // Deletes the result rows stored under one history id.
        getSqlSession().delete(getNamespaceQualifiedOperation("deleteTaskHistoryResults"), historyId);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#getTaskHistory(java.lang.String)
     */
    @Override
    public List<TaskHistory> getTaskHistory(final String taskId) {
        // History rows for a task id. deleteTask uses this list to find the history ids to delete.
        return getSqlSession().selectList(getNamespaceQualifiedOperation("getTaskHistory"), taskId);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#getTaskHistoryResults(java.lang.String)
     */
    @Override
    public List<TaskHistoryResult> getTaskHistoryResults(final String historyId) {
        // Result rows for one history id.
        return getSqlSession().selectList(getNamespaceQualifiedOperation("getTaskHistoryResults"), historyId);
    }
    
    // Task History Log methods
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#insertTaskHistoryLogEntry(com.ralnoro.svcs.saslog.client.types.TaskLogLineItem)
     */
    @Override
    public void insertTaskHistoryLogEntry(final TaskLogLineItem taskHistoryLogEntry) {
        // Single log-line insert. The entry object carries its own keys.
        getSqlSession().insert(getNamespaceQualifiedOperation("insertTaskHistoryLogEntry"), taskHistoryLogEntry);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#deleteTaskHistoryLogEntries(java.lang.String)
     */
    @Override
    public void deleteTaskHistoryLogEntries(final String historyId) {
        // Removes all log lines stored under one history id.
        getSqlSession().delete(getNamespaceQualifiedOperation("deleteTaskHistoryLogEntries"), historyId);
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#getTaskHistoryLogEntries(java.lang.String)
     */
    @Override
    public List<TaskLogLineItem> getTaskHistoryLogEntries(final String historyId) {
        // Log lines stored under one history id.
        return getSqlSession().selectList(getNamespaceQualifiedOperation("getTaskHistoryLogEntries"), historyId);
    }
        
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface#getTaskStatus(java.lang.String, java.lang.String)
     */
    @Override
    public TaskStatus getTaskStatus(final String jobID, final String taskID){
    	TaskStatus taskStatus = null;
    	// Looks the task up by taskID alone through getTask, which also loads its keywords. The
    	// first task returned is converted with PersistenceUtility.getTaskStatus, and null is
    	// returned when no task matches.
    	List<Task> tasks = this.getTask(taskID);
    	if(!tasks.isEmpty()){
    		Task task = tasks.get(0);
    		taskStatus = PersistenceUtility.getTaskStatus(task);
    	}
    	return taskStatus;
    }
    
    /**
     * Appends "_oracle" or "_teradata" when getDatabaseVendor returns those vendors; any other
     * vendor gets the name unchanged. Example: "insertTaskResults" becomes
     * "insertTaskResults_teradata". A statement with each suffixed name must exist for the vendor
     * in use.
     */
    private String getOperationForDatabaseVendor(final String operation) {
        
        String currentOperation = operation;
        
        // Extra capacity reserved for the suffix. StringBuilder grows if it is exceeded, so this
        // value only affects allocation.
        int numChars = 11;
        
        int stringLength = numChars + operation.length();
        StringBuilder stringBuilder = new StringBuilder(stringLength).append(operation);
        
        if(DatabaseVendor.ORACLE.equals(getDatabaseVendor())) {
            
            stringBuilder.append("_");
            stringBuilder.append("oracle");
        
            currentOperation = stringBuilder.toString();
            
        } 
        else if(DatabaseVendor.TERADATA.equals(getDatabaseVendor())){
            
            stringBuilder.append("_");
            stringBuilder.append("teradata");
        
            currentOperation = stringBuilder.toString();
        }
        
        return currentOperation;
    }
    
	/**
	 * Returns false for a null entry, a null code, or code that is empty after trim. Example: "  "
	 * trims to length 0 and gives false, while " x " gives true.
	 */
	private static boolean hasCode(final TaskSasCode taskSasCode){
		boolean hasCode = false;
		if(null != taskSasCode){
			String code = taskSasCode.getSasCode();
			hasCode = null != code && 0 < code.trim().length();
		}
		return hasCode;
	}
}
