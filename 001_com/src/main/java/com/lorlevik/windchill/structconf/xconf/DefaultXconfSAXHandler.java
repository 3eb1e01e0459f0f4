/*
 * Resolves the xconf DTD and sets SAX error handling for xconf parsing. A DTD file in the working
 * directory wins over one found by the class loader in this class's package. Errors and fatal
 * errors are rethrown so parsing stops at the first one, while warnings are only logged.
 */
package com.lorlevik.windchill.structconf.xconf;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.File;
import java.net.URL;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class DefaultXconfSAXHandler extends DefaultHandler {

	private static final Logger log = Logger.getLogger(
			DefaultXconfSAXHandler.class);

	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException {

		// The suffix check ignores case, so any other external entity fails here; for example, a
		// system ID ending in other.dtd throws with both the expected name and the given ID in the
		// message.
		if (!systemId.toLowerCase().endsWith(
				"xconf.dtd".toLowerCase())) {
			throw new SAXException(LocaleUtilities.localize(
					xconfResource.class, "1",
					new Object[] { "xconf.dtd",
								   systemId }));
		}
		// Look for the DTD in the working directory first
		File dir = new File(".");
		File xconfDTD = new File(dir, "xconf.dtd");
		if (xconfDTD.exists()) {
			return new InputSource(xconfDTD.toURI().toString());
		}

		ClassLoader cl = getClass().getClassLoader();
		// Fall back to the DTD packaged alongside this class
		String localResourcePath = getClass().getPackage().getName().replace('.', '/');
		// For this package the lookup path is com/lorlevik/windchill/structconf/xconf/xconf.dtd;
		// if the class loader finds nothing, parsing fails with message key "2".
		URL url = cl.getResource(localResourcePath + '/' + 
				"xconf.dtd");
		if (url == null) {
			throw new SAXException(LocaleUtilities.localize(
					xconfResource.class, "2",
					new Object[] { "xconf.dtd"
								   }));
		}
		return new InputSource(url.toString());
	}
																	
	public void error(SAXParseException ex)
			throws SAXException {
		throw ex;
	}
	
	public void fatalError(SAXParseException ex)
			throws SAXException {
		throw ex;
	}
	
	public void warning(SAXParseException ex) {
		log.warn("", ex);
	}
}
