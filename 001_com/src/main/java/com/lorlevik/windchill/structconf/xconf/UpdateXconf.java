package com.lorlevik.windchill.structconf.xconf;

import com.lorlevik.windchill.keystore.WTKeyStore;
import com.lorlevik.windchill.structconf.util.FileUtil;
import com.lorlevik.windchill.structconf.util.FileUtil.FileInfo;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * This class and its associated classes are meant to allow for programmatic
 * updates of xconfs that honors some of the original structure of the xconf.
 * Programmatic updates of this type tend to preserve as much of the original
 * version of xconf as possible, including documentation and comments. Comments
 * are tied more closely to nodes by noticing nodes that are directly preceded
 * by comments, and will be removed if that node is removed. Some effort has
 * been made to make sure only valid xconf changes can be implemented through
 * this mechanism. (On top of the validation provided by the 'validating'
 * attribute on Java parsers.)
 */

public class UpdateXconf {

    /**
     * Mode 1 is the declaration mode and mode 2 the site mode, as the assert methods below check.
     * The document is loaded lazily and set back to null after each save.
     */
    static final Logger log = Logger.getLogger(UpdateXconf.class);

    private int mode_;
    private Document document_ = null;
    private boolean dirty_ = false; // true when the document has unsaved changes
    private File xconfFile_;

    /**
     * If mode is 1 (declaration mode) the default xconf is the declaration
     * root xconf; otherwise the default xconf file is the site xconf.
     */
    public UpdateXconf(int mode) {
	this((mode == XconfParser.DECLARATION) ? XconfUtil.getDeclarationRootXconfFile() : XconfUtil
		.getSiteRootXconfFile(), mode);
    }

    /**
     * Use this version only if this tool will be used for a xconf that is not
     * site.xconf.
     * 
     * @param xconfFile
     *            the xconf file to update.
     * @param mode
     *            the xconf mode.
     */
    public UpdateXconf(File xconfFile, int mode) {
	mode_ = XconfParser.validate(mode);
	xconfFile_ = xconfFile;
    }

    /**
     * Returns the current representation of the xconf file. Reads from the
     * file if this is the first time, or creates an empty configuration
     * document if the file doesn't exist. Does nothing if it has been read in
     * previously.
     * 
     * @return A DOM representation of the current xconf file.
     */
    private synchronized Document getXconfDocument() throws XconfException {
	if (document_ == null) {
	    // Marked dirty before loading, so a document created from scratch for a missing file
	    // counts as unsaved and save() writes it. A successful parse clears the flag again.
	    dirty_ = true;
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    dbf.setExpandEntityReferences(false);
	    dbf.setNamespaceAware(true);
	    // The parser checks the file against its DTD. Element-content whitespace is dropped only
	    // because of that validation. Comments are kept so they can later be removed together with
	    // the node they precede.
	    dbf.setValidating(true);
	    dbf.setCoalescing(false);
	    dbf.setIgnoringComments(false);
	    dbf.setIgnoringElementContentWhitespace(true);
	    DocumentBuilder parser;
	    try {
		parser = dbf.newDocumentBuilder();
	    } catch (ParserConfigurationException ex) {
		throw new XconfException(ex);
	    }
	    if (!xconfFile_.exists()) {
		if (log.isDebugEnabled()) {
		    log.debug(LocaleUtilities.localize(xconfResource.class, "6",
			    new Object[] { xconfFile_ }));
		}
		document_ = parser.newDocument();
		Element cnode = document_.createElement("Configuration");
		document_.appendChild(cnode);
		// The root declares the xlink namespace because ConfigurationRef elements carry an
		// xlink:href attribute.
		cnode.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
	    } else {
		if (log.isDebugEnabled()) {
		    log.debug(LocaleUtilities.localize(xconfResource.class, "7",
			    new Object[] { xconfFile_ }));
		}
		// One handler receives the parse errors and also resolves external entities such as the
		// DOCTYPE's DTD.
		DefaultXconfSAXHandler handler = new DefaultXconfSAXHandler();
		parser.setErrorHandler(handler);
		parser.setEntityResolver(handler);
		try {
		    document_ = parser.parse(xconfFile_);
		    dirty_ = false;
		} catch (SAXException ex) {
		    throw new XconfException(LocaleUtilities.localize(
			    xconfResource.class, "8",
			    new Object[] { xconfFile_ }), ex);
		} catch (IOException ex) {
		    throw new XconfException(LocaleUtilities.localize(
			    xconfResource.class, "9",
			    new Object[] { xconfFile_ }), ex);
		}
	    }
	}
	return (document_);
    }

