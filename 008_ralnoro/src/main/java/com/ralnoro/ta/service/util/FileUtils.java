package com.ralnoro.ta.service.util;

import com.ralnoro.svcs.streaming.client.BinaryStreamServiceInterface;
import com.ralnoro.svcs.streaming.client.types.ReadBytes;
import com.ralnoro.svcs.streaming.client.types.ReadBytesResponse;
import com.ralnoro.svcs.streaming.client.types.StreamOpenModeType;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.FilerefServiceInterface;
import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;
import com.ralnoro.svcs.workspace.client.IllegalArgumentExceptionHolder;
import com.ralnoro.svcs.workspace.client.types.AssignFileref;
import com.ralnoro.svcs.workspace.client.types.DeleteFile;
import com.ralnoro.svcs.workspace.client.types.FileInfo;
import com.ralnoro.svcs.workspace.client.types.FilesInPathType;
import com.ralnoro.svcs.workspace.client.types.ListFilesResponse;
import com.ralnoro.svcs.workspace.client.types.RenameFile;
import com.ralnoro.svcs.workspace.client.types.SASFile;
import com.ralnoro.svcs.workspace.client.types.TypeCategoriesType;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.util.ParamUtils;
import com.ralnoro.ta.util.StringUtils;

import java.security.MessageDigest;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Static helpers over the workspace file service. Paths are passed to the server as given and
 * never resolved locally.
 */
public class FileUtils {
	
	private static final Logger logger = Logger
		.getLogger(FileUtils.class);

	private FileUtils() {
		throw new AssertionError();
	}

