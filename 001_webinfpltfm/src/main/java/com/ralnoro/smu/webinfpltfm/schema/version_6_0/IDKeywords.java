package com.ralnoro.smu.webinfpltfm.schema.version_6_0;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Holds the ID and populated keywords for a row to be inserted into the keywords table.
 */
final class IDKeywords {

    /**
     * keyword ID
     */
    private String _id;
    /**
     * set of keywords associated with the ID
     */
    private Set<String> _keywords;

    /**
     * Get the keyword ID.
     *
     * @return keyword ID
     */
    String getID() {
        return _id;
    }

    /**
     * Set the keyword ID.
     *
     * @param id keyword ID
     */
    void setID(String id) {
        _id = id;
    }

    /**
     * Get the keywords for the ID.
     *
     * @return keywords for ID
     */
    Set<String> getKeywords() {
        // Created lazily, so callers never receive null.
        if (null == _keywords) {
            _keywords = new HashSet<String>(0);
        }
        return _keywords;
    }

    /**
     * Populate the keywords from the comma separated string.
     *
     * @param keywords keywords separated by commas
     */
    void setKeywords(String keywords) {
        int numKeywords = 0;
        StringTokenizer stringTokenizer = null;
        if (null != keywords) {
            // A null input gives an empty set. Every call replaces the previous keywords rather
            // than adding to them.
            stringTokenizer = new StringTokenizer(keywords, ",");
            numKeywords = stringTokenizer.countTokens();
        }
        _keywords = new HashSet<String>(numKeywords);
        if (0 < numKeywords) {
            String keyword = null;
            while (stringTokenizer.hasMoreTokens()) {
                keyword = stringTokenizer.nextToken();
                if (null != keyword) {
                    keyword = keyword.trim();
                    // Blank entries are dropped, so "a, ,b,a" yields the set {a, b} with no
                    // duplicates.
                    if (0 < keyword.length()) {
                        _keywords.add(keyword);
                    }
                }
            }
        }
    }
}
