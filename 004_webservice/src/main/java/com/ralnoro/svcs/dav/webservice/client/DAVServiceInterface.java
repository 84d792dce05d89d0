package com.ralnoro.svcs.dav.webservice.client;

/**
 * Every operation has a WithContext twin that adds destroyContext; createItem, itemExists,
 * createFolder and folderExists alone declare no DAVExceptionHolder.
 */
public interface DAVServiceInterface
{


	/**
	 * @param objectPath
	 * @param content
	 */
	void createItem(
			String objectPath,
			byte[] content);

	/**
	 * @param objectPath
	 * @param destroyContext
	 * @param content
	 * @throws DAVExceptionHolder
	 */
	void createItemWithContext(
			String objectPath,
			byte[] content,
			boolean destroyContext)
			throws DAVExceptionHolder;

	/**
	 * @param objectPath
	 * @return returns byte[]
	 * @throws DAVExceptionHolder
	 */
	byte[] getItem(
			String objectPath)
			throws DAVExceptionHolder;

	/**
	 * @param objectPath
	 * @param destroyContext
	 * @return returns byte[]
	 * @throws DAVExceptionHolder
	 */
	byte[] getItemWithContext(
			String objectPath,
			boolean destroyContext)
			throws DAVExceptionHolder;

	/**
	 * @param objectPath
	 * @return returns byte[]
	 * @throws DAVExceptionHolder
	 */
	byte[] getItemForceRefresh(
			String objectPath)
			throws DAVExceptionHolder;

	/**
	 * @param objectPath
	 * @param destroyContext
	 * @return returns byte[]
	 * @throws DAVExceptionHolder
	 */
	byte[] getItemForceRefreshWithContext(
			String objectPath,
			boolean destroyContext)
			throws DAVExceptionHolder;

	/**
	 * @param objectPath
	 * @return returns boolean
	 */
	boolean itemExists(
			String objectPath);

	/**
	 * @param objectPath
	 * @param destroyContext
	 * @return returns boolean
	 * @throws DAVExceptionHolder
	 */
	boolean itemExistsWithContext(
			String objectPath,
			boolean destroyContext)
			throws DAVExceptionHolder;

	/**
	 * @param objectPath
	 * @param content
	 * @throws DAVExceptionHolder
	 */
	void updateItem(
			String objectPath,
			byte[] content)
			throws DAVExceptionHolder;

	/**
	 * @param objectPath
	 * @param destroyContext
	 * @param content
	 * @throws DAVExceptionHolder
	 */
	void updateItemWithContext(
			String objectPath,
			byte[] content,
			boolean destroyContext)
			throws DAVExceptionHolder;

	/**
	 * @param objectPath
	 * @param newObjectPath
	 * @throws DAVExceptionHolder
	 */
	void renameItem(
			String objectPath,
			String newObjectPath)
			throws DAVExceptionHolder;

	/**
	 * @param objectPath
	 * @param destroyContext
	 * @param newObjectPath
	 * @throws DAVExceptionHolder
	 */
	void renameItemWithContext(
			String objectPath,
			String newObjectPath,
			boolean destroyContext)
			throws DAVExceptionHolder;

	/**
	 * @param objectPath
	 * @throws DAVExceptionHolder
	 */
	void deleteItem(
			String objectPath)
			throws DAVExceptionHolder;

	/**
	 * @param objectPath
	 * @param destroyContext
	 * @throws DAVExceptionHolder
	 */
	void deleteItemWithContext(
			String objectPath,
			boolean destroyContext)
			throws DAVExceptionHolder;

	/**
	 * @param objectPath
	 */
	void createFolder(
			String objectPath);

	/**
	 * @param objectPath
	 * @param destroyContext
	 * @throws DAVExceptionHolder
	 */
	void createFolderWithContext(
			String objectPath,
			boolean destroyContext)
			throws DAVExceptionHolder;

	/**
	 * @param objectPath
	 * @return returns long
	 * @throws DAVExceptionHolder
	 */
	long getFolderSize(
			String objectPath)
			throws DAVExceptionHolder;

	/**
	 * @param objectPath
	 * @param destroyContext
	 * @return returns long
	 * @throws DAVExceptionHolder
	 */
	long getFolderSizeWithContext(
			String objectPath,
			boolean destroyContext)
			throws DAVExceptionHolder;

	/**
	 * @param objectPath
	 * @return returns boolean
	 */
	boolean folderExists(
			String objectPath);

	/**
	 * @param objectPath
	 * @param destroyContext
	 * @return returns boolean
	 * @throws DAVExceptionHolder
	 */
	boolean folderExistsWithContext(
			String objectPath,
			boolean destroyContext)
			throws DAVExceptionHolder;

	/**
	 * @param objectPath
	 * @return returns boolean
	 * @throws DAVExceptionHolder
	 */
	boolean folderEmpty(
			String objectPath)
			throws DAVExceptionHolder;

	/**
	 * @param objectPath
	 * @param destroyContext
	 * @return returns boolean
	 * @throws DAVExceptionHolder
	 */
	boolean folderEmptyWithContext(
			String objectPath,
			boolean destroyContext)
			throws DAVExceptionHolder;

	/**
	 * @param objectPath
	 * @param newObjectPath
	 * @throws DAVExceptionHolder
	 */
	void renameFolder(
			String objectPath,
			String newObjectPath)
			throws DAVExceptionHolder;

	/**
	 * @param objectPath
	 * @param destroyContext
	 * @param newObjectPath
	 * @throws DAVExceptionHolder
	 */
	void renameFolderWithContext(
			String objectPath,
			String newObjectPath,
			boolean destroyContext)
			throws DAVExceptionHolder;

	/**
	 * @param objectPath
	 * @throws DAVExceptionHolder
	 */
	void deleteFolder(
			String objectPath)
			throws DAVExceptionHolder;

	/**
	 * @param objectPath
	 * @param destroyContext
	 * @throws DAVExceptionHolder
	 */
	void deleteFolderWithContext(
			String objectPath,
			boolean destroyContext)
			throws DAVExceptionHolder;

	/**
	 * @return returns String
	 * @throws DAVExceptionHolder
	 */
	String getServiceVersion()
			throws DAVExceptionHolder;

}
