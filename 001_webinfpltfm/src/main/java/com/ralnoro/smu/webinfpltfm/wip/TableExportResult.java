/*
 * Collects the outcome of exporting one table: its name, any exception, start and end times, and
 * record counts per archive file index. It derives formatted dates, elapsed time, a total record
 * count and a records-per-minute rate from these. toString combines all of them into one line.
 */
package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TableExportResult
{
	private String _tableName;
	private Exception _exception;
	private long _startTimeMsec;
	private long _endTimeMsec;
	private final Map<Integer, Long> _recordCountMap = new HashMap<Integer, Long>(5);
	/**
	 * Dates are formatted with this pattern, locale and "UTC" zone.
	 */
	private final DateUtil _dateUtil = new DateUtil("yyyy-MM-dd'T'HH:mm:ss", Locale.US, "UTC");

	public static long getRecordProcessingRate(long recordCount, long elapsedTimeMsec)
	{
		// Integer division by whole elapsed minutes, never less than 1. For example, 90000 records
		// over 150000 ms gives 2 minutes and 45000. Over 30000 ms it gives 0 minutes, raised to 1,
		// so the rate equals the record count.
		return (recordCount) / Math.max(1, TimeUnit.MILLISECONDS.toMinutes(elapsedTimeMsec));
	}

	public String getTableName()
	{
		return _tableName;
	}

	public void setTableName(String tableName)
	{
		_tableName = tableName;
	}

	public void setException(Exception exception)
	{
		_exception = exception;
	}

	public Exception getException()
	{
		return _exception;
	}

	public long getStartTimeMsec()
	{
		return _startTimeMsec;
	}

	public void setStartTimeMsec(long startTimeMsec)
	{
		_startTimeMsec = startTimeMsec;
	}

	public long getEndTimeMsec()
	{
		return _endTimeMsec;
	}

	public void setEndTimeMsec(long endTimeMsec)
	{
		_endTimeMsec = endTimeMsec;
	}

	public String getStartDate()
	{
		String date = null;

		// A start time of 0 or less counts as unset and yields null.
		if (0 < _startTimeMsec)
		{
			date = _dateUtil.formatDate(new Date(_startTimeMsec));
		}

		return date;
	}

	public String getEndDate()
	{
		String date = null;

		if (0 < _endTimeMsec)
		{
			date = _dateUtil.formatDate(new Date(_endTimeMsec));
		}

		return date;
	}

	public long getElapsedTimeMsec()
	{
		long elapsedTimeMsec = 0;

		// Gives 0 when the end is unset or not after the start.
		if (_endTimeMsec > _startTimeMsec)
		{
			elapsedTimeMsec = _endTimeMsec - _startTimeMsec;
		}

		return elapsedTimeMsec;
	}

	public String getElapsedTimeAsDate()
	{
		String elapsedTime = null;

		// Equal times, including both unset, give a formatted zero. An unset end with a set start
		// fails the check and gives null.
		if (_endTimeMsec >= _startTimeMsec)
		{
			elapsedTime = DateUtil.formatElapsedTime(_endTimeMsec - _startTimeMsec);
		}

		return elapsedTime;
	}

	public void putRecordCount(int fileIndex, long fileRecordCount)
	{
		_recordCountMap.put(fileIndex, fileRecordCount);
	}

	public long getArchiveRecordCount(int fileIndex)
	{
		Long recordCount = _recordCountMap.get(fileIndex);
		// A file index that was never put counts as 0.
		return null == recordCount ? 0 : recordCount;
	}

	/**
	 * Sums from index 1 upward and stops at the first index whose count is 0 or missing. With
	 * counts {1:100, 2:50, 4:10} the result is 150, because index 3 ends the loop before 4 is
	 * reached; index 0 is not summed.
	 */
	public long getRecordCount()
	{
		long recordCount = 0;
		// sum the archive counts until the first archive without records
		for (int i = 1; i < Integer.MAX_VALUE; ++i)
		{
			final long archiveRecordCount = getArchiveRecordCount(i);
			if (0 == archiveRecordCount)
			{
				break;
			}

			recordCount += archiveRecordCount;
		}

		return recordCount;
	}

	public long getRecordsPerMinute()
	{
		return getRecordProcessingRate(getRecordCount(), getElapsedTimeMsec());
	}

	@Override
	public String toString()
	{
		// Only the exception's message is included, or "null" when no exception was set.
		StringBuilder stringBuilder = new StringBuilder(256).append(super.toString()).append("[tableName=").append(_tableName).append("]").append(
				"[recordCount=").append(getRecordCount()).append("][startTime=").append(getStartDate()).append("][endTime=").append(getEndDate())
				.append("][elapsedTime(").append(DateUtil.getElapsedTimeFormat()).append(")=").append(this.getElapsedTimeAsDate()).append(
						"][exception=").append(null == _exception ? "null" : _exception.getMessage()).append("][").append("recordsPerMinute=")
				.append(this.getRecordsPerMinute()).append(']');

		return stringBuilder.toString();
	}
}
