/*
 * Holds one archive rule that pairs an action type with an object type and a frequency, plus
 * helpers that test whether each type is set and whether a pair matches. A type counts as set when
 * it differs from the sentinel -2, so a rule built with the no-argument constructor has both types
 * at 0 and reports both as present.
 */
package com.ralnoro.svcs.audit.dao;

public class AuditArchiveRule {
	private long id;
	private long actionType;
	private long objectType;
	private long frequency;

	/**
	 * True only when both types differ from the sentinel: actionType 5 with objectType -2 gives
	 * false.
	 */
	public boolean isFullyPopulated() {
		return DEFAULT_IDENTIFIER != actionType && DEFAULT_IDENTIFIER != objectType;
	}

	public boolean hasActionType() {
		return DEFAULT_IDENTIFIER != actionType;
	}

	public boolean hasObjectType() {
		return DEFAULT_IDENTIFIER != objectType;
	}

	private static final int DEFAULT_IDENTIFIER = -2;

	public AuditArchiveRule() {
	}

	public AuditArchiveRule(long actionType, long objectType, long frequency) {
		this.actionType = actionType;
		this.objectType = objectType;
		this.frequency = frequency;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getActionType() {
		return actionType;
	}

	public void setActionType(long actionType) {
		this.actionType = actionType;
	}

	public long getObjectType() {
		return objectType;
	}

	public void setObjectType(long objectType) {
		this.objectType = objectType;
	}

	public long getFrequency() {
		return frequency;
	}

	public void setFrequency(long frequency) {
		this.frequency = frequency;
	}

	@Override
	public String toString() {
		return "AuditArchiveRule [id=" + id + ", actionType=" + actionType + ", objectType=" + objectType
				+ ", frequency=" + frequency + "]";
	}

	/**
	 * Compares both values exactly, so a rule holding the sentinel -2 matches only an input of -2.
	 */
	public boolean matches(long actionTypeIn, long objectTypeIn) {
		return actionTypeIn == actionType && objectTypeIn == objectType;
	}
}
