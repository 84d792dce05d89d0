package com.ralnoro.smu.webinfpltfm.schema.version_4_0;

/**
 * Defines constants for the operand data types.
 *
 */
public final class OperandDataTypes
{
	/**
	 * The name of the data type attribute for operands.
	 */
	public static final String OPERAND_ATTRIBUTE_NAME_DATATYPE = "dataType";

	/**
	 * The operand data type indicating currency.
	 */
	public static final String OPERAND_DATATYPE_CURRENCY =	"Currency";
	
	/**
	 * The operand data type indicating a date.
	 */
	public static final String OPERAND_DATATYPE_DATE =	"Date";

	/**
	 * The operand data type indicating an e-mail address.
	 */
	public static final String OPERAND_DATATYPE_EMAIL =	"Email";

	/**
	 * The operand data type indicating a number.
	 */
	public static final String OPERAND_DATATYPE_NUMBER =	"Number";

	/**
	 * The operand data type indicating short text.
	 */
	public static final String OPERAND_DATATYPE_SHORT_TEXT = "Short Text";

	/**
	 * The operand data type indicating long text.
	 */
	public static final String OPERAND_DATATYPE_LONG_TEXT =	"Long Text";

	/**
	 * The operand data type indicating a URL.
	 */
	public static final String OPERAND_DATATYPE_URL =	"URL";
	
	/**
	 * The operand data type indicating an XML object.
	 */
	public static final String OPERAND_DATATYPE_XML_OBJECT = "XML Object";

	/**
	 * The private constructor keeps this constants holder from being instantiated.
	 */
	private OperandDataTypes() {}
}
