/*
 * Runs a task's SAS code on a workspace server connection and gathers what the run produced.
 * TaskRunner copies the task's parameters and prompt values into this instance's prompt group and
 * checks them for duplicate names. It then starts a SubmitRunnable thread that submits %let
 * definitions followed by the code, and waits on a shared flag until that thread finishes. After
 * the submit it reads the SAS log, copies output macro variables into the results, and may store a
 * result package or the open connection in the job's drop box, publishing the drop box key as an
 * output parameter. createRunnable must be called first so the runner is registered; _promptGroup,
 * _promptValues, _waitObject and throwableFromSubmitLines are shared between the two threads.
 */
package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.iom.SAS.IDataService;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.IWorkspaceHelper;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.prompts.InvalidPromptValueException;
import com.ralnoro.prompts.PromptUtil;
import com.ralnoro.prompts.PromptValueNotFoundException;
import com.ralnoro.prompts.PromptValues;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.groups.PromptGroup;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.TransportException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.publish.ResultPackageInterface;
import com.ralnoro.services.publish.TransportFactory;
import com.ralnoro.services.publish.requester.RequesterTransportInterface;
import com.ralnoro.services.util.Names;
import com.ralnoro.svcs.cluster.balance.StickyRandomPolicy;
import com.ralnoro.svcs.cluster.httpinvoker.stateful.DropBox;
import com.ralnoro.svcs.cluster.httpinvoker.stateful.GenericDropBoxItem;
import com.ralnoro.svcs.jobexecution.SubmittedJobInterface;
import com.ralnoro.svcs.jobexecution.client.CompletionCode;
import com.ralnoro.svcs.jobexecution.client.JobException;
import com.ralnoro.svcs.jobexecution.client.TaskExecutionException;
import com.ralnoro.svcs.jobexecution.client.TaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskResults;
import com.ralnoro.svcs.jobexecution.client.TaskStatus;
import com.ralnoro.svcs.jobexecution.client.impl.SASTask;
import com.ralnoro.svcs.jobexecution.impl.i18n.RB;
import com.ralnoro.svcs.saslog.SASLogException;
import com.ralnoro.svcs.saslog.client.types.SASLogSummary;
import com.ralnoro.svcs.saslog.impl.iom.LanguageServiceSASLogReader;
import com.ralnoro.svcs.workspace.common.DataServiceUtil;
import com.ralnoro.text.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.omg.CORBA.UserException;

/**
 * {@link SubmittedTaskForWSPS} extends {@link SubmittedTask} for tasks that are executed by the 
 * SAS Workspace Server. It also supports obtaining a SAS 
 * log summary, and retrieving output parameters such a result package and connection. 
 * <p>
 * This type of {@link SubmittedTask} executes SAS code submitted to the Workspace Server.
 * </p>
 * <b>Note:</b> This class contains metadata information about the SAS code 
 * provided by the {@link TaskInterface task} controlled by the instance of 
 * this class, and it also tracks the run time execution of that 
 * submitted {@link TaskInterface task}.
 */
public class SubmittedTaskForWSPS extends SubmittedTask {
	private static final Logger LOGGER = Logger.getLogger(SubmittedTaskForWSPS.class);

	/**
	 * Holds every prompt definition for the run: names added by setParameterValue and definitions
	 * copied by setPromptValues; checkForDuplicates scans it.
	 */
	private PromptGroupInterface _promptGroup;
	/**
	 * Built on the same _promptGroup object, and read by prepareForSubmit to turn each value into
	 * %let statements.
	 */
	private PromptValuesInterface _promptValues;
	/**
	 * One-element flag that is both the monitor and the done marker: SubmitRunnable sets element 0
	 * to true and notifies, and TaskRunner.run waits in a loop until it is true, so a notify sent
	 * before the wait begins is not lost.
	 */
	private final boolean[] _waitObject = new boolean[] {false};
	/**
	 * Written by the submit thread before it sets the flag under _waitObject, so the waiting
	 * thread sees it once its wait loop ends.
	 */
	private Throwable throwableFromSubmitLines;

