/*
 * Checks the property information gathered by a TargetFileContentsCollector for configuration
 * problems and prints them as a localized warnings report and a localized errors report. The
 * constructor creates one empty collection per kind of problem. addReferencedConfigurationNotFound
 * appends messages about missing references, and analyze fills the remaining collections while it
 * holds the collector's lock. hasWarnings and hasErrors test those collections, and writeWarnings
 * and writeErrors print one section for each non-empty collection, with dashed lines between
 * sections. The lenient flag decides whether properties mapped to several target files are
 * reported as warnings or as errors.
 */
package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.util.CaseInsensitiveStringComparator;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;
import com.lorlevik.windchill.structconf.xconf.ParseLocator;
import com.lorlevik.windchill.structconf.xconf.Paths;

import java.io.File;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * This class analyzes PropertyInfo and generates warnings and errors.
 */

public class XconfAnalysis {
    static final Logger log = Logger.getLogger(XconfAnalysis.class);
	
    private static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

    /**
     * When true, a property with more than one target file is a warning; when false, it is an
     * error.
     */
    private boolean lenientValidation_;
    
    /**
     * Holds one localized line per missing referenced configuration, each ending with the line
     * separator. Any content at all counts as an error.
     */
    private StringBuffer missingReferencedXconfs_;    
    /**
     * The property sets are ordered by PropertyInfoNameComparator, so reports list the properties
     * by name. Two entries whose names compare equal are kept only once.
     */
    private TreeSet illegallyRedeclared_;
    private TreeSet nonMultiValuedModdedViaMultiValuedApis_;
    private TreeSet propsMissingTargetFile_;
    private TreeSet svcRscMissingTargetFile_;
    private TreeSet multipleTargetFiles_;
    private TreeSet errantlyOverridden_;
    /**
     * Filled only when the internal-analysis system property is true, and sorted by File's natural
     * ordering.
     */
    private ArrayList undeclaredTargetFiles_;
    private TreeSet propsUnreferencableFromClients_;
    /**
     * Maps each forbidden target file found by analyze to the PropertyInfos that write to it.
     */
    private HashMap  forbiddenTargetFiles_;
    /**
     * Paths relative to the target root that no property may be written to.
     */
    private static final String[] forbiddenTargetFileRelativePaths__ = {
        "codebase/associationRegistry.properties",
        "codebase/classRegistry.properties",
        "codebase/descendentRegistry.properties",
        "codebase/modelRegistry.properties"
    };

    /**
     * Every collection starts empty, so hasWarnings and hasErrors both return false until analyze
     * or addReferencedConfigurationNotFound adds something.
     */
    XconfAnalysis(boolean lenientValidation)
    {
        this.lenientValidation_ = lenientValidation;
        this.illegallyRedeclared_  =
            new TreeSet(new PropertyInfoNameComparator());
        nonMultiValuedModdedViaMultiValuedApis_ =
        	new TreeSet(new PropertyInfoNameComparator());
        this.missingReferencedXconfs_ = new StringBuffer("");
        propsMissingTargetFile_ =
            new TreeSet(new PropertyInfoNameComparator());
        svcRscMissingTargetFile_ = 
            new TreeSet(new PropertyInfoNameComparator());
        multipleTargetFiles_ = 
            new TreeSet(new PropertyInfoNameComparator());
        errantlyOverridden_ = 
            new TreeSet(new PropertyInfoNameComparator());
        propsUnreferencableFromClients_ =
            new TreeSet(new PropertyInfoNameComparator());   
        undeclaredTargetFiles_ = new ArrayList();
        forbiddenTargetFiles_ = new HashMap();
    }
    
    public boolean isForbiddenTargetFile(File targetFile)
    {
        boolean isForbidden = false;
        // The relativized path must equal an entry exactly, so a path that differs only in case or
        // separator characters is not treated as forbidden.
        String relPath = Paths.relativizePathToTargetRoot(targetFile);
        for(int ii=0; ii<forbiddenTargetFileRelativePaths__.length; ii++)
            if(relPath.equals(forbiddenTargetFileRelativePaths__[ii])) {
            	isForbidden = true;
            	break;
            }
        return isForbidden;
    }
    
