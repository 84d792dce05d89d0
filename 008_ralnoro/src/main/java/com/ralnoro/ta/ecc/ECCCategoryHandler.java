package com.ralnoro.ta.ecc;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Handler class processing SAX events when parsing concept category XML and adding it to a list
 */
public class ECCCategoryHandler extends DefaultHandler2 {
	/**
	 * Non-null only between a Topic start tag and its end tag.
	 */
	private ECCCategory eccCategory = null;
	/**
	 * Starts null, so text before any element end or CDATA start is appended to the string "null".
	 */
	private String cDataStr;
	private List<ECCCategory> eccCategories = new ArrayList<>();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		/*
		 * This marks the start of a Topic
		 */
		if (qName.equals("Topic")) {
			eccCategory = new ECCCategory();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		/*
		 * This marks the end of a Topic or one of its fields
		 */
		if (qName.equals("Topic")) {
			eccCategories.add(eccCategory);
			eccCategory = null;
		} else if (qName.equals("StringID")) {
			// Throws NullPointerException if StringID appears outside a Topic.
			eccCategory.setStringId(cDataStr);
		} else if (qName.equals("rules")) {
			eccCategory.setRules(cDataStr);
		}
		// Cleared after every end tag so text from one field does not leak into the next.
		cDataStr = "";
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		/*
		 * Append the character data.
		 */
		cDataStr += new String(ch, start, length);
	}

	@Override
	public void startCDATA() {
		/*
		 * Start the cdata by resetting the cdata buffer.
		 */
		cDataStr = "";
	}

	@Override
	public void endCDATA() throws SAXException {
		/*
		 * Finish up the cdata by trimming the buffered value.
		 */
		if (null != cDataStr) {
			// Only CDATA content is trimmed; plain text keeps its surrounding whitespace.
			cDataStr = cDataStr.trim();
		}
	}

	public List<ECCCategory> getEccCategories() {
		return eccCategories;
	}
}