    private void assertSiteMode() throws XconfException {
	if (mode_ != XconfParser.SITE) {
	    throw (new XconfException(LocaleUtilities.localize(
		    xconfResource.class, "10", new Object[] { XconfUtil
			    .getSiteRootXconfFile() })));
	}
    }

    private void assertDeclMode() throws XconfException {
	if (mode_ != XconfParser.DECLARATION) {
	    throw (new XconfException(LocaleUtilities.localize(
		    xconfResource.class, "10", new Object[] { XconfUtil
			    .getDeclarationRootXconfFile() })));
	}
    }

    /**
     * This method will add in an ConfigurationRef if it isn't there already.
     * 
     * @param path
     *            the path of the file to include relative to the product root
     *            directory.
     */
    public synchronized void addInclude(String path) throws XconfException {
	path = standardizePath(path);
	if (log.isDebugEnabled()) {
	    log.debug("Adding Include " + path);
	}
	// Make sure the included file is a valid xconf before we start making
	// changes
	XconfUtil.validateForWellFormednessAndXconfDtdValid(path, mode_);
	Document doc = getXconfDocument();
	// The document becomes dirty even when the reference already exists, so the next save()
	// rewrites the file.
	dirty_ = true;
	Element cnode = null;
	// Check to see if the reference is already here
	NodeList nlist = doc.getDocumentElement().getElementsByTagName(
		"ConfigurationRef");
	// Both sides are standardized before comparing, so a relative path and an absolute path under
	// the product root match the same reference. The loop stops at the first match.
	for (int i = 0; (cnode == null) && (i < nlist.getLength()); i++) {
	    Element elementi = (Element) nlist.item(i);
	    String elementis = standardizePath(elementi
		    .getAttribute("xlink:href"));
	    if (elementis.equals(path)) {
		cnode = elementi;
	    }
	}
	if (cnode == null) {
	    Element docElem = doc.getDocumentElement();
	    cnode = doc.createElement("ConfigurationRef");
	    cnode.setAttribute("xlink:href", path);
	    // A new reference is appended after all existing content of the root.
	    docElem.appendChild(cnode);
	    if (log.isDebugEnabled()) {
		log.debug("Appended Element"
			+ cnode.getAttribute("xlink:href"));
	    }
	}
    }

    /**
     * This method will remove a ConfigurationRef from the xconf if there is one
     * for the provided path.
     * 
     * @param path
     *            the path of the include file relative to the product root
     *            directory.
     */
    public synchronized void removeInclude(String path) throws XconfException {
	path = standardizePath(path);
	if (log.isDebugEnabled()) {
	    log.debug("Removing Include " + path);
	}
	Document doc = getXconfDocument();
	// Matches are collected first and removed afterwards, because the NodeList from
	// getElementsByTagName is live and shrinks during removal.
	ArrayList crlist = new ArrayList();

	NodeList nlist = doc.getDocumentElement().getElementsByTagName(
		"ConfigurationRef");
	for (int i = 0; i < nlist.getLength(); i++) {
	    Element elementi = (Element) nlist.item(i);
	    String elementis = standardizePath(elementi
		    .getAttribute("xlink:href"));
	    if (elementis.equals(path)) {
		crlist.add(elementi);
	    }
	}
	Element docElem = doc.getDocumentElement();
	for (Iterator iterator = crlist.iterator(); iterator.hasNext();) {
	    // The document is only marked dirty when at least one reference is actually removed.
	    dirty_ = true;
	    Element cr = (Element) iterator.next();
	    docElem.removeChild(cr);
	}
    }