    public boolean hasWarnings()
    {
        // The multiple-target-file set counts here only under lenient validation, and hasErrors
        // counts it only otherwise, so it never raises both a warning and an error.
        return (   illegallyRedeclared_.size() > 0
                || undeclaredTargetFiles_.size() > 0
                || (lenientValidation_ && multipleTargetFiles_.size() > 0)
                || nonMultiValuedModdedViaMultiValuedApis_.size() > 0
                );
    }
    
    public boolean hasErrors()
    {
        // Any one non-empty error collection is enough. writeErrors prints nothing at all when
        // this returns false.
        return (   missingReferencedXconfs_.length() > 0
                || propsMissingTargetFile_.size() > 0
                || svcRscMissingTargetFile_.size() > 0
                || (!lenientValidation_ && multipleTargetFiles_.size() > 0)
                || errantlyOverridden_.size() > 0
                || propsUnreferencableFromClients_.size() > 0
                || forbiddenTargetFiles_.size() > 0
        );
    }
    
    void addReferencedConfigurationNotFound(URL missingUrl, ParseLocator locator)
    {
       // The missing URL and the locator of the reference are formatted into the localized
       // message.
       missingReferencedXconfs_.append(
            LocaleUtilities.localize(structconfResource.class,
                                     "18",
                                     new Object[] {missingUrl, locator})
            ).append(LINE_SEPARATOR);
    }
        
    void analyze(TargetFileContentsCollector contents)
    {
    	// Holding the collector's monitor keeps its property infos fixed while they are walked:
    	// once in the main loop, and again for each forbidden file.
    	synchronized (contents) {
    		
            HashSet uniqueTargetFilesAcrossEntireSystem = new HashSet();
            Iterator pInfosIter = contents.getPropertyInfos();
            while (pInfosIter.hasNext()) {
                
                PropertyInfo pInfo = (PropertyInfo) pInfosIter.next();
                
                // Check for redeclared properties.
                if (!pInfo.isDeclaredAsMultiValued()) {
                    if (pInfo.getDeclarationCount() > 1) {
                        illegallyRedeclared_.add(pInfo);
                    }
                    // If a property isn't declared as multi-valued, but it's modified by any of the multi-valued APIs,
                    // then it's reported as a warning:
                    if (pInfo.valuesHaveBeenSetAsAMultiValuedProperty()) {
                    	nonMultiValuedModdedViaMultiValuedApis_.add(pInfo);
                    }
                } 
                
                // Property has no target file(s).
                if (pInfo.getTargetFileCount() == 0 && pInfo.getValues() != null) {
                    if (pInfo.isServiceOrResourceEntry()) {
                        svcRscMissingTargetFile_.add(pInfo);
                    } else {
                        propsMissingTargetFile_.add(pInfo);
                    }
                }
                
                // Property maps to multiple target files.
                if (pInfo.getTargetFileCount() > 1)
                    multipleTargetFiles_.add(pInfo);
                
                // A property that's not overridable has overriding values.
                if (!pInfo.isOverridable() && pInfo.hasOverrides() ) {
                    errantlyOverridden_.add(pInfo);
                }
                
                // Add each target file to the global list of them.
                File[] pTargetFiles = pInfo.getTargetFiles();
                // The HashSet keeps each distinct target file once across all properties, using
                // File equality.
                for (int ii = 0; ii < pTargetFiles.length; ii++)
                    uniqueTargetFilesAcrossEntireSystem.add(pTargetFiles[ii]);

                // Does provider provide an absolute path?
                if ( pInfo.areMultipleDeclarationsAllowed()
                    && TargetFileContentsCollector.propIsAServiceProviderProperty(pInfo.getPropertyName())) {
                    String[] vals = pInfo.getValues();
                    if (vals != null) {
                        for (int ii = 0; ii < vals.length; ++ii) {
                            if (new File(vals[ii]).isAbsolute()) {
                                propsUnreferencableFromClients_.add(pInfo);
                                break;
                            }
                        }
                    }
                }
            }

            // Determine which targetFiles are forbidden
            for(Iterator tfileIter = uniqueTargetFilesAcrossEntireSystem.iterator();
                tfileIter.hasNext(); ) {
                File targetFile = (File) tfileIter.next();
                if(isForbiddenTargetFile(targetFile)) {
                    ArrayList pInfosToWrite = new ArrayList(10);
                    forbiddenTargetFiles_.put(targetFile, pInfosToWrite);

                    Iterator loopIter = contents.getPropertyInfos();
                    while (loopIter.hasNext()) {
                        PropertyInfo pInfo = (PropertyInfo) loopIter.next();
                        File[] pTargetFiles = pInfo.getTargetFiles();
                        for (int ii = 0; ii < pTargetFiles.length; ii++)
                            if(pTargetFiles[ii].equals(targetFile))
                                pInfosToWrite.add(pInfo);
                    }
                }
            } 
 
            // Boolean.getBoolean is true only when the system property exists and equals "true"
            // ignoring case. Otherwise no undeclared target files are collected, and that warning
            // section never appears.
            if (Boolean.getBoolean("com.lorlevik.windchill.structconf.internalAnalysis")) {
                undeclaredTargetFiles_.addAll(contents.getUndeclaredTargetFiles());
                Collections.sort(undeclaredTargetFiles_);
            }
    	}
    }    

