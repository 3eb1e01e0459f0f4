/*
 * Selects every Version element nested under CompatibleVersions in a parsed versions XML and reads
 * one attribute across all of them. Construction does the work: the parent class parses the
 * document, either from compatibleVersions.xml on the classpath or from a given file path, then
 * the XPath is applied once and the matching elements are stored. Later attribute reads reuse that
 * stored list rather than querying the document again.
 */
package com.lorlevik.windchill.install.version;

import com.lorlevik.windchill.install.util.versioning.VersionsXML;

import java.util.ArrayList;

import org.dom4j.Element;

/**
 * This class uses getNodes() and Elements() methods and gets all nodes list and elements Array list of particular xpath.
 *
 */
public class CompatibleVersionsVersionElement extends VersionsXML {

	private String _CompatibleVersionsVersion = "//CompatibleVersions//Version";
	private ArrayList<Element> CompatibleVersionsVersionElements;

	/**
	 * The implicit parent constructor has already parsed the classpath resource, so this throws if
	 * the resource is missing or holds no matching Version element.
	 */
	public CompatibleVersionsVersionElement() throws Exception {
		this.CompatibleVersionsVersionElements = null;
		this.setCompatibleVersionsVersionElements();
	}

	public CompatibleVersionsVersionElement(String VersionsXMLFilePath) throws Exception {
		super(VersionsXMLFilePath);
		this.CompatibleVersionsVersionElements = null;
		this.setCompatibleVersionsVersionElements();
	}

	public void setCompatibleVersionsVersionElements() throws Exception {
		// Elements throws rather than returning an empty list when the XPath matches nothing.
		this.CompatibleVersionsVersionElements = this.Elements(this._CompatibleVersionsVersion);
	}

	public ArrayList<Element> getCompatibleVersionsVersionElements() {
		return this.CompatibleVersionsVersionElements;
	}

	/**
	 * Returns one value per stored element, in list order, and throws if any element lacks the
	 * attribute.
	 */
	public ArrayList<String> CompatibleVersionsVersionElementsAttributeValues(String Attribute) throws Exception {
		ArrayList<String> CompatibleVersionsVersionsXMLAttributeList = new ArrayList<String>();
		CompatibleVersionsVersionsXMLAttributeList = this.ElementAttributeValues(this.CompatibleVersionsVersionElements, Attribute);
		return CompatibleVersionsVersionsXMLAttributeList;
	}

}
