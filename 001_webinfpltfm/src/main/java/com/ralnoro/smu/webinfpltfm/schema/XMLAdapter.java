package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.DbVendor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapt the content of objects into a String representation that conforms to
 * the format of the WIP XML Schema.
 */
final class XMLAdapter {

	/**
	 * Shared and reused final instance
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * These pieces are joined by hand with no XML library, so every appender below is responsible
	 * for putting them in a well-formed order.
	 */
	public static final char GREATERTHAN = '>';
	public static final char LESSTHAN = '<';
	public static final String EQUAL_QUOTE = "=\"";
	public static final char QUOTE = '"';
	public static final String SPACE = " ";
	public static final String LESSTHAN_FORWARDSLASH = "</";
	public static final String QUOTE_FORWARDSLASH_GREATERTHAN = "\"/>";
	public static final char FORWARDSLASH = '/';
	public static final String FORWARDSLASH_GREATERTHAN = "/>";

	/**
	 * The private constructor blocks instantiation, since all members are static.
	 */
	private XMLAdapter() {
	}

	/**
	 * Append a DbVendor in the XML format specified in the WIP schema
	 *
	 * @param sb           the string builder
	 * @param dbVendor     the db vendor
	 * @param indentChars the chars to use to indent
	 */
	public static void appendDbVendor(StringBuilder sb, DbVendor dbVendor, String indentChars) {

		// The vendor name is written without escaping because it comes from the enum constant
		// name(), and name() holds no XML special characters.
		sb.append(indentChars).append(LESSTHAN).append(MigrationProfileSchemaConstants.ELEMENT_DBVENDOR).append(SPACE) // dbvendor
																															
				.append(MigrationProfileSchemaConstants.ATTRIBUTE_NAME).append(EQUAL_QUOTE).append(dbVendor.name())
				.append(QUOTE_FORWARDSLASH_GREATERTHAN).append(LINE_SEPARATOR);
	}

	/**
	 * Append an item XML element in the XML format specified in the WIP schema
	 *
	 * @param sb
	 *            the string builder
	 * @param name
	 *            the name attribute specified for the item element
	 * @param indentChars
	 *            the chars to use to indent
	 */
	public static void appendElementItem(StringBuilder sb, String name, String indentChars) {
		// The element is left open with no '>' so that the name attribute can follow on the same
		// line, after a single space, before "/>" closes it.
		appendOpeningElement(sb, MigrationProfileSchemaConstants.ELEMENT_ITEM, false, false, indentChars);
		appendAttribute(sb, MigrationProfileSchemaConstants.ATTRIBUTE_NAME, name, false, false, false, SPACE);
		sb.append(FORWARDSLASH_GREATERTHAN).append(LINE_SEPARATOR);
	}

	/**
     * Append an empty xml element
     *
     * @param sb
     *            the string builder
     * @param elementName
     *            the name of the element
     * @param indentChars
     *            the chars to use to indent
     */
    public static void appendEmptyElement(StringBuilder sb, String elementName, String indentChars) {

        // For example, "  " and "a" give "  <a/>" and a line separator.
        sb.append(indentChars).append(LESSTHAN).append(elementName).append(FORWARDSLASH_GREATERTHAN).append(LINE_SEPARATOR);
    }

	/**
	 * Append an attribute in the XML format specified in the WIP schema
	 * 
	 * @param sb the string builder
	 * @param attributeName the name of the attribute
	 * @param attributeValue the value of the attribute
	 * @param isClose whether to close the attribute by writing GREATERTHAN immediately after the attribute
	 * @param isLineSeparator whether to append a line separator at the end of the XML statement
	 * @param isElementTerminated whether the XML element is terminated (i.e. ends with "/>")
	 * @param indentChars the chars to use to indent
	 */
	public static void appendAttribute(StringBuilder sb, String attributeName, String attributeValue, boolean isClose,
			boolean isLineSeparator, boolean isElementTerminated, String indentChars) {

		// A null indent adds nothing, whereas StringBuilder would write the text "null". Callers
		// pass SPACE to separate an attribute from the previous token.
		if (null != indentChars) {
			sb.append(indentChars);
		}
		// A null value gives back null from escapeAttributeValue, and StringBuilder then writes it
		// as the text "null", so the attribute reads name="null".
		sb.append(attributeName).append(EQUAL_QUOTE).append(escapeAttributeValue(attributeValue)).append(QUOTE);
		if (isClose) {
			// isElementTerminated counts only when isClose is true. Without isClose the element
			// stays open for more attributes.
			if (isElementTerminated) {
				sb.append(FORWARDSLASH);
			}
			sb.append(GREATERTHAN);
		}
		if (isLineSeparator) {
			sb.append(LINE_SEPARATOR);
		}
	}

