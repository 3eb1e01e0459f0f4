package com.lorlevik.windchill.install.build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class TempPatchVersioningBuild {
    
    /**
     * Set only by isGenericPatch(String) and never cleared; it picks which pattern
     * isValidReleaseIdStr applies.
     */
    private boolean isGenericPatch=false;
    
    private File compatibleVersionsXML=null;
    /**
     * Prefix of every releaseIdentifier attribute, e.g. ie.10.2.3.00.
     */
    private String assembly="ie";
    /**
     * Null until generateReleaseIds builds it; holds only ids that passed validation.
     */
    private ArrayList<String> releaseIds;
    public static String newline=System.getProperty("line.separator"); 
    
    private void updateCompatibleVersionsXML(Document compatibleVersionsXMLDocument) {
        // Overwrites the whole file on each call. An IOException is rethrown unchecked, so the
        // caller stops.
        try {
            //Write the document to the file, replacing its contents
            OutputFormat format = new OutputFormat();
            XMLWriter writer = new XMLWriter(new FileWriter(compatibleVersionsXML), OutputFormat.createPrettyPrint());
            writer.write(compatibleVersionsXMLDocument);
            writer.close();
        } catch (IOException e) {
            throw new RuntimeException("Cannot write " + compatibleVersionsXML, e);
        }                
    }
    
    private Document updateCompatibleVersionsXMLDocument(Document compatibleVersionsXMLDocument, String releaseId) {
        //add element Version
        Element compatibleVersion = compatibleVersionsXMLDocument.getRootElement().addElement("Version");
        
        //add attribute displayName with value "Temporary Patch"
        compatibleVersion.addAttribute("displayName","Temporary Patch");
        
        //add attribute releaseIdentifier with value assembly.releaseId
        compatibleVersion.addAttribute("releaseIdentifier", assembly+"."+releaseId);
        
        return compatibleVersionsXMLDocument;        
    }
    
    public void addElementToCompatibleVersionsXML(Document compatibleVersionsXMLDocument, String releaseId) {
        compatibleVersionsXMLDocument = updateCompatibleVersionsXMLDocument(compatibleVersionsXMLDocument, releaseId);
        updateCompatibleVersionsXML(compatibleVersionsXMLDocument);        
    }

    /**
     * Records the target file used by the private writer, then adds and writes one element per id.
     * With an empty list nothing is written and the file is left untouched; a null list
     * (generateReleaseIds not yet called) makes the loop throw NullPointerException.
     */
    public void updateCompatibleVersionsXML(Document compatibleVersionsXMLDocument, File compatibleVersionsXML) {
            this.compatibleVersionsXML=compatibleVersionsXML; 
            for(String releaseId:releaseIds) {
                addElementToCompatibleVersionsXML(compatibleVersionsXMLDocument, releaseId);
            }
    }
    
    /**
     * Returns a document holding only the root and a comment; callers add Version elements
     * afterwards.
     */
    public Document createCompatibleVersionsXMLDocument() {
        Document compatibleVersionsXMLDocument = DocumentHelper.createDocument();

        //add element CompatibleVersions, this is the root element
        Element compatibleVersions = compatibleVersionsXMLDocument.addElement("CompatibleVersions");
        compatibleVersions.addComment("Compatible Versions For Temp Patch Installer");
        return compatibleVersionsXMLDocument;        
    }    
    
    private void addReleaseIdStringToList(String releaseIdStr) {
        releaseIds.add(releaseIdStr);
    }
    
    private boolean isValidReleaseIdStr(String releaseIdStr, boolean isGenericPatch) {
        int indexOfAsterisk=0;
        String isValidReleaseIdRegex=null;
        
        if(isGenericPatch) {
            isValidReleaseIdRegex="[0-9]{1,2}\\.[0-9]{1,2}\\.XX\\.[0-9]{1,2}";
        }
        else {
            isValidReleaseIdRegex="[0-9]{1,2}\\.[0-9]{1,2}\\.[0-9]{1,2}\\.[0-9]{1,2}";
        }
        
        Matcher matcher = Pattern.compile(isValidReleaseIdRegex).matcher(releaseIdStr);
        return matcher.matches();
    }
    
    /**
     * Replaces any earlier list. DSU text X0 yields the single id major.minor.XX.00; anything else
     * is treated as a comma-separated list.
     */
    private void generateReleaseIds(String majorVersion, String minorVersion, String dsuNumbers) {
        String releaseIdStr=null;
        releaseIds = new ArrayList<String>();
        
        if(isGenericPatch(dsuNumbers)) {
            releaseIdStr=majorVersion+"."+minorVersion+".XX"+"."+"00";
            if(isValidReleaseIdStr(releaseIdStr, getIsGenericPatch())) addReleaseIdStringToList(releaseIdStr);
        }
        else {
            addReleaseIds(majorVersion, minorVersion, dsuNumbers);
        }            
    }
    
    private void addReleaseIds(String majorVersion, String minorVersion, String dsuNumbers) {
        // Parts are not trimmed, so 3, 12 gives a part with a leading space, whose id fails
        // validation and is dropped silently.
        String[] dsuNumberArray = dsuNumbers.split(",");
        addReleaseIds(majorVersion, minorVersion, dsuNumberArray);
    }
    
    private void addReleaseIds(String majorVersion, String minorVersion, String[] dsuNumbers) {
        for(int index=0;index<dsuNumbers.length;index++) {
            // For major 10, minor 2 and DSU 3 this builds 10.2.3.00.
            String releaseIdStr=majorVersion+"."+minorVersion+"."+dsuNumbers[index]+"."+"00";
            if(isValidReleaseIdStr(releaseIdStr, getIsGenericPatch())) addReleaseIdStringToList(releaseIdStr);
        }
    }
      
    public boolean getIsGenericPatch() {
        return isGenericPatch;
    }
    
    /**
     * Matches exactly X0, case-sensitive; once true the flag stays true for this instance, and any
     * other input returns the earlier value.
     */
    public boolean isGenericPatch(String dsuNumbers) {
        if(dsuNumbers.equals("X0")) {
            isGenericPatch=true;
        }
        
        return isGenericPatch;
    }
    
    public static void main (String[] args) throws Exception {
        // Expects exactly four arguments; otherwise it prints usage and exits with -1.
        if (args.length != 4) {
            System.out.println("Usage: " + com.lorlevik.windchill.install.build.TempPatchVersioningBuild.class.getName() + " compatibleVersionsXMLFile majorVersion minorVersion dsuNumbers");
            System.exit(-1);
        }
        File compatibleVersionsXML=new File(args[0]);
        String majorVersion=args[1];
        String minorVersion=args[2];
        String dsuNumbers=args[3];
        
        TempPatchVersioningBuild temppatchversionbuild = new TempPatchVersioningBuild();
        
        // Must precede the update call, which reads releaseIds.
        temppatchversionbuild.generateReleaseIds(majorVersion, minorVersion, dsuNumbers);
        
        Document compatibleVersionsXMLDocument = temppatchversionbuild.createCompatibleVersionsXMLDocument();
        
        temppatchversionbuild.updateCompatibleVersionsXML(compatibleVersionsXMLDocument, compatibleVersionsXML);
	} 
}
