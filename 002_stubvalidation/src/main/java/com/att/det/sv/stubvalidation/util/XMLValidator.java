package com.att.det.sv.stubvalidation.util;

import java.io.File;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Checks that a raw traffic file is well-formed XML before it is split.
 */
public class XMLValidator {

	/**
	 * Parses the whole file; throws with the file and the parser's message when it is not
	 * well-formed.
	 */
	public static void parsingCheck(File prmFile) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			factory.newSAXParser().parse(prmFile, new DefaultHandler());
		} catch (SAXException e) {
			throw new Exception("Not well-formed XML : " + prmFile.getPath() + " : " + e.getMessage(), e);
		}
	}
}
