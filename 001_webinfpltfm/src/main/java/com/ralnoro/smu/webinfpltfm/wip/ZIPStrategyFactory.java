package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.DbException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.log4j.Logger;

/**
 * Factory class that contains one method:
 * <code>newZIPStrategy(java.io.File)</code>
 * which returns the appropriate ZIPStrategyInterface based on the
 * file's <b>database.properties</b> file contents. 
 */
public class ZIPStrategyFactory
{
	private static final Logger LOGGER = Logger.getLogger(ZIPStrategyFactory.class);

	/**
	 * Returns the appropriate ZIPStrategyInterface instance
	 * based on the file's <b>database.properties</b> file contents.
	 * @param file ZIP file
	 * @throws DbException if an error occurred
	 */
	public ZIPStrategyInterface newZIPStrategy(File file) throws DbException
	{
		// Falls back to ZIPStrategy whenever no properties are found or zip.factory does not name
		// the Commons Compress ArchiveStreamFactory class exactly.
		boolean isApacheCommonsCompress = false;
		Properties properties = getDatabaseExportProperties(file);
		if (null != properties)
		{
			String zipFactory = properties.getProperty("zip.factory");
			if (ArchiveStreamFactory.class.getName().equals(zipFactory))
			{ isApacheCommonsCompress = true; }
		}
		ZIPStrategyInterface zipStrategy = (isApacheCommonsCompress) 
			? (ZIPStrategyInterface) new ZIPStrategyApacheCommonsCompress()
			: (ZIPStrategyInterface) new ZIPStrategy();
		// The file is set before the properties; setFile may throw DbException, so callers get no
		// strategy at all on failure. Properties may be null here.
		zipStrategy.setFile(file);
		zipStrategy.setProperties(properties);
		return zipStrategy;
	}

	/**
	 * <p>
	 * Returns the Properties object contained in the <b>database.properties</b>
	 * file that was saved in the same directory as the ZIP file; if such a file
	 * does not exist in that directory, then the properties are read from the
	 * <b>database.properties</b> entry of the ZIP file itself. Returns null if
	 * neither exists.
	 * <p>
	 * @param file {@link java.io.File} to access
	 */
	private static Properties getDatabaseExportProperties(File file)
		throws DbException
	{
		Properties properties = null;
		String databasePropertiesFileName = "database.properties";
		File directory = file.getParentFile();
		File propertiesFile = new File(directory, databasePropertiesFileName);
		// A database.properties beside the ZIP takes precedence over the entry inside it; the
		// archive is then never opened.
		if (propertiesFile.exists())
		{
			if (propertiesFile.canRead())
			{
				InputStream inputStream = null;
				try
				{
					inputStream = new FileInputStream(propertiesFile);
					properties = new Properties();
					properties.load(inputStream);
				}
				catch (IOException e)
				{
					String msg =	"Unable to read properties from " +
													propertiesFile.getAbsolutePath();
					LOGGER.error(msg, e);
					throw new DbException(msg, e);
				}
				finally
				{
					CloseUtil.close(inputStream);
				}
			}
			else
			{
				// An existing but unreadable sidecar file is an error rather than a reason to fall
				// back to the ZIP entry.
				throw new DbException(	"The application cannot read properties from " +
															propertiesFile.getAbsolutePath());
			}
		}
    else
    {
			ZipFile zipFile = null;
			try
			{
				// Opening the ZIP also checks its format; a corrupt or non-ZIP file surfaces as
				// ZipException and becomes a DbException.
				zipFile = new ZipFile(file);
				ZipEntry zipEntry = zipFile.getEntry(databasePropertiesFileName);
				// A missing entry is not an error: properties stays null and the default strategy
				// is chosen.
				if (null != zipEntry)
				{
					InputStream inputStream = null;
					try
					{
						inputStream = zipFile.getInputStream(zipEntry);
					 	properties = new Properties();
						properties.load(inputStream);
					}
					catch (IOException e)
					{
						// The message names the sidecar path that did not exist, not the ZIP being
						// read.
						String msg = getUnableToReadPropertiesMessage(propertiesFile);
						LOGGER.error(msg, e);
						throw new DbException(msg, e);
					}
					finally
					{
						CloseUtil.close(inputStream);
					}
				}
			}
			catch (ZipException zipException)	
			{
				throw new DbException(getUnableToReadPropertiesMessage(file), zipException);
			}
			catch (IOException ioException)	
			{
				throw new DbException(getUnableToReadPropertiesMessage(file), ioException);
			}
			finally
			{
				// The ZIP is closed on every path, including after the properties were loaded.
				if (null != zipFile)
				{
					try
					{
						zipFile.close();
					}
					catch (IOException e)
					{
						// the properties have already been read; a close failure is not fatal
					}
				}
			}
		}
		return properties;
	}

	/**
	 * Builds "Unable to read properties from file", followed by the absolute path when a file is
	 * given.
	 */
	private static String getUnableToReadPropertiesMessage(File file)
	{ int stringLength = 256;
		StringBuilder builder = new StringBuilder(256).append("Unable to read properties from file");
		if (null != file) builder.append(' ').append(file.getAbsolutePath());
		return builder.toString();
	}
}
