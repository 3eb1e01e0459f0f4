/*
 * Reads one XML definition file under wt.home and builds two things: a map from view name to a map
 * of profile name to layout name, and layout containers that are handed to
 * ConfigurableViewLayoutContainerCache. getLayoutContainer loads these lazily through init, under
 * double-checked locking on the volatile field. It then resolves a layout name with getLayoutName
 * and asks the container cache for that view and layout. init sets the cache's layout map before
 * it publishes profileViewLayoutMappings, so any caller that sees the field as non-null also finds
 * the containers in place.
 */
package com.lorlevik.core.layout.configurableview;

import com.lorlevik.core.layout.LayoutComponentRenderer;
import com.lorlevik.core.layout.LayoutComponentRendererFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import wt.util.WTException;
import wt.util.WTProperties;

/**
 * This class is responsible for loading the profile, the mapping of profiles to layouts and the layout definitions.
 * 
 */
public class ConfigurableViewProfileMappingCache {
    /**
     * Maps a view name to a map of profile name to layout name. It stays null until a lookup
     * runs init successfully.
     */
    private static volatile Map profileViewLayoutMappings;
    /**
     * Appended straight onto the wt.home value in init with no separator in between, so the
     * configured value must begin with a path separator, as the default does.
     */
    private static String DEFINITION_FILE_LOCATION;

    private static boolean DEBUG = false;
    /**
     * Passed to the factory in newNoDTDBuilder so that the parser rejects any document that
     * contains a DOCTYPE declaration.
     */
    final static String FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";