    /**
     * For every section of a report, this creates a separator line of dashes and increments the count of sections seen.
     * @return the incremented section count
     */
    private int sectionSplitter(int sectionCount, PrintWriter writer) {
        // There is no dashed line before the first section. For three sections the output runs:
        // section, dashes, section, dashes, section.
        if (sectionCount > 0)
            writer.println("--------------------------------------------------------------------------------------");
        sectionCount++;
        return sectionCount;
    }
    
    
    public void writeWarnings(PrintWriter writer)
    {
        int sectionCount = 0;
        // When there are no warnings, nothing is written, not even the leading blank line.
        if (hasWarnings()) {
            writer.println("");
            writer.println("***  " +
                     LocaleUtilities.localize(structconfResource.class,
                                              "106",
                                              null) + "  **********************************************************************");
    
            // The heading is made of two localized lines, followed by each property with its
            // specifying locations and target files.
            if (illegallyRedeclared_.size() > 0) {
                sectionCount = sectionSplitter(sectionCount, writer);
                writer.println(LocaleUtilities.localize(structconfResource.class,
                                                             "108",
                                                             null));
                writer.println(LocaleUtilities.localize(structconfResource.class,
                                                             "109",
                                                             null));
                describePropInfos(writer, illegallyRedeclared_);
            }                                  

            // Report properties that aren't declared as multi-valued but in the config, they're being set as a multi-valued.
            // Not very probable but its an edge case
			if (nonMultiValuedModdedViaMultiValuedApis_.size() > 0) {
			    sectionCount = sectionSplitter(sectionCount, writer);
			    writer.println(LocaleUtilities.localize(structconfResource.class,
			                                            "229",
			                                            null));
			    writer.println(LocaleUtilities.localize(structconfResource.class,
			                                            "230",
			                                            null));
			    describePropInfos(writer, nonMultiValuedModdedViaMultiValuedApis_);
			}                                  
          
            
            // Display the undeclared target files discovered during property analysis, but only when internal analysis is enabled.
            if (undeclaredTargetFiles_.size() > 0) {
                // Each undeclared target file is listed alone, without properties or locations.
                sectionCount = sectionSplitter(sectionCount, writer);
                writer.println(LocaleUtilities.localize(structconfResource.class,
                                                             "125",
                                                             null));
                for(Iterator itr = undeclaredTargetFiles_.iterator(); itr.hasNext(); ) {
                    File targetFile = (File) itr.next();
                    writer.println("  - " + targetFile);
                }
            }
    
            // more than one target file per property (when lenient)
            if (lenientValidation_)
                writeMultiTargetFiles(sectionCount, writer);
        
            writer.println("**************************************************************************************");
        }
    }

