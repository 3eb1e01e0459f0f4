package com.lorlevik.core.util.xml.common;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.xml.xpath.XPathCallback;
import wt.util.xml.xpath.XPathException;
import wt.util.xml.xpath.XPathFactory;

/**
 * A very simple interface to the XPath library that makes common operations easier.
 */
public final class XPaths {
	/**
	 * Set once by the static initializer below and shared by every lookup; it is never reassigned
	 * afterwards.
	 */
	private static XPathFactory factory;
	static {
        try {
            // A factory class named by this local property takes precedence; without it the
            // library's default factory is used.
            String factoryClass =
                    wt.util.WTProperties.getLocalProperties().getProperty("com.lorlevik.common.util.xml.XPaths.factory");
            if (factoryClass != null) {
                factory = XPathFactory.createNewFactoryInstance(factoryClass);
            } else {
                factory = XPathFactory.createNewFactoryInstance();
            }
        } catch (Exception e) {
            Object[] errArgs = new Object[] { XPaths.class.getName() };
            System.err.println(WTMessage.getLocalizedMessage("wt.util.utilResource", "100", errArgs));
            e.printStackTrace(System.err);
            // A failure here leaves the class unusable, and later uses of XPaths fail with
            // NoClassDefFoundError instead of retrying.
            throw new ExceptionInInitializerError(e);
        }
    }

	/**
	 * Resolve a String XPath against a given Node.
	 * 
	 * @param path An XPath expression resolving to a String expected.
	 * @param n The Node against which to resolve <code>path</code>.
	 * @return The resolved String.
	 * @throws XPathException If the XPath cannot be evaluated, or cannot be resolved to a String when expected.
	 */
	public static String getString(final String path, final Node n) throws XPathException {
		// A fresh callback per call keeps results from leaking between calls. If the library
		// reports not-found, the field keeps its Java default, so this returns null.
		final StringCallback cb = new StringCallback();
		try {
			// A result of another type reaches an inherited process overload, which throws
			// IllegalArgumentException; the catch below turns that into XPathException.
			factory.newXPath(path).evaluate(n, cb);
		} catch (IllegalArgumentException e) {
			// If they called the wrong method, the XPath library will throw an
			// IllegalArgumentException, which we'll be nice and convert to an XPathException
			// here:
			throw new XPathException(e.getMessage());
		}
		return cb.value;
	}

	/**
	 * Resolve a simple "namespaced" path to a node's attribute value.
	 * 
	 * @param path An attribute name which will be looked up in the map returned by {@link org.w3c.dom.Node#getAttributes()}
	 *      and have {@link org.w3c.dom.Node#getNodeValue()} called on it.
	 * @param n The {@link org.w3c.dom.Node Node} against which to resolve <code>path</code>.
	 * @return The retrieved value, or an empty string if there is no such attribute.
	 */
	public static String getValue(final String path, final Node n) {
		// DOM returns null attributes for non-element nodes, so text or document nodes yield ""
		// rather than failing.
		final NamedNodeMap attributeMap = n.getAttributes();
		if (attributeMap == null) {
			return "";
		}
	    Node attribute = attributeMap.getNamedItem(path);
	    if (attribute == null) {
	    	return "";
	    }
	    return attribute.getNodeValue();
	}

	/**
	 * Resolve a double XPath against a given Node.
	 * 
	 * @param path An XPath expression resolving to a double expected.
	 * @param n The Node against which to resolve <code>path</code>.
	 * @return The resolved double.
	 * @throws XPathException If the XPath cannot be evaluated, or cannot be resolved to a double when expected.
	 */
	public static double getDouble(final String path, final Node n) throws XPathException {
	    // Not-found leaves 0.0, which callers cannot tell apart from a real zero result.
	    final doubleCallback cb = new doubleCallback();
		try {
			factory.newXPath(path).evaluate(n, cb);
		} catch (IllegalArgumentException e) {
			// If they called the wrong method, the XPath library will throw an
			// IllegalArgumentException, which we'll be nice and convert to an XPathException
			// here:
			throw new XPathException(e.getMessage());
		}
	    return cb.value;
	}