    // Existing files become paths relative to the product root; anything
    // else is treated as a URL.
    private String standardizePath(String path) throws XconfException {
	// Order of lookup: first relative to the product root, then the path as given, and only then
	// as a URI. For example, a URI of a/../b.xconf normalizes to b.xconf. Both URI failures give
	// the same message.
	File file = new File(Paths.getProductRootDirectory(), path);
	if (file.exists()) {
	    return (relativizePathToProductRoot(file));
	} else {
	    file = new File(path);
	    if (file.exists()) {
		return (relativizePathToProductRoot(file));
	    }
	    try {
		URI uri = new URI(path);
		if (!uri.isAbsolute()) {
		    return (uri.normalize().toString());
		}
		URL exploded = uri.normalize().toURL();
		return (exploded.toString());
	    } catch (URISyntaxException ex) {
		throw new XconfException(LocaleUtilities.localize(
			xconfResource.class, "11", new Object[] { path,
				Paths.getProductRootDirectory() }));
	    } catch (MalformedURLException ex) {
		throw new XconfException(LocaleUtilities.localize(
			xconfResource.class, "11", new Object[] { path,
				Paths.getProductRootDirectory() }));
	    }
	}
    }

    private String relativizePathToTargetRoot(File target) {
	return (Paths.relativizePathToTargetRoot(target));
    }

    private String relativizePathToProductRoot(File target) {
	return (Paths.relativizePathToProductRoot(target));
    }

    /**
     * Adds a property to the xconf file, or modifies the old value. Converts
     * targets to be relative to the target root path. Removes all other
     * property elements with the same name from the file.
     * 
     * @param name
     * @param value
     * @param targetfile
     */
    public synchronized void addOrUpdate(String name, String value,
	    File targetfile) throws XconfException {
	addOrUpdate(name, value, targetfile, null);
    }

    /**
     *Xconfs are built in pieces, so when resetting a property that is defined
     * in a run time property xconf fragment files, or other xml.properties
     * files, you have to use one of the addTo, removeFrom, undefineProperty or
     * resetToDefault methods. If a comment is given, it is added in front of
     * the property.
     */
    public synchronized void addOrUpdate(String name, String value,
	    File targetfile, String comment) throws XconfException {
	// Checked before the document is loaded, so outside site mode nothing is read or changed.
	assertSiteMode();
	Document doc = getXconfDocument();
	dirty_ = true;
	// Search for the Property in the Doc.
	ArrayList plist = new ArrayList(10);
	NodeList nlist = doc.getDocumentElement().getElementsByTagName(
		"Property");
	// Walking backwards makes plist.get(0) the last matching Property in document order, and that
	// is the one reused.
	for (int i = nlist.getLength() - 1; i >= 0; i--) {
	    Element elementi = (Element) nlist.item(i);
	    if (elementi.getAttribute("name").equals(name)) {
		plist.add(elementi);
	    }
	}
	Element docElem = doc.getDocumentElement();
	Element cnode;
	if (plist.size() == 0) {
	    cnode = doc.createElement("Property");
	    cnode.setAttribute("name", name);
	} else {
	    cnode = (Element) plist.get(0);
	    // The element is detached first, so the purge below no longer sees it. It is appended
	    // again at the end with its attributes kept.
	    cleanRemove(docElem, cnode);
	}
	if (targetfile != null) {
	    // With a null targetfile, any targetFile attribute already on the reused element stays as
	    // it is.
	    cnode.setAttribute("targetFile", relativizePathToTargetRoot(targetfile));
	}
	cnode.setAttribute("value", value);
	// This purges every direct child of the root with this name. That covers Property,
	// ResetProperty, UndefineProperty, AddToProperty and RemoveFromProperty, so only the new value
	// remains.
	removeAllPropElements(docElem, name);
	if (comment != null) {
	    // A newline is inserted only after an element, so the comment starts on its own line.
	    if (docElem.getLastChild() instanceof Element) {
		docElem.appendChild(doc.createTextNode("\n"));
	    }
	    docElem.appendChild(doc.createComment(comment));
	}
	docElem.appendChild(cnode);
    }

