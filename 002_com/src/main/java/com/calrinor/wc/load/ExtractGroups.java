/*
 * Exports either the site-level groups or one organization's groups into an NmLoader XML file that
 * a group loader can read back. main checks the command-line arguments, builds the output file
 * name and passes that name and a site flag to a remote worker as a two-item list; process unpacks
 * that list in the same order and calls extractGroups. extractGroups checks the caller's admin
 * rights, keeps only the groups whose container matches the requested level, adds one csvGroup
 * element per group, then writes the document with a doctype and indentation. extractGroupsFromGui
 * runs the same export into a chosen directory for whichever admin roles the current user holds.
 */
package com.calrinor.wc.load;

import com.calrinor.wc.client.ClientContext;
import com.calrinor.wc.util.FlexContainerHelper;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSAccessException;
import com.calrinor.wc.util.RB;
import com.calrinor.wc.util.UserCache;
import com.calrinor.wc.util.UserGroupHelper;
import com.calrinor.wc.util.XMLHelper;
import com.lorlevik.core.meta.common.RemoteWorkerHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import wt.org.WTGroup;
import wt.util.WTException;
import wt.util.WTMessage;

public class ExtractGroups {

	static final String NMLOADER = "NmLoader";
	static final String YES = "yes";
	/**
	 * Written as the doctype system id of the output file; no DTD is read while the document is
	 * built.
	 */
	static final String DTD = "standardX20.dtd";
	static final String TYPE = "-t"; //$NON-NLS-1$
	static final String SITE = "/";
	
	static final String SITE_GROUPS = "SiteLevelGroups.xml";	
	static final String ORG_GROUPS = "OrgLevelGroups.xml";

	public static void main(String[] args) {
		String usageMessage = WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.LoadRB","extractGroups1",RB.objA);
		String helpMessage = WTMessage.getLocalizedMessage ( "com.calrinor.wc.resource.LoadRB","extractGroups2",RB.objA);
		
		// With no arguments at all, the usage text is printed and the program stops.
		if ( args.length == 0 ) {
			System.out.println(usageMessage);
			System.out.println(helpMessage);
			System.exit(0);
		}
		
		// A help flag anywhere in the arguments wins over every other argument.
		for ( int i = 0; i < args.length ; i ++ ) {
			if (args[i].equalsIgnoreCase("-help") || args[i].equalsIgnoreCase("-h")) { //$NON-NLS-1$ //$NON-NLS-2$
				System.out.println(usageMessage);
				System.out.println(helpMessage);
				System.exit(0);
			}
		}	

		// args[0] must be exactly "-t" (case-sensitive, unlike the help flags) and args[1] must be
		// non-empty; otherwise the usage text is printed.
		if ( args.length < 2 || !TYPE.equals(args[0]) || !FormatHelper.hasContent(args[1]) ) {
			System.out.println(usageMessage);
			System.out.println(helpMessage);
			System.exit(0);
		}
		
		boolean isSite = args[1].equals(SITE);
		// For an organization, the first character of args[1] is dropped; for example "/Sales"
		// gives "SalesOrgLevelGroups.xml" before getOutputFileName adjusts it.
		String fileName = isSite ? SITE_GROUPS :  args[1].substring(1) + ORG_GROUPS;
    	fileName = ExtractLineSheet.getOutputFileName(fileName, ".xml");
    	System.out.println("site " + isSite + " : file name " + fileName);
    	// process reads this list by position, so the file name must stay at index 0 and the
    	// Boolean flag at index 1.
    	ArrayList<Object> params = new ArrayList<Object>(2);
    	params.add(fileName);
    	params.add(Boolean.valueOf(isSite));
    	try {
			RemoteWorkerHandler.handleRemoteWorker(new ExtractGroupsRemoteWorker(), params);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The JVM exits with status 0 even when the worker throws, so a failed export does not
			// show up in the exit status.
			System.exit(0);
		}
		
    }
	
    public static void process(Object input) {
    	ArrayList<?> params = (ArrayList<?>)input;
    	String fileName = (String) params.get(0);
    	boolean isSite = ((Boolean) params.get(1)).booleanValue();
    	extractGroups(fileName, isSite);
    }
    