    /**
     * Prints each property's name, then where it was specified, then the target files it maps to,
     * in the order the collection iterates.
     */
    private void describePropInfos(PrintWriter      writer,
                                   Collection   propInfoColl)
    {
        for(Iterator itr = propInfoColl.iterator(); itr.hasNext(); ) {
            PropertyInfo pInfo = (PropertyInfo) itr.next();
            writer.print("  - ");
            writer.println(pInfo.getPropertyName());
            writeSpecifiedAt(writer, pInfo);
            writeMappedTo(writer, pInfo);
        }
    }
    
    public void writeErrors(PrintWriter writer)
    {
        int sectionCount = 0;
        // Returns before the header when there are no errors.
        if (!hasErrors())
            return;
        
        writer.println("");
        writer.println("***  " +
                     LocaleUtilities.localize(structconfResource.class,
                                              "111",
                                              null) + "  ************************************************************************");
        writer.println(LocaleUtilities.localize(structconfResource.class,
                                                     "110",
                                                     null));
        writer.println("");

        if (missingReferencedXconfs_.length() > 0) {
            sectionCount = sectionSplitter(sectionCount, writer);
            writer.println(LocaleUtilities.localize(structconfResource.class,
                                                         "112",
                                                         null));
            // The buffered messages already end in line separators, so print is used instead of
            // println.
            writer.print(missingReferencedXconfs_.toString());
        }

        if (propsMissingTargetFile_.size() > 0) {
            sectionCount = sectionSplitter(sectionCount, writer);
            writer.println(LocaleUtilities.localize(
                                structconfResource.class,
                                "113",
                                null));
            describePropInfos(writer, propsMissingTargetFile_);
        }                                          

        if (svcRscMissingTargetFile_.size() > 0) {
            sectionCount = sectionSplitter(sectionCount, writer);
            writer.println(LocaleUtilities.localize(
                                structconfResource.class,
                                "114",
                                null));
            describePropInfos(writer, svcRscMissingTargetFile_);
        }                                          

        if (!lenientValidation_)
            sectionCount = writeMultiTargetFiles(sectionCount, writer);

        if (errantlyOverridden_.size() > 0) {
            sectionCount = sectionSplitter(sectionCount, writer);
            writer.println(LocaleUtilities.localize(
                                structconfResource.class,
                                "116",
                                null));
            describePropInfos(writer, errantlyOverridden_);
        }
                                                       
        if (propsUnreferencableFromClients_.size() > 0) {
            sectionCount = sectionSplitter(sectionCount, writer);
            writer.println(LocaleUtilities.localize(
                                structconfResource.class,
                                "126",
                                null));
            // Only the absolute values that caused the error are listed under each property. When
            // a locator is known, its id and line number are appended; otherwise the line is
            // simply ended.
            for (Iterator itr = propsUnreferencableFromClients_.iterator(); itr.hasNext(); ) {
                PropertyInfo eaProp = (PropertyInfo) itr.next();
                writer.print("  - ");
                writer.println(eaProp.getPropertyName());
                String[] vals = eaProp.getValues();
                if (vals != null) {
                    for (int ii = 0; ii < vals.length; ++ii) {
                        File armFile = new File(vals[ii]);
                        if (armFile.isAbsolute()) {
                            writer.print("     - ");
                            writer.print(armFile.getAbsolutePath());
                            ParseLocator locator = eaProp.locatorForValue(vals[ii]);
                            if (locator != null) {
                          	writer.println(" ("+LocaleUtilities.localize(
                                                    structconfResource.class,
                                                    "69",
                                                    new Object[] { locator.getId(),
                                                                       new Integer(locator.getLineNumber()) })+")");
                            }
                            else {
                                writer.println("");
                            }
                        }
                    }
                } 
            }
        }

        if (forbiddenTargetFiles_.size() > 0) {
            sectionCount = sectionSplitter(sectionCount, writer);
            writer.println(LocaleUtilities.localize(
                                structconfResource.class,
                                "116b", null));
            // Forbidden files come from a HashMap, so their order in the report is not sorted.
            // Under each file, the specifying locations of every property that writes to it are
            // listed.
            for(Iterator itr = forbiddenTargetFiles_.keySet().iterator();
                itr.hasNext(); ) {
                File badTargetFile = (File) itr.next();
                writer.println("  - " + badTargetFile);
                ArrayList pInfos = (ArrayList) forbiddenTargetFiles_.get(badTargetFile);
                if(pInfos != null) {
                    for(Iterator itr2 = pInfos.iterator(); itr2.hasNext(); ) {
                        PropertyInfo pInfo = (PropertyInfo) itr2.next();
                        writeSpecifiedAt(writer, pInfo);
                    }
                }
            }
        }

        writer.println("**************************************************************************************");
    }
    
