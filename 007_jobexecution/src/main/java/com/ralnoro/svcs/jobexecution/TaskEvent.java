package com.ralnoro.svcs.jobexecution;

import com.ralnoro.svcs.jobexecution.client.ExecutionState;

/**
 * A task execution event.
 *
 */

public class TaskEvent extends ExecutionEvent {

   /**
    * Creates a TaskEvent instance.
    *
    * @param id The unique task ID.  Can not be null.
    * @param executionState The execution State for this event.  Can not be null.
    */
   public TaskEvent(final String id, final ExecutionState executionState) {
      // ExecutionEvent rejects a null ID or execution state, so a TaskEvent never carries either
      // as null.
      super(id, executionState);
   }
}
