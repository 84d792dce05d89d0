package com.ralnoro.svcs.jobexecution.persistence;

import com.ralnoro.prompts.PromptUtil;
import com.ralnoro.prompts.PromptValues;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.svcs.saslog.client.types.LogLineItemList;
import com.ralnoro.util.log.log4j.Log4JFactory;
import com.ralnoro.util.xmlpersist.PromptsReadingContext;
import com.ralnoro.util.xmlpersist.PromptsWritingContext;
import com.ralnoro.util.xmlpersist.XmlUtil;
import com.ralnoro.util.xmlpersist.impl.AbstractPersistence;
import com.ralnoro.util.xmlpersist.impl.PersistenceFactory;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * JavaBean for retrieving and creating an SAS task for a job.
 */

public class Task implements Serializable {
	/**
	 * Unique Id of job that this task belongs to
	 */
	private String _jobId;

	/**
	 * Unique Id of task
	 */
	private String _id;

	/**
	 * Name of task
	 */
	private String _name;

	/**
	 * Description of task
	 */
	private String _desc;

	/**
	 * Keywords that can be searched on 
	 */
	private Set<String> _keywords;

	/**
	 * Type of task (SAS code or stored process)
	 */
	private String _type;

	/**
	 * SAS _code to execute, may not specify if using a stored process path
	 */
	private String[] _sasCode;

	/**
	 * Stored process path to execute, may not specify if using _code
	 */
	private String _stpPath;

	/**
	 * Reason why the _task is in this state
	 */
	private String _executionState;

	/**
	 * Status code returned by the task
	 */
	private String _completionCode;

	/**
	 * Task execution exception message
	 */
	private String _exceptionMsg;

	/**
	 * Name of the server context that can run the task
	 */
	private String _serverContextName;

	/**
	 * Max time the _task can be in an queued state
	 */
	private long _maxQueuedTime;

	/**
	 * Max time _task can be executing code
	 */
	private long _maxExecutionTime;

	/**
	 * Time the task was submitted
	 */
	private Date _submittedTime;

	/**
	 * Time the task was queued
	 */
	private Date _queuedTime;

	/**
	 * Time the task started executing
	 */
	private Date _startedTime;

	/**
	 * Time the task completed
	 */
	private Date _completedTime;

	/**
	 * Number of times the task has executed
	 */
	private int _completedExecutions;

	/**
	 * Flag that should the task execute as the client identity
	 */
	private boolean _runAsClientIdentityOnServer;

	/**
	 * Flag for persisting the result package
	 */
	private boolean _persistingResultPackage;

	/**
	 * List of TaskResults from the task execution
	 */
	private List<TaskResult> _taskResults;

	/**
	 * Input parameters for the task execution
	 */
	private Map<String, String[]> _inputParms;

	/**
	 * List of prompt values for the task execution
	 */
	private String _promptValues;

	/**
	 * Names of results that should be persisted from the task
	 */
	private List<String> _outputParms;

	/**
	 * Resources needed to execute the task
	 */
	private String[] _resources;

	/**
	 * Log entries for the task
	 */
	private LogLineItemList _summaryLogEntries;

	private List<TaskHistory> _taskHistory;

	/**
	 * Serial number for serialization
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Class constructor
	 */

	public Task() {
	}

	/**
	 * Sets the job id that this task belongs to
	 * 
	 * @param jobId Id of the job that this task belongs to
	 */

	public void setJobId(String jobId) {
		// Trimmed so the job id matches the one held by the owning Job.
		_jobId = (null == jobId ? jobId : jobId.trim());
	}

	/**
	 * Returns the job id that this task belongs to
	 * 
	 * @return id Job id that this task belongs to
	 */

	public String getJobId() {
		return _jobId;
	}

	/**
	 * Sets the id of the task
	 * 
	 * @param id Id of the task
	 */

	public void setId(String id) {
		_id = (null == id ? id : id.trim());
	}

	/**
	 * Returns the id of the task
	 * 
	 * @return id Id of the task
	 */

	public String getId() {
		return _id;
	}

	/**
	 * Sets the name of the task
	 * 
	 * @param name Name of the task
	 */

	public void setName(String name) {
		_name = (null == name ? name : name.trim());
	}

