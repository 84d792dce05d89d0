/*
 * Simulates importing one table without writing anything to the target and always reports zero
 * records. The table's archives are read only when debug logging is on. In that case the ZIP
 * strategy lists the table's archives, and each archive that has records is opened. The archive at
 * index 0 first supplies the source table definition. The target name is then resolved through the
 * import profile, and every column of every record is read and logged. Each archive is closed
 * after use, and the finally block closes the last one again if an exception interrupts the loop.
 * The summary gets 0 under the target name.
 */
package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;

import java.io.ObjectInputStream;

import org.apache.log4j.Logger;

/**
 * 
 * Table importer that simulates an import of the target table.
 * 
 */
public class NoOpTableImporter extends AbstractTableImporter
{
	public NoOpTableImporter()
	{
	}

	@Override
	public long processTable(final String tableName, final ImportSummary importSummary) throws DbException
	{
		Logger logger = Logger.getLogger(this.getClass());
		final boolean isDebugLogEnabled = logger.isDebugEnabled();
		long count = 0;
		final int initialColumnsToReadBeforeTableDefinition = 0;
		String srcTableName = null;
		// The summary key stays the caller's name unless a definition is read from an index-0
		// archive, which always happens with debug logging off.
		String targetTableName = tableName;
		TableDefinition sourceTableDefinition = null;
		TableDefinition targetTableDefinition = null;
		// Declared outside the try so that the finally block can reach whichever archive was open
		// when an exception was thrown.
		TableArchiveInfo tableArchiveInfo = null;
		try
		{
			final ImportProfile importProfile = getImportProfile();
			final ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();

			if (logger.isInfoEnabled())
			{
				logger.info("The records from database table " + targetTableName + " will not be imported.");
			}

			// records are only read so that they can be written to the debug log
			if (isDebugLogEnabled)
			{
				for (TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList(tableName))
				{
					tableArchiveInfo = nextTableArchiveInfo;

					final long archiveRecordCount = tableArchiveInfo.getRecordCount();
					// Archives with zero records are skipped: no stream is opened and no
					// definition is read from them.
					if (0 < archiveRecordCount)
					{
						zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
						ObjectInputStream ois = tableArchiveInfo.getObjectInputStream();
						// The index-0 archive holds the table definition ahead of its records, so
						// the definition is read there before any record.
						if (0 == tableArchiveInfo.getIndex())
						{
							sourceTableDefinition = getTableDefinition(ois, false);
							srcTableName = sourceTableDefinition.getTableName();
							targetTableDefinition = importProfile.getTableDefinition(srcTableName);
							targetTableName = targetTableDefinition.getTableName();
						}
						ois = getObjectInputStreamFromTableArchive(tableArchiveInfo);

						// Each iteration consumes one record by reading all source columns in
						// definition order, so the column order must match the stream.
						for (int j = initialColumnsToReadBeforeTableDefinition; j < archiveRecordCount; ++j)
						{
							count++;
							logRecord(count);

							for (ColumnDefinition columnDefinition : sourceTableDefinition.getColumnDefinitions())
							{
								Object data = readColumnDataFromObjectInput(columnDefinition, ois);
								logData(columnDefinition.getColumnName(), data);
							}
						}
					}

					CloseUtil.close(tableArchiveInfo);
				}
			}
		}
		finally
		{
			// make sure the ZIP entry is closed if an error occurred
			CloseUtil.close(tableArchiveInfo);
		}

		// put the record count into summary
		importSummary.putTableRecordCount(targetTableName, 0L);

		// The count is used only to number logged records; the method returns 0 whatever was read.
		return 0;
	}
}
