/*
 * Tracks one configuration property: its declared default, an optional site override, and the
 * effective actual value that callers read. It also tracks where in the parsed sources the
 * property was declared or specified. Single-valued properties hold a String. Multi-valued ones,
 * marked by a non-null delimiter, hold an ArrayList of strings that add and remove calls edit
 * piece by piece. Declarations edit the default list, which the actual value shares until a site
 * override exists; site edits copy that list first so the default stays intact. Declaring and
 * specifying locations feed getDeclarationCount and hasOverrides.
 */
package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;
import com.lorlevik.windchill.structconf.xconf.ParseLocator;
import com.lorlevik.windchill.structconf.xconf.PropertyDocumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class  PropertyInfo {
  private static final Logger log = Logger.getLogger(PropertyInfo.class);
  
  private   static final int DEFAULT_CONTAINER_SIZE = 1;
  
  private   String          multiValuedDelimiter_          = null;
  
  private   String          propertyName_;
  private   boolean         overridable_                   = true;
  private   boolean         isServiceOrResourceEntry_      = false;
  
  private   Object          defaultValue_;
  private   Object          siteOverride_;
  private   Object          actualValue_;
  
  private   PropertyDocumentation   
                            documentation_                 = null;
  
  private   int             declarationCount_              = 0;
  private   HashSet<File>   targetFiles_                   = new HashSet(DEFAULT_CONTAINER_SIZE);
  private   File            lastTargetFile_                = null;
  
  private   HashSet<ParseLocator>
                            declaringSourceFileLocations_  = new HashSet(DEFAULT_CONTAINER_SIZE);
  private   HashSet<ParseLocator>
                            specifyingSourceFileLocations_ = new HashSet(DEFAULT_CONTAINER_SIZE);
  private   HashMap<String,ParseLocator>
                            valueLocatorMap_               = null;
  
  
  /**
   * Read once when the class loads, from a JVM system property; dumpState output also needs debug
   * logging enabled.
   */
  private static boolean    fullDiagnostics__              = Boolean.getBoolean("com.lorlevik.windchill.structconf.PropertyInfo.fullDiagnostics");
  
  private boolean fullDiagnostics() { return fullDiagnostics__ && log.isDebugEnabled(); }
  
  public PropertyInfo(String propName, boolean overridable, String multiValuedDelimiter) {
    propertyName_ = propName;
    overridable_ = overridable;
    
    multiValuedDelimiter_ = multiValuedDelimiter;
    // Default and actual start as the same empty list object, so declaration edits made through
    // getMultiValuePropertyList show in both.
    if (multiValuedDelimiter_ != null) 
      defaultValue_ = 
        actualValue_= new ArrayList(DEFAULT_CONTAINER_SIZE);
  }
  
  ////////////////////////
  // Property Attributes

  
  public boolean isOverridable() {
    return overridable_;
  }
  
  void addTargetFile(File fileSpec) throws SAXException {
    // A null file is ignored; otherwise the file becomes the last target even if the set already
    // held it.
    if (fileSpec != null) {
      lastTargetFile_ = fileSpec;
      targetFiles_.add(fileSpec);
    }
  }
  
  void setIsResourceOrServiceEntry() {
    isServiceOrResourceEntry_ = true;
  }
  
  public boolean isServiceOrResourceEntry() {
    return isServiceOrResourceEntry_;
  }
  
  public boolean areMultipleDeclarationsAllowed() {
    return multiValuedDelimiter_ != null;
  }
  
  public boolean isDeclaredAsMultiValued() {
    return multiValuedDelimiter_ != null;
  }

  public String getMultiValuedDelimiter() {
    return multiValuedDelimiter_;
  }
  
  public PropertyDocumentation getDocumentation() {
    return documentation_;
  }
  
  void setDocumentation(PropertyDocumentation documentation) {
    documentation_ = documentation;
  }
  
  public String getPropertyName() {
    return propertyName_;
  }
  
  
  ////////////////////////////////////////
  // Property manipulation - implementation
  
  private String[] getAsMultiVals(String value) {
    // The \Q...\E quoting makes a delimiter such as "|" or "." split literally. With "," the input
    // "a,,b" gives a, an empty string and b; addMultiValuePropertyVals drops the empty piece.
    if (multiValuedDelimiter_ != null)
      return value.split("\\Q"+multiValuedDelimiter_+"\\E");
    else
      return new String[] { value };
  }
  
  private void dumpState(String preamble, Object caller) {
    // Prints the three values with their hashCode values, plus whether default is the same object
    // as the override and as the actual value, so list sharing is visible.
    if (log.isDebugEnabled()) 
      log.debug(preamble + ":" +
               caller + ":" +
               (defaultValue_  )         + (defaultValue_  != null ? ("@" +  defaultValue_  .hashCode()) : "") + "|" +
               (siteOverride_  )         + (siteOverride_  != null ? ("@" +  siteOverride_  .hashCode()) : "") + "|" +
               (actualValue_   )         + (actualValue_   != null ? ("@" +  actualValue_   .hashCode()) : "") + ":" + 
               "*" + (defaultValue_ == siteOverride_) + "*" + ":" +
                     "*" + (defaultValue_ ==  actualValue_ ) + "*");
  }
  
  
  /**
   * Chooses the default (declaration) or actual (site) value and returns it as a list that the
   * caller edits in place. A null value yields a fresh list, and a non-list value is logged and
   * wrapped.
   */
  private ArrayList getMultiValuePropertyList(final ParseLocator propLocator, final boolean propertyDeclaration) {
    ArrayList toReturn;
    Object currentValue = propertyDeclaration ? defaultValue_ : actualValue_;
    if (currentValue == null) 
      toReturn = new ArrayList(DEFAULT_CONTAINER_SIZE);
    else if (!(currentValue instanceof ArrayList))
      { log.warn(
           LocaleUtilities.localize(
             structconfResource.class,
             "228",
             new Object[] { propertyName_, propLocator } ));
        
        // The previous single value becomes the first element of the new list.
        toReturn = new ArrayList(DEFAULT_CONTAINER_SIZE);
        toReturn.add(currentValue); }
    else
      toReturn = (ArrayList) currentValue;
    
    // Update the appropriate place
    if (propertyDeclaration) {
      // A declaration edits the default list; the actual value shares it unless a site override
      // is in place.
      if (siteOverride_ == null)
        actualValue_  = toReturn;
      defaultValue_ = toReturn;
    }
    else {
      // A site override must not modify the shared default list
      if (toReturn == defaultValue_)
        toReturn = new ArrayList(toReturn);
      // Example: default [a] shared with actual, then a site add of "b" copies to [a], appends b,
      // and leaves override and actual at [a, b] while default stays [a].
      actualValue_ = siteOverride_ = toReturn;
    }
    
    return toReturn;
  }
  
  void setDefaultValue(String defaultVals, ParseLocator propLocator) throws SAXException {
    if (fullDiagnostics()) dumpState("ENTER " + propertyName_ + ".setDefaultValue(" + defaultVals + ")", propLocator);
    
    // Replaces the default wholesale; for a multi-valued property this is a one-element list
    // holding the unsplit string.
    defaultValue_ = toProperValueObject(defaultVals);
    // The actual value follows the default only while no site override is in place.
    if (siteOverride_ == null)
      actualValue_ = defaultValue_;

    recordDeclaringSourceFile(propLocator);
    
    if (fullDiagnostics()) dumpState("EXIT " + propertyName_ + ".setDefaultValue(" + defaultVals + ")", propLocator);
  }
  
  
  public void setSiteValue(String overrideVals, PropagationAction source) {
    // Unlike the ParseLocator overload, no source location is recorded, so hasOverrides is
    // unaffected.
    setSiteValue_(overrideVals, source);
  }
  
  
  void setSiteValue_(String overrideVals, Object source) {
    if (fullDiagnostics()) dumpState("ENTER " + propertyName_ + ".setSiteValue(" + overrideVals + ")", source);
    
    // Override and actual become the same object, so later site list edits change both.
    actualValue_ = siteOverride_ = toProperValueObject(overrideVals);
    
    if (fullDiagnostics()) dumpState("EXIT " + propertyName_ + ".setSiteValue(" + overrideVals + ")", source);
  }
  
  void setSiteValue(String overrideVals, ParseLocator source) throws SAXException {
    setSiteValue_(overrideVals, source);
    
    recordSpecifyingSourceFile(source);
  }
  
  void undefineSiteValue(ParseLocator source) throws SAXException {
    if (fullDiagnostics()) dumpState("ENTER " + propertyName_ + ".undefine()", source);
    
    // Leaves the property with no actual value: getValues returns null and hasSiteOverride false,
    // while the default is kept.
    actualValue_ = null;
    siteOverride_ = null;
    
    recordSpecifyingSourceFile(source);
    
    if (fullDiagnostics()) dumpState("EXIT " + propertyName_ + ".undefine()", source);
  }
  
  void resetSiteValueToDefault(ParseLocator source) throws SAXException {
    if (fullDiagnostics()) dumpState("ENTER " + propertyName_ + ".resetSiteValueToDefault()", source);
    
    // Actual shares the default object again, so later declaration edits reach it.
    actualValue_  = defaultValue_;
    siteOverride_ = null;
    
    recordSpecifyingSourceFile(source);
    
    if (fullDiagnostics()) dumpState("EXIT " + propertyName_ + ".resetSiteValueToDefault()", source);
  }
  
  void addMultiValuePropertyVals(String val, ParseLocator propLocator, boolean propertyDeclaration) throws SAXException {
    if (fullDiagnostics()) dumpState("ENTER " + propertyName_ + ".addMultiValuePropertyVals(" + val + ")", propLocator);
    
    ArrayList list = getMultiValuePropertyList(propLocator, propertyDeclaration);
    String[] vals = getAsMultiVals(val);
    
    // Each non-empty piece is added once, in order of first appearance. Example: list [a] and
    // "a,b,,c" with delimiter "," gives [a, b, c].
    for (int ii=0; ii<vals.length; ii++) {
      String inVal = vals[ii];
      if ((inVal != null) && (inVal.length() > 0) &&
          (!list.contains(inVal))) {
            list.add(inVal); }
    }
    
    if (propertyDeclaration)
      recordDeclaringSourceFile(propLocator);
    else
      recordSpecifyingSourceFile(propLocator);
    
    // The whole unsplit string is the map key, not each piece.
    mapMultiValueToLocation(val, propLocator);
    
    if (fullDiagnostics()) dumpState("EXIT " + propertyName_ + ".addMultiValuePropertyVals(" + val + ")", propLocator);
  }
  
  void removeMultiValuePropertyVals(String val, ParseLocator propLocator, boolean propertyDeclaration) throws SAXException {
    if (fullDiagnostics()) dumpState("ENTER " + propertyName_ + ".removeMultiValuePropertyVals(" + val + ")", propLocator);
    
    ArrayList list = getMultiValuePropertyList(propLocator, propertyDeclaration);
    
    String[] vals = getAsMultiVals(val);
    for (int ii=0; ii<vals.length; ii++) {
      // remove drops the first equal element; pieces not in the list are ignored.
      list.remove(vals[ii]); }
    
    if (propertyDeclaration)
      recordDeclaringSourceFile(propLocator);
    else
      recordSpecifyingSourceFile(propLocator);
    
    mapMultiValueToLocation(val, propLocator);
    
    if (fullDiagnostics()) dumpState("EXIT " + propertyName_ + ".removeMultiValuePropertyVals(" + val + ")", propLocator);
  }
  
  // MUST MATCH TYPE WITH MULTI-VALUE property LISTS
  private Object toProperValueObject(String val) {
    // The whole string goes into one element without splitting on the delimiter.
    if (isDeclaredAsMultiValued()) {
      ArrayList list = new ArrayList(DEFAULT_CONTAINER_SIZE);
      list.add(val);
      return list; }
    return val;
  }
  
  ////////////////////////
  // Property Site Status
  
  public boolean hasSiteOverride() {
    return siteOverride_ != null;
  }
  
  public boolean hasOverrides() {
    // Declarations are also recorded as specifications, so two distinct locations of any kind
    // count. Equal locators count once in the set.
    return specifyingSourceFileLocations_.size() > 1;
  }

  public String[] getValues() {
    final String[] vals;
    
    // Returns null when there is no value; a String becomes a one-element array, and a list is
    // copied into a new array.
    if (actualValue_ == null)
      vals = null;
    else if (actualValue_ instanceof String)
      vals = new String[] { (String) actualValue_ };
    else
      vals = (String[]) ((ArrayList) actualValue_).
                           toArray(new String[0]);
    
    return vals;
  }
  
  public String[] getDefaultValues() {
    final String[] vals;
    
    if (defaultValue_ == null)
      vals = null;
    else if (defaultValue_ instanceof String)
      vals = new String[] { (String) defaultValue_ };
    else
      vals = (String[]) ((ArrayList) defaultValue_).
                           toArray(new String[0]);
    
    return vals;
  }
  
  public boolean valuesHaveBeenSetAsAMultiValuedProperty() {
    // After undefineSiteValue the actual value is null, but a list default still makes this true.
    return (actualValue_  != null && actualValue_  instanceof ArrayList) ||
           (defaultValue_ != null && defaultValue_ instanceof ArrayList);
  }


  ////////////////////////
  // Property History
  
  public ArrayList getComments() {
    // Always null.
    return null;
  }
  
  
  int recordDeclaringSourceFile(ParseLocator source) {
    // The count rises on every call, even when the set already holds this locator, so it can
    // exceed the set size that is returned.
    incrementPropertyDeclCount();
    
    declaringSourceFileLocations_.add(source);
    // Every declaration also counts as a place the property was specified.
    recordSpecifyingSourceFile(source);
    return declaringSourceFileLocations_.size();
  }
  
  int recordSpecifyingSourceFile(ParseLocator source) {
    specifyingSourceFileLocations_.add(source);
    return specifyingSourceFileLocations_.size();
  }
  
  public ParseLocator[] getSpecifyingFileLocations() {
    return specifyingSourceFileLocations_.toArray(new ParseLocator[0]);
  }
  
  
  private void incrementPropertyDeclCount() {
    ++declarationCount_;
  }
  
  public int getDeclarationCount() {
    return declarationCount_;
  }
  
  public int getTargetFileCount() {
    return targetFiles_.size();
  }
  
  public File[] getTargetFiles() {
    return targetFiles_.toArray(new File[0]);
  }
  
  public File getLastTargetFile() {
    return lastTargetFile_;
  }
  

  private void mapMultiValueToLocation(final String aMVal, final ParseLocator aLocator) {
    // The map is created on first use, and the first locator stored for a value string is kept.
    if (valueLocatorMap_ == null)
      valueLocatorMap_ = new HashMap(DEFAULT_CONTAINER_SIZE);
    
    if (!valueLocatorMap_.containsKey(aMVal))
      valueLocatorMap_.put(aMVal, aLocator);
  }
  
  public ParseLocator locatorForValue(final String aKey) {
    // The key must equal the full string passed to add or remove, not one split piece.
    return (valueLocatorMap_ == null) ? null : valueLocatorMap_.get(aKey);
  }
}