	/**
	 * Returns the name of the task
	 * 
	 * @return name Name of the task
	 */

	public String getName() {
		return _name;
	}

	/**
	 * Sets the description of the job task
	 * 
	 * @param desc Description of the task
	 */

	public void setDesc(String desc) {
		_desc = (null == desc ? desc : desc.trim());
	}

	/**
	 * Returns the description of the task
	 * 
	 * @return desc Description of the task
	 */

	public String getDesc() {
		return _desc;
	}

	/**
	 * Sets the keyword list for the task by passing a Set of List Strings
	 * 
	 * @param keywords Keyword set for the task
	 */

	public void setKeywordsSet(Set<String> keywords) {
		if (null == keywords) {
			keywords = new HashSet<String>(0);
		}
		_keywords = keywords;
	}

	/**
	 * Sets the keyword list for the task by passing a comma delimited String
	 * 
	 * @param keywords Keyword set for the task
	 */

	public void setKeywords(String keywords) {
		// add each keyword as a token in a set above
		Set<String> keywordsSet = null;
		// Null or empty input leaves _keywords null; getKeywordsSet then supplies an empty set on
		// first read.
		if (null != keywords && keywords.length() > 0) {
			// StringTokenizer drops empty tokens, so "a,,b" gives two keywords; tokens are not
			// trimmed, so "a, b" stores " b" with its space.
			StringTokenizer strTokenizer = new StringTokenizer(keywords, ","); // $NON-NLS-1$
			// The set is sized to the token count; repeated keywords collapse, so "a,a" yields one
			// entry.
			keywordsSet = new HashSet<String>(strTokenizer.countTokens());
			while (strTokenizer.hasMoreTokens()) {
				keywordsSet.add(strTokenizer.nextToken());
			}
		}
		_keywords = keywordsSet;
	}

	/**
	 * Get the keyword list for the task as a Set of Strings
	 * 
	 * @return keywords Keyword list for the task
	 */
	public Set<String> getKeywordsSet() {
		if (null == _keywords) {
			_keywords = new HashSet<String>(0);
		}
		return _keywords;
	}

	/**
	 * Get the keyword list for the task as a comma delimited String
	 * 
	 * @return keywords Keyword String for the task
	 */
	public String getKeywords() {
		Set<String> keywordsSet = getKeywordsSet();
		// The capacity of 40 characters per keyword is only a sizing hint; three keywords reserve
		// 120 characters.
		StringBuilder keywords = new StringBuilder(40 * keywordsSet.size());
		boolean first = true;
		for (String keyword : keywordsSet) {
			if (first) {
				first = false;
			}
			else {
				// The comma goes before every keyword but the first, so {"x","y"} gives "x,y" with
				// no trailing comma; order follows HashSet iteration and is not fixed.
				keywords.append(',');
			}
			keywords.append(keyword);
		}
		return keywords.toString();
	}

	/**
	 * Sets the type of task
	 * 
	 * @param type Type of task
	 */

	public void setType(String type) {
		_type = (null == type ? type : type.trim());
	}

	/**
	 * Returns the type of task
	 * 
	 * @return type Type of task
	 */

	public String getType() {
		return _type;
	}

	/**
	 * Sets the Stored Process path to execute
	 * 
	 * @param stpPath Stored Process path to execute
	 */
	public void setStoredProcessPath(String stpPath) {
		_stpPath = (null == stpPath ? stpPath : stpPath.trim());
	}

	/**
	 * Returns the Stored Process path to execute
	 * 
	 * @return stpPath Stored Process path to execute
	 */
	public String getStoredProcessPath() {
		return _stpPath;
	}

	/**
	 * Sets the SAS code to execute
	 * 
	 * @param sasCode SAS code to execute
	 */
	public void setSASCode(String[] sasCode) {
		// A null array is stored as an empty array, so _sasCode is never null once this setter has
		// run.
		int numItems = (null == sasCode ? 0 : sasCode.length);
		_sasCode = new String[numItems];
		if (0 < numItems) {
			// The array is copied so later changes to the caller's array do not alter the task;
			// the getter, however, returns the internal array itself.
			System.arraycopy(sasCode, 0, _sasCode, 0, numItems);
		}

	}

