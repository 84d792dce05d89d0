package com.ralnoro.svcs.dav.webservice.impl;

import com.ralnoro.framework.annotation.services.ServerEnvironment;
import com.ralnoro.svcs.dav.client.DAVContentException;
import com.ralnoro.svcs.dav.webservice.client.DAVException;
import com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder;
import com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface;

/**
 * The Spring WS Impl for DAV.
 *
 * Delegates each call to the wipDAVService.
 */
@ServerEnvironment
public class DAVService
  implements DAVServiceInterface
{
  /**
   * Every call is delegated to this bean; it must be injected before any operation runs or the
   * call throws NullPointerException.
   */
  private com.ralnoro.svcs.dav.client.DAVServiceInterface wipDAVService;
  /**
   * Fixed string returned by getServiceVersion; change it here whenever the exposed interface
   * changes.
   */
  private String serviceVersion = "1.1.0";

  /**
   * Sets the wipDAVService bean through dependency injection.
   * @param wipDAVService The wipDAVService.
   */
  public void setWipDAVService(com.ralnoro.svcs.dav.client.DAVServiceInterface wipDAVService) {
    this.wipDAVService = wipDAVService;
  }
  
  /***
   * Binding call to wipDAVService
   */
  @Override
  public void createItem(String objectPath, byte[] content)
  {
    // No conversion here: any exception from the delegate reaches the caller unwrapped.
    wipDAVService.createItem(objectPath, content);
  }

  /***
   * Binding call to wipDAVService
   * @throws DAVExceptionHolder
   */
  @Override
  public void createItemWithContext(String objectPath, byte[] content, boolean destroyContext)
   throws DAVExceptionHolder
  {
    // Only NoSuchMethodError is caught, because this is a WithContext call the delegate jar may
    // lack at runtime.
    try{
      wipDAVService.createItemWithContext(objectPath, content, destroyContext);
      return;
    }catch (NoSuchMethodError e){
      // The linkage error becomes a checked holder so the resolver can send it as a SOAP fault
      // instead of an Error.
      throw convertNoSuch(e);
    }

  }

  /***
   * Binding call to wipDAVService
   * @throws DAVExceptionHolder
   */
  @Override
  public byte[] getItem(String objectPath)
   throws DAVExceptionHolder
  {
    // DAVContentException is wrapped so the resolver can marshal it into the fault detail.
    try{
      return wipDAVService.getItem(objectPath);
    }catch (DAVContentException e){
      throw convert(e);
    }
  }

  /***
   * Binding call to wipDAVService.
   * @throws DAVExceptionHolder
   */
  @Override
  public byte[] getItemWithContext(String objectPath, boolean destroyContext)
   throws DAVExceptionHolder
  {
    // Content failures and a missing WithContext method are both turned into the same holder type.
    try{
      return wipDAVService.getItemWithContext(objectPath, destroyContext);
    }catch (DAVContentException e){
      throw convert(e);
    }catch (NoSuchMethodError e){
      throw convertNoSuch(e);
    }
  }
  
  /***
   * Binding call to wipDAVService.
   * @throws DAVExceptionHolder
   */
  @Override
  public byte[] getItemForceRefresh(String objectPath)
   throws DAVExceptionHolder
  {
    try{
      return wipDAVService.getItemForceRefresh(objectPath);
    }catch (DAVContentException e){
      throw convert(e);
    }
  }

  /***
   * Binding call to wipDAVService.
   * @throws DAVExceptionHolder
   */
  @Override
  public byte[] getItemForceRefreshWithContext(String objectPath, boolean destroyContext)
   throws DAVExceptionHolder
  {
    try{
      return wipDAVService.getItemForceRefreshWithContext(objectPath, destroyContext);
    }catch (DAVContentException e){
      throw convert(e);
    }catch (NoSuchMethodError e){
      throw convertNoSuch(e);
    }
  }

  /***
   * Binding call to wipDAVService
   */
  @Override
  public boolean itemExists(String objectPath)
  {
    // Existence checks declare no exception, so nothing is wrapped.
    return wipDAVService.itemExists(objectPath);
  }

  /***
   * Binding call to wipDAVService
   * @throws DAVExceptionHolder
   */
  @Override
  public boolean itemExistsWithContext(String objectPath, boolean contextLess)
   throws DAVExceptionHolder
  {
    // A NoSuchMethodError is converted only in the WithContext variant, since the plain variant is
    // assumed present.
    try{
      return wipDAVService.itemExistsWithContext(objectPath, contextLess);
    }catch (NoSuchMethodError e){
      throw convertNoSuch(e);
    }
  }

  /***
   * Binding call to wipDAVService.
   * @throws DAVExceptionHolder
   */
  @Override
  public void updateItem(String objectPath, byte[] content)
   throws DAVExceptionHolder
  {
    try{
      wipDAVService.updateItem(objectPath, content);
      return;
    }catch (DAVContentException e){
      throw convert(e);
    }

  }
  
  /***
   * Binding call to wipDAVService.
   * @throws DAVExceptionHolder
   */
  @Override
  public void updateItemWithContext(String objectPath, byte[] content, boolean destroyContext)
   throws DAVExceptionHolder
  {
    try{
      wipDAVService.updateItemWithContext(objectPath, content, destroyContext);
      return;
    }catch (DAVContentException e){
      throw convert(e);
    }catch (NoSuchMethodError e){
      throw convertNoSuch(e);
    }
  }

  /***
   * Binding call to wipDAVService.
   * @throws DAVExceptionHolder
   */
  @Override
  public void renameItem(String objectPath, String newName)
   throws DAVExceptionHolder
  {
    try{
      wipDAVService.renameItem(objectPath, newName);
      return;
    }catch (DAVContentException e){
      throw convert(e);
    }
  }

  /***
   * Binding call to wipDAVService.
   * @throws DAVExceptionHolder
   */
  @Override
  public void renameItemWithContext(String objectPath, String newName, boolean destroyContext)
   throws DAVExceptionHolder
  {
    try{
      wipDAVService.renameItemWithContext(objectPath, newName, destroyContext);
      return;
    }catch (DAVContentException e){
      throw convert(e);
    }catch (NoSuchMethodError e){
      throw convertNoSuch(e);
    }
  }

  /***
   * Binding call to wipDAVService.
   * @throws DAVExceptionHolder
   */
  @Override
  public void deleteItem(String objectPath)
   throws DAVExceptionHolder
  {
    try{
      wipDAVService.deleteItem(objectPath);
      return;
    }catch (DAVContentException e){
      throw convert(e);
    }
  }

  /***
   * Binding call to wipDAVService.
   * @throws DAVExceptionHolder
   */
  @Override
  public void deleteItemWithContext(String objectPath, boolean destroyContext)
   throws DAVExceptionHolder
  {
    try{
      wipDAVService.deleteItemWithContext(objectPath, destroyContext);
      return;
    }catch (DAVContentException e){
      throw convert(e);
    }catch (NoSuchMethodError e){
      throw convertNoSuch(e);
    }
  }

  /***
   * Binding call to wipDAVService.
   */
  @Override
  public void createFolder(String objectPath)
  {
    // Unlike createFolderWithContext, this call converts nothing; delegate errors propagate
    // unwrapped.
    wipDAVService.createFolder(objectPath);
  }

  /***
   * Binding call to wipDAVService.
   * @throws DAVExceptionHolder
   */
  @Override
  public void createFolderWithContext(String objectPath, boolean destroyContext)
   throws DAVExceptionHolder
  {
    try{
      wipDAVService.createFolderWithContext(objectPath, destroyContext);
      return;
    }catch (NoSuchMethodError e){
      throw convertNoSuch(e);
    }
  }
 
  /***
   * Binding call to wipDAVService.
   * @throws DAVExceptionHolder
   */
  @Override
  public long getFolderSize(String objectPath)
   throws DAVExceptionHolder
  {
    // The folder size is passed through as the delegate's long with no range check.
    try{
      return wipDAVService.getFolderSize(objectPath);
    }catch (DAVContentException e){
      throw convert(e);
    }
  }

  /***
   * Binding call to wipDAVService.
   * @throws DAVExceptionHolder
   */
  @Override
  public long getFolderSizeWithContext(String objectPath, boolean destroyContext)
   throws DAVExceptionHolder
  {
    try{
      return wipDAVService.getFolderSizeWithContext(objectPath, destroyContext);
    }catch (DAVContentException e){
      throw convert(e);
    }catch (NoSuchMethodError e){
      throw convertNoSuch(e);
    }
  }
  
  /***
   * Binding call to wipDAVService.
   */
  @Override
  public boolean folderExists(String objectPath)
  {
    return wipDAVService.folderExists(objectPath);
  }

  /***
   * Binding call to wipDAVService
   * @throws DAVExceptionHolder
   */
  @Override
  public boolean folderExistsWithContext(String objectPath, boolean destroyContext)
   throws DAVExceptionHolder
  {
    try{
      return wipDAVService.folderExistsWithContext(objectPath, destroyContext);
    }catch (NoSuchMethodError e){
      throw convertNoSuch(e);
    }
  }

  /***
   * Binding call to wipDAVService
   * @throws DAVExceptionHolder
   */
  @Override
  public boolean folderEmpty(String objectPath)
   throws DAVExceptionHolder
  {
    try{
      return wipDAVService.folderEmpty(objectPath);
    }catch (DAVContentException e){
      throw convert(e);
    }
  }

  /***
   * Binding call to wipDAVService
   * @throws DAVExceptionHolder
   */
  @Override
  public boolean folderEmptyWithContext(String objectPath, boolean destroyContext)
   throws DAVExceptionHolder
  {
    try{
      return wipDAVService.folderEmptyWithContext(objectPath, destroyContext);
    }catch (DAVContentException e){
      throw convert(e);
    }catch (NoSuchMethodError e){
      throw convertNoSuch(e);
    }
  }

  /***
   * Binding call to wipDAVService.
   * @throws DAVExceptionHolder
   */
  @Override
  public void renameFolder(String objectPath, String newName)
   throws DAVExceptionHolder
  {
    try{
      wipDAVService.renameFolder(objectPath, newName);
      return;
    }catch (DAVContentException e){
      throw convert(e);
    }
  }

  /***
   * Binding call to wipDAVService.
   * @throws DAVExceptionHolder
   */
  @Override
  public void renameFolderWithContext(String objectPath, String newName, boolean destroyContext)
   throws DAVExceptionHolder
  {
    try{
      wipDAVService.renameFolderWithContext(objectPath, newName, destroyContext);
      return;
    }catch (DAVContentException e){
      throw convert(e);
    }catch (NoSuchMethodError e){
      throw convertNoSuch(e);
    }
  }

  /***
   * Binding call to wipDAVService.
   * @throws DAVExceptionHolder
   */
  @Override
  public void deleteFolder(String objectPath)
   throws DAVExceptionHolder
  {
    try{
      wipDAVService.deleteFolder(objectPath);
      return;
    }catch (DAVContentException e){
      throw convert(e);
    }
  }

  /***
   * Binding call to wipDAVService.
   * @throws DAVExceptionHolder
   */
  @Override
  public void deleteFolderWithContext(String objectPath, boolean destroyContext)
   throws DAVExceptionHolder
  {
    try{
      wipDAVService.deleteFolderWithContext(objectPath, destroyContext);
      return;
    }catch (DAVContentException e){
      throw convert(e);
    }catch (NoSuchMethodError e){
      throw convertNoSuch(e);
    }
  }
  
  /**
   * Returns the constant field; it does not ask the delegate for its version.
   */
  @Override
  public String getServiceVersion(){
    return this.serviceVersion;
  }
  
  // Method to convert between a checked exception and our Spring Exception Holder.
  private DAVExceptionHolder convert(DAVContentException e)
  {
    // Only the message is carried over; the cause and stack trace of the content exception are
    // dropped.
    DAVException ex = new DAVException();
    ex.setMessage(e.getMessage());
    DAVExceptionHolder exHolder = new DAVExceptionHolder();
    exHolder.setDAVException(ex);
    return exHolder;
  }
  
  // Method used to handle when calling a method in WIP service that hasnt been implemented yet.
    private DAVExceptionHolder convertNoSuch(NoSuchMethodError e)
  {
    // The message points to the client jar because a NoSuchMethodError here means the delegate on
    // the classpath is older than this interface.
    DAVException ex = new DAVException();
    ex.setMessage("Could not find method in DAVService. Ensure that sas.svcs.dav.client jar is updated. Error is: "+e.getMessage());
    DAVExceptionHolder exHolder = new DAVExceptionHolder();
    exHolder.setDAVException(ex);
    return exHolder;
  }
  
}