	/**
	 * Constructs a new {@link SubmittedTaskForWSPS}.
	 * @param task the {@link TaskInterface task} 
	 * which the submitted task will track.
	 * @param submittedJob the job that contains this submitted task.
	 */
	public SubmittedTaskForWSPS(TaskInterface task, SubmittedJobInterface submittedJob) {
		super(task, submittedJob);

		// Both constructors call init, so every instance starts with an empty prompt group and
		// values bound to it.
		init();
	}

	/**
	 * Constructs a new {@link SubmittedTaskForWSPS}.
	 * @param task the {@link TaskInterface task} 
	 * which the submitted task will track.
	 * @param submittedJob the job that contains this submitted task.
	 * @param id the ID of the submitted task.
	 */
	public SubmittedTaskForWSPS(TaskInterface task, SubmittedJobInterface submittedJob, String id) {
		super(task, submittedJob, id);

		init();
	}

	/**
	 * Initializes instance members.
	 */
	private void init() {
		_promptGroup = new PromptGroup();
		this._promptValues = new PromptValues(_promptGroup, null);
	}

	/**
	 * Creates the {@link TaskRunnable} that runs this task.
	 * 
	 * @param resources the task execution resources.
	 */
	@Override
	public TaskRunnable createRunnable(TaskResources resources) {
		TaskRunnable taskRunner = new TaskRunner(this, resources);
		setTaskRunner(taskRunner);
		return taskRunner;
	}

	/**
     * Runs the code associated with a {@link TaskInterface task}.
     */
	class TaskRunner implements TaskRunnable {
		private final SubmittedTaskForWSPS _thisTask;
		private final TaskResources _resources;
		/**
		 * Set only when code is submitted; cancel() does nothing while it is null, for example
		 * when a task only persists its connection and has no code.
		 */
		private ILanguageService _iLanguageService;
		
		/**
		 * Constructs a new instance of {@link TaskRunner}.
		 * 
		 * @param thisTask the submitted task corresponding to the task to run.
		 * @param resources the resources to be used to run the task.
		 */
		TaskRunner(SubmittedTaskForWSPS thisTask, TaskResources resources) {
			_thisTask = thisTask;
			_resources = resources;
		}
		