	/**
	 * Returns the SAS code to execute
	 * 
	 * @return sasCode SAS code to execute
	 */
	public String[] getSASCode() {
		return _sasCode;
	}

	/**
	 * Sets the reason why the task is in this state
	 * 
	 * @param executionState Reason why the task is in this state
	 */
	public void setExecutionState(String executionState) {
		_executionState = (null == executionState ? executionState : executionState.trim());
	}

	/**
	 * Returns the reason why the task is in this state
	 * 
	 * @return reason Reason why the task is in this state
	 */
	public String getExecutionState() {
		return _executionState;
	}

	/**
	 * Sets the status returned by the task
	 * 
	 * @param completionCode Status returned by the task
	 */
	public void setCompletionCode(String completionCode) {
		_completionCode = (null == completionCode ? completionCode : completionCode.trim());
	}

	/**
	 * Returns the status returned by the task
	 * 
	 * @return completionCode Status returned by the task
	 */
	public String getCompletionCode() {
		return _completionCode;
	}

	/**
	 * Sets the error message that describes any errors that occurred during the task execution
	 * 
	 * @param exceptionMsg Error message that describes any errors that occurred during the task
	 *           execution
	 */
	public void setExceptionMsg(String exceptionMsg) {
		_exceptionMsg = (null == exceptionMsg ? exceptionMsg : exceptionMsg.trim());
	}

	/**
	 * Returns the error message that describes any errors that occurred during the task execution
	 * 
	 * @return exceptionMsg Error message that describes any errors that occurred during the task
	 *           execution
	 */
	public String getExceptionMsg() {
		return _exceptionMsg;
	}

	/**
	 * Sets the name of the server context that can run the job
	 * 
	 * @param serverContextName Name of the server context that can run the job
	 */

	public void setServerContextName(String serverContextName) {
		_serverContextName = (null == serverContextName ? serverContextName : serverContextName
						.trim());
	}

	/**
	 * Returns the name of the server context that can run the job
	 * 
	 * @return serverContextName Name of the server context that can run the job
	 */

	public String getServerContextName() {
		return _serverContextName;
	}

	/**
	 * Sets the max time the task can be in an queued state
	 * 
	 * @param maxQueuedTime Max time the task can be in an queued state
	 */
	public void setMaxQueuedTime(long maxQueuedTime) {
		_maxQueuedTime = maxQueuedTime;
	}

	/**
	 * Returns the max time the task can be in an queued state
	 * 
	 * @return maxQueuedTime Max time the task can be in an queued state
	 */
	public long getMaxQueuedTime() {
		return _maxQueuedTime;
	}

	/**
	 * Sets the time the task can be in an executing state
	 * 
	 * @param maxExecutionTime Max time the task can be in an executing state
	 */
	public void setMaxExecutionTime(long maxExecutionTime) {
		this._maxExecutionTime = maxExecutionTime;
	}

	/**
	 * Returns the time the task can be in an executing state
	 * 
	 * @return maxExecutionTime Max time the task can be in an executing state
	 */
	public long getMaxExecutionTime() {
		return _maxExecutionTime;
	}

	/**
	 * Sets the time the task was submitted
	 * 
	 * @param submittedTime Time the task was submitted
	 */

	public void setSubmittedTime(Date submittedTime) {
		this._submittedTime = submittedTime;
	}

	/**
	 * Returns the time the task was submitted
	 * 
	 * @return submittedTime Time the task was submitted
	 */

	public Date getSubmittedTime() {
		return _submittedTime;
	}

	/**
	 * Sets the time the task was queued
	 * 
	 * @param queuedTime Time the task was queued
	 */

	public void setQueuedTime(Date queuedTime) {
		this._queuedTime = queuedTime;
	}

	/**
	 * Returns the time the task was queued
	 * 
	 * @return queuedTime Time the task was queued
	 */

	public Date getQueuedTime() {
		return _queuedTime;
	}

	/**
	 * Sets the time the task started executing
	 * 
	 * @param startedTime Time the task started executing
	 */

	public void setStartedTime(Date startedTime) {
		this._startedTime = startedTime;
	}

	/**
	 * Returns the time the task started executing
	 * 
	 * @return startedTime Time the task started executing
	 */

