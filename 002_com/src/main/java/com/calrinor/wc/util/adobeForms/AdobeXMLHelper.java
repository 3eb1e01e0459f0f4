package com.calrinor.wc.util.adobeForms;

import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.foundation.LCSLogic;
import com.calrinor.wc.foundation.LCSLogicFactory;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.XMLHelper;
import com.lorlevik.core.meta.common.RemoteWorkerHandler;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import wt.fc.WTObject;
import wt.log4j.LogR;
import wt.method.RemoteAccess;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class AdobeXMLHelper implements RemoteAccess, Serializable
{
	private static final long serialVersionUID = 1; 
	private static final String CLASSNAME = AdobeXMLHelper.class.getName();
	private static final Logger logger = LogR.getLogger(CLASSNAME);
	
	/**
	 * Static, so every instance and every static method share one document; the last constructor
	 * call or getXMLString call replaces it for all of them.
	 */
	private static Document dom;
	
	private static HashMap<String,Map<String, Object>> objectsMap;
	private static Collection<FlexTyped>flexObjs;
	
	/**
	 * Initialize with a string that represents the xml file path
	 * @param xmlFile
	 */
	public AdobeXMLHelper(String xmlFile)
	{
		loadXMLDocument(xmlFile); 
	}
	
	/**
	 *  Initialize with a XML Document object
	 * @param doc
	 */
	public AdobeXMLHelper(Document doc)
	{
		this.dom = doc;  		
	}
	
	/**
	 * Method used to load a DOM object from the passed in XML file
	 * @param xmlFile
	 */
	private static void loadXMLDocument(String xmlFile)
	{
		// Build or parse errors are logged and passed to the caller.
		try{
			DocumentBuilder docBuilder = XMLHelper.noDTDBuilder();
			dom = docBuilder.parse(xmlFile);
		}
		catch(Exception e){
			logger.info("ERROR",e);
			throw new IllegalArgumentException("Could not load XML document " + xmlFile, e);
		}
		
		
	}
	
	/**
	 * Create an XML string from the current DOM Document
	 * @return
	 */
	public String getXMLFromDocument(){
		// Returned as is when serializing fails, so callers get an empty string rather than an
		// exception.
		String xmlString = ""; 
		try{
			// Use a Transformer for output
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //added for indentation
			
			StringWriter sw=new StringWriter();  
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(dom);
			transformer.transform(source, result);
			xmlString = sw.getBuffer().toString();	
			
			// The whole serialized document goes to the info log on every call.
			logger.info(xmlString);
		}
		catch(Exception e){
			logger.info("ERROR",e);
		}
		
		return xmlString;
	}
	
	/**
	 * Create an xml string from the xml file
	 * @param xmlFile
	 * @return 
	 */
	public String getXMLString(String xmlFile){
		loadXMLDocument(xmlFile);
		return getXMLFromDocument();
	}
	
	/**
	 * Traverse the XML document and convert the elements into a map of map of maps. 
	 * The first map contains versionIds as the key and the objectDefinitionMap as the value.
	 * The objectDefinitionMap contains the object class, the flex type path and a map of attributeMaps.
	 * The attributeMap is keyed by the attribute key and contains the attribute's type and value.
	 */
	public static void parseDocument()
	{
		//get a nodeList of all object elements
		NodeList nodelist = dom.getElementsByTagName("object");
		
		//iterate over the list of objects
		objectsMap = new HashMap<String, Map<String, Object>>();
		
		// getElementsByTagName searches all descendants, so nested object elements each become
		// their own entry.
		for(int objectIndex = 0; objectIndex < nodelist.getLength(); objectIndex++)
		{
			String flexTypePath = null;
			String versionID = "NEW_OBJECT" + objectIndex;
			String objClass = null;
			
			//Define a map to hold all of the attributes: key = attribute key and value = attribute definition
			HashMap<String,Map<String,Object>> attributesMap = new HashMap<String,Map<String,Object>>();
			
			//get the ith object element
			Node node = nodelist.item(objectIndex);
			
			//get the attributes for the object node
            NamedNodeMap  objAttributes = node.getAttributes();
			
			//access each object attribute
			for(int i=0;i<objAttributes.getLength();i++)
			{ 
				Node objAttribute = objAttributes.item(i);
				
				//read the nodeName
				String nodeName = objAttribute.getNodeName();
				
				//Get the value of the attribute
				String nodeValue = objAttribute.getNodeValue();
				
				if("flexTypePath".equals(nodeName))
				{
					flexTypePath = nodeValue;
				}
				if("objClass".equals(nodeName))
				{
					objClass = nodeValue;
				}
				if ("versionID".equals(nodeName))
				{
					// objects without a version id are keyed as new objects
					if (!FormatHelper.hasContent(nodeValue)) {
						// The index keeps several unversioned objects apart; the third object
						// element with an empty versionID becomes "NEW_OBJECT2". If the attribute
						// is absent altogether, versionID keeps the same indexed key.
						versionID = "NEW_OBJECT" + objectIndex;
					} else {
						versionID = nodeValue;
					}
				} 
			}
			//Get the attributes for this object
			NodeList nodelist2 = node.getChildNodes();
			
			//Get the flex attribute values for this object node
			for(int childIndex = 0; childIndex < nodelist2.getLength(); childIndex++)
			{
				Node node2 = nodelist2.item(childIndex);
				
				// Matches any child whose name contains "flexAttribute"; text nodes never match.
				if(node2.getNodeName().indexOf("flexAttribute") > -1)
				{
					HashMap<String, String> keyTypeValues = new HashMap<String,String>();
		            String value = "";   
		            HashMap<String, Object> attDefinition = new HashMap<String, Object>();
		            
		            //Get the key and type atts and put in HashMap...
		            NamedNodeMap flexAttAttributes = node2.getAttributes();
		            
		          //Loop over the attributes and put in a map
					for(int i = 0; i < flexAttAttributes.getLength();i++)
					{ 
						Node flexAttAttribute = flexAttAttributes.item(i);
						
						//read the nodeName
						String nodeName = flexAttAttribute.getNodeName();
						
						//Get the value of the attribute
						String nodeValue = flexAttAttribute.getNodeValue();
						
						//save the value
						keyTypeValues.put(nodeName, nodeValue);
					}
		            		            
		            //get the value element for this flex attribute...
		            NodeList nodelist3 = node2.getChildNodes();
		            
					// If several value elements are present the last one wins; with none, value
					// stays "".
					for(int j = 0; j < nodelist3.getLength(); j++)
					{
						Node node3 = nodelist3.item(j); 
						if(node3.getNodeType()== Node.ELEMENT_NODE){
							if("value".equals(node3.getNodeName()))
							{
								value = node3.getTextContent();
							}
						}
					}
					// A missing key attribute gives a null map key, and a repeated key replaces
					// the earlier definition.
					attDefinition.put("type", keyTypeValues.get("type"));
					attDefinition.put("value", value);
			
					//put the attributes in a map
		            attributesMap.put(keyTypeValues.get("key"), attDefinition);
				}
			} 
			
			//Put the object class and attributes in a map
			HashMap<String, Object> objectDefinitionMap = new HashMap<String, Object>();
			objectDefinitionMap.put("objClass", objClass);
			objectDefinitionMap.put("flexTypePath", flexTypePath);
			objectDefinitionMap.put("attributes", attributesMap);
			
			//Use the versionID as the key and the object map definition as the value
			objectsMap.put(versionID, objectDefinitionMap);
		} 
	}
	
	/**
	 * Method to get the object map definition containing the flex objects and their attributes
	 * @return
	 */
	public static HashMap getObjectsMap(){
		// Null until parseDocument has run.
		return objectsMap;
	}
	
	/**
	 * Method used to update the flex objects from the XML definition document
	 * @throws WTException
	 * @throws WTPropertyVetoException
	 * @throws ClassNotFoundException
	 */
	public static void buildFlexObjectsFromXML()throws WTException, WTPropertyVetoException, ClassNotFoundException{
		// Rebuilt on every call, so objects from an earlier call are dropped.
		flexObjs = new ArrayList<FlexTyped>();
		try{
			
			HashMap objectsToUpdateMap = getObjectsMap();
			
			// Step through each object and update any attribute values			
			for (Iterator objectsMapItr = objectsToUpdateMap.keySet().iterator(); objectsMapItr.hasNext();){
				String objectId = (String) objectsMapItr.next();
				logger.info("objectId="+objectId);
				
				HashMap objectDefintion = (HashMap) objectsToUpdateMap.get(objectId);
				
				FlexTyped obj = null;
				// Only ids without the NEW_OBJECT marker are looked up through LCSQuery; the others are
				// created from their object class and flex type path.
				if (objectId.indexOf("NEW_OBJECT") <= -1)
				{
					obj = (FlexTyped) LCSQuery.findObjectById(objectId); //lookup the object
				}
				else
				{
					obj = Class.forName((String) objectDefintion.get("objClass")).asSubclass(FlexTyped.class).getDeclaredConstructor().newInstance(); //create the object
					obj.setFlexType(FlexTypeCache.getFlexTypeFromPath((String) objectDefintion.get("flexTypePath")));
				}
		
				HashMap objectAttributesMap = (HashMap) objectDefintion.get("attributes");					
				
				// Step through the object attributes and for update any attribute value
				for (Iterator objectAttributesIterator = objectAttributesMap.keySet().iterator(); objectAttributesIterator.hasNext();){
					String attributeKey = (String) objectAttributesIterator.next();
					HashMap objectAttributeDefintion =(HashMap) objectAttributesMap.get(attributeKey);
					// Values are set as the strings read from the XML; the stored type is not used
					// here.
					String attributeValue = (String) objectAttributeDefintion.get("value");
					
					obj.setValue(attributeKey, attributeValue);								    
				} //end object attribtues loop
				
				logger.info("obj is="+obj);
				flexObjs.add(obj);
				
			} //end object loop	
		}
		catch(Exception e){
			// Any failure ends the loop. Objects built so far stay in flexObjs, and the exception
			// reaches the caller.
			logger.info("ERROR",e);
			throw new WTException(e);
		}
	}
	
	/**
	 * Update all of the objects in the flexObjs collection
	 * @return
	 * @throws WTException
	 * @throws WTPropertyVetoException
	 * @throws ClassNotFoundException
	 */
	public String updateObjects() throws WTException, WTPropertyVetoException, ClassNotFoundException
	{
		// Any failure replaces this with its own message, and a later success does not restore it.
		String statusMessage = "\n\n   Updated...\n\n\n ";
		
		// flexObjs is static and is filled by buildFlexObjectsFromXML, which must run first.
		for(Iterator it = flexObjs.iterator(); it.hasNext();){
			// Every FlexTyped in the list must also be a WTObject for this cast to succeed.
			WTObject obj = (WTObject) it.next();
			try{				
				logger.info("****** THE OBJECT IS=" + obj); 
				// Each object is saved through its own logic class, so one failure does not stop
				// the rest.
				LCSLogic logic = LCSLogicFactory.getLCSLogic(obj);				
				saveObject(logic, obj);
			}
			catch (Exception e){
				statusMessage = "\n\n\n Update Failed \n\n\n" + e.toString();
				logger.info("ERROR",e);
			}
		}
		
		return statusMessage;
	}
	
	/**
	 * Save one object
	 * @param logic
	 * @param obj
	 * @return
	 * @throws WTException
	 */
	public WTObject saveObject(LCSLogic logic, WTObject obj) throws WTException{
		return (WTObject) logic.save(obj);
	}
	
	/**
	 * @param args
	 */
	public static void main(String[] args)
	{
		//the xml file to parse
		String xmlFile = new java.io.File(LCSProperties.get("wt.home", "."), "codebase/rfa/jsp/adobeForms/agenttestagent2.xml").getPath();
		
		//create parser
		AdobeXMLHelper adobeXMLHelper = new AdobeXMLHelper(xmlFile);

		//parse the loadXMLDocument file
		parseDocument();
		
		logger.info("Objects from XML=" + getObjectsMap());
		
		//Build the flex objects in the map
		try{
			buildFlexObjectsFromXML();
						
			// Save the object in a worker thread
			SessionHelper.manager.getPrincipal();
			
			Object[] input = {adobeXMLHelper};		
			// parseDocument and buildFlexObjectsFromXML must already have filled the static state,
			// because the worker receives only this instance.
			String out = (String) RemoteWorkerHandler.handleRemoteWorker(new UpdateObjectRemoteWorker(), input);
			logger.info(out);
		}
		catch (Exception e){
			logger.info("ERROR",e);
		}
	}// end main()
	
	
	
}
