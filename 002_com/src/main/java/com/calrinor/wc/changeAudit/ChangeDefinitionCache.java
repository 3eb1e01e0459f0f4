package com.calrinor.wc.changeAudit;

import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.XMLHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.FactoryConfigurationError;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import wt.util.WTException;
import wt.util.WTProperties;

/**
 * ChangeDefinitionCache: Loads all ChangeDefinitions that are in the changeDefFile.
 *
 */
public class ChangeDefinitionCache {

	/**
	 * Map that will hold ChangeDefinition(s)
	 */
	private static Map changeDefs;

	//property key = com.calrinor.wc.changeAudit.CHANGE_DEFINITION_FILE_LOCATION
	private static final String DEFINITION_FILE_LOCATION;
	
	static {
		DEFINITION_FILE_LOCATION = LCSProperties.get("com.calrinor.wc.changeAudit.CHANGE_DEFINITION_FILE_LOCATION", 
				"/codebase/changeTracking/changeTracking.xml");
		// The file is read once, when the class is initialised. Later edits to the XML are not
		// seen until the class is loaded again.
		load();
	}


	private ChangeDefinitionCache() { }
	private static boolean DEBUG = false;

	/**
	 * Main method, to be run to check whether a definition is found in the cache.
	 *
	 */
	public static void main(String[] args) {

		if (args.length > 0) {
			System.out.println("Looking for " + args[0] + " in the cache...");
			ChangeDefinition def = ChangeDefinitionCache.getChangeDefintion(args[0]);
			System.out.println("Found: " + def);
		}
		else {
			System.out.println("Will test if Definition name will be found");
			System.out.println("USAGE: com.calrinor.wc.changeAudit.ChangeDefinitionCache"
					+ " [def: throws definition to look for]");
		}
  		System.exit(0);
  	}

	/**
	 * Look up the cached "changeDefinition" definition matching the passed in className.
	 * @param className
	 * @return the definition of the fields for change tracking related to the className
	 */
	public static ChangeDefinition getChangeDefintion (String className)
	{
		// Returns null for an unknown class name or when loading failed.
		return (ChangeDefinition)changeDefs.get(className);
	}

	private static void load () {

		changeDefs = new HashMap();
		//create Document
		DocumentBuilder docBuilder = null;
		Document doc = null;

		try {
			docBuilder = XMLHelper.noDTDBuilder();

			WTProperties wtproperties = WTProperties.getLocalProperties();
			String wt_home = wtproperties.getProperty("wt.home");

			// The location is appended directly to wt.home, so it must begin with a separator, as
			// the default does.
			doc = docBuilder.parse(new File(wt_home + DEFINITION_FILE_LOCATION));
			Node root = doc.getDocumentElement();

			if (DEBUG) {
				System.out.println("Root Node = " + root.getNodeName());
			}

			NodeList childNodes = root.getChildNodes();

			ChangeDefinition def;

			for (int i = 0; i < childNodes.getLength(); ++ i) {
				Node child = childNodes.item(i);
				if (DEBUG) {
					System.out.println("child Node = " + child.getNodeName());
				}

				// Only elements named changeDefinition become entries, and other child nodes are
				// ignored. A later entry with the same class name replaces an earlier one.
				if (child.getNodeType() != Node.TEXT_NODE
						&& "changeDefinition".equals(child.getNodeName())) {
					def = new ChangeDefinition(child);

					if (DEBUG) {
						System.out.println("def name: " + def.getClassName());
					}

					changeDefs.put(def.getClassName(), def);
				}
			}

		}
		catch (FactoryConfigurationError | IOException | SAXException | WTException fce)
		{
			// Errors are only printed. The map then stays empty or partly filled, so lookups
			// return null rather than failing.
			fce.printStackTrace();
		}

	}
}
