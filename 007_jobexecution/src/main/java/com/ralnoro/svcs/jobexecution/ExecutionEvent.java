package com.ralnoro.svcs.jobexecution;

import com.ralnoro.svcs.jobexecution.client.ExecutionState;

/**
 * An execution event; the base class for job and task events.
 *
 */

public class ExecutionEvent {
   // Declare class members.
   private final String _id;
   private final ExecutionState _executionState;

   /**
    * Creates an ExecutionEvent instance.
    *
    * @param id The unique job or task ID.  Can not be null.
    * @param executionState The execution State for this event.  Can not be null.
    */
   public ExecutionEvent(final String id, final ExecutionState executionState) {
      // Both checks run before any field is assigned, so an event is never partly built and both
      // getters can rely on non-null values.
      if (null == id)
         throw new IllegalArgumentException("An ID must be specified.");
      if (null == executionState)
         throw new IllegalArgumentException("An execution state must be specified.");

      _id             = id;
      _executionState = executionState;
   }

   /**
    * Gets the ID.
    *
    * @return The ID.
    */
   public String getID() {
      return _id;
   }

   /**
    * Gets the execution state.
    *
    * @return The execution state.
    */
   public ExecutionState getExecutionState() {
      return _executionState;
   }
}