	public Date getStartedTime() {
		return _startedTime;
	}

	/**
	 * Sets the time the task completed
	 * 
	 * @param completedTime Time the task completed
	 */

	public void setCompletedTime(Date completedTime) {
		this._completedTime = completedTime;
	}

	/**
	 * Returns the time the task completed
	 * 
	 * @return completedTime Time the task completed
	 */

	public Date getCompletedTime() {
		return _completedTime;
	}

	/**
	 * Sets the number of times the task has executed
	 * 
	 * @param completedExecutions Number of times the task has executed
	 */

	public void setCompletedExecutions(int completedExecutions) {
		this._completedExecutions = completedExecutions;
	}

	/**
	 * Returns number of times the task has executed
	 * 
	 * @return completedExecution number of times the task has executed
	 */

	public int getCompletedExecutions() {
		return _completedExecutions;
	}

	/**
	 * Sets whether the task should execute as the client identity
	 * 
	 * @param runAsClientIdentityOnServer Whether the task should execute as the client identity
	 */

	public void setRunAsClientIdentityOnServer(boolean runAsClientIdentityOnServer) {
		this._runAsClientIdentityOnServer = runAsClientIdentityOnServer;
	}

	/**
	 * Returns whether the task should execute as the client identity
	 * 
	 * @return runAsClientIdentityOnServer Whether the task should execute as the client identity
	 */

	public boolean isRunAsClientIdentityOnServer() {
		return _runAsClientIdentityOnServer;
	}

	/**
	 * Sets flag for persisting the result package
	 * 
	 * @param persistingResultPackage Flag for persisting the result package
	 */

	public void setPersistingResultPackage(boolean persistingResultPackage) {
		this._persistingResultPackage = persistingResultPackage;
	}

	/**
	 * Returns flag for persisting the result package
	 * 
	 * @return flag for persisting the result package
	 */

	public boolean isPersistingResultPackage() {
		return _persistingResultPackage;
	}

	/**
	 * Sets the List of TaskResults from the task execution
	 * 
	 * @param taskResults List of TaskResults from the task execution
	 */
	public void setTaskResults(List<TaskResult> taskResults) {
		_taskResults = taskResults;
	}

	/**
	 * Returns the List of TaskResults from the task execution
	 * 
	 * @return taskResults List of TaskResults from the task execution
	 */
	public List<TaskResult> getTaskResults() {
		return _taskResults;
	}

	/**
	 * Sets the input parameters for the task execution
	 * 
	 * @param inputParms Input parameters for the task execution
	 */
	public void setInputParameters(Map<String, String[]> inputParms) {
		_inputParms = inputParms;
	}

	/**
	 * Returns the input parameters for the task execution
	 * 
	 * @return inputParms Input parameters for the task execution
	 */
	public Map<String, String[]> getInputParameters() {
		return _inputParms;
	}

	/**
	 * @see com.ralnoro.prompts.PromptValuesInterface
	 */
	public void setPromptValues(String promptValues) {
		_promptValues = promptValues;
	}

	/**
	 * @see com.ralnoro.prompts.PromptValuesInterface
	 */
	public String getPromptValues() {
		return _promptValues;
	}

	/**
	 * @see com.ralnoro.prompts.PromptValuesInterface
	 */
	public void setPromptValuesInterface(PromptValuesInterface promptValues) {
		// Prompt values are held only as XML text; a conversion failure leaves the field null.
		_promptValues = getXMLFromPromptValues(promptValues);
	}

	/**
	 * @see com.ralnoro.prompts.PromptValuesInterface
	 */
	public PromptValuesInterface getPromptValuesInterface() {
		// Parses the stored XML on each call, so each call returns a new object and changes to it
		// are not written back.
		PromptValuesInterface promptValues = getPromptValuesFromXML(_promptValues);
		return promptValues;
	}

	/**
	 * Sets the list of names of results that should be persisted from the task
	 * 
	 * @param outputParms List of names of results that should be persisted from the task
	 */
	public void setOutputParameters(List<String> outputParms) {
		_outputParms = outputParms;
	}