		/**
		 * Runs the task.
		 */
		public void run() throws TaskExecutionException,
				InterruptedException {
			SASTask sasTask = (SASTask) _thisTask.getTask();
			// A task may persist either its connection or its result package, not both; asking for
			// both fails before any server call.
			if (sasTask.isPersistingConnection() &&
					sasTask.isPersistingResultPackage())
				throw new TaskExecutionException(
						"Unable to persist both a connection and a result package.");

			String[] sasCode = (String[]) sasTask.getSASCode().toArray(new String[0]);
			ConnectionInterface connection = _resources.getConnection();
			TaskResults taskResults = getResults();

			// Code is submitted unless the task persists its connection and has zero code lines:
			// that case goes straight to the connection drop box step, while a task that persists
			// nothing is submitted even with no code.
			if (!sasTask.isPersistingConnection() ||
					(sasCode != null && sasCode.length > 0)) {
				IWorkspace iWorkspace =
					IWorkspaceHelper.narrow(connection.getObject());
				this._iLanguageService = iWorkspace.LanguageService();
			
				// A copy, so the result-package entries added below do not change the task's own
				// parameter map.
				Map<String, List<String>> parameters = new HashMap<String, List<String>>(sasTask.getParameters().size());
				parameters.putAll(sasTask.getParameters());
				// These two entries become macro variables for the submitted code; the archive's
				// location is read back afterwards from the output macro variable
				// _ARCHIVE_FULLPATH.
				if (sasTask.isPersistingResultPackage()) {
					parameters.put("_RESULT",
							Arrays.asList(new String[] { "Package_to_Archive" }));
					parameters.put("_ARCHIVE_PATH",
							Arrays.asList(new String[] { "%sysfunc(pathname(work))" }));
				}
				// Order matters: parameters become definitions first, prompt values are copied in
				// next, and only then are duplicates checked across both.
				setParameterValues(parameters);
				setPromptValues(sasTask.getPromptValues());
				checkForDuplicates();
				// SubmitRunnable reads _promptValues when its thread runs, so every value must be
				// set before start().
				Runnable runnable = new SubmitRunnable(this._iLanguageService, sasCode);
				Thread t = new Thread(runnable);
				t.setName(getClass().getName() + "_StatusThread_" + _thisTask.getID());
				
				try {
					/* The SAS code is submitted on a separate thread, so that an 
					 * interrupt of the waiting thread can cancel the running task.
					 */
					t.start();
					// The loop ends only when the flag is true, which also covers spurious wakeups
					// and a notify that arrives before this thread waits.
					synchronized (_waitObject) {
						while (!_waitObject[0]){                
							_waitObject.wait();
						}
					}
				} catch (InterruptedException e) {
					// On interrupt the server-side run is cancelled and the InterruptedException
					// is still rethrown; a cancel failure is only logged so it does not replace
					// the interrupt.
					try {
						cancel();
					} catch (JobException ex) {
						LOGGER.error("An exception was encountered attempting to cancel Task[ID=" + getID() + ']', ex);
					}
					throw e;
				}

				// An error captured on the submit thread fails the task here, before any log is
				// read.
				if (null != throwableFromSubmitLines) {
					throw new TaskExecutionException(throwableFromSubmitLines);
				}
				SASLogSummary sasLog = new SASLogSummary();
				sasLog.setTaskID(_thisTask.getID());
				try {
					LanguageServiceSASLogReader sasLogReader = new LanguageServiceSASLogReader(
							sasLog, _iLanguageService, _thisTask.getName());

					// A job log buffer size of 0 leaves the reader's own buffer size in place.
					if (_thisTask.getJob().getLogBufferSize() != 0) {
						sasLogReader.setBufferSize(_thisTask.getJob().getLogBufferSize());
					}
					sasLogReader.setPersistence(_thisTask.getPersistentStore());
					sasLogReader.setReadSASLogListing(sasTask.getReadSASLogListingFromServer());
					sasLogReader.read(_thisTask.getID());
				} catch (SASLogException e) {
					throw new TaskExecutionException(
							"Unable to retrieve SAS log from run of workspace server task: "
							    + _thisTask.getName(), e);
				}
				taskResults.setSASLogSummary(sasLog);

				// Every output parameter name the task declares is looked up on the server, and
				// each returned pair is copied into the results.
				setOuputMacroVariables(iWorkspace.DataService(), taskResults,
						sasTask.getOutputParameters());

				if (sasTask.isPersistingResultPackage()) {
					Exception e = null;
					try {				
						IDataService iDataService = iWorkspace.DataService();
						DataServiceUtil dataServiceUtil = new DataServiceUtil(iDataService);
						Set<String> archiveFullPathSet = new HashSet<String>(1);
						archiveFullPathSet.add("_ARCHIVE_FULLPATH");
						Map<String, String> archiveFullPathMap =
							dataServiceUtil.getOutputMacroVariables(archiveFullPathSet, false);
						String archiveFullPath = archiveFullPathMap.get("_ARCHIVE_FULLPATH");
						// Without a value for _ARCHIVE_FULLPATH there is no path to fetch from, so
						// the task fails rather than asking the transport for a package.
						if (archiveFullPath == null)
							throw new TaskExecutionException("Unable to retrieve " +
									"result package because _ARCHIVE_FULLPATH was not set.");
						TransportFactory f = new TransportFactory();
						RequesterTransportInterface req = f.getRequesterTransport(iWorkspace, archiveFullPath, (String[][]) null, _resources.getSessionCtx());
						ResultPackageInterface pkg = req.getResultPackage();
						
						// A null package stores nothing and leaves keep-alive unchanged; otherwise
						// the package and its cleanup handler are stored in the job's drop box for
						// the task's execution timeout, and the key is published as
						// sas.dropbox.key.
						if (pkg != null) {
							WorkspaceDropBoxCleanupHandler
							lHandler = new WorkspaceDropBoxCleanupHandler(pkg, _resources.getConnection());
							Object[] contents = new Object[] { pkg, lHandler };
							// The sticky URI is set only around the store call and cleared in
							// finally, even if store throws.
							StickyRandomPolicy.setSelectedURI(this._thisTask.getJob().getStickyRandomURI());
							try {
								String key = _thisTask.getJob().getDropBox().store(contents, lHandler, _thisTask.getExecutionTimeout());
								taskResults.setOutputParameter("sas.dropbox.key", key);
							}
							finally {
								StickyRandomPolicy.clearSelectedURI();
							}
							_thisTask.getJob().setKeepAlive(true);
						}
					} catch (UserException ue) {
						e = ue;
					} catch(TransportException te) {
						e = te;
					}
					if (e != null)
						throw new TaskExecutionException("Unable to retrieve or publish the result package " +
								"from server for task: " + _thisTask.getName(), e);
				}
			}

			// Runs whether or not code was submitted: the open connection, with a cleanup handler
			// that has no package, is stored under SubmittedTask.CONNECTION_DESTRUCTION and its
			// key is published as sas.connection.dropbox.key.
			if (sasTask.isPersistingConnection()) {
				WorkspaceDropBoxCleanupHandler lHandler =
					new WorkspaceDropBoxCleanupHandler(null, connection);
				GenericDropBoxItem item = new GenericDropBoxItem(connection,
						lHandler, SubmittedTask.CONNECTION_DESTRUCTION);
				DropBox dropBox = _thisTask.getJob().getDropBox(); 
				StickyRandomPolicy.setSelectedURI(this._thisTask.getJob().getStickyRandomURI());
				try {
					String key = item.storeIn(dropBox, _thisTask.getExecutionTimeout());
					taskResults.setOutputParameter("sas.connection.dropbox.key", key);
				}
				finally {
					StickyRandomPolicy.clearSelectedURI();
				}
				_thisTask.getJob().setKeepAlive(true);
			}
		}

