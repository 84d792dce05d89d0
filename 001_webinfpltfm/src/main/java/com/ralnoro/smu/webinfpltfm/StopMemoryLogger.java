/*
 * Cancels a scheduled task and then shuts down its executor when run as a task itself.
 * StatusHelper builds one from its scheduler and the periodic memory-logging future, and schedules
 * it to stop logging.
 */
package com.ralnoro.smu.webinfpltfm;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import org.apache.log4j.Logger;

/**
 * Object to stop the memory logger scheduler.
 */
final class StopMemoryLogger implements Runnable {
 private final ScheduledExecutorService _scheduledExecutorService;
 private final ScheduledFuture<?> _scheduledFuture;

 StopMemoryLogger(final ScheduledExecutorService scheduledExecutorService, final ScheduledFuture<?> scheduledFuture) {
  _scheduledExecutorService = scheduledExecutorService;
  _scheduledFuture = scheduledFuture;
 }

 /**
  * Stops the memory logger.
  */
 @Override
 public void run() {
  if (null != _scheduledFuture) {
   final Logger logger = Logger.getLogger(this.getClass());

   if (logger.isDebugEnabled()) {
    logger.debug("Stopping memory logger.");
   }

   // Passing false lets a memory log already running finish. Shutdown then stops the executor from
   // accepting new tasks.
   _scheduledFuture.cancel(false);

   if (null != _scheduledExecutorService) {
    _scheduledExecutorService.shutdown();
   }
  }
 }
}
