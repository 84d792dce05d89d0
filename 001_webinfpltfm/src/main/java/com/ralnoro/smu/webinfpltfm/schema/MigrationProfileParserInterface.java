package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.ConfigurationException;
import com.ralnoro.smu.webinfpltfm.TableProfile;

import java.net.URL;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;

/**
 * The contract for reading migration profile XML into TableProfile objects. Implementations are
 * stateful, so one instance parses one URL at a time, and getTableProfiles reflects the last call
 * to setTableProfiles.
 */
public interface MigrationProfileParserInterface
{
  /**
   * Returns the {@link ContentHandler} that will be notified
   * of parsing events.  This method is useful when wanting to 
   * supply a custom content handler.
   * 
   * @return ContentHandler that is never null.
   */
  public ContentHandler getContentHandler();
  
  /**
   * Sets the {@link ContentHandler} that will be notified
   * of parsing events.  If this method is not used to 
   * supply an alternate content handler, then the parser
   * will use its own default handler.
   * 
   * @param contentHandler Content handler.
   */
  public void setContentHandler(ContentHandler contentHandler);
  
  /**
   * Returns the {@link EntityResolver} for resolving 
   * external parsed entities.
   * 
   * @return EntityResolver that is never null.
   */
  public EntityResolver getEntityResolver();

  /**
   * Sets the {@link EntityResolver} for resolving
   * external parsed entities.  The entity resolver
   * will not be used unless the parser
   * is {@link #isValidatingParser() validating}.
   * 
   * @param entityResolver Entity resolver.
   */
  public void setEntityResolver(EntityResolver entityResolver);

  /**
   * Returns the {@link ErrorHandler} for handling errors
   * parsing migration profile configuration files.
   * <p>
   * The error handler is specified to the XMLReader
   * object used to perform parsing.
   * 
   * @return ErrorHandler.
   */
  public ErrorHandler getErrorHandler();

  /**
   * Sets the {@link ErrorHandler} for handling errors
   * when parsing a migration profile configuration file.
   * 
   * @param errorHandler Error handler for parsing invalid
   *   XML migration configuration files.
   */
  public void setErrorHandler(final ErrorHandler errorHandler);
  
  /**
   * Determines if the SAXParserFactory is to create parsers
   * that are namespace aware.
   * 
   * @return True if the factory is configured to produce SAX parsers which
   *   are namespace aware; false otherwise.
   */
  public boolean isNameSpaceAware();
  
  /**
   * Configures the SAXParserFactory to produce 
   * namespace aware SAX parsers.
   * <p>
   * The migration profile parser is likely to not be namespace aware.
   * This method can be used to configure it to be a namespace aware.
   * 
   * @param isNameSpaceAware True if configured to be namespace aware; 
   * false otherwise.
   */
  public void setIsNameSpaceAware(boolean isNameSpaceAware);

  /**
   * Determines if the SAX parser is to validate XML documents.
   *  
   * @return True if validation is performed against XSD; false otherwise.
   */
  public boolean isValidatingParser();
  
  /**
   * Sets whether the SAX parser is to validate XML documents with 
   * the XSD (XML Schema Document).
   * <p>
   * The migration profile parser configuration.xml document may not be validated against the XSD.
   * 
   * @param isValidatingParser True to validate; false otherwise.
   */
  public void setIsValidatingParser(boolean isValidatingParser);

  /**
   * Sets the table profiles being managed from the supplied resource.
   * 
   * @param url URL that points to a resource from which 
   * to parse and create {@link TableProfile} objects.
   * 
   * @return List of TableProfile instances that is never null.
   * 
   * @throws IllegalArgumentException The configuration URL was null.
   * @throws ConfigurationException An error occurred creating the
   * table profiles from the configuration file.
   */
  public List<TableProfile> setTableProfiles(URL url) 
    throws ConfigurationException;

  /**
   * Get a list of {@link TableProfile} objects that have
   * been defined.
   *
   * @return the tableProfiles
   */
  public List<TableProfile> getTableProfiles();

}