    /**
     * Adds a value to run time property to a file based property based on an
     * existing file based value. Treat the added value as a list, and remove
     * all prior occurrences of that value.
     */
    public synchronized void addToProperty(String name, String value)
	    throws XconfException {
	Document doc = getXconfDocument();
	dirty_ = true;
	// Search for the Property in the Doc.
	Element docElem = doc.getDocumentElement();
	Map properties = new HashMap(13);
	properties.put("name", name);
	properties.put("value", value);
	// Only entries with the same name and the same value are dropped. Other values for this name
	// stay, and the new entry goes last.
	ArrayList plist = getAllElementsMatching(docElem, "AddToProperty",
		properties);
	cleanRemoveAll(docElem, plist);
	Element cnode = doc.createElement("AddToProperty");
	cnode.setAttribute("name", name);
	cnode.setAttribute("value", value);
	docElem.appendChild(cnode);
    }

    /**
     * Remove all the elements associated with the indicate file property,
     * having specified name and value. And then appends at the end, in case
     * there are inclusions that occur later on.
     */
    public synchronized void removeFromProperty(String name, String value)
	    throws XconfException {
	Document doc = getXconfDocument();
	dirty_ = true;
	Element docElem = doc.getDocumentElement();
	Map properties = new HashMap(13);
	properties.put("name", name);
	properties.put("value", value);
	ArrayList plist = getAllElementsMatching(docElem,
		"RemoveFromProperty", properties);
	cleanRemoveAll(docElem, plist);
	Element cnode = doc.createElement("RemoveFromProperty");
	cnode.setAttribute("name", name);
	cnode.setAttribute("value", value);
	docElem.appendChild(cnode);
    }

    /**
     * Completely removes all references in this file to a parameter having
     * specified name
     */
    public synchronized void removePropertyEntirely(String name)
	    throws XconfException {
	Document doc = getXconfDocument();
	dirty_ = true;
	// Search for the Property in the Doc.
	Element docElem = doc.getDocumentElement();
	removeAllPropElements(docElem, name);
    }

    public void resetToDefault(String name, File file_for_backwards_compat)
	    throws XconfException {
	resetToDefault(name); // this just throws away the file
    }

    public synchronized void resetToDefault(String name)
	    throws XconfException {
	assertSiteMode();
	undefineOrResetToDefaultProperty(name, "ResetProperty", "name");
    }

    public void undefineProperty(String name, File file_for_backwards_compat)
	    throws XconfException {
	undefineProperty(name); // this just throws away the file
    }

    public synchronized void undefineProperty(String name)
	    throws XconfException {
	assertSiteMode();
	undefineOrResetToDefaultProperty(name, "UndefineProperty", "name");
    }

    private void undefineOrResetToDefaultProperty(String name,
	    String elementType, String keyname, File file_for_backwards_compat)
	    throws XconfException {
	// the file is thrown away, it's site mode anyway
	undefineOrResetToDefaultProperty(name, elementType, keyname);
    }

    /**
     * Methods to undefine or reset property to defaults. If the file doesn't
     * have a reference to this in it, then create one. Also purge all other
     * property elements with this name from the file.
     */
    private synchronized void undefineOrResetToDefaultProperty(String name,
	    String elementType, String keyname) throws XconfException {
	// Make sure we are working on the site xconf
	assertSiteMode();
	Document doc = getXconfDocument();
	dirty_ = true;
	// Search for the Property in the Doc.
	ArrayList ulist = new ArrayList(10);
	NodeList nlist = doc.getDocumentElement().getElementsByTagName(
		elementType);
	// Walking backwards makes ulist.get(0) the last existing element in document order.
	for (int i = nlist.getLength() - 1; i >= 0; i--) {
	    Element elementi = (Element) nlist.item(i);
	    if (elementi.getAttribute(keyname).equals(name)) {
		ulist.add(elementi);
	    }
	}
	Element docElem = doc.getDocumentElement();
	Element cnode;
	if (ulist.size() == 0) {
	    cnode = doc.createElement(elementType);
	    // This new element also matches the purge below by name, so it is removed and then
	    // appended again at line 448. The result is exactly one element, placed last.
	    docElem.appendChild(cnode);
	    cnode.setAttribute(keyname, name);
	} else {
	    cnode = (Element) ulist.get(0);
	    cleanRemove(docElem, cnode);
	}
	// Any earlier Property, AddToProperty or RemoveFromProperty with this name is purged, so no
	// value from this file follows the reset or undefine.
	removeAllPropElements(docElem, name);
	docElem.appendChild(cnode);
    }

