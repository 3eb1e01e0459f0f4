package com.lorlevik.windchill.install.util.versioning;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * This class is based on DOM(Document Object Model). Its parses xml document with DOM parser and builds a tree structure in memory.
 * Based on dom4j API
 * Steps to parse xml file:
 * Create VersionsXML object and pass correct path of file as argument or create object with no argument.
 * Without an argument, compatibleVersions.xml is loaded from the classpath in getVersionsXMLStream() method
 * Then build tree structure in memory with dom4j API in setDocument() method and store the Document object
 * Set xpath expressions in subclass's methods
 */

public class VersionsXML {
	private Document VersionsXMLDocument;
	private File VersionsXMLFile;

	public VersionsXML() throws Exception {
		this.VersionsXMLDocument = null;
		this.VersionsXMLFile = null;
		// Without a path the document comes from compatibleVersions.xml on the classpath, and the
		// file field stays null.
		this.setDocument();
	}

	public VersionsXML(String VersionsXMLFilePath) throws Exception {
		this.VersionsXMLDocument = null;
		// Null or empty paths are rejected in setVersionXMLFile before the existence check runs.
		this.setVersionXMLFile(VersionsXMLFilePath);
		// A directory with this path is rejected the same way as a missing file.
		if (this.VersionsXMLFile.exists() && this.VersionsXMLFile.isFile()) {
			this.setDocument(this.VersionsXMLFile);
		} else {
			throw new Exception("Invalid path to Versions.xml file." + " File " + VersionsXMLFilePath + " does't exist.");
		}

	}

	/**
	 * Opens compatibleVersions.xml in classpath and returns its InputStream
	 * @throws FileNotFoundException 
	 * @throws DocumentException 
	 */
	public InputStream getVersionsXMLStream() throws DocumentException, FileNotFoundException {
		String fileName = "compatibleVersions.xml";
		// getClass() gives the runtime class, so a subclass's class loader is the one searched.
		ClassLoader loader = this.getClass().getClassLoader();
		InputStream VersionsXMLStream = loader.getResourceAsStream(fileName);
		// getResourceAsStream returns null rather than throwing when the resource is absent.
		if (VersionsXMLStream == null) {
			throw new FileNotFoundException("Please ensure if " + fileName + " file is packaged.");
		}
		return VersionsXMLStream;
	}

