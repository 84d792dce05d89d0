package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.StatusHelper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * 
 * Controller for managing table exports.
 * 
 */
public class TableExportController
{
	private static final Logger LOGGER = Logger.getLogger(TableExportController.class);

	/** The property for the maximum thread pool setting. */
	public static final String POOL_SIZE_MAX = "exporter.pool.max";

	/** The property for the minimum thread pool setting. */
	public static final String POOL_SIZE_MIN = "exporter.pool.min";

	/** The default value for the maximum and minimum thread pool size. */
	private static final String DEFAULT_POOL_SIZE = Integer.toString(2);

	/** The maximum size for the producer thread pool. */
	private final int _producersThreadPoolSize = Integer.valueOf(System.getProperty(POOL_SIZE_MAX, DEFAULT_POOL_SIZE));

	/**
	 * The system properties are read once per instance; a value that is not a number makes
	 * construction fail with NumberFormatException.
	 */
	private int _corePoolSize = Integer.valueOf(System.getProperty(POOL_SIZE_MIN, DEFAULT_POOL_SIZE));
	private int _maxPoolSize = _producersThreadPoolSize;
	private long _keepAliveTime = 20;
	private TimeUnit _keepAliveTimeUnit = TimeUnit.SECONDS;
	private int _queueSize = 100;
	/**
	 * The producer pool is sized from exporter.pool.max at construction time, so setPoolSize only
	 * affects the consumer pool created in start.
	 */
	private ExecutorService _producers = Executors.newFixedThreadPool(_producersThreadPoolSize);
	private ExecutorService _consumers;

	/**
	 * Sets the exporter poll wait keep-alive time.
	 * 
	 * @param keepAliveTime
	 *            the amount of time to wait before exiting if there are no more
	 *            tables to export.
	 * @param timeUnit
	 *            the time unit for the keep-alive time.
	 */
	public void setKeepAliveTime(long keepAliveTime, TimeUnit timeUnit)
	{
		_keepAliveTime = keepAliveTime;
		_keepAliveTimeUnit = timeUnit;
	}

	/**
	 * Gets the thread pool size.
	 * 
	 * @return the current size of the thread pool.
	 */
	public int getPoolSizeMax()
	{
		return _maxPoolSize;
	}

	/**
	 * Gets the minimum size of the pool.
	 * 
	 * @return the current minimum size of the pool.
	 */
	public int getPoolSizeMin()
	{
		return _corePoolSize;
	}

	/**
	 * Sets the thread pool size.
	 * 
	 * @param corePoolSize
	 *            the size of the thread pool.
	 * @param maxPoolSize
	 *            the max number of threads to allow.
	 */
	public void setPoolSize(int corePoolSize, int maxPoolSize)
	{
		// The checks run in this order, so when max is below core the "greater than or equal to
		// core" message is reported even if both values are also below 1.
		if (maxPoolSize < corePoolSize)
		{
			throw new IllegalArgumentException("Max pool size must be greater than or equal to the core pool size.");
		}
		else if (maxPoolSize < 1)
		{
			throw new IllegalArgumentException("Max pool size must be greater than or equal to 1.");
		}
		else if (corePoolSize < 1)
		{
			throw new IllegalArgumentException("Core pool size must be greater than or equal to 1.");
		}

		_corePoolSize = corePoolSize;
		_maxPoolSize = maxPoolSize;
	}

	/**
	 * Gets the maximum size of the consumption queue.
	 * 
	 * @return the maximum size of the task queue.
	 */
	public int getQueueSize()
	{
		return _queueSize;
	}

	/**
	 * Sets the maximum size of the consumption queue.
	 * 
	 * @param queueSize
	 *            the maximum size of the queue.
	 */
	public void setQueueSize(int queueSize)
	{
		if (1 > queueSize)
		{
			throw new IllegalArgumentException("The queue size must be greater than or equal to 1.");
		}

		_queueSize = queueSize;
	}

	public void start()
	{
		// The controller can only be started once; stop sets both pools to null, and a later start
		// creates consumers again but not producers.
		if (null != _consumers)
		{
			throw new IllegalStateException("This controller has already been started.");
		}

		// The bounded queue holds up to _queueSize pending tasks; the pool only grows beyond core
		// size while the queue is full, and once it is at max size and the queue is full, further
		// submissions are rejected.
		final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(_queueSize);
		_consumers = new ThreadPoolExecutor(_corePoolSize, _maxPoolSize, _keepAliveTime, _keepAliveTimeUnit, workQueue);
		StatusHelper.startLoggingMemoryUsage();
	}

	/**
	 * Submits the given task to be ran.
	 * 
	 * @param tableExportTask
	 *            the task to submit.
	 * @return the pending result, or null if the controller has been stopped.
	 */
	public Future<TableExportResult> submit(final TableExportTask tableExportTask)
	{
		Future<TableExportResult> futureTableExportResult = null;
		// Once stop has run, tasks are not run and null is returned.
		if (null != _producers)
		{
			if (LOGGER.isInfoEnabled())
			{
				LOGGER.info("Submitting table for export: " + tableExportTask.getTableName());
			}

			final TableExportWorker tableExportWorker = new TableExportWorker(tableExportTask);
			futureTableExportResult = _producers.submit(tableExportWorker);
			// The task is only marked as submitted after the executor has accepted it; if submit
			// throws, the flag stays unset.
			tableExportTask.setIsSubmitted(true);
		}
		return futureTableExportResult;
	}

	/**
	 * Shuts down the exporter.
	 */
	public void stop()
	{
		StatusHelper.stopLoggingMemoryUsage();
		if (null != _producers)
		{
			// Producers are shut down and drained before the consumers, so work they hand to the
			// consumers is still accepted.
			_producers.shutdown();
			try
			{
				// Waits with no practical limit; an interrupt is logged and the pool reference is
				// still cleared.
				_producers.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
			}
			catch (InterruptedException e)
			{
				LOGGER.error("The producer was interrupted while " + "awaiting termination after shutdown.", e);
			}
			finally
			{
				_producers = null;
			}
		}

		if (null != _consumers)
		{
			_consumers.shutdown();
			try
			{
				_consumers.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
			}
			catch (InterruptedException e)
			{
				LOGGER.error("The consumers were interrupted while " + "awaiting termination after shutdown.", e);
			}
			finally
			{
				_consumers = null;
			}
		}
	}
}
