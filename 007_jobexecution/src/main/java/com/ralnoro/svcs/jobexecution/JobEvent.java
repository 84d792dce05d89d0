package com.ralnoro.svcs.jobexecution;

import com.ralnoro.svcs.jobexecution.client.ExecutionState;

/**
 * A job execution event.
 *
 */

public class JobEvent extends ExecutionEvent {

   /**
    * Creates a JobEvent instance.
    *
    * @param id The unique job ID.  Can not be null.
    * @param executionState The execution State for this event.  Can not be null.
    */
   public JobEvent(final String id, final ExecutionState executionState) {
      // ExecutionEvent rejects a null ID or execution state, so a JobEvent never carries either as
      // null.
      super(id, executionState);
   }
}
