package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.ColumnSpecification;
import com.ralnoro.smu.webinfpltfm.ColumnSpecificationInterface;

import org.apache.log4j.Logger;

/**
 * The {@link EmptyStringReplacer} is used to replace an empty string
 * column value with another string value provided by the
 * {@link EmptyStringReplacer}.
 * <p>
 * <pre>
 * EmptyStringReplacer customer.email
 *   ensures that the email column's value is not an empty string.
 *   If the value is an empty string, then the value is replaced
 *   with the value of the <em>replacementValue</em> property.
 * </pre>
 */
public final class EmptyStringReplacer extends ColumnSpecification
implements ColumnSpecificationInterface {

  /**
   * Every replacement is logged at warn level, once per processed value.
   */
  private static final Logger LOGGER =
    Logger.getLogger(EmptyStringReplacer.class);
    
  // Contains the value that will replace the empty string value.
  // By default, the replacement value is a single space character.
  private String _replacementValue = " ";
  
  /**
   * Returns the replacement value to be used in place of an empty string
   * for a column's value.
   * 
   * @return Replacement value to be used in place of an empty string,
   *    which is never null or an empty string.
   */
  public String getReplacementValue() {
    return _replacementValue;
  }
  
  /**
   * Sets the replacement value to be used in place of an empty string
   * for a column's value.
   * 
   * @param replacementValue Replacement value for an empty string.
   *    The replacement value cannot be null or an empty string.
   * @throws IllegalArgumentException If a null or empty replacement value is specified.
   */
  public void setReplacementValue(final String replacementValue) {
    
    // Both checks keep the getter's promise that the replacement value is never null or empty; a
    // rejected call leaves the previous value in place.
    if (null == replacementValue) {
      throw new IllegalArgumentException("The replacement value cannot be null.");
    }
    
    if ("".equals(replacementValue)) {
      throw new IllegalArgumentException("The replacement value cannot be an empty string.");
    }
    
    _replacementValue = replacementValue;
  }

  /**
   * Replaces null or empty string column values with another string value.  
   * The replacement value is the one held by the
   * <em>replacementValue</em> property.
   * <p>
   * To replace an empty string with another string value, the data type of 
   * <em>fromColumnDefinition</em> argument as well as the <em>toColumnDefinition</em> argument
   * must both be {@link String}.
   * <p>
   * Replace semantics: 
   * <ol>
   * <li>If column value is null or an empty string, then replace it with another string.
   * <li>If column does not have an empty string, then it is not replaced.
   * </ol>
   * <p>
   * The name of the column to process is determined by getting the 
   * {@link ColumnDefinition} from the <em>toColumnDefinition</em> argument.
   * <p>
   * {@inheritDoc}
   */
  @Override
  public Object processColumn(final ColumnDefinition fromColumnDefinition, final ColumnDefinition toColumnDefinition,
    final Object data) {
    
    // A value that is not a String fails this cast with a ClassCastException before any
    // replacement is tried, so both column definitions are expected to carry String data.
    final String inputValue = (String)data;
    String outputValue = inputValue;
    
    // Null is treated the same as an empty string, so a null value also becomes the replacement
    // value. A string of only spaces has a nonzero length and passes through unchanged.
    if (null == inputValue || 0 == inputValue.length()) {
      // A null or empty string has been encountered.  
      outputValue = _replacementValue;
      
      // This dereferences toColumnDefinition only on the replacement path, so a null target
      // definition fails here and not for values that are already non-empty.
      LOGGER.warn("The " + toColumnDefinition.getColumnName() + " column's value has been changed from '" + 
          inputValue + "' to '" + outputValue + '\'' + " since an empty string is not allowed.");
    }
    
    // The replaced or original value is always handed to the parent, so any further column
    // processing still runs on it.
    return super.processColumn(fromColumnDefinition, toColumnDefinition, outputValue);
  }
}