    static {
    	// Read once at class load; if reading the properties fails, the stack trace is printed and
    	// the location is left unset.
    	try {
	     DEFINITION_FILE_LOCATION = WTProperties.getLocalProperties().getProperty("com.lorlevik.layout.configurableview.configurableViewDefinitionXMLFile", "/codebase/ConfigurableView_Definitions.xml");
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    }

    /**
     * Disable default constructor
     */
    private ConfigurableViewProfileMappingCache() {
    }

    /**
     * Returns the ConfigurableViewLayoutContainer of for corresponding to the given profile and view name.
     * 
     * @param profile
     * @param viewName
     * @return
     * @throws WTException
     */
    public static ConfigurableViewLayoutContainer getLayoutContainer(String profile, String viewName) throws WTException {
        // Loaded on first use, and again after a failed load; later calls reuse the maps.
        if (profileViewLayoutMappings == null) {
            // The null check is repeated inside the lock so that several threads arriving before
            // the first load finishes run init only once.
            synchronized (ConfigurableViewProfileMappingCache.class) {
                if (profileViewLayoutMappings == null) {
                    init();
                }
            }
            // Checked again after the lock because init swallows its own parse and IO errors and
            // leaves the field null.
            if (profileViewLayoutMappings == null) {
                throw new WTException("Configurable view definitions could not be loaded from " + DEFINITION_FILE_LOCATION);
            }
        }

        String layoutName = getLayoutName(profile, viewName);
        return ConfigurableViewLayoutContainerCache.getLayoutContainer(viewName, layoutName);

    }

    /**
     * Looks up the profile in the view's map and falls back to the entry for the "default"
     * profile. For example, if "home" maps designer to A and default to B, profile "buyer"
     * resolves to B.
     */
    private static String getLayoutName(String profileName, String viewName) throws WTException {
        String layoutName = null;

        Map viewMap = (Map) profileViewLayoutMappings.get(viewName);
        if (viewMap == null) {
            throw new WTException("No layouts have been mapped for viewName: " + viewName);
        }
        
        layoutName = (String) viewMap.get(profileName);
        if (layoutName == null) {
        	layoutName = (String) viewMap.get("default");
        }
        
        if (layoutName == null) {
            throw new WTException("No layouts default layout has been defined for viewName " + viewName);
        }
        return layoutName;
    }

    private static void init() {

        // Built locally and assigned only after a successful parse, so after a failed parse the
        // field stays null and init is retried on the next lookup.
        Map mappings = new HashMap();
        Map viewMap = new HashMap();
        Map layoutMappings = new HashMap();

        DocumentBuilder docBuilder = null;
        Document doc = null;

        try {

            docBuilder = newNoDTDBuilder();
            WTProperties wtproperties = WTProperties.getLocalProperties();
            String wt_home = wtproperties.getProperty("wt.home");
            // The file path is wt.home followed directly by DEFINITION_FILE_LOCATION.
            doc = docBuilder.parse(new File(wt_home + DEFINITION_FILE_LOCATION));

            Node root = doc.getDocumentElement();
            if (DEBUG) {
                System.out.println("Root Node = " + root.getNodeName());
            }

            NodeList childNodes = root.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {

                Node child = childNodes.item(i);
                // Only elements are read; an element without a viewName attribute is skipped.
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    if (DEBUG) {
                        System.out.println("Child Node = " + child.getNodeName());
                    }

                    Node viewNameNode = child.getAttributes().getNamedItem("viewName");
                    if (viewNameNode == null) {
                        continue;
                    }
                    String defViewName = viewNameNode.getNodeValue();
                    // Only configurableViewDefinition elements start a fresh viewMap; any other
                    // element that has a viewName is mapped below to the viewMap built most
                    // recently, or to the initial empty map.
                    if ("configurableViewDefinition".equals(child.getNodeName())) {
                        viewMap = new HashMap();
                        NodeList childCVDNodes = child.getChildNodes();
                        for (int j = 0; j < childCVDNodes.getLength(); j++) {

                            Node cvdChild = childCVDNodes.item(j);
                            if (cvdChild.getNodeType() != Node.TEXT_NODE) {
                                if ("layoutProfileMapping".equals(cvdChild.getNodeName())) {
                                    // If a layoutProfileMapping lacks either attribute,
                                    // getNamedItem returns null and a NullPointerException
                                    // follows; the catch below does not handle it, so it
                                    // propagates out of getLayoutContainer. If the same profile
                                    // appears twice, the later layout replaces the earlier one.
                                    String profileId = cvdChild.getAttributes().getNamedItem("profile").getNodeValue();
                                    String layoutId = cvdChild.getAttributes().getNamedItem("layout").getNodeValue();
                                    viewMap.put(profileId, layoutId);
                                }
                                if ("layoutDefinition".equals(cvdChild.getNodeName())) {
                                    String layoutDefName = cvdChild.getAttributes().getNamedItem("name").getNodeValue();
                                    ConfigurableViewLayoutContainerBuilder def = new ConfigurableViewLayoutContainerBuilder(cvdChild);
                                    // Containers are keyed by view name, an underscore and layout
                                    // name; view "home" with layout "basic" gives "home_basic".
                                    ConfigurableViewLayoutContainer container = def.buildContainer(defViewName + "_" + layoutDefName);
                                    layoutMappings.put(defViewName + "_" + layoutDefName, container);
                                }

                            }

                        }

                    }

                    mappings.put(defViewName, viewMap);
                }

            }
            // Must run before the assignment below, because that assignment is what lets other
            // threads skip init.
            ConfigurableViewLayoutContainerCache.setLayoutMap(layoutMappings);
            profileViewLayoutMappings = mappings;

        } catch (WTException | IOException | SAXException pce) {
            // Errors are printed, not thrown; getLayoutContainer then reports that the definitions could not be loaded.
            pce.printStackTrace();
        }

    }
    
    /**
     * A ParserConfigurationException, including one raised because the factory does not support
     * FEATURE, is printed and rethrown as a WTException, so init's catch handles it like a parse
     * failure.
     */
    public static DocumentBuilder newNoDTDBuilder() throws WTException {
		DocumentBuilder builder = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();			
			factory.setFeature(FEATURE, true);        
			
			builder = factory.newDocumentBuilder();
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new WTException(e);
		}
		return builder;
    }

    /**
     * Runs a sample lookup for profile "designer" and view "home" and prints the rendered result;
     * the finally block always ends the JVM, whether or not the lookup succeeds.
     */
    public static void main(String[] args) {

        try {
            ConfigurableViewLayoutContainer container = ConfigurableViewProfileMappingCache.getLayoutContainer("designer", "home");
            LayoutComponentRenderer renderer = LayoutComponentRendererFactory.getRenderer(container);
            System.out.println(renderer.renderComponent(container));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.exit(0);
        }

    }
}
