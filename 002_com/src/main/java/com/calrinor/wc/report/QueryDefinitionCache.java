/*
 * Parses the query definitions XML under wt.home once, at class load, into a static map from
 * definition name to QueryDefinition, which getQueryDefintion reads. Only root children named
 * queryDefinintion, spelled exactly so, are parsed; a failure is printed and leaves the map empty
 * or partly filled.
 */
package com.calrinor.wc.report;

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

public class QueryDefinitionCache{

	private static Map querys;
	/**
	 * Declared above the static block, so it is already set when load runs.
	 */
	private static final String DEFINITION_FILE_LOCATION = LCSProperties.get("com.calrinor.wc.report.QUERY_DEFINITION_FILE_LOCATION", "/codebase/queryDefinitions/queryDefinitions.xml");

	static{
		load();
	}

	/**
	 * Its initializer runs after the static block, so setting it to true here does not turn on the
	 * traces inside load.
	 */
	private static boolean DEBUG = false;

	/**
	 * Private constructor: the class is used only through its static methods.
	 */
	private QueryDefinitionCache(){}

	private static void load(){

		querys = new HashMap();
		DocumentBuilder docBuilder = null;
		Document doc = null;

		try{
			docBuilder = XMLHelper.noDTDBuilder();

			WTProperties wtproperties = WTProperties.getLocalProperties();
			String wt_home = wtproperties.getProperty("wt.home");

			doc = docBuilder.parse(new File(wt_home + DEFINITION_FILE_LOCATION));

			Node root = doc.getDocumentElement();

			if(DEBUG) System.out.println("Root Node = " + root.getNodeName());

			NodeList childNodes = root.getChildNodes();

			for(int i = 0; i < childNodes.getLength(); i++){
				Node child = childNodes.item(i);

				if(child.getNodeType() == Node.TEXT_NODE){
					continue;
				}

				if("queryDefinintion".equals(child.getNodeName())){
					QueryDefinition def = new QueryDefinition(child);
					if (DEBUG) System.out.println("def name: "+def.getName());
					// A later definition with the same name replaces the earlier one.
					querys.put(def.getName(), def);
				}

			}
	    } catch (FactoryConfigurationError | WTException | IOException | SAXException fce){
	    	fce.printStackTrace();
	    }


	}

	public static QueryDefinition getQueryDefintion(String defName){

		// Returns null for an unknown name or when loading failed.
		return (QueryDefinition)querys.get(defName);
	}



	public static void main(String args[]){
		if(args.length > 0){
			System.out.println("Looking for "+ args[0] +" in the cache...");
			QueryDefinition def = QueryDefinitionCache.getQueryDefintion(args[0]);
			System.out.println("Found: " + def);
		}else{
			System.out.println("Will test if Definition name will be found");
			System.out.println("USAGE: com.calrinor.wc.report.QueryDefinitionCache [def: throws definition to look for]");
		}
		System.exit(0);
	}
}