	/**
	 * Resolve a boolean XPath against a given Node.
	 * 
	 * @param path An XPath expression resolving to a boolean expected.
	 * @param n The Node against which to resolve <code>path</code>.
	 * @return The resolved boolean.
	 * @throws XPathException If the XPath cannot be evaluated, or cannot be resolved to a boolean when expected.
	 */
	public static boolean getBoolean(final String path, final Node n) throws XPathException {
	    // Not-found leaves false, the same as a real false result.
	    final booleanCallback cb = new booleanCallback();
		try {
			factory.newXPath(path).evaluate(n, cb);
		} catch (IllegalArgumentException e) {
			// If they called the wrong method, the XPath library will throw an
			// IllegalArgumentException, which we'll be nice and convert to an XPathException
			// here:
			throw new XPathException(e.getMessage());
		}
	    return cb.value;
	}

	/**
	 * Resolve a NodeList XPath against a given Node.
	 * 
	 * @param path An XPath expression resolving to a NodeList expected.
	 * @param n The Node against which to resolve <code>path</code>.
	 * @return The resolved NodeList.
	 * @throws XPathException If the XPath cannot be evaluated, or cannot be resolved to a NodeList when expected.
	 */
	public static NodeList getNodeList(final String path, final Node n) throws XPathException {
	    // Not-found leaves this null rather than an empty NodeList.
	    final NodeListCallback cb = new NodeListCallback();
		try {
			factory.newXPath(path).evaluate(n, cb);
		} catch (IllegalArgumentException e) {
			// If they called the wrong method, the XPath library will throw an
			// IllegalArgumentException, which we'll be nice and convert to an XPathException
			// here:
			throw new XPathException(e.getMessage());
		}
	    return cb.nodeList;
	}

	/**
	 * Resolve a DocumentFragment XPath against a given Node.
	 * 
	 * @param path An XPath expression resolving to a DocumentFragment expected.
	 * @param n The Node against which to resolve <code>path</code>.
	 * @return The resolved DocumentFragment.
	 * @throws XPathException If the XPath cannot be evaluated, or cannot be resolved to a DocumentFragment when expected.
	 */
	public static DocumentFragment getDocumentFragment(final String path, final Node n) throws XPathException {
	    // Not-found leaves this null.
	    final DocumentFragmentCallback cb = new DocumentFragmentCallback();
		try {
			factory.newXPath(path).evaluate(n, cb);
		} catch (IllegalArgumentException e) {
			// If they called the wrong method, the XPath library will throw an
			// IllegalArgumentException, which we'll be nice and convert to an XPathException
			// here:
			throw new XPathException(e.getMessage());
		}
	    return cb.fragment;
	}

	/**
	 * Every result type is rejected unless a subclass overrides the matching overload, so each
	 * subclass accepts exactly one type. getRequestedType names that type in the error message.
	 */
	abstract static class AbstractXPathsCallback implements XPathCallback {
		protected abstract String getRequestedType();
		public void process(double d) {
			throw new IllegalArgumentException("XPath resulted in a double, you asked for a " + getRequestedType());
		}
		public void process(String s) {
			throw new IllegalArgumentException("XPath resulted in a String, you asked for a " + getRequestedType());
		}
		public void process(boolean b) {
			throw new IllegalArgumentException("XPath resulted in a boolean, you asked for a " + getRequestedType());
		}
		public void process(DocumentFragment documentFragment) {
			throw new IllegalArgumentException("XPath resulted in a DocumentFragment, you asked for a " + getRequestedType());
		}
		public void process(NodeList nodeList) {
			throw new IllegalArgumentException("XPath resulted in a NodeList, you asked for a " + getRequestedType());
		}
		/**
		 * Not-found must stay silent so the subclass field keeps its default instead of raising an
		 * error.
		 */
		public void processNotFound() {
			//Do nothing - the default simply is to not have found anything.
		}
	}

	static class StringCallback extends AbstractXPathsCallback {
		private String value;
		public String getRequestedType() {
			return "String";
		}
		public void process(String s) {
			value = s;
		}
	}

	static class doubleCallback extends AbstractXPathsCallback {
		private double value;
		public String getRequestedType() {
			return "double";
		}
		public void process(double d) {
			value = d;
		}
	}

	static class booleanCallback extends AbstractXPathsCallback {
		private boolean value;
		public String getRequestedType() {
			return "boolean";
		}
		public void process(boolean b) {
			value = b;
		}
	}

	static class NodeListCallback extends AbstractXPathsCallback {
		private NodeList nodeList;
		public String getRequestedType() {
			return "NodeList";
		}
		public void process(NodeList n) {
			nodeList = n;
		}
	}

	static class DocumentFragmentCallback extends AbstractXPathsCallback {
		private DocumentFragment fragment;
		public String getRequestedType() {
			return "DocumentFragment";
		}
		public void process(DocumentFragment d) {
			fragment = d;
		}
	}

}
