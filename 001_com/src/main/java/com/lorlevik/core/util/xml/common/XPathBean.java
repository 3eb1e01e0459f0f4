package com.lorlevik.core.util.xml.common;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.URL;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;

import wt.util.WTPropertyVetoException;
import wt.util.xml.ServerResourceEntityResolver;
import wt.util.xml.xpath.XPathException;

/**
 * Holds a node and evaluates XPath expressions against it. A null node makes every query throw
 * IllegalStateException. An evaluation failure prints a stack trace and returns null, false or
 * NaN.
 */
public class XPathBean implements Externalizable {
	private static final String RESOURCE = "com.lorlevik.core.util.xml.common.commonResource";
	private static final String CLASSNAME = XPathBean.class.getName();
	private Node node;
	private ErrorHandler errorHandler;

	static final long serialVersionUID = 1L;
	public static final long EXTERNALIZATION_VERSION_UID = 779590530714725697L;

	private ServerResourceEntityResolver entity_resolver;
	{
		entity_resolver = new ServerResourceEntityResolver();
	}

	/*
	 * read/write methods
	 */

	public void writeExternal(ObjectOutput out) throws IOException {
		// Stream layout is the version, the error handler, then the node; the reader must use this
		// order. writeObject throws NotSerializableException if either value is not Serializable.
		out.writeLong(EXTERNALIZATION_VERSION_UID);
		out.writeObject(errorHandler);
		out.writeObject(node);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		long streamVersion = in.readLong();
		readVersion(this, in, streamVersion, false, false);
	}

	/*
	 * version handling
	 */

