package com.ralnoro.smu.webinfpltfm;

import java.text.NumberFormat;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Provides helper methods related to obtaining status information.
 */
public final class StatusHelper implements Runnable {
 /**
  * Debug level on this logger switches both the periodic task and the logMemoryUsage output on and
  * off.
  */
 private static final Logger LOGGER = Logger.getLogger("com.ralnoro.smu.webinfpltfm.performance.memory");
 private static final NumberFormat NUMBERFORMAT = NumberFormat.getInstance();
 /**
  * Peak in-use heap seen across calls, in the units bytesToMB returns; only ever raised, never
  * reset, and read and written without synchronization.
  */
 private static long MAX_HEAP_MB = 0;

 /* Schedules the memory logger to run once every 30 minutes */
 private static final ScheduledExecutorService _scheduler = Executors.newSingleThreadScheduledExecutor();
 private static StopMemoryLogger _stopMemoryLogger = null;

 /**
  * Returns whether the memory logger is enabled.
  * @return True if the logger is enabled.
  */
 public static boolean isLogEnabled() {
  return LOGGER.isDebugEnabled();
 }

 /**
  * Prints memory usage to the memory logger.
  */
 public static void logMemoryUsage() {
  final Runtime runtime = Runtime.getRuntime();
  // Uses the currently allocated heap (totalMemory), not maxMemory, so "total" grows as the JVM
  // expands the heap.
  final long maxMemory = bytesToMB(runtime.totalMemory());
  final long freeMemory = bytesToMB(runtime.freeMemory());
  final long inUse = maxMemory - freeMemory;

  // The peak is tracked even when debug is off, so getMaxMemory stays current for callers that
  // skip logging.
  if (inUse > MAX_HEAP_MB) {
   MAX_HEAP_MB = inUse;
  }

  if (isLogEnabled()) {
   final StringBuilder stringBuilder = new StringBuilder(128).append(
     "MemoryUsage[used= " + NUMBERFORMAT.format(inUse) +
     " MB][free= " + NUMBERFORMAT.format(freeMemory) +
     " MB][total= " + NUMBERFORMAT.format(maxMemory) +
     " MB][maxUsed= " + NUMBERFORMAT.format(MAX_HEAP_MB) +
     " MB]");

   LOGGER.debug(stringBuilder.toString());
  }
 }

 public static long getMaxMemory() {
  return MAX_HEAP_MB;
 }

 /**
  * Divides by 1024*1024, so results are megabytes; for
  * example 10,485,760 bytes gives 10.
  */
 private static long bytesToMB(final long bytes) {
  final long bytesPerMB = 1024 * 1024;

  return bytes / bytesPerMB;
 }

 /**
  * Logs memory usage.
  */
 @Override
 public void run() {
  if (isLogEnabled()) {
   logMemoryUsage();
  }
 }

 /**
  * Standard memory logger is scheduled to run at startup and periodically logs memory usage to the standard logger.
  * Can execute the method multiple times without consequence.
  */
 public static void startLoggingMemoryUsage() {
  synchronized (_scheduler) {
   // A non-null stop task marks the logger as already scheduled, so repeat calls do nothing; it is
   // never cleared, so the logger cannot be restarted after a stop.
   if (null == _stopMemoryLogger) {
    final long initialDelayMinutes = 0; // Start running the memory logger immediately
    final long delayMinutes = 30; // Run it every 30 minutes
    final Runnable memoryUsageLogger = new StatusHelper();

    try {
     /* Run the memory logger once every 30 minutes, indefinitely (or until stopMemoryLogger manages to run) */
     final ScheduledFuture<?> memoryUsageFuture = _scheduler.scheduleWithFixedDelay(memoryUsageLogger, initialDelayMinutes, delayMinutes, TimeUnit.MINUTES);
     _stopMemoryLogger = new StopMemoryLogger(_scheduler, memoryUsageFuture);
    } catch (RejectedExecutionException rejectedExecutionEx) {
     if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Unable to schedule a task to log memory usage diagnostics.", rejectedExecutionEx);
     }
    }
   }
  }
 }

 /**
  * Stops the memory logger.
  */
 public static void stopLoggingMemoryUsage() {
  // The fields are read outside the start method's lock, so a concurrent start may not be seen
  // here.
  if (null != _stopMemoryLogger && !_scheduler.isShutdown()) {
   try {
    // Stopping runs as a task on the same single thread, so it executes only after any memory log
    // currently in progress finishes.
    _scheduler.schedule(_stopMemoryLogger, 0, TimeUnit.SECONDS); // Run it immediately
   } catch (RejectedExecutionException rejectedExecutionEx) {
    if (LOGGER.isDebugEnabled()) {
     LOGGER.debug("Unable to stop memory usage logger.", rejectedExecutionEx);
    }
   }
  }
 }
}
