package com.ralnoro.smu.webinfpltfm.schema.version_6_0;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.ColumnSpecification;
import com.ralnoro.smu.webinfpltfm.ColumnSpecificationInterface;

import org.apache.log4j.Logger;

/**
 * Removes the qualifier, up to and including the first period, from a
 * workflow object ID column value.
 */
public final class WorkflowObjectIDUnqualifier extends ColumnSpecification
		implements ColumnSpecificationInterface {
	// Logger
	private static final Logger LOGGER = Logger
			.getLogger(WorkflowObjectIDUnqualifier.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralnoro.smu.webinfpltfm.ColumnSpecification#processColumn(com.ralnoro.smu
	 * .webinfpltfm.ColumnDefinition, com.ralnoro.smu.webinfpltfm.ColumnDefinition,
	 * java.lang.Object)
	 */
	@Override
	public Object processColumn(final ColumnDefinition fromColumnDefinition,
			final ColumnDefinition toColumnDefinition, Object data) {
		// The trace check is read once, so the log message string is only built when tracing is
		// on.
		final boolean isLogEnabled = LOGGER.isTraceEnabled();

		// Cast the incoming data as a string
		final String sourceWorkflowObjectID = (String) data;

		// Find the object ID
		final int index = sourceWorkflowObjectID.indexOf('.');
		// A value with no period is passed through unchanged.
		String workflowObjectID = sourceWorkflowObjectID;
		// Only the first period is used. For example, "a.b.c" becomes "b.c", and ".x" becomes "x".
		if (-1 < index) {
			// Unqualify the workflow ID
			workflowObjectID = sourceWorkflowObjectID.substring(index + 1);

			if (isLogEnabled) {
				LOGGER.trace("Workflow object ID has been changed from "
						+ sourceWorkflowObjectID + " to " + workflowObjectID);
			}
		}

		// The base class still handles the unqualified value, so its column conversion still
		// applies.
		return super.processColumn(fromColumnDefinition, toColumnDefinition,
				workflowObjectID);
	}
}