    /**
     * Removes all children from parent, also removing a comment directly in
     * front of each child and the whitespace that follows it.
     */
    private void cleanRemoveAll(Element parent, Collection children) {
	Element child;
	Iterator iter = children.iterator();
	while (iter.hasNext()) {
	    child = (Element) iter.next();
	    cleanRemove(parent, child);
	}
    } // end cleanRemoveAll

    /**
     * Removes the child node from the parent node (the parent node is generally
     * the one with a direct line to the document element). Removes trailing
     * whitespace from the child node, and a comment directly preceding it.
     */
    private Node[] cleanRemove(Node parent, Node child) {
	// Order matters here. The comment and the trailing whitespace are found through the child's
	// siblings, so the child must still be attached. Only the trailing whitespace nodes are
	// returned, and the callers here ignore them.
	stripPrecedingComment(parent, child);
	Node[] strippedWhiteSpace = stripTrailingWhiteSpace(parent, child);
	parent.removeChild(child);
	return (strippedWhiteSpace);
    } // end cleanremove

    /**
     * Selects all xml elements in the element node that have the element type
     * "type" and attributes that have the values as specified in the map.
     * Returns an arraylist of these elements, which may be empty if none
     * were found.
     */
    private ArrayList getAllElementsMatching(Element parent, String elementType,
	    Map attributes) {
	ArrayList matches = new ArrayList(10);
	NodeList nlist = parent.getElementsByTagName(elementType);
	for (int i = 0; i < nlist.getLength(); i++) {
	    boolean allFound = true;
	    Element elementi = (Element) nlist.item(i);
	    for (Iterator iter = attributes.keySet().iterator(); iter.hasNext();) {
		String key = (String) iter.next();
		String value = (String) attributes.get(key);
		// A value containing "encrypted." is split at that marker. For "a.encrypted.k" the prefix
		// is "a." and the keystore key is "encrypted.k". An attribute matches if it equals the
		// prefix plus the stored value, or the literal value. Every map value must be non-null.
		if (value.contains("encrypted.")) {
		    try {
			WTKeyStore keystore = new WTKeyStore(XconfUtil
				.getProductRootDirectory().getAbsolutePath());
			String prefix = value.substring(0, value
				.indexOf("encrypted."));
			
			String storedValue = keystore.get(value.substring(value
				.indexOf("encrypted.")));
			// With no stored value, only the literal value can match.
			if (storedValue != null) {
			    allFound = allFound
				    & (elementi.getAttribute(key).equals(prefix
					    + storedValue) ? true : elementi
					    .getAttribute(key).equals(value));
			} else {
			    allFound = allFound
				    & elementi.getAttribute(key).equals(value);
			}
		    } catch (NullPointerException e) {
			// If the keystore cannot be opened or read, the error is logged and the literal
			// comparison is used instead.
			log.error(e.getCause());
			log.error(e.getLocalizedMessage());
			allFound = allFound
				& elementi.getAttribute(key).equals(value);
		    } catch (IOException e) {
			log.error(e.getCause());
			log.error(e.getLocalizedMessage());
			allFound = allFound
				& elementi.getAttribute(key).equals(value);
		    }
		} else {
		    // A missing attribute reads as "", so it matches only an empty value.
		    allFound = allFound
			    & elementi.getAttribute(key).equals(value);
		}
	    }
	    if (allFound) {
		matches.add(elementi);
	    }
	}
	return (matches);
    } // end getAllElementsMatching