	/**
	 * Escape the XML special characters of an attribute value
	 *
	 * @param value the raw attribute value
	 * @return the escaped value, or null if the value is null
	 */
	private static String escapeAttributeValue(String value) {
		if (null == value) {
			return null;
		}
		// The starting capacity is the raw length. Every escaped character makes the result
		// longer, and the builder grows as needed.
		StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// The apostrophe is not escaped, so this escaping only holds for values wrapped in
			// double quotes, as appendAttribute always writes them.
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * Append an opening xml element.
	 *
	 * @param sb the string builder
	 * @param elementName the name of the element
	 * @param isClose whether to close the element by writing GREATERTHAN immediately after the element name
	 * @param isLineSeparator whether to append a line separator at the end of the XML statement
	 * @param indentChars the chars to use to indent
	 */
	public static void appendOpeningElement(StringBuilder sb, String elementName, boolean isClose,
			boolean isLineSeparator, String indentChars) {

		// isClose false leaves the tag open so that the caller can append attributes and the
		// closing '>' or "/>" itself.
		if (null != indentChars) {
			sb.append(indentChars);
		}
		sb.append(LESSTHAN).append(elementName);
		if (isClose) {
			sb.append(GREATERTHAN);
		}
		if (isLineSeparator) {
			sb.append(LINE_SEPARATOR);
		}
	}

	/**
	 * Append a closing xml element followed by a line separator.
	 *
	 * @param sb the string builder
	 * @param elementName the name of the element
	 * @param indentChars the chars to use to indent
	 */
	public static void appendClosingElement(StringBuilder sb, String elementName, String indentChars) {
		if (null != indentChars) {
			sb.append(indentChars);
		}
		sb.append(LESSTHAN_FORWARDSLASH).append(elementName).append(GREATERTHAN).append(LINE_SEPARATOR);
	}

	/**
	 * Append a representation of SQL lines in the XML format specified in the
	 * WIP schema
	 *
	 * @param dbVendor2SQLLines
	 *            a map associating DB vendors and SQL statements
	 * @param xmlElementName
	 *            the XML element that encompasses all the produced SQL lines
	 * @param indentChars
	 *            the chars to use to indent
	 * @param defaultIndentChars
	 *            the default unit character(s) for one indentation
	 * @return a String representation or null if there is no SQL line in the
	 *         specified map
	 */
	public static String appendSQLLines(Map<DbVendor, List<String>> dbVendor2SQLLines, String xmlElementName,
			String indentChars, String defaultIndentChars) {

		// hasData, not the map size, decides the result, so a map whose vendor lists are all empty
		// still gives null.
		boolean hasData = false;
		// The opening tag goes into the buffer before it is known whether any line exists. When
		// there is none, the finished text is thrown away by the null return.
		StringBuilder sb = new StringBuilder(256).append(indentChars).append(LESSTHAN).append(xmlElementName)
				.append(GREATERTHAN).append(LINE_SEPARATOR);

		DbVendor dbVendor; // a DB vendor
		List<String> sqlLines; // a list of SQL commands
		// Each nesting level adds one defaultIndentChars. For example, an indent of "" and a unit
		// of "\t" give "\t", "\t\t" and "\t\t\t".
		String indentChars1 = indentChars + defaultIndentChars;
		String indentChars2 = indentChars1 + defaultIndentChars;
		String indentChars3 = indentChars2 + defaultIndentChars;

		// Get all the available DB Vendors
		int numDbVendors = DbVendor.values().length;

		// This inverts the vendor-to-lines map so that each distinct SQL line is written once with
		// every vendor that uses it. Since HashMap order is unspecified, the order of sqlline
		// elements can change between runs.
		Map<String, Set<DbVendor>> sql2DbVendors = new HashMap<String, Set<DbVendor>>(5); // order
																							// of
																							// iteration
																							// is
																							// not
																							// specified
		Set<DbVendor> dbVendors; // the list of vendors for a specific SQL
									// statement

		// For each DB Vendor, retrieve its list of SQL commands
		for (Map.Entry<DbVendor, List<String>> mapEntry : dbVendor2SQLLines.entrySet()) {
			dbVendor = mapEntry.getKey();
			// Get its sql commands
			sqlLines = mapEntry.getValue();
			// A null list for a vendor throws NullPointerException here. If one vendor lists the
			// same line twice, the line is still written once, because the vendors are held in a
			// set.
			for (String sqlLine : sqlLines) {
				hasData = true;
				dbVendors = sql2DbVendors.get(sqlLine);
				if (null == dbVendors) { // first time we have this SQL
											// statement
					dbVendors = new HashSet<DbVendor>(numDbVendors);
					sql2DbVendors.put(sqlLine, dbVendors);
				}
				dbVendors.add(dbVendor);
			}
		}

		// This is always true when hasData is true, and it only skips the loop for an empty
		// result.
		if (0 < sql2DbVendors.size()) {
			for (Map.Entry<String, Set<DbVendor>> mapEntry : sql2DbVendors.entrySet()) {
				String line = mapEntry.getKey();
				appendOpeningElement(sb, MigrationProfileSchemaConstants.ELEMENT_SQLLINE, false, false, indentChars1); // sqlline
				// The SQL text is escaped into the line attribute, so characters such as '<' and
				// '&' in SQL come out as entities.
				appendAttribute(sb, MigrationProfileSchemaConstants.ATTRIBUTE_LINE, line, true, true, false, SPACE); // line=something">LINE_SEPARATOR

				appendOpeningElement(sb, MigrationProfileSchemaConstants.ELEMENT_DBVENDORS, true, true, indentChars2); // dbvendors">LINE_SEPARATOR

				// The vendors are sorted by the name comparator so that the dbvendor order within
				// a line is the same from run to run, unlike the HashSet order.
				List<DbVendor> dbVendorList = new ArrayList<DbVendor>(mapEntry.getValue());
				Collections.sort(dbVendorList, DbVendor.getNameComparator());
				for (DbVendor vendor : dbVendorList) {
					appendOpeningElement(sb, MigrationProfileSchemaConstants.ELEMENT_DBVENDOR, false, false,
							indentChars3); // dbvendor
					// With isClose and isElementTerminated both true, each vendor is written as a
					// self-closing element, name="X"/>.
					appendAttribute(sb, MigrationProfileSchemaConstants.ATTRIBUTE_NAME, vendor.name(), true, true, true,
							SPACE); // name=something"/>LINE_SEPARATOR
				}
				appendClosingElement(sb, MigrationProfileSchemaConstants.ELEMENT_DBVENDORS, indentChars2);
				appendClosingElement(sb, MigrationProfileSchemaConstants.ELEMENT_SQLLINE, indentChars1);
			}
		}
		sb.append(indentChars).append(LESSTHAN_FORWARDSLASH).append(xmlElementName).append(GREATERTHAN)
				.append(LINE_SEPARATOR);
		// The null return lets callers leave out the whole enclosing element when no vendor has
		// any SQL.
		return hasData ? sb.toString() : null;
	}

	/**
	 * Sort the objects in the specified collection according to the specified
	 * comparator
	 *
	 * @param col the objects to sort
	 * @param comp the comparator to use to sort
	 * @return the ordered result
	 */
	public static List<String> sortCollection(Collection<String> col, Comparator<String> comp) {

		// The sort works on a copy, so the caller's collection is left as it was. A null
		// comparator sorts in natural String order.
		List<String> list = new ArrayList<String>(col);
		Collections.sort(list, comp);
		return list;
	}
}
