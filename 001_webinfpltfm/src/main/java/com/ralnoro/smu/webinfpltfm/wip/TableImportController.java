/*
 * Runs table imports on two thread pools: a fixed producer pool, sized by the core pool size,
 * executes one TableImportWorker per submitted task, and a consumer ThreadPoolExecutor with a
 * bounded work queue is exposed through getConsumers. Pool and queue sizes default from system
 * properties, falling back to 5, 5 and 100, and the setters change them before start reads them.
 * stop shuts both pools down and clears them, after which start may be called again.
 */
package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.StatusHelper;
import com.ralnoro.smu.webinfpltfm.TableImportResult;

import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public final class TableImportController {

	public static final String QUEUE_SIZE = "importer.queue.size";
	
	public static final String POOL_SIZE_MAX = "importer.pool.max";
	
	public static final String POOL_SIZE_MIN = "importer.pool.min";
	
	/**
	 * Overrides the default queue size and throws IllegalArgumentException for values below 1.
	 */
	public TableImportController(int queueSize) {
		setQueueSize(queueSize);
	}
	
	public void setKeepAliveTime(long keepAliveTime, TimeUnit unit) {
		_keepAliveTime = keepAliveTime;
		_keepAliveTimeUnit = unit;
	}
	
	public int getPoolSizeMax() {
		return _maxPoolSize;
	}
	
	public int getPoolSizeMin() {
		return _corePoolSize;
	}
	
	/**
	 * Checks max against min first, then each against 1; the values only take effect at the next
	 * start.
	 */
	public void setPoolSize(int minPoolSize, int maxPoolSize) {
		if (maxPoolSize < minPoolSize)
			throw new IllegalArgumentException("Max pool size must be greater than or equal to the core pool size.");
		if (1 > maxPoolSize)
			throw new IllegalArgumentException("Max pool size must be greater than or equal to 1.");
		if (1 > minPoolSize)
			throw new IllegalArgumentException("Core pool size must be greater than or equal to 1.");
		
		_corePoolSize = minPoolSize;
		_maxPoolSize = maxPoolSize;
	}
	
	public int getQueueSize() {
		return _queueSize;
	}
	
	public void setQueueSize(int queueSize) {
		if (1 > queueSize)
			throw new IllegalArgumentException("The queue size must be greater than or equal to 1.");
		
		_queueSize = queueSize;
		if (LOGGER.isInfoEnabled())
			LOGGER.info("TableImportController[queueSize=" + queueSize + ']');
	}
	
	public void start() {
		if (null != _consumers)
			throw new IllegalStateException("This controller has already been started.");
			
		// With a bounded queue the consumer pool grows past its core size only once the queue is
		// full; at core 5, max 5 and queue 100, a task arriving while 5 threads are busy and 100
		// tasks wait is rejected with RejectedExecutionException under the default policy.
		BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(_queueSize);
		_consumers = new ThreadPoolExecutor(_corePoolSize, _maxPoolSize, _keepAliveTime, _keepAliveTimeUnit, workQueue);
		_producers = Executors.newFixedThreadPool(_corePoolSize);
		
		if (LOGGER.isInfoEnabled()) 
			LOGGER.info("Producers[" + "pool=" + _corePoolSize + ']');
		
		StatusHelper.startLoggingMemoryUsage();
	}
	
	/**
	 * Synchronized so a task is submitted at most once even from several threads; returns null
	 * when the task was already submitted or the controller is not started.
	 */
	public Future<TableImportResult> submit(TableImportTask tableImportTask) {
		Future<TableImportResult> future = null;
		
		synchronized(this) {
			if (!tableImportTask.isSubmitted() && null != _producers) {
				if (LOGGER.isInfoEnabled())
					LOGGER.info("Submitting table for import: " + tableImportTask.getTableName());

				TableImportWorker processor = new TableImportWorker(tableImportTask);
				future = _producers.submit(processor);
				tableImportTask.setIsSubmitted(true);
			}
		}
		
		return future;
	}
	
	public ExecutorService getConsumers() {
		return _consumers;
	}
	
	public ExecutorService getProducers() {
		return _producers;
	}
	
	public void stop() {
		synchronized(this) {
			StatusHelper.stopLoggingMemoryUsage();
			if (null != _producers) {
				_producers.shutdown();
				try {
					// A zero timeout makes this return at once, so stop does not wait for running
					// imports to finish.
					_producers.awaitTermination(0, TimeUnit.NANOSECONDS);
				} catch (InterruptedException ie) {
					LOGGER.error("The producer was interrupted while awaiting termination after shutdown.", ie);
				} finally {
					_producers = null;
				}
			}
			if (null != _consumers) {
				_consumers.shutdown();
				try {
					_consumers.awaitTermination(0, TimeUnit.NANOSECONDS);
				} catch (InterruptedException ie) {
					LOGGER.error("The consumers were interrupted while awaiting termination after shutdown.", ie);
				} finally {
					_consumers = null;
				}
			}
		}
	}

	private static final Logger LOGGER = Logger.getLogger(TableImportController.class);

	/**
	 * Values come from the system properties named by the constants above, falling back to 5 core
	 * threads, 5 max threads and a queue of 100; a non-numeric value throws NumberFormatException
	 * when a controller is constructed.
	 */
	private static final Properties DEFAULT_PROPERTIES;
	
	static {
		DEFAULT_PROPERTIES = new Properties();
			
		String minThreadStr = Integer.toString(5);
		String maxThreadStr = Integer.toString(5);
		
		String val = System.getProperty(POOL_SIZE_MIN, minThreadStr);
		DEFAULT_PROPERTIES.put(POOL_SIZE_MIN, val);
		
		val = System.getProperty(POOL_SIZE_MAX, maxThreadStr);
		DEFAULT_PROPERTIES.put(POOL_SIZE_MAX, val);
		
		val = System.getProperty(QUEUE_SIZE, Integer.toString(100));
		DEFAULT_PROPERTIES.put(QUEUE_SIZE, val);
	}

	private int _corePoolSize = Integer.valueOf(DEFAULT_PROPERTIES.getProperty(POOL_SIZE_MIN));
	private int _maxPoolSize = Integer.valueOf(DEFAULT_PROPERTIES.getProperty(POOL_SIZE_MAX));
	private long _keepAliveTime = 20L;
	private TimeUnit _keepAliveTimeUnit = TimeUnit.SECONDS;
	private int _queueSize = Integer.valueOf(DEFAULT_PROPERTIES.getProperty(QUEUE_SIZE));
	private ExecutorService _producers;
	private ExecutorService _consumers;
}
