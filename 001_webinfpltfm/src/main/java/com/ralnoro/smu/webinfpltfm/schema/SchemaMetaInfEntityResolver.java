package com.ralnoro.smu.webinfpltfm.schema;

import java.io.IOException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A custom entity resolver for the schema files.
 */
public class SchemaMetaInfEntityResolver implements EntityResolver
{
  /**
   * Resolves an entity based on a system URI and removes any directory path
   * information from the system URI. {@inheritDoc}
   */
  @Override
  public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
    InputSource is = null;
    String systemIdPart = systemId;
    
    if ( null != systemIdPart ) {
      // Strip out directory information and protocols
      int index = systemIdPart.lastIndexOf('/');
      
      // Index 0 is left unstripped because a leading slash leaves the name as it is. The upper
      // check always holds for a lastIndexOf result.
      if ( (0 < index) && (index < systemIdPart.length()) )
      systemIdPart = systemIdPart.substring(index + 1);
    }
    
    // Only .xsd files are redirected to META-INF. For anything else null is returned, which lets
    // the parser resolve the entity in its default way.
    if ( (null != systemIdPart) && systemIdPart.endsWith(".xsd") ) {
      // Load the schema from META-INF on the classpath
      is = new InputSource(getClass().getResourceAsStream("/META-INF/" + systemIdPart));
      // The full original systemId is kept so that relative references and error messages still
      // point to the declared location.
      is.setSystemId(systemId);
    }
    return is;
  }
}