		/**
		 * Asks DataServiceUtil for the named macro variables and copies each returned name and
		 * value into the results; a server-side UserException becomes a TaskExecutionException.
		 */
		private void setOuputMacroVariables(IDataService iDataService,
				TaskResults taskResults, Set<String> outputParameterNames)
		throws TaskExecutionException {
			try {
				DataServiceUtil dataServiceUtil = new DataServiceUtil(
						iDataService);
				for (Map.Entry<String, String> outputParameter : dataServiceUtil.getOutputMacroVariables(
						outputParameterNames, true).entrySet()) {
					taskResults.setOutputParameter(outputParameter.getKey(), outputParameter.getValue());
				}
				return;
			} catch (UserException ue) {
				throw new TaskExecutionException(ue);
			}
		}

		private void setParameterValues(Map<String, List<String>> map)
		throws TaskExecutionException {
			for (
					Map.Entry<String, List<String>> entt : map.entrySet()) 
				setParameterValue(entt.getKey(), entt.getValue());
		}

		/**
		 * Lower-cases the name with the English locale, so the result does not depend on the
		 * default locale and 'MyParm' and 'myparm' map to one definition, then rejects names that
		 * fail the SAS variable-name check. An existing definition keeps valueCount at 0, so the
		 * whole list is set as its value; a new name gets a TextDefinition added to _promptGroup.
		 */
		private PromptDefinitionInterface setParameterValue(String name, List<String> values)
		throws TaskExecutionException {
			String paramName = name;
			try {
				paramName = paramName.toLowerCase(Locale.ENGLISH);
				Names.validateSASVariableName(paramName, true);
			} catch (Exception ex) {
				// Only the message of the validation failure is carried into the
				// TaskExecutionException.
				throw new TaskExecutionException(ex.getMessage());
			}

			int valueCount = 0;
			PromptDefinitionInterface pd =
				_promptValues.getPromptDefinition(paramName, true);
			if (pd == null) {
				// A null list is rejected only for names that have no definition yet.
				if (null == values) {
					throw new TaskExecutionException(Message.format(RB.getResources(), 
							"SubmittedTaskForWSP.onlyStrValsNotNull.ex.fmt.txt", paramName));
				}
				valueCount = values.size();
				TextDefinition myPromptDef = new TextDefinition(paramName);
				// For example, values [a, b] lift the maximum value count to Integer.MAX_VALUE,
				// while a single value keeps the TextDefinition's own maximum.
				if (valueCount > 1) {
					myPromptDef.setMaximumValueCount(Integer.MAX_VALUE);
				}
				pd = myPromptDef;
				_promptGroup.addPromptDefinition(pd);
			}

			try {
				if (1 == valueCount) {
					/* A single value is passed on its own. */
					_promptValues.setPromptValue(pd, values.get(0));
				} else {
					/* Otherwise the whole list is passed as the value. */
					_promptValues.setPromptValue(pd, values);
				}
			} catch (InvalidPromptValueException e) {
				throw new TaskExecutionException(e);
			}
			return pd;
		}

