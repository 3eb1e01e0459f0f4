/*
 * Loads view definitions from an XML file under wt.home once, when the class initializes, and
 * answers lookups by view name from that static list. The static block runs load, which walks the
 * root's children. For each configurableViewDefinition element with a viewName, load builds one
 * ProfileBasedViewConfigurableViewDefinition. It passes it a ProfileBasedViewLayoutDefinition for
 * each layoutDefinition child, holding that child's profiles string and the columns parsed by
 * ProfileBasedViewDefinition, then appends it. getViewDefinition and getProfileViews scan that
 * list; the constructor separately maps the session user's profile groups, which getUserGroups
 * then exposes.
 */
package com.calrinor.wc.pbv;

import com.calrinor.wc.client.ClientContext;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.XMLHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.FactoryConfigurationError;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import wt.inf.container.WTContainerHelper;
import wt.org.WTGroup;
import wt.org.WTUser;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * Holds the view definitions parsed once from the PBV definitions file when the class loads. Every
 * caller shares the same static collection; each instance holds its own user-group map.
 */
public class ProfileBasedViewCache {

	/**
	 * Definitions are kept in file order and lookups return the first with a matching name, so a
	 * later entry reusing a viewName is never returned.
	 */
	private static Collection profileViews;
	/**
	 * Scratch object for the layout being built; only load writes it, and after loading it still
	 * holds the last layout built.
	 */
	private static ProfileBasedViewLayoutDefinition layout;
	/**
	 * Scratch object for the view being built; getViewDefinition declares a local of the same
	 * name, so the lookups never read this field.
	 */
	private static ProfileBasedViewConfigurableViewDefinition viewDefinitions;

	/**
	 * Joined to wt.home by plain concatenation, so a configured value needs its leading separator:
	 * wt.home /opt/wt with the default gives /opt/wt/codebase/PBV_Definitions.xml. It is declared
	 * above the static block because static initializers run in text order; placed below it, load
	 * would see null.
	 */
	private static final String DEFINITION_FILE_LOCATION = LCSProperties.get("com.calrinor.wc.util.ROLEBASEDVIEWS_DEFINITION_FILE_LOCATION", "/codebase/PBV_Definitions.xml");
	private static boolean DEBUG = false;
	private Map userGroups;

	static{
		load();
	}

	/**
	 * Fills this instance's userGroups map for the session user. getUserGroups returns the map
	 * built for this instance.
	 */
	public ProfileBasedViewCache() throws WTException{
		// Throws WTException if the group lookup fails, so no instance exists without its map.
		userGroups = findProfileGroupsForUser(ClientContext.getContext().getUser());
	}

