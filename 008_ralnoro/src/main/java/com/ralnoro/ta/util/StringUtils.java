package com.ralnoro.ta.util;

import java.util.Collection;
import java.util.List;

public class StringUtils {
	
    //this is a strictly static class that cannot be instantiated.
    private StringUtils() {
        throw new AssertionError();
    }
	
    /**
     * Each run of whitespace or non-word characters becomes one underscore, so "a b-c" gives
     * "a_b_c" and "a  ,b" gives "a_b".
     */
    public static String buildSafeName(String name) {
        return name.replaceAll("[\\s|\\W]+", "_");
    }
    
    public static String generateFullyQualifiedDatasetRef(String libRef, String dataSetName) {
        StringBuilder fullyQualifiedDataSetRef = new StringBuilder();
        fullyQualifiedDataSetRef.append(libRef).append(".").append(dataSetName);
        return fullyQualifiedDataSetRef.toString();
    }
    
    public static String addLibrefIfNecessary(String libRef, String dataSetName) {
        // do nothing if the name starts with an underscore
        if (dataSetName.startsWith("_")) {
            return dataSetName;
        }
        return generateFullyQualifiedDatasetRef(libRef, dataSetName);       
    }

    public static String translateBooleanToYN(Boolean bool) {
        // Unboxing a null Boolean throws NullPointerException.
        return (bool) ? "Y" : "N";
    }
    
    public static String buildStr(List<String> subStrs, String separator) {
        if (null == subStrs) {
            throw new IllegalArgumentException("'subStrs' cannot be null.");
        }
        if (null == separator) {
            throw new IllegalArgumentException("'separator' cannot be null.");
        }
        // The separator also leads the result and follows every item, so ["a","b"] with "," gives
        // ",a,b,". An empty list gives just the separator.
        StringBuilder str = new StringBuilder(separator);
        for (String subStr : subStrs) {
            str.append(subStr).append(separator);
        }
        return str.toString();
    }

    public static String escapeBackslashes(String str) {
        return str.replace("\\", "\\\\");
    }

    public static String convertCarriageReturnsToNewlines(String str, String lineSeparator) {
        return str.replaceAll("\\r", lineSeparator);
    }
    public static String convertNewlinesToCarriageReturns(String str) {
        // A "\r\n" pair becomes a single "\r", not two.
        return str.replaceAll("\\r?\\n", "\r");
    }

    /*
     * Remove all newlines.
     */
    public static String removeNewlines(String str) {
        // basically remove newlines, and any spaces that follow
        return str.replaceAll("\\n\\s*", "");
    }

    /**
     * Removes spaces from a string that are not inside the quotation marks of a string.
     * @param str
     * @return the new string with spaces removed from outside the quotation marks
     */
    public static String removeSpacesOutsideQuotation(String str) {
        String strippedStr = "";
        //split on quotation marks
        String[] quoteBlocks = str.split("(?<=\")");
        // The split keeps each quote at the end of its block, so even-indexed blocks lie outside
        // quotes. For a b "c d" e the blocks are `a b "`, `c d"` and ` e`, which gives ab"c d"e.
        for(int i = 0; i < quoteBlocks.length; i++) {
            if(i%2==0) {
                strippedStr += quoteBlocks[i].replaceAll("\\s", "");
            } else { 
                strippedStr += quoteBlocks[i];
            }
        }
        return strippedStr;
    }

    /**
     * Cleanup the rule value:
     * 1. Remove leading and trailing white spaces.
     * 2. Convert carriage returns to the platform line separator.
     * 
     * @param ruleValue
     * @return the 'fixed' Rule value, or null if ruleValue is null.
     */
    public static String fixRuleValue(String ruleValue) {
        if (ruleValue == null) {
            return null;
        }
        // Trimming first means leading and trailing carriage returns are dropped rather than
        // converted.
        String fixedRuleValue = ruleValue.trim();
        String lineSeparator = System.getProperty("line.separator");
        fixedRuleValue = convertCarriageReturnsToNewlines(fixedRuleValue, lineSeparator);
        return fixedRuleValue;
    }

    /**
     * Cleanup the rule value for used in an MCat.
     * @param ruleValue
     * @return the 'fixed' Rule value joined into a single line, with spaces outside quotation marks removed.
     */
    public static String fixRuleValueForMcat(String ruleValue) {
        String fixedRuleValue = fixRuleValue(ruleValue);
        StringBuilder mCatRule = new StringBuilder();
        // Lines are joined with no separator between them, and each is trimmed before spaces
        // outside quotes are stripped.
        String[] valueLines = fixedRuleValue.split("\\r?\\n");
        for (String valueLine : valueLines) {
            mCatRule.append(removeSpacesOutsideQuotation(valueLine.trim()));
        }
        return mCatRule.toString();
    }

    public static String getParentFolderPath(String filePath, String separator) {
        int endOfPathIndex = filePath.lastIndexOf(separator);

        // Only an index above zero is used, so a path whose only separator is at position 0, such
        // as "/file", comes back unchanged.
        if (endOfPathIndex > 0) {
            return filePath.substring(0, endOfPathIndex);
        }

        // the function was called with a folder path (probably),
        // so just return what was passed in
        return filePath;
    }
    
    public static String generateFilePath(String parentPath, String fileName, String fileSeparator) {
        return parentPath + fileSeparator + fileName;
    }

    /**
     * This gives 0 for an empty collection.
     */
    public static int getLongestStrLength(Collection<String> strs) {
        int maxLength = 0;
        for (String str : strs) {
            if (str.length() > maxLength) {
                maxLength = str.length();
            }
        }
        return maxLength;
    }

    /**
     * Escape quotes in string for use in SAS Code.  In SAS, double quotes need to be escaped in between string value quotes
     * eg. AB"C would be stored in a variable like myVar = "AB""C"
     * 
     * This does essentially the same thing as escapeQuotesForSQLCode()
     * 
     * @param str
     * @return str with any double-quotes escaped
     */
    public static String escapeQuotesForSASCode(String str) {
        return str.replace("\"", "\"\"");
    }

    /*
     * Escape quotes in string for use in SQL
     */
    public static String escapeQuotesForSQLCode(String str) {
        return str.replace("'", "''");
    }

}