	/**
	 * Returns the list of names of results that should be persisted from the task
	 * 
	 * @return outputParms List of names of results that should be persisted from the task
	 */
	public List<String> getOutputParameters() {
		return _outputParms;
	}

	/**
	 * Sets the resources needed to execute the task
	 * 
	 * @param resources resources needed to execute the task
	 */
	public void setResources(String[] resources) {
		// Same null-to-empty and copy rule as setSASCode.
		int numItems = (null == resources ? 0 : resources.length);
		_resources = new String[numItems];
		if (0 < numItems) {
			System.arraycopy(resources, 0, _resources, 0, numItems);
		}

	}

	/**
	 * Returns the resources needed to execute the task
	 * 
	 * @return resources resources needed to execute the task
	 */
	public String[] getResources() {
		return _resources;
	}

	/**
	 * Returns the execution log for this execution of the task
	 * 
	 * @return the execution log for this execution of the task
	 */
	public LogLineItemList getSummaryLogEntries() {
		return _summaryLogEntries;
	}

	/**
	 * Sets the execution log for this execution of the task
	 * 
	 * @param summaryLogEntries log entries for the task execution
	 */
	public void setSummaryLogEntries(LogLineItemList summaryLogEntries) {
		_summaryLogEntries = summaryLogEntries;
	}

	/**
	 * Returns the historical list of TaskHistory for this task.
	 * 
	 * @return the execution history for this task
	 */
	public List<TaskHistory> getTaskHistory() {
		return _taskHistory;
	}

	/**
	 * Sets the historical list of TaskHistory for this task.
	 * 
	 * @param taskHistory the execution history for this task
	 */
	public void setTaskHistory(List<TaskHistory> taskHistory) {
		_taskHistory = taskHistory;
	}

	/**
	 * Adds a history record at the front of the history list
	 */
	public void insertTaskHistory(TaskHistory taskHistory) {
		if (null == _taskHistory) {
			_taskHistory = new ArrayList<TaskHistory>();
		}
		// Inserting at index 0 keeps the list newest first.
		_taskHistory.add(0, taskHistory);
	}

	/**
	 * Removes the first history entry whose id equals historyId. Fails if no history was ever set
	 * or historyId is null. The loop stops right after the removal, which is what avoids a
	 * ConcurrentModificationException from the for-each iterator.
	 */
	public void removeTaskHistory(String historyId) {
		for (TaskHistory taskHistory : _taskHistory) {
			if (historyId.equals(taskHistory.getId())) {
				_taskHistory.remove(taskHistory);
				break;
			}
		}
	}

	/**
	 * Returns null for null XML, for XML that fails to parse or read, and for XML that does not
	 * describe a PromptValuesInterface; the three exceptions are swallowed.
	 */
	public static PromptValuesInterface getPromptValuesFromXML(String xml) {
		PromptValuesInterface promptValues = null;
		if (xml != null) {
			try {
				PromptsReadingContext readingContext = PersistenceFactory
								.newReadingContext(new Log4JFactory());
				StringReader rdr = new StringReader(xml);
				Object object = PromptUtil.newObjectFromXML(rdr, null, readingContext);
				// The parsed object may be of another type; only PromptValuesInterface instances
				// are returned.
				if (object instanceof PromptValuesInterface) {
					promptValues = (PromptValuesInterface) object;
				}
			}
			catch (ParserConfigurationException e) {
			}
			catch (IOException e) {
			}
			catch (SAXException e) {
			}
		}
		return promptValues;
	}

	/**
	 * Returns null for null input or when the DOM builder or write step throws one of the caught
	 * exceptions.
	 */
	public static String getXMLFromPromptValues(PromptValuesInterface promptValues) {
		String xml = null;
		if (promptValues != null) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentBuilder = factory.newDocumentBuilder();
				Document doc = documentBuilder.newDocument();
				PromptsWritingContext writingContext = PersistenceFactory
								.newWritingContext((PromptValues) promptValues, new Log4JFactory());
				Element element = ((AbstractPersistence) promptValues).write(doc, writingContext);

				// Serializes only the written element, not the whole document.
				xml = XmlUtil.documentToString(element);
			}
			catch (ParserConfigurationException e) {
			}
			catch (BackingStoreException e) {
			}
		}
		return xml;
	}

}