	/**
	 * Provided to allow subclass extensions/modifications to alter the behavior.
	 * @exception IOException if readExternal() encounters a file error.
	 * @exception ClassNotFoundException if an incompatible uid is found.
	 */
	protected boolean readVersion(XPathBean obj, ObjectInput in, long ver, boolean skipFirst, boolean skipLast)
			throws IOException, ClassNotFoundException {
		boolean success = true;
		// Only an exact version match is accepted; any other value throws InvalidClassException.
		if (ver == EXTERNALIZATION_VERSION_UID)
			success = readVersion779590530714725697L(in, ver, skipLast);
		else {
			throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + ver + " local class externalizationVersionUID="
					+ EXTERNALIZATION_VERSION_UID);
		}
		return success;
	}

	/**
	 * Get the Node that this bean will use to perform XPath selections.
	 */
	public Node getNode() {
		return node;
	}

	/**
	 * Set the Node that this bean will use to perform XPath selections.
	 * @param node the node that we will parse
	 * @exception WTPropertyVetoException declared for subclasses that veto the change.
	 */
	public void setNode(Node node) throws WTPropertyVetoException {

		this.node = node;
	}

	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}

	public void setErrorHandler(ErrorHandler v) throws WTPropertyVetoException {
		
			errorHandler = v;
	}

	/**
	 * Create a new unpopulated XpathBean.
	 */
	public XPathBean() {
	}

	/**
	 * Create a new XpathBean from the node specified
	 * @param node the node that we will parse
	 */
	public XPathBean(Node node) {
		this();
		// The base setNode(Node) never throws. Only a subclass veto reaches this catch, and it is
		// printed, not rethrown.
		try {
			setNode(node);
		} catch (WTPropertyVetoException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set the node to use.
	 * @param document A File containing XML.
	 * @exception WTPropertyVetoException While parsing the File as an XML file.
	 * @see #setNode(String)
	 */
	public void setNode(File document) throws WTPropertyVetoException {
		Node oldValue = getNode();
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(document);
		} catch (FileNotFoundException e) {
			// The veto event carries the File itself as the new value, not a Node.
			throw new WTPropertyVetoException(e.getMessage(), new java.beans.PropertyChangeEvent(this, "node", oldValue, document)) ;
		}
		try {
			// The stream is closed after parsing even when parsing throws. A close failure is only
			// printed.
			setNode(new InputSource(stream));
		}finally {
			if (stream != null ) {
				try{
					stream.close();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Set the Document using the path specified.
	 * @param document The path of a file containing XML.
	 * @exception  WTPropertyVetoException While parsing the File as an XML file.
	 * @see #setNode(File)
	 */
	public void setNode(String document) throws WTPropertyVetoException {
		setNode(new File(document));
	}

	/**
	 * Set the document using the InputSource specified.
	 * @param document A InputSource contaning a stream to parse.
	 * @exception  WTPropertyVetoException on parse error
	 * @see #setNode(File)
	 */
	public void setNode(InputSource document) throws WTPropertyVetoException {
		Node oldValue = getNode();
		Document newValue = null;

		try {
			// A fresh parser is built on each call. The error handler is installed only if one is
			// set, while the entity resolver is always installed.
			DOMParser parser = new DOMParser();
			ErrorHandler eh = getErrorHandler();
			if (eh != null)
				parser.setErrorHandler(eh);
			parser.setEntityResolver(entity_resolver);
			parser.parse(document);
			newValue = parser.getDocument();
		} catch (Exception e) {
			// Any parse failure leaves the current node unchanged. The veto event's new value is
			// null, because getDocument is never reached.
			throw new WTPropertyVetoException("Error parsing InputSource: " + e.getMessage(), new java.beans.PropertyChangeEvent(this, "node", oldValue, newValue));
		}

		// The parsed document goes through setNode(Node), so a subclass override sees it as well.
		setNode(newValue);
	}

	/**
	 * Set the document using the URL specified.
	 * @param document A URL containing XML.
	 * @exception  WTPropertyVetoException on IO error
	 * @see #setNode(File)
	 */
	public void setNode(URL document) throws WTPropertyVetoException {
		Node oldValue = getNode();
		InputStream stream = null;
		try {
			stream = document.openStream();
		} catch (IOException e) {
			throw new WTPropertyVetoException(e.getMessage(), new java.beans.PropertyChangeEvent(this, "node", oldValue, document));
		}

		try {
			setNode(new InputSource(stream));
		}finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Perform a XPath selection for the string passed. The node passed into setNode is used as the starting point for the search.
	 * @param xpath the XPath selector.
	 * @return the result of the XPath select, null if the evaluation fails.
	 */
	public String getString(String xpath) {
		Node node = getNode();
		if (node == null)
			throw new IllegalStateException("You must set a non-null node before using the XPathBean");
		else
			try {
				return XPaths.getString(xpath, node);
			} catch (XPathException e) {
				e.printStackTrace();
				return null;
			}
	}

	/**
	 * Perform a XPath selection for the string passed. The node passed into setNode is used as the starting point for the search.
	 * @param xpath the XPath expression to evaluate.
	 * @return the result of the expression evaluated to a boolean type (e.g. exists test), false if the evaluation fails.
	 */
	public boolean getBoolean(String xpath) {
		Node node = getNode();
		if (node == null)
			throw new IllegalStateException("You must set a non-null node before using the XPathBean");
		else
			try {
				return XPaths.getBoolean(xpath, node);
			} catch (XPathException e) {
				e.printStackTrace();
				// A failed evaluation cannot be told apart from a genuine false result.
				return false;
			}
	}

	/**
	 * Perform a XPath selection for the string passed. The node passed into setNode is used as the starting point for the search.
	 * @param xpath the XPath expression to evaluate.
	 * @return the result of the expression evaluated to a double (e.g. a count() of nodeset), NaN if the evaluation fails.
	 */
	public double getDouble(String xpath) {
		Node node = getNode();
		if (node == null)
			throw new IllegalStateException("You must set a non-null node before using the XPathBean");
		else
			try {
				return XPaths.getDouble(xpath, node);
			} catch (XPathException e) {
				e.printStackTrace();
				// Test for failure with Double.isNaN, since NaN compares unequal to itself.
				return Double.NaN;
			}
	}

	/**
	 * Perform a XPath selection for the string passed. The node passed into setNode is used as the starting point for the search.
	 * @param xpath the XPath selector.
	 * @return the result of the XPath select, null if the evaluation fails.
	 */
	public DocumentFragment getDocumentFragment(String xpath) {
		Node node = getNode();
		if (node == null)
			throw new IllegalStateException("You must set a non-null node before using the XPathBean");
		else
			try {
				return XPaths.getDocumentFragment(xpath, node);
			} catch (XPathException e) {
				e.printStackTrace();
				return null;
			}
	}

	/**
	 * Perform a XPath selection for the string passed. The node passed into setNode is used as the starting point for the search.
	 * @param xpath the XPath selector.
	 * @return the result of the XPath select, null if the evaluation fails.
	 */
	public NodeList getNodeList(String xpath) {
		Node node = getNode();
		if (node == null)
			throw new IllegalStateException("You must set a non-null node before using the XPathBean");
		else
			try {
				return XPaths.getNodeList(xpath, node);
			} catch (XPathException e) {
				e.printStackTrace();
				return null;
			}
	}

    private boolean readVersion779590530714725697L(ObjectInput in, long ver, boolean skipLast)
			throws IOException, ClassNotFoundException {

		boolean success = true;

		// Must read in the order writeExternal wrote: the error handler, then the node.
		errorHandler = (ErrorHandler) in.readObject();
        node = (Node) in.readObject();
	return success;
	}

}