		/**
		 * Copies each incoming definition, in visual order, into this task's group along with its
		 * value; a null promptValues adds nothing, and collisions with parameter names are left
		 * for checkForDuplicates to report.
		 */
		private void setPromptValues(PromptValuesInterface promptValues)
		throws TaskExecutionException {
			if (promptValues != null) {
				List<PromptDefinitionInterface> incomingDefs =
						PromptUtil.getVisualOrderOfDefinitions(promptValues, true);
				for (PromptDefinitionInterface incomingDef : incomingDefs) {
					Object value;
					try {
						value = promptValues.getPromptValue(incomingDef);
						_promptGroup.addPromptDefinition(incomingDef);
						_promptValues.setPromptValue(incomingDef, value);
					} catch (PromptValueNotFoundException e) {
						throw new TaskExecutionException(e);
					} catch (InvalidPromptValueException e) {
						throw new TaskExecutionException(e);
					}
				}
			} 
		}

		/**
		 * Two passes: duplicate definition names in _promptGroup, then duplicate macro names
		 * derived from _promptValues with the default locale. Each pass joins the duplicate keys
		 * with a localized separator and throws with their count; for example, keys a and b give
		 * "a", the separator, "b", and a count of 2.
		 */
		private void checkForDuplicates() throws TaskExecutionException {
			Map<Object, Object> dupMap =
				PromptUtil.getDuplicateDefintionsByName(_promptGroup);
			Set<Object> keyset = dupMap.keySet();
			int dupMapSize = keyset.size();
			if (dupMapSize > 0) {
				String listItemSeparator =
					RB.getStringResource("SubmittedTaskForWSP.listItemSeparator.txt");
				// Only an initial StringBuilder capacity per key; longer keys simply grow the
				// buffer.
				int numCharsPerKey = 20;
				StringBuilder sb = new StringBuilder(dupMapSize * numCharsPerKey);
				int index = 0;
				for (Object key : keyset) {
					if (index++ > 0) {
						sb.append(listItemSeparator);
					}
					sb.append(key.toString());
				}
				throw new TaskExecutionException(Message.format(RB.getResources(),
						"SubmittedTaskForWSP.dupPrompts.ex.fmt.txt", Integer.valueOf(dupMapSize),
						sb.toString()));
			}

			dupMap = PromptUtil.getDuplicateMacrosByName(_promptValues, 
					Locale.getDefault());
			keyset = dupMap.keySet();
			dupMapSize = keyset.size();
			if (dupMapSize > 0) {
				String listItemSeparator = 
					RB.getStringResource("SubmittedTaskForWSP.listItemSeparator.txt");
				int numCharsPerKey = 20;
				StringBuilder sb = new StringBuilder(dupMapSize * numCharsPerKey);
				int index = 0;
				for (Object key : keyset) {
					if (index++ > 0) {
						sb.append(listItemSeparator);
					}
					sb.append(key.toString());
				}
				throw new TaskExecutionException(Message.format(RB.getResources(),
						"SubmittedTaskForWSP.dupPromptsAfterExpn.ex.fmt.txt",
						Integer.valueOf(dupMapSize),
						sb.toString()));
			}
		}

