package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ConfigurationException;
import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.TableProfile;
import com.ralnoro.util.UsageVersion;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>MigrationProfileParser is responsible for parsing an XML 
 * file that contains a list of database tables and their corresponding 
 * profile.
 * </p>
 */
public class MigrationProfileParser extends DefaultHandler
                                    implements MigrationProfileParserInterface
{

  private static final Logger LOGGER = Logger.getLogger(MigrationProfileParser.class);
  private UsageVersion _schemaVersion; // Version of the schema.
  private UsageVersion _version; // Version of the table profiles.
  /**
   * Profiles are added in document order as TableProfile start tags arrive; setTableProfiles
   * clears this list before each parse.
   */
  private final List<TableProfile> _tableProfiles = new ArrayList<TableProfile>(128);
  /**
   * Holds the profile most recently opened. Child elements such as IdentityColumn, SchemaVersions
   * and DeletedColumn write into it, so they must come after a TableProfile start tag or they fail
   * with a NullPointerException.
   */
  private TableProfile _tableProfile;
  private boolean _isUses;
  private boolean _isUsedBy;
  private Set<UsageVersion> _schemaVersions;
  /**
   * Caches parsed UsageVersion objects by their string, so repeated versions across profiles share
   * one instance. The cache is never cleared between parses.
   */
  private final Map<String, UsageVersion> _schemaVersionMap = new HashMap<String, UsageVersion>();
  private String _foreignKey;
  private String _preSQLLine;
  private String _postSQLLine;
  
  private boolean _isPreSQL;
  private boolean _isPostSQL;
  
  private EntityResolver _entityResolver;
  private ErrorHandler _errorHandler;
  private ContentHandler _contentHandler;
  private boolean _isNameSpaceAware;
  
  private boolean _isValidatingParser;

  /**
   * Returns the {@link ContentHandler} that will be notified
   * of parsing events.  This method is useful when wanting to 
   * supply a custom content handler.
   * 
   * @return ContentHandler that is never null.
   */
  @Override
  public ContentHandler getContentHandler() {
    // Falling back to this instance keeps the getter non-null, so setTableProfiles can always
    // install a content handler. A custom handler means this instance's list is not filled.
    return null == _contentHandler ? this : _contentHandler;
  }

  /**
   * Sets the {@link ContentHandler} that will be notified
   * of parsing events.  If this method is not used to 
   * supply an alternate content handler, then the parser
   * will use this instance.
   * 
   * @param contentHandler Content handler.
   */
  @Override
  public void setContentHandler(final ContentHandler contentHandler) {
    _contentHandler = contentHandler;
  }
  
  /**
   * Returns the {@link EntityResolver} for resolving 
   * external parsed entities.
   * <p>
   * @see DefaultHandler#resolveEntity(String, String)
   * 
   * @return EntityResolver that is never null.
   */
  @Override
  public EntityResolver getEntityResolver() {
    return null == _entityResolver ? this : _entityResolver;
  }

  /**
   * Sets the {@link EntityResolver} for resolving
   * external parsed entities.  The entity resolver
   * will not be used unless this {@link MigrationProfileParser}
   * is {@link #isValidatingParser() validating}.
   * 
   * @param entityResolver Entity resolver.
   */
  @Override
  public void setEntityResolver(final EntityResolver entityResolver) {
    _entityResolver = entityResolver;
  }

  /**
   * Returns the {@link ErrorHandler} for handling errors
   * parsing migration profile configuration files.
   * <p>
   * The error handler is specified to the {@link XMLReader}
   * object used to perform parsing.
   * 
   * @return ErrorHandler.
   */
  @Override
  public ErrorHandler getErrorHandler() {
    return null == _errorHandler ? this : _errorHandler;
  }

  /**
   * Sets the {@link ErrorHandler} for handling errors
   * when parsing a migration profile configuration file.
   * 
   * @param errorHandler Error handler for parsing invalid
   *   XML migration configuration files.
   */
  @Override
  public void setErrorHandler(final ErrorHandler errorHandler) {
    _errorHandler = errorHandler;
  }
  
  /**
   * Determines if the {@link SAXParserFactory} is to create parsers
   * that are namespace aware.
   * 
   * @return True if the factory is configured to produce SAX parsers which
   *   are namespace aware; false otherwise.
   */
  @Override
  public boolean isNameSpaceAware() {
    return _isNameSpaceAware;
  }
  
  /**
   * Configures the {@link SAXParserFactory} to produce 
   * namespace aware SAX parsers.
   * <p>
   * The migration profile parser is likely to not be namespace aware.
   * This method can be used to configure it to be a namespace aware.
   * 
   * @param isNameSpaceAware True if configured to be namespace aware; 
   * false otherwise.
   */
  @Override
  public void setIsNameSpaceAware(final boolean isNameSpaceAware) {
    _isNameSpaceAware = isNameSpaceAware;
  }
  
  /**
   * Determines if the {@link SAXParser} is to validate XML documents.
   *  
   * @return True if validation is performed against XSD; false otherwise.
   */
  @Override
  public boolean isValidatingParser() {
    return _isValidatingParser;
  }
  
  /**
   * Sets whether the {@link SAXParser} is to validate XML documents with 
   * the XSD (XML Schema Document).
   * <p>
   * The migration profile parser configuration.xml document may not be validated against the XSD.
   * 
   * @param isValidatingParser True to validate; false otherwise.
   */
  @Override
  public void setIsValidatingParser(final boolean isValidatingParser) {
    _isValidatingParser = isValidatingParser;
  }

  /**
   * This method overrides the implementation provided by
   * the parent class while also delegating through to the 
   * super class.
   * <p>
   * If an entity resolver is set, then the parameters 
   * are passed to {@link EntityResolver#resolveEntity(String, String)}. 
   * If the method returns a null {@link InputSource}, it passes
   * the parameters to the parent's implementation of resolveEntity.
   * 
   * @param publicId The public identifier for the external 
   * parsed entity, or null if one was not provided.
   * @param systemId The system identifier for the external
   * parsed entity, or null if one was not provided.
   * @return An InputSource object. 
   * 
   * @throws IOException Error occurred reading the external parsed entity.
   * @throws SAXException The entity resolver may throw this exception to
   * indicate an error.
   * 
   * @see DefaultHandler#resolveEntity(String, String)
   */
  @Override
  public InputSource resolveEntity(final String publicId, final String systemId) 
    throws IOException, SAXException {
    
    // First check if there is an external parsed entity resolver 
    // (e.g. EntityResolver).
    
    InputSource inputSource = null;
    
    if (null != _entityResolver) {
      inputSource = _entityResolver.resolveEntity(publicId, systemId);
    }
    
    if (null == inputSource) {
      // Now use the implementation provided by the parent.
      inputSource = super.resolveEntity(publicId, systemId);
    }

    return inputSource;
  }
  
  /**
   * Get a list of {@link TableProfile} objects that have
   * been defined.
   *
   * @return the tableProfiles
   */
  @Override
  public List<TableProfile> getTableProfiles() {
    return new ArrayList<TableProfile>(_tableProfiles);
  }

  /**
   * Returns the version of the migration profile schema.
   * <p>
   * The version is not an {@link XMLSchema} {@link Version},
   * which is something completely different.
   * </p>
   * 
   * @return Returns the version.
   */
  public UsageVersion getSchemaVersion() {
    return _schemaVersion;
  }

  /**
   * <p>This method is invoked by the parser when it encounters 
   * an element start tag.  This implementation prepares the appropriate
   * profile objects when it detects a TableProfile, 
   * PreInsertSQLLines, etc.
   * </p>
   * 
   * @param uri The name space URI, or the empty string if the element 
   * has no namespace URI or if namespace processing is not being performed.
   * @param localName The local name (without prefix), or the empty
   * string if namespace processing is not being performed.
   * @param qName The qualified XML 1.0 name (with prefix), or the empty string 
   * if qualified names are not available.
   * @param attributes The specified or defaulted attributes.
   */
  @Override
  public void startElement(final String uri, final String localName, final String qName, 
      final Attributes attributes) throws SAXException {

    // Element names are matched on qName and without regard to case, so namespace prefixes would
    // stop a match when the parser is namespace aware.
    if (MigrationProfileSchemaConstants.ELEMENT_TABLEPROFILE.equalsIgnoreCase(qName)) {
      
      _tableProfile = new TableProfile();
      // Table names are upper-cased with a fixed locale so the result does not depend on the
      // default locale; a missing name stays null.
      _tableProfile.setName(upperCase(attributes.getValue(MigrationProfileSchemaConstants.ATTRIBUTE_NAME)));
      // A missing or non-"true" attribute yields false.
      _tableProfile.setIsExportEnabled(Boolean.valueOf(attributes.getValue(MigrationProfileSchemaConstants.ATTRIBUTE_ISEXPORTENABLED)));
      _tableProfile.setIsImportEnabled(Boolean.valueOf(attributes.getValue(MigrationProfileSchemaConstants.ATTRIBUTE_ISIMPORTENABLED)));
      
      final String schemaVersion = attributes.getValue(MigrationProfileSchemaConstants.ATTRIBUTE_SCHEMAVERSION);
      
      // A profile without a schemaVersion attribute keeps whatever default TableProfile gives it.
      if (null != schemaVersion) {
        final UsageVersion usageVersion = toUsageVersion(schemaVersion);
        _tableProfile.setSchemaVersion(usageVersion);
      }
      
      _tableProfiles.add(_tableProfile);
    }
    else if (MigrationProfileSchemaConstants.ELEMENT_FOREIGNKEYS.equalsIgnoreCase(qName)) {
      // Clearing here keeps a key from an earlier ForeignKeys collection from being attached again
      // by a later DbVendor element.
      _foreignKey = null; // Begins a ForeignKeys collection.
    }
    else if (MigrationProfileSchemaConstants.ELEMENT_FOREIGNKEY.equalsIgnoreCase(qName)) {
      _foreignKey = attributes.getValue(MigrationProfileSchemaConstants.ATTRIBUTE_NAME);
    }
    else if (MigrationProfileSchemaConstants.ELEMENT_IDENTITYCOLUMN.equalsIgnoreCase(qName)) {
      _tableProfile.setColumnNameID(attributes.getValue(MigrationProfileSchemaConstants.ATTRIBUTE_NAME));
    }
    else if (MigrationProfileSchemaConstants.ELEMENT_IDENTITYSEQUENCE.equalsIgnoreCase(qName)) {
      
      final DbVendor dbVendor = getDbVendor(attributes.getValue(MigrationProfileSchemaConstants.ATTRIBUTE_DBVENDOR));
      
      _tableProfile.setSequenceNameForDbVendor(dbVendor, 
          attributes.getValue(MigrationProfileSchemaConstants.ATTRIBUTE_NAME)
      );
    }
    else if (MigrationProfileSchemaConstants.ELEMENT_USES.equalsIgnoreCase(qName)) {
      _isUses = true; // Indicates a Uses element (collection) has begun.
    }
    else if (MigrationProfileSchemaConstants.ELEMENT_USEDBY.equalsIgnoreCase(qName)) {
      _isUsedBy = true; // Indicates a UsedBy element (collection) has begun.
    }
    else if (MigrationProfileSchemaConstants.ELEMENT_SCHEMAVERSIONS.equalsIgnoreCase(qName)) {
      // Later UsageVersion elements add straight into the profile's own set, so this relies on
      // getSchemaVersions returning the live collection.
      _schemaVersions = _tableProfile.getSchemaVersions();
    }
    else if (MigrationProfileSchemaConstants.ELEMENT_USAGEVERSION.equalsIgnoreCase(qName)) {
      // Adding version to the schema versions collection.
      final String versionString = attributes.getValue(MigrationProfileSchemaConstants.ATTRIBUTE_SCHEMAVERSION);
      
      try {
        UsageVersion usageVersion = _schemaVersionMap.get(versionString);
        
        if (null == usageVersion) {
          // A version parsed here must be valid; unlike toUsageVersion, a parse failure aborts the
          // whole document.
          usageVersion = UsageVersion.parseVersion(versionString);
          _schemaVersionMap.put(versionString, usageVersion); // Creating a cache entry.
        }
        
        _schemaVersions.add(usageVersion);
      }
      catch (final ParseException parseEx) {
        throw new SAXException("Unable to parse value '" + versionString + "' as a UsageVersion.", parseEx);
      }
    }
    else if (MigrationProfileSchemaConstants.ELEMENT_ITEM.equalsIgnoreCase(qName)) {

      final String tableName = upperCase(attributes.getValue(MigrationProfileSchemaConstants.ATTRIBUTE_NAME));
      
      // Uses is checked first, so an Item inside both a Uses and a UsedBy collection is recorded
      // only as a use.
      if (_isUses) {
        _tableProfile.addUses(tableName);
      }
      else if (_isUsedBy) {
        _tableProfile.addUsedBy(tableName);
      }
    }
    else if (MigrationProfileSchemaConstants.ELEMENT_PREINSERTSQLLINES.equalsIgnoreCase(qName)) {
      _isPreSQL = true;
    }
    else if (MigrationProfileSchemaConstants.ELEMENT_POSTINSERTSQLLINES.equalsIgnoreCase(qName)) {
      _isPostSQL = true;
    }
    else if (MigrationProfileSchemaConstants.ELEMENT_SQLLINE.equalsIgnoreCase(qName)) {

      // Only the line attribute is stored here; the line is added to the profile once per
      // following DbVendor element, which names the vendor it applies to.
      if (_isPreSQL) {
        _preSQLLine = attributes.getValue(MigrationProfileSchemaConstants.ATTRIBUTE_LINE);
      }
      else if (_isPostSQL) {
        _postSQLLine = attributes.getValue(MigrationProfileSchemaConstants.ATTRIBUTE_LINE);
      }
    }
    else if (MigrationProfileSchemaConstants.ELEMENT_DBVENDOR.equalsIgnoreCase(qName)) {
      final String dbVendorName = attributes.getValue(MigrationProfileSchemaConstants.ATTRIBUTE_NAME);
      final DbVendor dbVendor = getDbVendor(dbVendorName);
      
      // Determine where the SQL line is located.
      if (null != _preSQLLine) {
        addPreInsertSQLCommand(_preSQLLine, dbVendor);
      }
      else if (null != _postSQLLine) {
        addPostInsertSQLCommand(_postSQLLine, dbVendor);
      }
      
      // A foreign key is recorded once per DbVendor element under it, so several vendors under one
      // key call addForeignKey repeatedly.
      if (null != _foreignKey) {
        processForeignKey(_foreignKey);
      }
    }
    else if (MigrationProfileSchemaConstants.ELEMENT_DELETEDCOLUMN.equalsIgnoreCase(qName)) {
      final String deletedColumnName = attributes.getValue(MigrationProfileSchemaConstants.ATTRIBUTE_NAME);
      final String schemaVersion = attributes.getValue(MigrationProfileSchemaConstants.ATTRIBUTE_SCHEMAVERSION);
      // An unparseable or missing version is logged and stored as null instead of stopping the
      // parse.
      final UsageVersion lastUsedSchemaVersion = toUsageVersion(schemaVersion);
      
      _tableProfile.addDeletedColumn(deletedColumnName, lastUsedSchemaVersion);
    }
    else if (MigrationProfileSchemaConstants.ELEMENT_MIGRATIONPROFILE.equalsIgnoreCase(qName)) {
      final String schemaVersion = attributes.getValue(MigrationProfileSchemaConstants.ATTRIBUTE_SCHEMAVERSION);
      _schemaVersion = toUsageVersion(schemaVersion);
      
      final String version = attributes.getValue(MigrationProfileSchemaConstants.ATTRIBUTE_VERSION);
      _version = toUsageVersion(version);
      
      if (LOGGER.isDebugEnabled()) {
        // Either version may be null after a parse failure, which would throw here when debug
        // logging is on.
        LOGGER.debug("MigrationProfile[version=" + _version.toString() + "][schemaVersion=" + 
            _schemaVersion.toString() + ']');
      }
    }
  }

  /**
   * Receive notification of the end of an element.
   * <p>
   * This method resets the state kept for the ForeignKeys,
   * PreInsertSQLLines, PostInsertSQLLines, Uses and UsedBy
   * collections.
   * </p>
   * 
   * @param uri The Namespace URI, or the empty string if the 
   * element has no Namespace URI or if Namespace processing is not being performed.
   * @param localName The local name (without prefix), or the empty string if Namespace 
   * processing is not being performed.
   * @param qName The qualified name (with prefix), or the empty string if qualified names are not available.
   */
  @Override
  public void endElement(final String uri, final String localName, final String qName) 
    throws SAXException {
    
    // Clearing state on each collection's end tag stops a later SQLLine, Item or DbVendor from
    // using values from a closed collection.
    if (MigrationProfileSchemaConstants.ELEMENT_FOREIGNKEYS.equalsIgnoreCase(qName)) {
      _foreignKey = null; // End of a ForeignKeys collection.
    }
    else if (MigrationProfileSchemaConstants.ELEMENT_PREINSERTSQLLINES.equalsIgnoreCase(qName)) {
      _preSQLLine = null;
      _isPreSQL = false;
    }
    else if (MigrationProfileSchemaConstants.ELEMENT_POSTINSERTSQLLINES.equalsIgnoreCase(qName)) {
      _postSQLLine = null;
      _isPostSQL = false;
    }
    else if (MigrationProfileSchemaConstants.ELEMENT_USES.equalsIgnoreCase(qName)) {
      _isUses = false;
    }
    else if (MigrationProfileSchemaConstants.ELEMENT_USEDBY.equalsIgnoreCase(qName)) {
      _isUsedBy = false;
    }
  }
  
  /**
   * This method is invoked by the SAX parser when the end 
   * of document is reached.  This implementation clears the
   * current table profile.
   * 
   * @throws SAXException A SAX parsing exception has occurred.
   */
  @Override
  public void endDocument() throws SAXException {
    // Dropping the reference stops later calls from writing into the last profile after parsing
    // completes.
    _tableProfile = null;
  }
  
  /**
   * Matching uses each constant's toString exactly and with case sensitivity; an unknown or null
   * name throws IllegalArgumentException, which escapes the SAX callbacks unwrapped.
   */
  private static DbVendor getDbVendor(final String dbVendorName) {
    
    DbVendor dbVendor = null;
    
    for (final DbVendor nextDbVendor : DbVendor.values()) {
      
      if (nextDbVendor.toString().equals(dbVendorName)) {
        dbVendor = nextDbVendor;
        break;
      }
    }
    
    if (null == dbVendor) {
      throw new IllegalArgumentException("Unable to get a DbVendor for value '" +
          dbVendorName + '\'');
    }
    
    return dbVendor;
  }

  /**
   * Returns a {@link UsageVersion} version for the specified value.
   * If the <em>version</em> argument cannot be converted to a {@link UsageVersion},
   * an error message is logged.
   * 
   * @param version Version to be converted to a {@link UsageVersion}.
   * 
   * @return UsageVersion representation of the specified version; null if
   *    the version cannot be converted to a UsageVersion.
   */
  public static final UsageVersion toUsageVersion(final String version) {

    UsageVersion usageVersion = null;

    try {
      // Failures are only logged, so callers must expect a null return.
      usageVersion = UsageVersion.parseVersion(version);
    } 
    catch (final ParseException parsePem) {
      LOGGER.error("Unable to determine schema version from value '" + version + '\'', parsePem);
    }

    return usageVersion;
  }
  
  /**
   * Used to configure the current {@link TableProfile} object with
   * a foreign key.
   * <p>
   * A foreign key is not found in all {@link TableProfile} objects.  If not found 
   * it is set to null.
   * 
   * @return True if a non-null foreign key was added; false otherwise.
   */
  private boolean processForeignKey(final String foreignKey) {

    boolean wasAdded = false;
    
    if (null != foreignKey) {
      wasAdded = _tableProfile.addForeignKey(foreignKey);
    }
    
    return wasAdded;
  }
  
  /**
   * Adds the SQL line being built to this {@link TableProfile}.
   * <p>
   * Adds a "PRE" line to the <em>preInsertDbVendorToSQLMap</em>.
   * 
   * @param line SQL line.
   * @param dbVendor Vendor database identifier.
   */
  private boolean addPreInsertSQLCommand(final String line, final DbVendor dbVendor) {
    
    boolean wasAdded = false;
    
    if (null != line) {
      // The list is created lazily per vendor, so a vendor gets an entry only once it has a line;
      // lines keep document order.
      final Map<DbVendor, List<String>> map = _tableProfile.getPreInsertDbVendorToSQLMap();
      List<String> list = map.get(dbVendor);
      
      if (null == list) {
        list = new ArrayList<String>(5);
        map.put(dbVendor, list);
      }
      
      wasAdded = list.add(line);
    }
    
    return wasAdded;
  }
  
  /**
   * Adds the SQL line being built to this {@link TableProfile}.
   * <p>
   * Adds a "POST" line to the <em>postInsertDbVendorToSQLMap</em>.
   * 
   * @param line SQL line.
   * @param dbVendor Vendor database identifier.
   */
  private boolean addPostInsertSQLCommand(final String line, final DbVendor dbVendor) {
    
    boolean wasAdded = false;
    
    final Map<DbVendor, List<String>> map = _tableProfile.getPostInsertDbVendorToSQLMap();
    List<String> list = map.get(dbVendor);
    
    if (null != line) {
      if (null == list) {
        list = new ArrayList<String>(5);
        map.put(dbVendor, list);
      }
      
      wasAdded = list.add(line);
    }
    
    return wasAdded;
  }
  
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
  @Override
  public List<TableProfile> setTableProfiles(final URL url) 
    throws ConfigurationException {
    
    if (null == url) {
      throw new IllegalArgumentException("A URL to a migration profile XML configuration file must be specified.");
    }
    
    final boolean isDebugEnabled = LOGGER.isDebugEnabled();
    final boolean isInfoEnabled = LOGGER.isInfoEnabled();
    
    if (isInfoEnabled) {
      LOGGER.info("Parsing " + url + " to get table profiles.");
    }
    
    // Clearing first means a failed parse leaves only the profiles read before the failure, and a
    // new call never keeps results from an earlier URL.
    _tableProfiles.clear();

    // Resources.
    InputStream inputStream = null;
    
    // Object to hold exception that occurs parsing the configuration.
    Exception exception = null;
    
    try {
      inputStream = url.openStream();
      final boolean isValidating = isValidatingParser();
      
      final SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(isNameSpaceAware());
      factory.setValidating(isValidating); // Have the SAXParserFactory use the XSD (XML Schema Document).
      
      // External entities are not expanded from the profile document.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // With both entity features off, external entities in the profile document are not expanded.
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      
      if (isDebugEnabled) {
        LOGGER.debug("Creating SAXParser from SAXParserFactory");
      }
      
      final SAXParser saxParser = factory.newSAXParser();
      
      if (isDebugEnabled) {
        LOGGER.debug("Created SAXParser from SAXParserFactory");
      }
      
      final XMLReader xmlReader = saxParser.getXMLReader();
      
      // Uses the configured content handler, or this instance by default.
      xmlReader.setContentHandler(getContentHandler());
      
      // Uses the configured error handler, or this instance by default.
      xmlReader.setErrorHandler(getErrorHandler());
      
      // The schema language property is set even when not validating; a parser that rejects it
      // makes the whole call fail with IllegalStateException, which is not wrapped in
      // ConfigurationException.
      try {
        // Tell SAX what schema language is being used.
        saxParser.setProperty(MigrationProfileSchemaConstants.JAXP_SCHEMA_LANGUAGE, 
            MigrationProfileSchemaConstants.W3C_XML_SCHEMA);
      } 
      catch (final SAXNotRecognizedException notRecognizedEx) {
        final String msg = 
          "The JAXP SAXParser property '" + MigrationProfileSchemaConstants.JAXP_SCHEMA_LANGUAGE + 
          "' was not recognized.";
        LOGGER.warn(msg, notRecognizedEx);
        throw new IllegalStateException(msg, notRecognizedEx);
      }
      
      // Choose whether to use this instance of the MigrationProfileParser.
      // The caller may want to use their own entity resolver.
      final EntityResolver entityResolver = getEntityResolver();
      
      // getEntityResolver never returns null, so in effect the resolver is installed only when
      // validating.
      if (isValidating && null != entityResolver) {
        xmlReader.setEntityResolver(entityResolver);
      }
      
      if (isDebugEnabled) {
        LOGGER.debug("Creating an input stream reader.");
      }
      
      // The stream is always decoded as UTF-8, whatever encoding the XML declaration names.
      final Reader reader = new InputStreamReader(inputStream, "UTF-8");
      
      final InputSource inputSource = new InputSource(reader);
      
      if (isDebugEnabled) {
        LOGGER.debug("Using XMLReader to parse the migration profile.");
      }
      
      xmlReader.parse(inputSource);
      
      if (isDebugEnabled) {
        LOGGER.debug("XMLReader has parsed the migration profile.");
      }
    }
    catch (final UnsupportedEncodingException unsupportedEncodingEx) { // From InputStreamReader.
      LOGGER.error("UnsupportedEncodingException", unsupportedEncodingEx);
      exception = unsupportedEncodingEx;
    }
    catch (final IOException ioEx) {
      LOGGER.error("IOException", ioEx);
      exception = ioEx;
    }
    catch (final ParserConfigurationException parserConfigurationEx) {
      LOGGER.error("ParserConfigurationException - unable to create SAX Parser", parserConfigurationEx);
      exception = parserConfigurationEx;
    }
    catch (final SAXException saxEx) {
      LOGGER.error("SAXException", saxEx);
      exception = saxEx;
    }
    finally {
      // The stream is closed before any error is rethrown, on both success and failure.
      CloseUtil.close(inputStream);
      
      // Throwing from finally turns every caught checked exception into one ConfigurationException
      // naming the URL.
      if (null != exception) {
        throw new ConfigurationException("Unable to get configuration from URL " + url,
          exception);
      }
    }
    
    // The caller gets a copy, so changes to it do not affect this parser's list.
    return getTableProfiles();
  } // setTableProfiles

  // Static Methods

  private static final String upperCase(final String value) {
    return null == value ? value : value.toUpperCase(Locale.US);
  }

} // MigrationProfileParser