	/**
	 * Creates a SAXReader that does not resolve external entities or DTDs.
	 */
	private SAXReader createReader() throws DocumentException {
		SAXReader reader = new SAXReader();
		// External general and parameter entities and external DTD loading are turned off, so
		// parsing reads only the file's own content. If the parser rejects any of these features,
		// reading stops with a DocumentException instead of going on with them left on.
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new DocumentException(e);
		}
		return reader;
	}

	 /**
     * The method reads the XML document from compatibleVersions.xml in the classpath and constructs a Document object using DOM4J.
     * It uses a SAXReader to parse the XML file and build the Document object.
     * This method does not take any input parameters and does not return any value. It is responsible for loading 
     * the XML file and setting the Document object within the class (`VersionsXMLDocument`). If there is an error 
     * during the parsing process, an exception (`DocumentException`) will be thrown.
     * 
     * @throws DocumentException if there is an error while parsing the XML document.
     * @throws FileNotFoundException if the XML file is not found.
     */
	public void setDocument() throws DocumentException, FileNotFoundException {
		SAXReader reader = createReader();
		InputStream InputStream = getVersionsXMLStream();
		Document document = null;
		// A parse error leaves the previous document in place, since the field is assigned only
		// after read returns.
		try {
			document = reader.read(InputStream);
		} finally {
			try {
				InputStream.close();
			} catch (IOException e) {
				// nothing more to do once reading has finished
			}
		}
		this.VersionsXMLDocument = document;
	}

	 /**
     * Parses the specified XML file and constructs a Document object using DOM4J.
     * 
     * This method accepts a File object representing the XML file to be parsed.
     * It uses a SAXReader to read the file and builds the Document object.
     * The parsed Document is then assigned to the `VersionsXMLDocument` field within the class.
     * 
     * @param xmlFile the File object representing the XML file to be parsed.
     * @throws DocumentException if there is an error while parsing the XML document.
     */
	public void setDocument(File xmlFile) throws DocumentException {
		SAXReader reader = createReader();
		Document document = null;
		document = reader.read(xmlFile);
		this.VersionsXMLDocument = document;
	}

	public Document getDocument() {
		return this.VersionsXMLDocument;
	}

	 /**
     * Sets the Versions XML file using the specified file path.
     * 
     * This method initializes the `VersionsXMLFile` field with a File object created from the provided file path.
     * If the provided file path is null or empty, an exception is thrown to indicate that the file path is invalid.
     * 
     * @param filePath the path to the Versions XML file.
     * @throws Exception if the provided file path is null or empty.
     */
	public void setVersionXMLFile(String filePath) throws Exception {
		if (filePath != null && !filePath.isEmpty()) {
			this.VersionsXMLFile = new File(filePath);
		} else {
			throw new Exception("Invalid path to Versions.xml file." + " File path " + filePath + " does't exist.");
		}
	}

	public File getVersionXMLFile() {
		return this.VersionsXMLFile;
	}

	
	/**
     * Retrieves a list of elements from the Versions XML document based on the specified XPath expression.
     * 
     * This method takes an XPath expression as input and returns an ArrayList of elements that match the expression.
     * If the provided XPath is null or empty, or if no elements match the expression, an exception is thrown.
     * 
     * @param VersionsXMLElement the XPath expression used to select elements.
     * @return an ArrayList of Element objects that match the specified XPath.
     * @throws Exception if the provided XPath is null or empty, or if no elements are found.
     */
	public ArrayList<Element> Elements(String VersionsXMLElement) throws Exception {

		// Null or empty expressions go straight to the exception below.
		if (VersionsXMLElement != null && !VersionsXMLElement.isEmpty()) {
			// getNodes throws when nothing matches, so this method never returns an empty list.
			List<Element> list = getNodes(VersionsXMLElement);
			ArrayList<Element> elist = new ArrayList<Element>();
			for (Element e : list) {
				elist.add(e);
			}
			return elist;
		}
		throw new Exception("Please enter a valid 'Element' existing in Versions.xml" + "Element entered: " + VersionsXMLElement);

	}

	/**
     * Retrieves the values of a specified attribute for a list of XML elements.
     * 
     * This method takes an ArrayList of Element objects and the name of the attribute to be retrieved.
     * It iterates through the provided elements and collects the values of the specified attribute.
     * If any of the attribute values are null, it throws an exception indicating that the attribute is invalid.
     * 
     * @param Elements an ArrayList of Element objects from which to retrieve attribute values.
     * @param VersionsXMLAttribute the name of the attribute whose values are to be retrieved.
     * @return an ArrayList of strings containing the values of the specified attribute for each element.
     * @throws Exception if any attribute value is not found.
     */
	public ArrayList<String> ElementAttributeValues(ArrayList<Element> Elements, String VersionsXMLAttribute) throws Exception {

		ArrayList<String> VersionsXMLAttributeList = new ArrayList<String>();
		for (Element e : Elements) {
			// dom4j's attributeValue returns null when the element lacks the attribute.
			VersionsXMLAttributeList.add(e.attributeValue(VersionsXMLAttribute));
		}
		// One element missing the attribute fails the whole call, while an empty element list
		// returns an empty list.
		if (!VersionsXMLAttributeList.contains(null)) {
			return VersionsXMLAttributeList;

		}
		throw new Exception("Please enter a valid 'Attribute' existing in Versions.xml" + "Attribute entered: " + VersionsXMLAttribute);

	}

	/**
     * Retrieves a list of nodes from the Versions XML document based on the specified XPath expression.
     * 
     * This method takes an XPath expression as input and returns a List of nodes that match the expression.
     * It uses the XPath functionality to select nodes from the document. If no nodes match the expression,
     * an exception is thrown.
     * 
     * @param XPath the XPath expression used to select nodes.
     * @return a List of Element objects that match the specified XPath.
     * @throws Exception if no nodes are found.
     */
	public List<Element> getNodes(String XPath) throws Exception {
		// The XPath is evaluated against the whole document, which both constructors set before
		// returning.
		List list = DocumentHelper.createXPath(XPath).selectNodes(getDocument());
		// An expression with no matches is treated as an error, not as an empty result.
		if (list.size() != 0) {
			return list;
		}
		throw new Exception("Please enter a valid 'Element' existing in Versions.xml" + "Element entered: " + XPath);
	}

}