		/**
		 * Cancels the execution of the associated task, if it is running.
		 */
		public void cancel() throws JobException {
			// Does nothing until run() has obtained the language service. On success the task's
			// completion code becomes CANCELED; a GenericError is logged and rethrown as a
			// JobException carrying its message.
			if (null != this._iLanguageService) {
				String taskIDName = getTaskIDName();
				try {
					if (SubmittedTaskForWSPS.LOGGER.isInfoEnabled()) {
						SubmittedTaskForWSPS.LOGGER.info("Canceling execution of workspace " + taskIDName);
					}
					this._iLanguageService.Cancel();
					TaskStatus taskStatus = this._thisTask.getStatus();
					taskStatus.setCompletionCode(CompletionCode.CANCELED);
					if (SubmittedTaskForWSPS.LOGGER.isInfoEnabled()) {
						SubmittedTaskForWSPS.LOGGER.info("Canceled execution of workspace " + taskIDName);
					}
				} catch (GenericError e) {
					String msg = "Unable to cancel execution of workspace " + taskIDName 
					+ "[error=" + e.getMessage() + ']';
					SubmittedTaskForWSPS.LOGGER.error(msg, e);
					throw new JobException(msg);
				}
			}
		}
	}

	/**
	 * Runs on its own thread; the constructor copies the code lines into a new array, treating a
	 * null array as zero lines.
	 */
	private class SubmitRunnable implements Runnable {
		private final ILanguageService iLanguageService;
		private final String[] sasCode;

		SubmitRunnable(ILanguageService iLanguageService, String[] sasCode) {
			this.iLanguageService = iLanguageService;
			int numLines = null == sasCode ? 0 : sasCode.length;
			this.sasCode = new String[numLines];
			if (0 < numLines) {
				System.arraycopy(sasCode, 0, this.sasCode, 0, numLines);
			}
		}

		public void run() {
			/*
			 * An exception from the submit is kept in throwableFromSubmitLines, 
			 * so that TaskRunner.run() can rethrow it as a 
			 * TaskExecutionException on the waiting thread. The waiting 
			 * thread is always notified when the submit ends.
			 */
			Exception exception = null;
			String taskMsg = "Task[ID=" + SubmittedTaskForWSPS.this.getID() + ']';
			String threadName = Thread.currentThread().getName();
			if (SubmittedTaskForWSPS.LOGGER.isDebugEnabled()) {
				SubmittedTaskForWSPS.LOGGER.debug("Submitting SAS code to the Language"
						+ " Service for " + taskMsg + " on thread " + threadName);
			}
			try {
				try {
					// Macro definitions are submitted before the task's code so that code can use
					// every parameter and prompt as a macro variable; an empty definition list
					// skips that submit.
					String[] sasCodeMacroDefs = prepareForSubmit();
					if (0 < sasCodeMacroDefs.length) {
						this.iLanguageService.SubmitLines(sasCodeMacroDefs);
					}
					this.iLanguageService.SubmitLines(this.sasCode);
				} catch (TaskExecutionException e) {
					exception = e;
				} catch (GenericError e) {
					exception = e;
				} catch (RuntimeException e) {
					exception = e;
				} 
			} finally {
				if (null != exception) {
					if (SubmittedTaskForWSPS.LOGGER.isDebugEnabled()) {
						int stringLength = 128;
						StringBuilder sb = new StringBuilder(stringLength)
						.append("Exception thrown from run of ").append(taskMsg)
						.append(':').append(System.getProperty("line.separator"))
						.append(exception.getClass().getName()).append(" : ").append(exception.getMessage());
						SubmittedTaskForWSPS.LOGGER.debug(sb.toString());
					}
					SubmittedTaskForWSPS.this.throwableFromSubmitLines = exception;
				}
				synchronized (_waitObject) {
					_waitObject[0] = true;                
					_waitObject.notify();
				}
			}
		} 

