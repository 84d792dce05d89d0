package com.ralnoro.ta.ecc;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Handler class processing SAX events when parsing concept XML and adding it to a list
 */
public class ECCConceptHandler extends DefaultHandler2 {
	private ECCConcept eccConcept = null;
	private String cDataStr;
	private List<ECCConcept> eccConcepts = new ArrayList<>();
	/**
	 * Project-wide default applied to each new Concept; it is switched off once
	 * DefaultCaseInsensitiveClassifiers has ended, so only later concepts get false.
	 */
	private Boolean projectCaseSensitive = true;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		cDataStr = "";
		/*
		 * This marks the start of a Concept
		 */
		if (qName.equals("Concept")) {
			eccConcept = new ECCConcept();
			// A CaseSensitiveClassifier or CaseInsensitiveClassifier element inside the concept
			// overrides this default.
			eccConcept.setCaseSensitive(projectCaseSensitive);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		/*
		 *End of an element. (tags)
		 */
		if (qName.equals("Concept")) {
			// Unlike the category handler, cDataStr is not cleared after end tags; it is reset
			// at each start tag instead.
			eccConcepts.add(eccConcept);
			eccConcept = null;
		} else if (qName.equals("StringID")) {
			// All field setters throw NullPointerException if the tag appears outside a Concept.
			eccConcept.setStringId(cDataStr);
		} else if (qName.equals("definition")) {
			eccConcept.setDefinition(cDataStr);
		} else if (qName.equals("DefinitionType")) {
			eccConcept.setDefinitionType(cDataStr);
		} else if (qName.equals("DisplayName")) {
			eccConcept.setDisplayName(cDataStr);
		} else if (qName.equals("CreationDate")) {
			eccConcept.setCreationDate(cDataStr);
		} else if (qName.equals("ModificationDate")) {
			eccConcept.setModificationDate(cDataStr);
		} else if (qName.equals("Priority")) {
			eccConcept.setPriority(cDataStr);
		} else if (qName.equals("IsHidden")) {
			// The element's presence alone sets the flag; its content is ignored.
			eccConcept.setIsHidden(true);
		} else if (qName.equals("CaseSensitiveClassifier")) {
			eccConcept.setCaseSensitive(true);
		} else if (qName.equals("CaseInsensitiveClassifier")) {
			eccConcept.setCaseSensitive(false);
		} else if (qName.equals("DefaultCaseInsensitiveClassifiers")) {
			projectCaseSensitive = false;
		}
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
			cDataStr = cDataStr.trim();
		}
	}

	public List<ECCConcept> getEccConcepts() {
		return eccConcepts;
	}
}