	/**
	 * Rebuilds profileViews from the file under wt.home. profileViews is reset before parsing, so
	 * a read or parse failure leaves it empty and every lookup returns null. A view without
	 * viewName is skipped. A layoutDefinition without a profiles attribute throws
	 * NullPointerException. The catch does not cover that, so class initialization fails.
	 */
	private static void load(){
		profileViews = new ArrayList();
		viewDefinitions = new ProfileBasedViewConfigurableViewDefinition();

		DocumentBuilder docBuilder = null;
		Document doc = null;

		try {
			docBuilder = XMLHelper.noDTDBuilder();

			WTProperties wtproperties = WTProperties.getLocalProperties();
			String wt_home = wtproperties.getProperty("wt.home");

			doc  = docBuilder.parse(new File(wt_home + DEFINITION_FILE_LOCATION));

			Node root = doc.getDocumentElement();

			if(DEBUG) System.out.println("Root Node = " + root.getNodeName());

			NodeList childNodes = root.getChildNodes();

			for (int i = 0; i < childNodes.getLength(); i++ ) {
				Node child = childNodes.item(i);
				if(child.getNodeType() != Node.TEXT_NODE){
					if(DEBUG) System.out.println("Child Node = " + child.getNodeName());
					// An element with another name, or one lacking viewName, adds nothing to the
					// list.
					if ("configurableViewDefinition".equals(child.getNodeName()) && child.getAttributes().getNamedItem("viewName") != null){
						// A new object for each view, so each list entry is distinct.
						viewDefinitions = new ProfileBasedViewConfigurableViewDefinition();
						NodeList childCVDNodes = child.getChildNodes();
						for (int j = 0; j < childCVDNodes.getLength(); j++ ) {
							Node cvdChild = childCVDNodes.item(j);
							if(cvdChild.getNodeType() != Node.TEXT_NODE){
								if("layoutDefinition".equals(cvdChild.getNodeName())){
									layout = new ProfileBasedViewLayoutDefinition();
									if(DEBUG) System.out.println("Profiles in load: " + cvdChild.getAttributes().getNamedItem("profiles").getNodeValue());
									String profiles = cvdChild.getAttributes().getNamedItem("profiles").getNodeValue();
									ProfileBasedViewDefinition def = new ProfileBasedViewDefinition(cvdChild);
									if(DEBUG) System.out.println("def: " + def + "\n");
									if(DEBUG) System.out.println("def getColumns: " + def.getColumns() + "\n");
									layout.setProfiles(profiles);
									Iterator layoutColumnsItr = def.getColumns().iterator();
									while(layoutColumnsItr.hasNext()){
										// Columns are handed to the layout one at a time, in the
										// order getColumns returns them.
										layout.setLayoutDefinition((ProfileBasedViewColumn) (layoutColumnsItr.next()));
									}
									if(DEBUG) System.out.println("LayoutMap: " + layout + "\n");
									viewDefinitions.setViewDefinitions(layout);
								}
							}
						}
						if(DEBUG) System.out.println("View name Found: " + child.getAttributes().getNamedItem("viewName").getNodeValue() + "\n");
						// The name is set only after the children are processed; a view with no
						// layoutDefinition child is still added.
						viewDefinitions.setViewName(child.getAttributes().getNamedItem("viewName").getNodeValue());
						if(DEBUG) System.out.println("viewDefinitions: " + viewDefinitions + "\n");
						profileViews.add(viewDefinitions);
					}
				}
			}
			if(DEBUG) System.out.println("profileViews: " + profileViews + "\n");
		} catch (FactoryConfigurationError | WTException | IOException | SAXException fce) {
			fce.printStackTrace();
		}
	}

	/**
	 * Compares with viewName.equals, so a null argument throws NullPointerException once the list
	 * has an entry, and null is returned when nothing matches. With views home and search listed,
	 * search returns the second entry.
	 */
	public static ProfileBasedViewConfigurableViewDefinition getViewDefinition(String viewName){
		Iterator profileViewsIt = profileViews.iterator();
		while(profileViewsIt.hasNext()){
			ProfileBasedViewConfigurableViewDefinition viewDefinitions = (ProfileBasedViewConfigurableViewDefinition) profileViewsIt.next();
			if(viewName.equals(viewDefinitions.getViewName())){
				if(DEBUG) System.out.println("\n\n\n\n\n\n viewName:" + viewName);
				return viewDefinitions;
			}
		}
		return null;
	}

	/**
	 * Gives the same result as getViewDefinition; only the declared exceptions differ.
	 */
	public static ProfileBasedViewConfigurableViewDefinition getProfileViews(String viewName) throws WTException, Exception {
		 return getViewDefinition(viewName);
	}

	/**
	 * Returns the field itself, so changes a caller makes to the map show up in this instance.
	 */
	public Map getUserGroups(){
		return userGroups;
	}

	/* Finds the profile groups of the given user, plus "All", and returns them as a Map */
	public static Map findProfileGroupsForUser(WTUser user) throws WTException{

		// The result is keyed by Boolean and only the TRUE entry is read; if that key is absent,
		// groups is null and the iterator call throws NullPointerException.
		Map groupMap = WTContainerHelper.service.getProfileGroupsForUser(user);

		Collection groups = (Collection)groupMap.get(new Boolean(true));
		Map userGroups = new HashMap();
		Iterator groupsItr = groups.iterator();
		while (groupsItr.hasNext()) {
			WTGroup group = (WTGroup) groupsItr.next();
			// Keys are group names and values their upper-case forms, for example Designers maps
			// to DESIGNERS.
			userGroups.put(group.getName(), group.getName().toUpperCase());
		}

		// Added after the loop, so the map has the All key even when the user belongs to no
		// profile group.
		userGroups.put("All","ALL");
		System.out.println("\n\n userGroups:" + userGroups);
		return userGroups;

	}

	 /**
	  * Looks up the view named by the first argument, or home, prints it (null if absent) and
	  * exits.
	  */
	 public static void main(String[] args) throws WTException, Exception {
		 if (args.length > 0){
			 System.out.println("\n\n"+getProfileViews(args[0]));
		 } else {
			 System.out.println("\n\n"+getProfileViews("home"));
		 }
		 System.exit(0);
	 }
}