    /**
     * Used by both reports. It prints target files before specifying locations, the reverse of
     * describePropInfos, and returns the updated section count.
     */
    private int writeMultiTargetFiles(int sectionCount, PrintWriter writer)
    {
        if (multipleTargetFiles_.size() > 0) {
            sectionCount = sectionSplitter(sectionCount, writer);
            writer.println(LocaleUtilities.localize(structconfResource.class,
                                                         "115",
                                                         null));
            for(Iterator itr = multipleTargetFiles_.iterator(); itr.hasNext(); ) {
                PropertyInfo pInfo = (PropertyInfo) itr.next();
                writer.print("  - ");
                writer.println(pInfo.getPropertyName());
                writeMappedTo(writer, pInfo);
                writeSpecifiedAt(writer, pInfo);
            }
        }
        return sectionCount;
    }
    

    /**
     * Prints the localized mapped-to heading, then each target file indented by eight spaces,
     * ordered by File's natural path comparison.
     */
    private void writeMappedTo(PrintWriter writer, PropertyInfo pInfo)
    {
        File[]    targetFiles    = pInfo.getTargetFiles();
        // sort so the target files are listed in order
        Arrays.sort(targetFiles);
        writer.println("    "+LocaleUtilities.localize(structconfResource.class,
                                                             "117",
                                                             null));
        for (int ii = 0; ii < targetFiles.length; ii++){
            writer.print("        ");
            writer.println(targetFiles[ii]);
        }
    }
    
    /**
     * Prints the localized specified-at heading, then each location's string form. Arrays.sort
     * needs ParseLocator to be Comparable, or it throws ClassCastException once there are two or
     * more locations.
     */
    private void writeSpecifiedAt(PrintWriter writer, PropertyInfo pInfo)
    {
        ParseLocator[] locs = pInfo.getSpecifyingFileLocations();
        // sort so the locations are listed in order
        Arrays.sort(locs);
        writer.println("    "+LocaleUtilities.localize(structconfResource.class,
                                                             "118",
                                                             null));
        for (int ii = 0; ii < locs.length; ii++){
            writer.print("        ");
            writer.println(locs[ii]);
        }
    }
    
    
    // Case insensitive comparator for sorting PropertyInfos by property name:
    private class PropertyInfoNameComparator extends CaseInsensitiveStringComparator {
	/**
	 * Both arguments are cast to PropertyInfo, so any set built with this comparator must hold
	 * only PropertyInfos. Their property names are then compared with the inherited string
	 * comparison.
	 */
	public int compare(Object obj1, Object obj2) {
 	    return super.compare(((PropertyInfo)obj1).getPropertyName(),
                                 ((PropertyInfo)obj2).getPropertyName());
	}
    }
}
