package com.ralnoro.svcs.jobexecution.persistence;

import java.io.Serializable;

/**
 * JavaBean for retrieving name value pairs from a task execution.
 */
public class TaskHistoryResult implements Serializable {
	/**
	 * Id for the task history this row belongs to
	 */
	private String _historyId;
	/**
	 * Name of the name value pair
	 */
	private String _outputName;

	/**
	 * Value of the name value pair
	 */
	private String _outputValue;

	/**
	 * Serial number for serialization
	 */
	private static final long serialVersionUID = 1L;

	public void setHistoryId(String historyId) {
		// Unlike the ids in TaskHistory, this value is stored untrimmed.
		_historyId = historyId;
	}

	public String getHistoryId() {
		return _historyId;
	}

	public void setOutputName(String outputName) {
		_outputName = outputName;
	}

	public String getOutputName() {
		return _outputName;
	}

	public void setOutputValue(String outputValue) {
		// Name and value are stored exactly as given, whitespace included.
		_outputValue = outputValue;
	}

	public String getOutputValue() {
		return _outputValue;
	}
}