    /**
     * Removes all elements that are Property| ResetProperty | Undefine Property
     * | AddToProperty | RemoveFromProperty with name name from the direct
     * children of the given node. Expects to remove only one element, but will
     * remove all of them if there are more.
     */
    private void removeAllPropElements(Element parent, String name) {
	ArrayList plist = new ArrayList(10);
	NodeList nlist = parent.getChildNodes();
	// Only direct children of parent are scanned, unlike the getElementsByTagName searches
	// elsewhere. Matches are removed after the loop because the child list is live.
	for (int i = 0; i < nlist.getLength(); i++) {
	    Node nodei = nlist.item(i);
	    if (nodei instanceof Element) {
		Element elementi = (Element) nodei;
		if (elementi.getAttribute("name").equals(name)) {
		    String nodename = elementi.getNodeName();
		    if (nodename.equals("Property")
			    || nodename.equals("ResetProperty")
			    || nodename.equals("UndefineProperty")
			    || nodename.equals("AddToProperty")
			    || nodename.equals("RemoveFromProperty")) {
			plist.add(elementi);
			if (log.isDebugEnabled()) {
			    log.debug(LocaleUtilities.localize(
				    xconfResource.class, "12", new Object[] {
					    nodename, name }));
			}
		    }
		}
	    }
	}
	// At this point, there may be more than one of these elements, so we
	// should remove them all.
	cleanRemoveAll(parent, plist);
    }

    /**
     * Removes the comment directly preceding the child node, together with
     * the text nodes between them. Nothing is removed if no such comment is
     * found. Returns the nodes collected while searching for the comment.
     * 
     * @param parent
     *            The parent node of the element for which we are stripping
     *            the preceding comment
     * @param child
     *            The child node of the element for which we are stripping
     *            the preceding comment
     */
    private Node[] stripPrecedingComment(Node parent, Node child) {
	LinkedList comments = new LinkedList();
	boolean done = false;
	Comment thecomment = null;
	Node nodei = child;
	// The walk steps back over any text nodes, not only whitespace, until the nearest comment or a
	// non-text node. For example, in elem, ws1, comment, ws2, child, it removes the comment and
	// ws2 and keeps ws1.
	while (!done) {
	    Node previous = nodei.getPreviousSibling();
	    if (previous == null) {
		done = true;
	    } else {
		if (previous instanceof Comment) {
		    thecomment = (Comment) previous;
		    done = true;
		    comments.add(previous);
		} else if (previous instanceof Text) {
		    comments.add(previous);
		} else {
		    done = true;
		}
		nodei = previous;
	    }
	} // end while
	// remove only if there was a preceding comment.
	if (thecomment != null) {
	    Iterator iter;
	    for (iter = comments.iterator(); iter.hasNext();) {
		parent.removeChild((Node) iter.next());
	    } // end for
	} // end if
	// The collected nodes are returned even when no comment was found and nothing was removed.
	return ((Node[]) comments.toArray(new Node[0]));
    } // end stripPrecedingComment

    /**
     * Removes white space succeeding the child and returns the removed nodes.
     * 
     * @param parent
     *            The parent node of the element for which we are stripping
     *            trailing whitespace
     * @param child
     *            The child node of the element for which we are stripping
     *            trailing whitespace
     */
    private Node[] stripTrailingWhiteSpace(Node parent, Node child) {
	LinkedList spaces = new LinkedList();
	boolean done = false;
	Node nodei = child;
	// Only text nodes that trim() reduces to empty are taken. The walk stops at the first other
	// text or node.
	while (!done) {
	    Node next = nodei.getNextSibling();
	    if (next == null) {
		done = true;
	    } else {
		if (next instanceof Text) {
		    // only strip text nodes that contain only whitespace.
		    if (next.getNodeValue().trim().length() == 0) {
			spaces.add(next);
		    } else {
			done = true;
		    }
		} else {
		    done = true;
		}
		nodei = next;
	    }
	} // end while
	// remove all included spaces.
	for (Iterator iter = spaces.iterator(); iter.hasNext();) {
	    parent.removeChild((Node) iter.next());
	} // end for
	  // return the nodes that we found.
	return ((Node[]) spaces.toArray(new Node[0]));
    } // end stripTrailingWhiteSpace()