		/**
		 * Walks the definitions in visual order and asks each one's data type for its macro
		 * variables, so one prompt may yield several name and value pairs, and each pair becomes a
		 * line of the form "%let name=value;\n". A definition with no value fails with the
		 * inconsistency message.
		 */
		private String[] prepareForSubmit() throws TaskExecutionException {
			List<PromptDefinitionInterface> parmList =
				PromptUtil.getVisualOrderOfDefinitions(SubmittedTaskForWSPS.this._promptValues, true);
			
			int numberOfParms = parmList.size();
			ArrayList<String> names = new ArrayList<String>(numberOfParms);
			ArrayList<String> values = new ArrayList<String>(numberOfParms);
			for (int i = 0; i < numberOfParms; i++) {
				PromptDefinitionInterface promptDefinition = parmList.get(i);
				Object value = null;
				try {
					value = _promptValues.getPromptValue(promptDefinition);
				} catch (PromptValueNotFoundException e1) {
					throw new TaskExecutionException(
							RB.getStringResource("SubmittedTaskForWSP.incon.ex.txt"), e1);
				}
				DataTypeInterface dti = promptDefinition.getPromptDataType();
				Map<String, String> map = dti.getMacroVariableValues(promptDefinition, value, Locale.getDefault());

				for (Map.Entry<String,String> mapEntry : map.entrySet()) {
					names.add(mapEntry.getKey());
					values.add(mapEntry.getValue());
				}
			}

			String[] macroDefs = new String[names.size()];
			for (int i = 0; i < macroDefs.length; i++) {
				macroDefs[i] = "%let " + names.get(i) 
					+ '=' + makeSafeForMacro(values.get(i)) + ";\n";
			}
			return macroDefs;
		}
	}

	/**
	 * Quotes the special characters only when the value contains one of % & ' " ;, escaping %
	 * first so the % signs inserted by the later replacements are not escaped again. For example,
	 * It's 50% becomes It's 50%nrstr(%%) and then It%nrstr(%')s 50%nrstr(%%).
	 */
	private static String makeSafeForMacro(String val) {
		String newValue = val;
		if (newValue.matches("(?s).*[%&'\";].*")) {
			newValue = newValue.replaceAll("%", "%nrstr(%%)");
			newValue = newValue.replaceAll("'", "%nrstr(%')");
			newValue = newValue.replaceAll("\"", "%nrstr(%\")");
			newValue = newValue.replaceAll("&", "%nrstr(&)");
			newValue = newValue.replaceAll(";", "%nrstr(;)");
		}
		// Line breaks always become spaces, with \r\n handled first so it yields one space rather
		// than two; this keeps each %let statement on a single line.
		newValue = newValue.replaceAll("\r\n", " ");
		newValue = newValue.replaceAll("\r", " ");
		newValue = newValue.replaceAll("\n", " ");
		return newValue;
	}
}
