package com.ralnoro.smu.webinfpltfm.schema;

import org.apache.log4j.Logger;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Custom error handler for XML schema validation errors.
 */
public class SchemaErrorHandler implements ErrorHandler
{  
  private final Logger _logger;
  
  /**
   * Creates an instance of SchemaErrorHandler.
   * @param logger Logger for the available log4j appenders.
   */
  public SchemaErrorHandler(Logger logger) {
    _logger = logger;
  }

  /**
   * Reports to the logger and rethrows a warning exception originally 
   * thrown while parsing a XML document.
   * @param exception The schema parsing exception.
   * @throws SAXException Always.
   */
  @Override
  public void warning(SAXParseException exception) throws SAXException {
    if ( null != _logger ) {
      _logger.warn(getParseExceptionInfo(exception));
    }
    // Warnings are rethrown as well, so any validation warning stops the parse just as an error
    // does.
    throw exception;
  }

  /**
   * Reports to the logger and rethrows a error exception originally 
   * thrown while parsing a XML document. Assumes a valid schema is expected
   * and rethrows the exception if invalid.
   * @param exception The schema parsing exception.
   * @throws SAXException Always.
   */
  @Override
  public void error(SAXParseException exception) throws SAXException {
    if ( null != _logger ) {
      _logger.error(getParseExceptionInfo(exception));
    }
    throw exception;
  }

  /**
   * Reports to the logger and rethrows a fatal error exception 
   * originally thrown while parsing a XML document.
   * @param exception The schema parsing exception.
   * @throws SAXException Always.
   */
  @Override
  public void fatalError(SAXParseException exception) throws SAXException {
    if ( null != _logger ) {
      _logger.error(getParseExceptionInfo(exception));
    }
    throw exception;
  }
  
  /*
   * Returns the details of the error raised while parsing a schema.
   */
  private static String getParseExceptionInfo(SAXParseException spe) {
    String systemId = spe.getSystemId();
    
    // The literal text "null" is used so that the message still shows a URI field.
    if ( systemId == null )
      systemId = "null";
    
    String info = "Error[line=" + spe.getLineNumber() + "]" + "[column=" + spe.getColumnNumber() + "][error=" + spe.getMessage() + "[URI=" + systemId + ']';
    return info;
  }
}