    /**
     * Saves the xconf file. Makes backup copies as needed. If there are no
     * indications that the document as changed since the last save, then there
     * is no save.
     */
    public synchronized void save() throws XconfException {
	save(false);
    }

    /**
     * Usually a save only happens when the document has been changed. If
     * builtdoc is true, the document is loaded if needed and always written.
     */
    public synchronized void save(boolean builtdoc) throws XconfException {

	if (!builtdoc) {
	    // A document that was never loaded or is unchanged is not written.
	    if ((document_ == null) || (dirty_ == false)) {
		if (log.isDebugEnabled()) {
		    log.debug(LocaleUtilities.localize(xconfResource.class, "13",
			    new Object[] { xconfFile_ }));
		}
		return;
	    }
	} else {
	    // With builtdoc set, the document is loaded or created so that it is written even without
	    // edits.
	    if (document_ == null) {
		getXconfDocument(); // ensure_document if nothing is done to
				    // it!
	    }
	}

	if (log.isDebugEnabled()) {
	    log.debug(LocaleUtilities.localize(xconfResource.class, "14",
		    new Object[] { xconfFile_ }));
	}
	FileInfo before_save = null;
	File xconfFile = xconfFile_;
	// The parent directory must already exist. It is never created here.
	if (!xconfFile.getParentFile().exists()) {
	    throw new XconfException(LocaleUtilities.localize(xconfResource.class,
		    "15", new Object[] { xconfFile }));
	}
	// backup original xconf for safety's sake.
	if (xconfFile.exists()) {
	    try {
		before_save = FileUtil.backup(xconfFile, XconfUtil
			.getBackupDirFor(xconfFile));
		if (log.isDebugEnabled()) {
		    log.debug("backup_file_info == " + before_save);
		}
	    } catch (IOException ex) {
		throw new XconfException(LocaleUtilities.localize(
			xconfResource.class, "16", new Object[] { xconfFile }), ex);
	    }
	}
	TransformerFactory tcFactory = TransformerFactory.newInstance();
	Transformer tcFormer;
	try {
	    tcFormer = tcFactory.newTransformer();
	    // The written DOCTYPE names xconf.dtd, so the file can be parsed with validation again.
	    tcFormer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "xconf.dtd");
	    tcFormer.setOutputProperty(OutputKeys.INDENT, "yes");
	    tcFormer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
	} catch (TransformerConfigurationException ex) {
	    // this is a configuration problem that should be fixed before
	    // running this tool.
	    throw new XconfException(ex);
	}
	try {
	    // save new xconf file
	    tcFormer.transform(new DOMSource(document_), new StreamResult(
		    xconfFile));
	    // After a successful write the document is dropped, and the next operation re-reads the
	    // file. If the transform fails, the document and the dirty flag stay as they were.
	    dirty_ = false;
	    document_ = null;
	} catch (TransformerException ex) {
	    throw new XconfException(ex);
	}
	// Cleanup - if xconf file is same as last backed up, get rid of it.
	if (before_save != null) { // backup file will be null if there was no
				   // xconf file before.
	    FileInfo finfo = null;
	    try {
		// The checksum of the file just written is what gets compared against the backup's
		// recorded info.
		finfo = new FileInfo(xconfFile, FileUtil.crc32(xconfFile));
	    } catch (IOException io) {
		throw new XconfException(LocaleUtilities.localize(
			xconfResource.class, "17", new Object[] { xconfFile }));
	    }
	    FileUtil.cleanupIdenticalBackup(finfo, before_save);
	} // end cleanup
    }
}