	/**
	 * Only the direct children of the parent directory are listed, and the match is exact and
	 * case-sensitive.
	 */
	public static boolean fileExists(String parentDirectoryPath, String filename,
		FileServiceInterface fileService) throws GeneralServiceExceptionHolder, IllegalArgumentExceptionHolder {

		FilesInPathType filesInPathType = new FilesInPathType();
		filesInPathType.setPath(parentDirectoryPath);

		ListFilesResponse listFilesResponse = fileService
			.listFilesInPath(filesInPathType);

		List<SASFile> sasFileList = listFilesResponse.getFiles();
		for (SASFile sasFile : sasFileList) {
			if (sasFile.getFileName().equals(filename)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A limit of 0 reads the whole file, so the result is never truncated.
	 */
	public static String getFileContents(final FileServiceInterface fileService,
		final String filePath) throws ServiceException {
		FileContentObject fileContentObject = getFileContentObject(fileService, filePath, 0);
		return fileContentObject.getFileContent();
	}

	public static FileContentObject getFileContentObject(final FileServiceInterface fileService,
		final String filePath, final int limit) throws ServiceException {
		return getFileContentObject(fileService, filePath, limit, ServiceConstants.DEFAULT_SESSION_ENCODING);
	}

	/**
	 * A limit of 0 or less means no limit. If the file is larger than a positive limit, only that
	 * many bytes are read and the result is flagged as truncated. For example, a 5000-byte file
	 * with a limit of 1000 reads 1000 bytes with truncated set to true.
	 */
	public static FileContentObject getFileContentObject(
		final FileServiceInterface fileService,
		final String filePath, final int limit,
		final String sessionEncoding) throws ServiceException {
		FilerefServiceInterface filerefService = null;
		BinaryStreamServiceInterface binaryStreamService = null;
		FileContentObject fileContentObject;

		try {
			AssignFileref assignFileref = new AssignFileref();
			assignFileref.setExternalFile(filePath);
			// The fileref must be assigned before a stream can be opened on it. Both services are
			// destroyed in the finally block.
			filerefService = fileService.assignFileref(assignFileref);
			
			binaryStreamService = filerefService
				.openBinaryStream(StreamOpenModeType.READ);
			FileInfo fileInfo = filerefService.getFileInfo();
			// The file size is cast to int, so sizes above Integer.MAX_VALUE do not fit.
			int fileLength = (int) fileInfo.getFilesize();
			boolean truncated = false;
			// Truncating on a byte boundary can split a multi-byte character of the session
			// encoding.
			if (limit > 0 && fileLength > limit) {
				truncated = true;
				fileLength = limit;
			}
			ReadBytes readBytes = new ReadBytes();
			readBytes.setRequestedLength(fileLength);
			ReadBytesResponse readBytesResponse = binaryStreamService
				.readBytes(readBytes);
			byte[] bytes = readBytesResponse.getBinaryData();
			// Convert content in server's encoding to UTF-8.
			byte[] utf8Bytes = new String(bytes, sessionEncoding)
				.getBytes("UTF-8");
			// The result is a Java String, so the UTF-8 round trip does not change its contents.
			String byteString = new String(utf8Bytes, "UTF-8");
			fileContentObject = new FileContentObject(byteString, truncated);
		} catch (Exception e) {
			// Every failure, including an unsupported encoding name, is wrapped with the file path
			// in the message.
			throw new ServiceException(ResourceBundle.getString(
				"generic.getFileContents.error.fmt.txt", filePath), e);
		} finally {
			// The stream is destroyed before the fileref it was opened from. A cleanup failure is
			// only logged, so it never hides the result or the original exception.
			try {
				if (null != binaryStreamService) {
					binaryStreamService.destroy();
				}
				if (null != filerefService) {
					filerefService.destroy();
				}

			} catch (final Exception e) {
				logger.log(Level.ERROR,
					"Error, unable to cleanly destroy WIP services.", e);
			}
		}

		return fileContentObject;
	}

	/**
	 * Holds the decoded file text and whether it was cut to the requested limit.
	 */
	public static class FileContentObject {
		private String fileContent;
		private boolean isTruncated;

		public FileContentObject(String fileContent, boolean isTruncated) {
			this.fileContent = fileContent;
			this.isTruncated = isTruncated;
		}

		/**
		 * @return the fileContent
		 */
		public String getFileContent() {
			return fileContent;
		}

		/**
		 * @param fileContent
		 *            the fileContent to set
		 */
		public void setFileContent(String fileContent) {
			this.fileContent = fileContent;
		}

		/**
		 * @return the isTruncated
		 */
		public boolean getIsTruncated() {
			return isTruncated;
		}

		/**
		 * @param isTruncated
		 *            the isTruncated to set
		 */
		public void setIsTruncated(boolean isTruncated) {
			this.isTruncated = isTruncated;
		}
	}

	/**
	 * Deletes depth-first: children go before their directory, because the parent is removed last
	 * and would otherwise still be non-empty.
	 */
	public static void deleteDirectory(final FileServiceInterface fileService,
		final String path, final String fileSeparator) throws Exception {
		FilesInPathType filesInPath = new FilesInPathType();
		filesInPath.setPath(path);
		// List all the files in the path.
		ListFilesResponse listFilesResponse = fileService
			.listFilesInPath(filesInPath);
		// Walk through all the files.
		for (SASFile sasFile : listFilesResponse.getFiles()) {
			// The separator is the server's one, given by the caller, not the local JVM's.
			String sasFilePath = StringUtils.generateFilePath(
				listFilesResponse.getListedPath(), sasFile.getFileName(),
				fileSeparator);
			if (sasFile.getTypeCategory().equals(
				TypeCategoriesType.TYPE_CATEGORY_DIRECTORY)) {
				// The file is a directory, so we call ourselves recursively.
				deleteDirectory(fileService, sasFilePath, fileSeparator);
			} else {
				// The file was not a directory, so we just delete it.
				DeleteFile deleteFile = new DeleteFile();
				deleteFile.setPath(sasFilePath);
				fileService.deleteFile(deleteFile);
			}
		}
		// Remove the directory.
		DeleteFile deleteFile = new DeleteFile();
		deleteFile.setPath(path);
		fileService.deleteFile(deleteFile);
	}

	/**
	 * Calculates the checksum of the contents of all the files in a directory
	 * and all of its subdirectories. The checksum can be used to determine
	 * whether or not any of the contents of the file has changed simply by
	 * comparing the checksums of the directories.
	 * 
	 * @param messageDigest
	 *            The message digest object to update with the file contents.
	 * @param fileService
	 *            The WIP file service used to communicate with the workspace
	 *            server.
	 * @param path
	 *            The path of the directory for which to calculate the checksum.
	 * @param fileSeparator
	 *            The file separator used for the specified path.
	 * @throws Exception
	 *             If getting the file list from the workspace server fails.
	 */
	public static void calculateDirectoryChecksum(
		final MessageDigest messageDigest, final FileServiceInterface fileService,
		final String path, final String fileSeparator) throws Exception {
		ParamUtils.checkForNull("messageDigest", messageDigest, logger);
		ParamUtils.checkForNull("fileService", fileService, logger);
		ParamUtils.checkForNull("path", path, logger);
		ParamUtils.checkForNull("fileSeparator", fileSeparator, logger);

		FilesInPathType filesInPath = new FilesInPathType();
		filesInPath.setPath(path);

		// List all the files in the path.
		ListFilesResponse listFilesResponse = fileService
			.listFilesInPath(filesInPath);

		// Walk through all the files.
		for (SASFile sasFile : listFilesResponse.getFiles()) {

			String sasFilePath = StringUtils.generateFilePath(
				listFilesResponse.getListedPath(), sasFile.getFileName(),
				fileSeparator);
			// Subdirectories are recursed into rather than hashed directly. The result depends on
			// the order in which the server lists files.
			if (sasFile.getTypeCategory().equals(
				TypeCategoriesType.TYPE_CATEGORY_DIRECTORY)) {

				// The file is a directory, so we call ourselves recursively.
				calculateDirectoryChecksum(messageDigest, fileService,
					sasFilePath, fileSeparator);
			} else {

				// The whole file is read with no limit.
				FileContentObject fileContentObject = getFileContentObject(
					fileService, sasFilePath, 0);

				// The file was not a directory, so we add its contents to the
				// checksum.
				messageDigest.update(fileContentObject.getFileContent().getBytes());
			}
		}
	}

	/**
	 * Delegates to the file service's rename operation, so it applies to plain files as well.
	 */
	public static void renameDirectory(FileServiceInterface fileService,
		String oldPath, String newPath) throws Exception {

		RenameFile renameFile = new RenameFile();
		renameFile.setOldPath(oldPath);
		renameFile.setNewPath(newPath);
		fileService.renameFile(renameFile);
	}
}