    protected static void extractGroups(String fileName, boolean isSite) { 
    	try {
			
   		ClientContext.getContext().initContext();
   		// A site export needs site admin rights and an org export needs org admin rights;
   		// otherwise the exception is caught below and no file is written.
   		if ((isSite && !UserGroupHelper.isSiteAdmin())
   				|| (!isSite && !UserGroupHelper.isOrgAdmin())) {
   			throw new LCSAccessException("com.calrinor.wc.resource.FlexTypeRB", "noAccessToAdminFunctions_ALRT",RB.objA);
   		}
   		UserCache.clearCache();
	
    	    DocumentBuilder docBuilder = XMLHelper.noDTDBuilder();
    		Document xmlDoc = docBuilder.newDocument();

    		Element root = xmlDoc.createElement(NMLOADER);
    		xmlDoc.appendChild(root);
		
    		Enumeration<?> groups = UserGroupHelper.getWTGroups(isSite);
    		WTGroup group = null;
    		String container = null;
    		while ( groups.hasMoreElements() ) {
    			group = (WTGroup) groups.nextElement();
    			container = group.getContainerPath();
    			
    			// Keeps a group only when its container being the root "/" agrees with isSite, so
    			// a site run keeps root groups and an org run skips them.
    			if ("/".equals(container) != isSite) {
    				continue;
    			}			
				
    			// site/org group object
    			addOneElement(xmlDoc, root, group);
		}

    		TransformerFactory transFactory = TransformerFactory.newInstance();
    		Transformer trans = transFactory.newTransformer();
    		trans.setOutputProperty(OutputKeys.INDENT, YES);								
    		trans.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, DTD);

    		trans.setOutputProperty(OutputKeys.ENCODING, XMLHelper.DEFAULT_ENCODING);
    		
    		File file = new File(fileName);
    		StreamResult result = new StreamResult(file);			
    		DOMSource source = new DOMSource(xmlDoc);
    		trans.transform(source, result);
				
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();		
    		if (LoadCommon.DEBUG) {
    			ex.printStackTrace();		
    		}
    		LoadCommon.display(String.valueOf(String.valueOf((new StringBuffer("\n#WTException : ")).append(ex.getLocalizedMessage()))));		
    	}
    }
    
	
    /**
     * Each group becomes a csvGroup element with the loader handler attribute, an empty csvuser
     * child, and children for the group name and description.
     */
    private static void addOneElement(Document xmlDoc, Element root, WTGroup group ) throws WTException {

    	Element element = xmlDoc.createElement("csvGroup");
    	element.setAttribute("handler", "wt.load.LoadUser.createGroup");
    	Element ele = xmlDoc.createElement("csvuser");
    	element.appendChild(ele);
	    
    	ele = xmlDoc.createElement("csvgroupName");
    	ele.setTextContent(group.getName());
    	element.appendChild(ele);
    	
    	ele = xmlDoc.createElement("csvdescription"); 
    	ele.setTextContent(group.getDescription());
    	element.appendChild(ele);
    	
    	root.appendChild(element);
    	
    }
    
    /**
     * Extracts Site and Organization level Groups. 
     * It is exposed to be called from GUI.  
     * This method will call extractGroups() for SiteLevelGroups.xml if current user is SiteAdmin 
     * It will call extractGroups() for the current Org OrgLevelGroups.xml if current user is OrgAdmin 
     * 
     * @param directory the directory the files are written to
     */
    public static void extractGroupsFromGui(String directory) {
    	// The two role checks are independent, so a user who is both site admin and org admin gets
    	// two files, and a user with neither role gets none.
    	if (UserGroupHelper.isSiteAdmin()) {
        	String fileName = new StringBuffer().append(directory).append(File.separator).append(SITE_GROUPS).toString();
        	extractGroups(fileName, true);
 
    	}
    	if (UserGroupHelper.isOrgAdmin()) {
    		// The organization file is named by prefixing the current organization container's
    		// name to ORG_GROUPS.
    		String fileName = FlexContainerHelper.getOrganizationContainerName();
    		fileName = new StringBuffer().append(directory).append(File.separator).append(fileName).append(ORG_GROUPS).toString();
    		extractGroups(fileName, false);
    	}
    }

    
}
