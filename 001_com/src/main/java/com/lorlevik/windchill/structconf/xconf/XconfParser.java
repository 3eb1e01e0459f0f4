package com.lorlevik.windchill.structconf.xconf;

import com.lorlevik.windchill.structconf.util.FileUtil;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;
import com.lorlevik.windchill.structconf.util.URLSet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import wt.util.ThrowableUtils;

/**
 * This is an event driven parser for Xconf files.  It is NOT threadsafe.<br>
 * <br>
 * There are two fundamental modes in which a parser operates:<br>
 * <ul>
 *   <li><B>Declaration</B> mode.  In this mode, one is reading the set of
 *   xconf files which represent the out-of-the-box configuration for
 *   Windchill.  The contents are a set of declarations of defaults and
 *   documentation.  Any attempt to change the value of a property from within
 *   declaration mode will cause a <tt>SAXParseException</tt> to be thrown with
 *   details of the errant property.<br>
 *   <br>
 *   In this mode, <tt>propertySiteValue</tt> callbacks are not called on the
 *   handler; the handler's <tt>propertyDeclared</tt> callback is called instead.
 *   <li><B>Site</B> mode.  In this mode, one is reading the set of xconf files
 *   which constitute the site-specific overrides for the out-of-the-box
 *   configuration for Windchill.  These files should not contain property
 *   declarations.  Any attempt to use the <tt>default</tt>,
 *   <tt>defaultUnix</tt>, <tt>defaultWindows</tt> or <tt>multivalued</tt>
 *   attributes will cause a <tt>SAXParseException</tt> to be thrown.
 * </ul>
 */
public class XconfParser {
  
  private static final Logger log =
                                  Logger.getLogger(
                                                      XconfParser.class);
  
  /** special <EM>serviceProvider</EM> value. */
  private static final String DEFAULT_SERVICE_PROVIDER_VALUE = "wt";
  
  /**
   * Indicates that the parser is being used to parse the canonical configuration
   * files for properties and document those properties.
   * @property identifier value. (DECLARATION == {@value}).
   * @see #SITE
   * @see #XconfParser(File, int, int)
   */
    public static final int DECLARATION = 1;
  
  /**
   * Indicates that the parser is being used to parse site configurations for
   * properties.
   * @property identifier value. (SITE == {@value}).
   * @see #DECLARATION
   * @see #XconfParser(File, int, int, boolean)
   */
    public static final int SITE = 2;
  
  /**
   * Indicates that the system property values specific to the UNIX platform
   * are expected.
   * @property identifier value. (UNIX == {@value}).
   * @see #WINDOWS
   * @see #XconfParser(File, int, int, boolean)
   */
    public static final int UNIX = 11;
  
  /**
   * Indicates that the system property values specific to the Microsoft Windows
   * platform are expected.
   * @property identifier value. (WINDOWS == {@value}).
   * @see #UNIX
   * @see #XconfParser(File, int, int, boolean)
   */
    public static final int WINDOWS = 12;
  
  /** The directory that holds files listed in the <tt>targetFile</tt> attributes.  */
    private static final String SC_CODEBASE = "codebase.war";
  
  private XconfParser xconfParser;
  
  /** The parent directory containing all config (xconf) files. */
  private File targetBase_;
  
  /** Cached <code>SAXParserFactory</code> for this VM. */
  private static SAXParserFactory saxParserFactory__ = null;
  
  /** URL of the file currently being processed. */
  private URL currentFileBeingParsed_ = null;
  
  /** Place where callbacks get centralized; to be given to each sub-parser. */
  private XconfHandler handler_ = null;
  
  /**
   * Each element of the stack is an<BR>
   * <CODE>Object[]{elementSuppliedTargetFile, targetFile, canonicalTargetFile, parseLocator}</CODE><BR>
   * derived from a <tt>targetFile</tt> attribute, where <CODE>elementSuppliedTargetFile</CODE>
   * is a relative filename and where <CODE>targetFile</CODE> is a <CODE>File</CODE> object
   * based on the <CODE>String</CODE> qualified by the parser's base directory.
   * Elements without a <tt>targetFile</tt> attribute duplicate the top element.
   */
  private LinkedList/*<Object[4]>*/ targetFileStack_;
  
  /**  Stores most recently encountered <tt>serviceProvider</tt> attributes. */
  private LinkedList serviceProviderStack_;
  
  /** One of {@link #DECLARATION} or {@link #SITE}. */
  private final int parserMode_;
  
  /**
   * One of {@link #UNIX} or {@link #WINDOWS}.
   * Selects which of <tt>defaultUnix</tt> or <tt>defaultWindows</tt> is used
   * in declaration mode.
   */
  private final int platformMode_;
  
  /** if true then in-line XLinks will be followed; if false they will be ignored. */
  private final boolean followReferences_;
  
  /**
   * The set of all installed Windchill assemblies.  If <code>null</code>,
   * it signals that the Windchill version cannot be queried for installed
   * assemblies.
   */
  private final Set<String> installedAssemblies_;

  /*********************************
   * Holds fields associated with the WindchillVersion class and methods.  It needs
   * to be a separate class so that if the Windchill version class fails to be initialized
   * due to its not being present it doesn't prevent creation of XconfParser objects.
   */
  private static final class WindchillVersionAccessor {
    /**
     * Created on first use of this nested class. A failed reflective lookup only logs a warning
     * and leaves the methods null, so XconfParser itself can still be built.
     */
    static final WindchillVersionAccessor instance = new WindchillVersionAccessor();
    
    /** <code>wt.util.version.WindchillVersion.getInstalledAssemblyReleaseIds()</code> method. */
    private final Method getInstalledAssemblyReleaseIdsMethod;
    
    /** <code>getAssemblyId()</code> method of the release id component type. */
    private final Method getAssemblyIdMethod;

    private WindchillVersionAccessor() {
      Method releaseIdsMethod, assemblyIdMethod;
      releaseIdsMethod = assemblyIdMethod = null;
      try {
        releaseIdsMethod = Class.forName("wt.util.version.WindchillVersion").getMethod("getInstalledAssemblyReleaseIds");
        assemblyIdMethod = releaseIdsMethod.getReturnType().getComponentType().getMethod("getAssemblyId");
      }
      catch (VirtualMachineError vme) { throw vme; }
      catch ( Throwable t ) {
        log.warn("Failed to load classes and methods to determine Windchill install assemblies", t);
      }
      getInstalledAssemblyReleaseIdsMethod = releaseIdsMethod;
      getAssemblyIdMethod = assemblyIdMethod;
    }

    /** Retrieves the installed assemblies, if it can be done without error, reflectively; null otherwise. */
    Set<String> getInstalledAssemblies(File baseDir) {
      // getAssemblyIdMethod is set only after the first lookup succeeded, so checking it alone
      // guarantees both methods are present.
      if (getAssemblyIdMethod != null) {
        try {
          // Static method, so invoked with a null target. A null array means the assemblies are
          // unknown, so the method returns null rather than an empty set.
          Object[] installedArs = (Object[])getInstalledAssemblyReleaseIdsMethod.invoke(null);
          if (installedArs == null) {
            return null;
          }
          final int numInstalledArs = installedArs.length;
          final Set<String> assemblyIds = new HashSet<String>(getInitialHashCapacity(numInstalledArs, 0.6f), 0.6f);
          for ( Object assemblyRelease : installedArs ) {
            assemblyIds.add((String)getAssemblyIdMethod.invoke(assemblyRelease));
          }
          // remove "sc" id if <baseDir>/codebase.war doesn't exist
          if ( assemblyIds.contains("sc") && ! new File(baseDir, SC_CODEBASE).isDirectory() ) {
            assemblyIds.remove("sc");
          }
          return assemblyIds;
        }
        catch ( Throwable t ) {
          log.warn("Failed to determine Windchill install assemblies",
                   ThrowableUtils.unwrapAndRethrowVirtualMachineErrors(t));
        }
      }
      return null;
    }
    
    /**
     * Returns an initial capacity for a collection/map given the number of elements to be added to that
     * collection/map, and a load factor for the collection/map.
     * @param maxElements The number of elements one expects to be put in the map.
     * @param loadFactor The load factor for the collection/map.
     * @return <code>maxElements/loadFactor + 1</code>, so that
     * <code><I>return-value</I>*loadFactor > maxElements</code>.  */
    private static int getInitialHashCapacity(int maxElements, float loadFactor) {
      // Example: 10 ids at load factor 0.6 gives (int)16.67 + 1 = 17, and 17 × 0.6 = 10.2 > 10, so
      // filling the set causes no rehash.
      return (int)(maxElements/loadFactor) + 1;
    }
  
  }
  
  /**
   * Creates an <CODE>XconfParser</CODE> object.
   * @param targetBase the parent directory containing all config (xconf) files.
   * @param parserMode one of {@link #DECLARATION} or {@link #SITE}.
   * @param platformMode one of {@link #UNIX} or {@link #WINDOWS}.
   */
  public XconfParser(File targetBase, int parserMode, int platformMode) {
    this(targetBase, parserMode, platformMode, true);
  }
  
  /**
   * Creates an <CODE>XconfParser</CODE> object.
   * @param targetBase the parent directory containing all config (xconf) files.
   * @param parserMode one of {@link #DECLARATION} or {@link #SITE}.
   * @param platformMode one of {@link #UNIX} or {@link #WINDOWS}.
   * @param followReferences if true then in-line XLinks will be followed; if false they will be ignored.
   */
  public XconfParser(File targetBase, int parserMode, int platformMode, boolean followReferences){
    // This base entry must be pushed before any element starts. endElement pops and then unboxes
    // peek(); without a bottom entry, ending the root element would unbox null. The field
    // initializer has already run here, even though it appears later in the class.
    currentElementIsApplicableStack_.push(true);
    // Checked before platformMode, so a bad parserMode is the one reported when both are wrong.
    parserMode_ = validate(parserMode);
    
    if ((platformMode != UNIX) &&(platformMode != WINDOWS)) {
      throw new IllegalArgumentException(
                                            LocaleUtilities.localize(
                                                                        xconfResource.class,
                                                                        "21",
                                                                        new Object[] { XconfParser.class.getName(), "UNIX",
                                                                        new Integer(UNIX), "WINDOWS",
                                                                        new Integer(WINDOWS),
                                                                        new Integer(platformMode), }));
    }
    // Handler is an inner class, so its own "this" is not the parser. This field is what the
    // callbacks pass as the parser argument.
    xconfParser = this;
    targetBase_ = targetBase;
    platformMode_ = platformMode;
    // A null handler installs a DefaultXconfHandler, so handler_ is never null after construction.
    setHandler(null);
    targetFileStack_ = new LinkedList();
    followReferences_ = followReferences;
    // Worked out once per parser. Every ifAssembly/unlessAssembly test and every targetFile
    // rewrite uses this snapshot.
    installedAssemblies_ = WindchillVersionAccessor.instance.getInstalledAssemblies(targetBase_);
  }

  /**
   * Throws an <code>IllegalArgumentException</code> if the specified
   * <code>mode</code> is not valid for this class' mode system.
   * @param mode a 'mode' value which ostensibly is to assume the role
   * of the parser mode.
   * @return <code>mode</code> if it is a valid mode.
   * @throws IllegalArgumentException if <code>mode</code> is not one of
   * {@link #DECLARATION} or {@link #SITE}.
   */
  static int validate(int mode) {
    if ((mode != DECLARATION) &&(mode != SITE)) {
      throw new IllegalArgumentException(
                                            LocaleUtilities.localize(
                                                                        xconfResource.class, "22",
                                                                        new Object[] { XconfParser.class.getName(), "DECLARATION",
                                                                        new Integer(DECLARATION), "SITE",
                                                                        new Integer(SITE), new Integer(mode), }));
    }
    return mode;
  }
  
  /**
   * Returns the mode which this parser is operating.
   * @return the mode which this parser is operating.
   * @see #DECLARATION
   * @see #SITE
   */
  public int getMode() {
    return parserMode_;
  }
  
  /**
   * Returns whether this parser operates in {@link #DECLARATION} mode.
   * @return <code>true</code> if xconf declaration mode; <code>false</code> otherwise.
   */
  public boolean isDeclarationMode() {
    return parserMode_ == DECLARATION;
  }
  
  /**
   * Allows for an externally supplied handler to be used as the event
   * recipient.
   * @param handler the event recipient.  Null is a valid argument and
   * indicates that a <code>DefaultXconfHandler</code> will be used.  This
   * operation is legal in both {@link #DECLARATION} and {@link #SITE}
   * mode parsing.
   */
  public void setHandler(XconfHandler handler) {
    if (handler == null) {
      handler_ = new DefaultXconfHandler();
    }
    else {
      handler_ = handler;
    }
  }
  
  /**
   * Recursively parses the xconf file specified by <CODE>location</CODE>.
   * @param location may be either an URL, an absolute path, or a path
   * relative to the product root directory.
   * @throws XconfException if unable to successfully parse the xconf file.
   * @see #getLocator()
   */
  public final synchronized void parse(String location)
    throws XconfException {
    parse(location, null);
  }
  
  /**
   * Recursively parses the xconf file specified by <CODE>location</CODE>.
   * @param location may be either an URL, an absolute path, or a path
   * relative to the product root directory.
   * @param handler the handler to be used as the recipient of Xconf
   * handler events, or <code>null</code> to indicate that the currently
   * installed hander is to remain in place ({@link #setHandler(XconfHandler)}).
   * @throws XconfException if unable to successfully parse the xconf file.
   * @see #getLocator()
   */
  public final synchronized void parse(String location, XconfHandler handler)
    throws XconfException {
    try {
      
      // A File is created as a convienence, and is only handled
      // here, prior to calling the recursive (overloaded) version of parse.
      File toTest = new File(location);
      if ( !toTest.exists() ) {
        toTest = new File(Paths.getProductRootDirectory(), location);
      }
      
      URL url = toTest.exists() ? toTest.toURL() : new URL(location);
      parse(url, handler);
    }
    catch(MalformedURLException e) {
      throw new XconfException(
                                  LocaleUtilities.localize
                                  (xconfResource.class, "23", new Object[] { location }));
    }
    
  }
  
  /**
   * Recursively parses the xconf file specified by <CODE>file</CODE>.
   * @param file the xconf file parse.
   * @throws XconfException if unable to successfully parse the xconf file.
   * @see #getLocator()
   */
  public final synchronized void parse(File file)
    throws XconfException {
    parse(file, null);
  }
  
  /**
   * Recursively parses the xconf file specified by <CODE>file</CODE>.
   * @param file the xconf file parse.
   * @param handler the handler to be used as the recipient of Xconf
   * handler events, or <code>null</code> to indicate that the currently
   * installed hander is to remain in place ({@link #setHandler(XconfHandler)}).
   * @throws XconfException if unable to successfully parse the xconf file.
   * @see #getLocator()
   */
  public final synchronized void parse(File file, XconfHandler handler)
    throws XconfException {
    try {
      parse(file.toURL(), handler);
    }
    catch(MalformedURLException e) {
      throw new XconfException(
                                  LocaleUtilities.localize
                                  (xconfResource.class, "23", new Object[] { file }));
    }
  }
  
  /** Recursively parses the xconf document specified by <CODE>url</CODE>.
   * @param url the xconf document to parse.
   * @throws XconfException if unable to successfully parse the xconf document.
   */
  public final synchronized void parse(URL url)
    throws XconfException {
    parse(url, null);
  }
  
  /** Recursively parses the xconf document specified by <CODE>url</CODE>.
   * @param url the xconf document to parse.
   * @param handler the handler to be used as the recipient of Xconf
   * handler events, or <code>null</code> to indicate that the currently
   * installed hander is to remain in place ({@link #setHandler(XconfHandler)}).
   * @throws XconfException if unable to successfully parse the xconf document.
   */
  public final synchronized void parse(URL url, XconfHandler handler)
    throws XconfException {
    // A null handler keeps the installed one. It does not reset to the default the way
    // setHandler(null) does.
    if (handler != null) {
      setHandler(handler);
    }
    // A fresh set for each top-level parse, so a URL seen in an earlier parse() call is not
    // treated as a repeat. parse_ relies on this being non-null.
    fileBookKeeperSet_ = new URLSet();
    targetFileStack_.clear();
    currentElementIsApplicableStack_.clear();
    currentElementIsApplicableStack_.push(true);
    currentElementIsApplicable_ = true;
    try {
      parse_(url);
    }
    catch(CarrierException e) {
      throw new XconfException(e.message, e.throwable);
    }
    catch(SAXParseException e) {
      String fileName = e.getSystemId();
      // A line number of -1 means the exception has no position, so the file currently being
      // parsed is named instead of the exception's system id.
      if (e.getLineNumber() == -1) {
        fileName = currentFileBeingParsed_.toString();
      }
      throw new XconfException(
                                  LocaleUtilities.localize
                                  (xconfResource.class, "24",
                                   new Object[] { fileName, new Integer(e.getLineNumber()), url }), e);
    }
    catch(SAXException e) {
      // Plain SAXExceptions (for example a bad Option order or an inclusion cycle) have no
      // position. The location of the last element started or ended is used instead, or the
      // top-level URL if none has been seen yet.
      ParseLocator loc = lastLocator_;
      throw new XconfException(
                                  LocaleUtilities.localize(xconfResource.class,
                                                           "25", new Object[] { loc == null ? url.toString()
                                                                      : loc.toString(), }), e);
    }
    finally {
      // Nulled so that parse_ cannot be entered again except through a top-level parse().
      fileBookKeeperSet_ = null;
    }
  }

  /** Used to pass thrown information from called routines up the call stack
   * to <code>parse(URL)</code> so that other, more generic, thrown
   * information can be disregarded. */
  static class CarrierException extends RuntimeException {
    String message;
    Throwable throwable;

    CarrierException(String message, Throwable throwable) {
      this.message = message;
      this.throwable = throwable;
    }
  }
  
  /**
   * Returns the URL of the currently read xconf document.  If an error occurs
   * parsing this document, it should be the one causing the error.
   */
  public final URL getCurrentFileBeingParsed() {
    return currentFileBeingParsed_;
  }
  
  /**
   * Returns the relative path which specifies the target file to which the
   * current xconf data applies.  If the current data applies to the same
   * file to which it's parent element applies, it is the same file.  If the
   * current xconf element does not specify a <TT>targetFile</TT>, the
   * top stack element will be inherited from the containing element.<BR>
   * Use of this method assumes an Xconf file document structure wherein leaf nodes
   * occur either immediately after other leaf nodes or as direct children of nodes
   * (any node--leaf or non-leaf) that possess a <TT>targetFile</TT> attribute.
   * @return the relative path which specifies the target file to which the
   * current xconf data applies or <code>null</code> if none can be determined.
   */
  public final String getCurrentTargetFileRelativePath() {
    if (targetFileStack_ == null)
      return null;
    try {
      return(String)((Object[])targetFileStack_.getFirst())[0];
    }
    catch(NoSuchElementException e) {
      return null;  // never expected
    }
    catch(NullPointerException e) {
      return null;
    }
  }
  
  /**
   * Returns the target file, as a non-canonicalized File object, to which
   * the current xconf data applies.  If the current data applies to the same
   * file to which it's parent element applies, it is the same file.  If the
   * current xconf element does not specify a <TT>targetFile</TT>, the
   * top stack element will be inherited from the containing element.
   * @return the File to which the current xconf data applies.
   * <CODE>null</CODE> if the current xconf data applies to a non-file.
   * @see #currentElementDeclaresTargetFile()
   */
  public final File getCurrentTargetFileUncanonicalized() {
    if (targetFileStack_ == null)
      return null;
    try {
      return(File)((Object[])targetFileStack_.getFirst())[1];
    }
    catch(NoSuchElementException e) {
      return null;  // never expected
    }
    catch(NullPointerException e) {
      return null;
    }
  }
  
  /**
   * Returns the target canonicalized-File to which the current xconf files
   * data applies.  If the current data applies to the same file to which
   * it's parent element applies, it is the same file.  If the current xconf
   * element does not specify a <TT>targetFile</TT>, the top stack element
   * will be inherited from the containing element.
   * @return the File to which the current xconf data applies.  Can be <CODE>null</CODE>
   * if the current xconf data applies to a non-file.
   */
  public final File getCurrentTargetFileCanonicalized() {
    if (targetFileStack_ == null)
      return null;
    try {
      return(File)((Object[])targetFileStack_.getFirst())[2];
    }
    catch(NoSuchElementException e) {
      return null;  // never expected
    }
    catch(NullPointerException e) {
      return null;
    }
  }
  
  /**
   * The parsing location recorded when the current target file was declared,
   * i.e. the location of the element that supplied the <tt>targetFile</tt>
   * attribute currently in effect.
   * @return the current target file parse location.  Can be
   * <CODE>null</CODE> if it cannot be determined.
   */
  public final ParseLocator getCurrentTargetFileParseLocation() {
    if (targetFileStack_ == null)
      return null;
    try {
      return(ParseLocator)((Object[])targetFileStack_.getFirst())[3];
    }
    catch(NoSuchElementException e) {
      return null;  // never expected
    }
    catch(NullPointerException e) {
      return null;  // never expected
    }
  }
  
  /**
   * Returns <CODE>true</CODE> if the 'targetFile' attribute of the current
   * element is not null, <CODE>false</CODE> otherwise.
   * @return <CODE>true</CODE> if the 'targetFile' attribute of the current
   * element is not null, <CODE>false</CODE> otherwise.
   * @see #getCurrentTargetFileUncanonicalized()
   */
  public boolean currentElementDeclaresTargetFile() {
    if (targetFileStack_ == null)
      return false;
    try {
      if (targetFileStack_.size() == 1)
        return targetFileStack_.getFirst() != null;
      // Compares references, not contents. pushTargetFile() pushes the same array object again, so
      // "top is not second" means this element supplied its own targetFile. A content-equal copy
      // would count as declared.
      return(targetFileStack_.getFirst() != targetFileStack_.get(1));
    }
    catch(NoSuchElementException e) {
      return false;  // never expected
    }
    catch(NullPointerException e) {
      return false;  // never expected
    }
  }
  
  /** The live SAX Locator. */
  private Locator saxLocator_;
  
  /**
   * Returns the live SAX Locator.
   * @throws IllegalStateException if no document locator has been set.
   */
  private Locator getSAXLocator() {
    // A SAX parser need not supply a locator. Errors that need a position then fail with
    // IllegalStateException instead.
    if (saxLocator_ == null) {
      throw new IllegalStateException(
                                         LocaleUtilities.localize
                                         (xconfResource.class, "26", null));
    }
    return saxLocator_;
  }
  
  /** The parse location of the most recently started or ended element. */
  private ParseLocator lastLocator_;
  
  /** A copy of the live parse location. */
  public final ParseLocator getLocator() {
    Locator saxLoc = saxLocator_;
    // A snapshot. The live locator moves on as parsing continues, so each call gives a new object
    // holding the current system id and line.
    return saxLoc == null? null : new ParseLocator(saxLoc.getSystemId(), saxLoc
                                                                     .getLineNumber(), parserMode_ == DECLARATION);
  }
  
  /**
   * Pushes the specified targetFile onto the targetFile stack.
   * The <code>targetFile</code> argument is derived from the
   * <TT>targetFile</TT> attribute.
   */
  private void pushTargetFile(String targetFile) {
    // Stored as {relative path, path under targetBase_, canonical form, location of this element}.
    // The getters index this array as 0 to 3.
    File targetFileAsFile = new File(targetBase_, targetFile);
    targetFileStack_.addFirst(
                                 new Object[] { targetFile, targetFileAsFile, FileUtil.canonicalize(
                                                                                                       targetFileAsFile),
                                 getLocator(), });
  }
  
  /**
   * Duplicates the top stack element onto the targetFile stack. This method
   * is invoked when the started element has no targetFile attribute.
   */
  private void pushTargetFile() {
    try {
      if (targetFileStack_.size() > 0) {
        targetFileStack_.addFirst(targetFileStack_.getFirst());
      }
      else {
        // A null entry keeps the stack depth paired with element nesting when no targetFile is in
        // effect yet. The getters then hit a NullPointerException and return null.
        targetFileStack_.addFirst(null);
      }
    }
    catch(NoSuchElementException e) {
      log.error(
                   LocaleUtilities.localize
                   (xconfResource.class, "27", null), e);
    }
  }
  
  /**
   * Pops the top element from the targetFile stack.
   */
  private void popTargetFile() {
    try {
      targetFileStack_.removeFirst();
    }
    catch(NoSuchElementException e) {
      log.error(
                   LocaleUtilities.localize
                   (xconfResource.class, "27", null), e);
    }
  }
  
  /**
   * Returns the current service provider value.  This method should always
   * return a non-null value as long as at least one push had occured prior
   * to this invocation.
   */
  public final String getCurrentServiceProvider() {
    // The stack exists only during parse_. Outside a parse this is the value restored at the top
    // level, which is null.
    if (serviceProviderStack_ == null)
      return null;
    try {
      return(String)serviceProviderStack_.getFirst();
    }
    catch(NoSuchElementException e) {
      return null;  // never expected
    }
  }
  
  /**
   * Pushes the specified <code>serviceProvider</code> onto the <code>serviceProvider</code>
   * stack.  <code>serviceProvider</code> cannot be null.
   */
  private void pushServiceProvider(String serviceProvider) {
    serviceProviderStack_.addFirst(serviceProvider);
  }
  
  /**
   * Duplicates the top stack element onto the <code>serviceProvider</code> stack. This method
   * is invoked when the started element has no <code>serviceProvider</code> attribute.
   * If there are not currently any elements on the stack, it will push
   * <code>DEFAULT_SERVICE_PROVIDER_VALUE</code> onto the stack.
   */
  private void pushServiceProvider() {
    try {
      // With an empty stack, "wt" becomes the provider for this element and everything below it.
      if (serviceProviderStack_.size() > 0) {
        serviceProviderStack_.addFirst(serviceProviderStack_.getFirst());
      }
      else {
        serviceProviderStack_.addFirst(DEFAULT_SERVICE_PROVIDER_VALUE);
      }
    }
    catch(NoSuchElementException e) {
      log.error(
                   LocaleUtilities.localize(
                                               xconfResource.class, "27", null), e);
    }
  }
  
  /**
   * Pops the top element from the <code>serviceProvider</code> stack.
   */
  private void popServiceProvider() {
    try {
      serviceProviderStack_.removeFirst();
    }
    catch(NoSuchElementException e) {
      log.error(
                   LocaleUtilities.localize(
                                               xconfResource.class, "27", null), e);
    }
  }
  
  /**
   * This method sends out a 'recurse' at the point where an xlink (href)
   * element is found.
   */
  private void recurseIntoHrefFor(String elementName, Attributes att)
    throws SAXException {
    // First looked up by namespace URI "xlink" and local name, then by the qualified name
    // "xlink:href". If neither is present, the reference is an error.
    String file = att.getValue("xlink", "href");
    if (file == null) {
      file = att.getValue("xlink:href");
    }
    if (file == null) {
      throw new SAXParseException(
                                     LocaleUtilities.localize(
                                                                 xconfResource.class,
                                                                 "28", new Object[] { elementName, }),
                                     getSAXLocator());
    }
    try {
      // If the file is absolute, save a call to new URL(currentFileBeingParsed_, file)!
      File toTest = new File(file);
      
      // An existing absolute file path is used directly. Anything else is resolved against the
      // current document's URL. For example "sub/a.xconf" inside file:/x/y/main.xconf becomes
      // file:/x/y/sub/a.xconf.
      URL url = toTest.exists() && toTest.isAbsolute()
                               ? toTest.toURL() : new URL(currentFileBeingParsed_,
                                                          file);
      parse_(url);
    }
    catch(MalformedURLException e) {
      throw new SAXParseException(
                                     LocaleUtilities.localize(xconfResource.class, "29", new Object[] {
          file, }), getSAXLocator(), e);
    }
  }
  
  private URLSet fileBookKeeperSet_;
  
  
  /**
   * Parse for a given URL.
   */
  private void parse_(URL url)
    throws SAXException {
    // Prevent static inclusion cycles.
    if (fileBookKeeperSet_.add(url) == false) {
      throw new SAXException(
                                LocaleUtilities.localize(
                                                            xconfResource.class, "30",
                                                            new Object[] { url, }));
    }
    
    URL holdCurrentFileBeingParsed = currentFileBeingParsed_;
    LinkedList holdStack = serviceProviderStack_;  // used to pop all levels on level-exit
    Handler lh = new Handler();
    try {
      currentFileBeingParsed_ = url;
      // Each file starts with an empty serviceProvider stack, so a referenced file does not
      // inherit the referring element's serviceProvider. It falls back to "wt" unless it sets its
      // own. targetFileStack_ is not replaced, so targetFile is inherited across references.
      serviceProviderStack_ = new LinkedList();
      
      SAXParser parser;
      
      // Created once and shared by every parser in the VM. Validation and namespace awareness are
      // set only here, so every SAXParser comes from a factory configured this way.
      synchronized (XconfParser.class) {
        if (saxParserFactory__ == null) {
          saxParserFactory__ = SAXParserFactory.newInstance();
          
          saxParserFactory__.setValidating(true);
          saxParserFactory__.setNamespaceAware(true);
        }
        parser = saxParserFactory__.newSAXParser();
      }
      
      Locator holdLocator = saxLocator_;
      
      if (log.isDebugEnabled()) {
        log.debug(
                     LocaleUtilities.localize(xconfResource.class, "31", new Object[] { url, }));
      }
      
      // Throws FileNotFoundException, IOException; reports SAXParser exceptions using handler callbacks.
      parser.parse(new InputSource(url.toString()), lh);
      if (log.isDebugEnabled()) {
        log.debug(
                     LocaleUtilities.localize(xconfResource.class, "32", new Object[] { url, }));
      }
      // Restores the referring file's locator, so positions reported after a ConfigurationRef
      // point back into the outer file. This happens only on normal return. When an exception
      // propagates, the current file and locator stay on the inner document, which is the one
      // parse(URL, handler) reports.
      saxLocator_ = holdLocator;
      
      currentFileBeingParsed_ = holdCurrentFileBeingParsed;
    }
    catch(ParserConfigurationException e) {
      throw new SAXException(
                                LocaleUtilities.localize(
                                                            xconfResource.class,
                                                            "33", new Object[] { e, }), e);
    }
    catch(FileNotFoundException e) {
      // A missing referenced document is passed to the handler and parsing of the referring file
      // continues. Its URL stays in the bookkeeping set.
      handler_.referencedConfigurationNotFound(
                                                  this, url);
      currentFileBeingParsed_ = holdCurrentFileBeingParsed;
      return;  // COND: Continue operation.
    }
    catch(IOException e) {
      throw new SAXException(
                                LocaleUtilities.localize(
                                                            xconfResource.class, "34", new Object[] { e, }), e);
    }
    finally {
      // In finally, so the referring file's stack comes back even when the nested parse throws.
      serviceProviderStack_ = holdStack;
    }
  }
  
  private class Handler extends DefaultXconfSAXHandler {
    private String currentPropertyName_ = "";
    
    /** The declared default value in declaration mode; the site value in site mode. */
    private String currentPropertyValue_ = "";
    private boolean currentPropertyOverridable_ = true;  // default
    private String currentPropertyMultivaluedDelimiter_ = null;  // default
    
    private PropertyDocumentation currentPropertyDocumentation_ = null;
    private String currentServiceOrResourceName_ = "";
    private String currentServiceOrResourceContext_ = "";
    
    /**
     * Indicates that the currently open element is a Service element.
     */
    private boolean inService_ = false;
    
    /**
     * Indicates that the currently open element is a Resource element.
     */
    private boolean inResource_ = false;
    
    /**
     * Text accumulation buffer.
     */
    private StringBuffer currentTextBuffer_ = null;
    
    /**
     * Holds the value of the current propagation action's class name.
     */
    private String currentPropagationClassName_;
    
    /**
     * Holds the list of class-path entries associated with the current
     * PropagationAction element.
     * <p>
     * Each list value is a <code>directory String</code> or a
     * <code>file String</code> value taken from a ClassPathEntry element.
     * The former value has "/" appended to it if not already there.
     * All '\' characters in these String instances are replaced with
     * '/' when adding instances to this list.
     */
    private ArrayList classPathEntries_ = new ArrayList(10);
    
    
    /**
     * Returns the documentation collected for the current property since the
     * <B><code>Property</code></B> element's start-element callback, creating
     * it if necessary.
     */
    private PropertyDocumentation getCurrentPropertyDocumentation() {
      if (currentPropertyDocumentation_ == null) {
        currentPropertyDocumentation_ = new PropertyDocumentation(
                                                                     currentPropertyName_);
      }
      return currentPropertyDocumentation_;
    }
    
    public void setDocumentLocator(Locator loc) {
      saxLocator_ = loc;
    }
    
    public void startElement(String uri, String lName, String qName, Attributes att)
      throws SAXException {
      // Recorded before any check can throw, so an unpositioned error still names this element.
      lastLocator_ = getLocator();
      
      // Handle 'ifAssembly'/'unlessAssembly'...
      currentElementIsApplicable_ = currentElementIsApplicable_
                                    && currentElementIsApplicable(att);
      // Pushed even when the element is not applicable, so the pop in endElement always has a
      // matching push. A false here stays false for every descendant, because the next start ANDs
      // with it.
      currentElementIsApplicableStack_.push(currentElementIsApplicable_);
      if (!currentElementIsApplicable_) {
        // Do no further processing.
        return;
      }
      
      String targetFile = att.getValue("targetFile");
      if (targetFile != null) {
        // Canonical xconf files should all use '/'.
        if (targetFile.indexOf("\\")!= -1) {
          throw new SAXParseException(
                                         LocaleUtilities.localize
                                         (xconfResource.class, "35",
                                          new Object[] { "targetFile", targetFile, }), getSAXLocator());
        }
        else if (new File(targetFile).isAbsolute()) {
          throw new SAXParseException(
                                         LocaleUtilities.localize
                                         (xconfResource.class,
                                          "49", new Object[] {
              "targetFile", targetFile, }), getSAXLocator());
        }
        else {
          // handle backward compatibility
          targetFile = adjustTargetFile(targetFile);
        }
        pushTargetFile(targetFile);
      }
      else {
        pushTargetFile();
      }
      
      String serviceProvider = att.getValue("serviceProvider");
      if (serviceProvider != null) {
        pushServiceProvider(serviceProvider);
      }
      else {
        // Keep the current service provider value...(with an empty stack the
        // DEFAULT_SERVICE_PROVIDER_VALUE value is inserted into the
        // <code>serviceProviderStack_</code>).
        pushServiceProvider();
      }
      if (qName.equals("Configuration")) {
        handler_.startConfiguration(
                                       xconfParser, currentFileBeingParsed_);
        // COND: Continue operation.
        
      }
      else if (qName.equals("Property")) {
        currentPropertyName_ = att.getValue("name");
        
        //
        //  STATE LOGIC
        //
        if (parserMode_ == DECLARATION) {
          if (att.getValue("value")!= null) {
            throw new SAXParseException(
                                           LocaleUtilities.localize(
                                                                       xconfResource.class, "36",
                                                                       new Object[] { currentPropertyName_, }), getSAXLocator());
          }
          
          // PROCESS default/defaultUnix/defaultWindows when in declaration mode.
          String unThis = att.getValue("defaultUnix");
          String winThis = att.getValue("defaultWindows");
          switch (platformMode_) {
            case UNIX :
              currentPropertyValue_ = unThis;
              break;
            case WINDOWS :
              currentPropertyValue_ = winThis;
              break;
          }
          // Fall back to the platform-independent default value...
          String defaultThis = att.getValue("default");
          if (currentPropertyValue_ == null) {
            // At least one of default OR the platform-specific default must exist.
            currentPropertyValue_ = defaultThis;
            if (currentPropertyValue_ == null) {
              throw new SAXParseException(
                                             LocaleUtilities.localize(
                                                                         xconfResource.class, "38",
                                                                         new Object[] {
                "default", "defaultUnix", "defaultWindows", currentPropertyName_, }), getSAXLocator());
            }
          }
          else if ((defaultThis != null) &&(unThis != null) &&(winThis != null)) {
            // Warn if all three are defined...
            warning(
                       new SAXParseException(
                                                LocaleUtilities.localize(
                                                                            xconfResource.class, "39",
                                                                            new Object[] { "default", "defaultUnix", "defaultWindows",
                                                                            currentPropertyName_, }), getSAXLocator()));
          }
          //
          String overridableStr = att.getValue("overridable");
          if (overridableStr != null) {
            // Only "true" in any case gives true. Any other present value means not overridable;
            // an absent attribute keeps the default of true.
            currentPropertyOverridable_ = overridableStr.toLowerCase().equals(
                                                                                 "true");
          }
          // else retains default set initially.
          String multiStr = att.getValue("multivalued");
          currentPropertyMultivaluedDelimiter_ = multiStr;
        }
        else {
          // May be null when the value attribute is absent. In that case null is what
          // propertySiteValue receives.
          currentPropertyValue_ = att.getValue("value");
          // Site files may only set values. Any default or multivalued attribute is rejected.
          if ((null != att.getValue("default")) ||(null != att.getValue(
                                                                           "defaultUnix")) ||(null != att.getValue("defaultWindows"))) {
            throw new SAXParseException(
                                           LocaleUtilities.localize
                                           (xconfResource.class,
                                            "37", new Object[] {
                currentPropertyName_, }), getSAXLocator());
          }
          if (null != att.getValue("multivalued")) {
            throw new SAXParseException(
                                           LocaleUtilities.localize(
                                                                       xconfResource.class, "50",
                                                                       new Object[] { currentPropertyName_, }), getSAXLocator());
          }
        }
        // Reset the value...
        currentPropertyDocumentation_ = null;
        
      }
      else if (qName.equals("Documentation")) {
        if (att.getValue("category") != null) {
          getCurrentPropertyDocumentation().setCategory(att.getValue("category"));
        }
        if (att.getValue("key") != null) {
          getCurrentPropertyDocumentation().setKey(att.getValue("key"));
        }
        
      }
      else if (qName.equals("Synopsis")) {
        currentTextBuffer_ = new StringBuffer();
      }
      else if (qName.equals("Description")) {
        currentTextBuffer_ = new StringBuffer();
      }
      else if (qName.equals("Deprecation")) {
        currentTextBuffer_ = new StringBuffer();
        
      }
      else if (qName.equals("AddToProperty")) {
        String propertyName = att.getValue("name");
        String value = att.getValue("value");
        handler_.addToProperty(
                                  xconfParser, propertyName, value);
        
      }
      else if (qName.equals("RemoveFromProperty")) {
        String propertyName = att.getValue("name");
        String value = att.getValue("value");
        handler_.removeFromProperty(
                                       xconfParser, propertyName, value);
        
      }
      else if (qName.equals("Service")) {
        currentServiceOrResourceName_ = att.getValue("name");
        currentServiceOrResourceContext_ = att.getValue("context");
        inService_ = true;
        inResource_ = false;
        handler_.startService(
                                 xconfParser, currentServiceOrResourceName_,
                                 currentServiceOrResourceContext_);
        
      }
      else if (qName.equals("Resource")) {
        currentServiceOrResourceName_ = att.getValue("name");
        currentServiceOrResourceContext_ = att.getValue("context");
        inService_ = false;
        inResource_ = true;
        handler_.startResource(
                                   xconfParser, currentServiceOrResourceName_,
                                   currentServiceOrResourceContext_);
        
      }
      else if (qName.equals("Option")) {
        String selector = att.getValue("selector");
        String requestor = att.getValue("requestor");
        int order = 0;
        // Appending "" turns a missing attribute into the string "null". That fails to parse, so
        // an Option without order is rejected with message "40" instead of defaulting to 0.
        String orderStr = att.getValue("order") + "";
        String overridableStr = att.getValue("overridable");
        boolean overridable = true;  // default
        if (overridableStr != null) {
          // Same rule as for Property: only a case-insensitive "true" is true, and an absent
          // attribute means true.
          overridable = overridableStr.toLowerCase().equals("true");
        }
        try {
          order = new Integer(orderStr);
        }
        catch(NumberFormatException e) {
          throw new SAXException(
                                    LocaleUtilities.localize
                                    (xconfResource.class, "40", new Object[] {
              orderStr, }));
        }
        // Service options carry serviceClass and cardinality; resource options carry resource.
        // Which one is sent depends on the most recently opened Service or Resource.
        if (inService_) {
          String serviceClass = att.getValue("serviceClass");
          String cardinality = att.getValue("cardinality");
          handler_.serviceOption(
                                    xconfParser, selector, requestor, order,
                                    serviceClass, cardinality, overridable);
          
        }
        else if (inResource_) {
          String resource = att.getValue("resource");
          handler_.resourceOption(
                                     xconfParser, selector, requestor, order,
                                     resource, overridable);
          
        }
        else {
          // Option must appear while a Service or Resource element is open. Both flags are cleared
          // at the end of either one.
          throw new SAXException(
                                    LocaleUtilities.localize
                                    (xconfResource.class, "41", new Object[] {}));
        }
        
      }
      else if (qName.equals("UndefineProperty")) {
        currentPropertyName_ = att.getValue("name");
        // Undefine and reset are site operations and are rejected while reading declarations.
        if (parserMode_ == DECLARATION) {
          throw new SAXParseException(
                                         LocaleUtilities.localize
                                         (xconfResource.class,
                                          "42",
                                          new Object[] { currentPropertyName_, }), getSAXLocator());
        }
        handler_.propertyUndefined(
                                      xconfParser, currentPropertyName_);
        
      }
      else if (qName.equals("ResetProperty")) {
        currentPropertyName_ = att.getValue("name");
        if (parserMode_ == DECLARATION) {
          throw new SAXParseException(
                                         LocaleUtilities.localize(
                                                                     xconfResource.class, "43",
                                                                     new Object[] { currentPropertyName_, }), getSAXLocator());
        }
        handler_.propertyReset(
                                  xconfParser, currentPropertyName_);
        
      }
      else if (qName.equals("ConfigurationRef")) {
        if (followReferences_) {
          recurseIntoHrefFor(qName, att);
        }
        
      }
      else if (qName.equals("PropagationAction")) {
        currentPropagationClassName_ = att.getValue("className");
        if (currentPropagationClassName_ == null
            || currentPropagationClassName_.trim().length() == 0) {
          throw new SAXParseException(
                                         LocaleUtilities.localize(
                                                                     xconfResource.class, "45",
                                                                     new Object[] {
              "className", "PropagationAction", }), getSAXLocator());
        }
        // Starts an empty list for this action. ClassPathEntry elements that follow are added to
        // it until the action ends.
        classPathEntries_.clear();
        
      }
      else if (qName.equals("ClassPathEntry")) {
        String dir = att.getValue("dir");
        String file = att.getValue("file");
        // Exactly one of dir and file is required.
        if (dir == null && file == null) {
          throw new SAXParseException(
                                         LocaleUtilities.localize(
                                                                     xconfResource.class, "46",
                                                                     new Object[] { "ClassPathEntry", "dir", "file", }),
                                         getSAXLocator());
        }
        if (dir != null) {
          if (file != null) {
            throw new SAXParseException(
                                           LocaleUtilities.localize(
                                                                       xconfResource.class, "47",
                                                                       new Object[] { "ClassPathEntry", "dir", "file", }),
                                           getSAXLocator());
          }
          // Example: a dir of " lib\ext " becomes "lib/ext/", and a file of "lib\a.jar" becomes
          // "lib/a.jar".
          String val = dir.trim();
          val = val.replace('\\', '/');
          if (!val.endsWith("/")) {
            val += '/';
          }
          classPathEntries_.add(val);
        }
        else {
          String val = file.trim();
          val = val.replace('\\', '/');
          classPathEntries_.add(val);
        }
        
      }
    }
    
    public void characters(char[] ch, int start, int length)
      throws SAXException {
      // Text inside elements that are not applicable is dropped, and so is text outside Synopsis,
      // Description or Deprecation.
      if (currentElementIsApplicable_ && currentTextBuffer_ != null) {
        currentTextBuffer_.append(ch, start, length);
      }
    }
    
    public void endElement(String uri, String lName, String qName)
      throws SAXException {
      lastLocator_ = getLocator();
      if (currentElementIsApplicable_) {
        if (qName.equals("Configuration")) {
          handler_.endConfiguration(
                                       xconfParser, currentFileBeingParsed_);
          // COND: Continue operation.
          
        }
        else if (qName.equals("Property")) {
          if (parserMode_ == DECLARATION) {
            handler_.propertyDeclared(
                                         xconfParser, currentPropertyName_, currentPropertyValue_,
                                         currentPropertyOverridable_,
                                         currentPropertyMultivaluedDelimiter_,
                                         currentPropertyDocumentation_);
          }
          else {
            handler_.propertySiteValue(
                                          xconfParser, currentPropertyName_,
                                          currentPropertyValue_);
          }
          
          // Restored to the start-of-property defaults. Site-mode Property elements never set
          // overridable or multivalued and would otherwise keep a declaration's values.
          currentPropertyName_ = "";
          currentPropertyValue_ = "";
          currentPropertyOverridable_ = true;  // default
          currentPropertyMultivaluedDelimiter_ = null;  // default
          currentPropertyDocumentation_ = null;
          
        }
        else if (qName.equals("Synopsis")) {
          if (currentTextBuffer_ != null) {
            getCurrentPropertyDocumentation().setSynopsis(
                                                             currentTextBuffer_.toString());
          }
          else {
            getCurrentPropertyDocumentation().setSynopsis("");
          }
        }
        else if (qName.equals("Description")) {
          if (currentTextBuffer_ != null) {
            getCurrentPropertyDocumentation().setDescription(
                                                                currentTextBuffer_.toString());
          }
          else {
            getCurrentPropertyDocumentation().setDescription(
                                                                "");
          }
        }
        else if (qName.equals("Deprecation")) {
          if (currentTextBuffer_ != null) {
            getCurrentPropertyDocumentation().setDeprecation(
                                                                currentTextBuffer_.toString());
          }
          else {
            getCurrentPropertyDocumentation().setDeprecation(
                                                                "");
          }
        }
        else if (qName.equals("Service")) {
          handler_.endService(
                                 xconfParser, currentServiceOrResourceName_,
                                 currentServiceOrResourceContext_);
          inService_ = false;
          inResource_ = false;
          currentServiceOrResourceName_ = "";
          currentServiceOrResourceContext_ = "";
        }
        else if (qName.equals("Resource")) {
          handler_.endResource(
                                  xconfParser, currentServiceOrResourceName_,
                                  currentServiceOrResourceContext_);
          inService_ = false;
          inResource_ = false;
          currentServiceOrResourceName_ = "";
          currentServiceOrResourceContext_ = "";
        }
        else if (qName.equals("PropagationAction")) {
          // Hands over an array copy of the entries, then clears the list, so later ClassPathEntry
          // elements cannot change what the handler received.
          handler_.propagationActionDeclared(
                                                xconfParser, currentPropagationClassName_,
                                                (String[])classPathEntries_.toArray(new String[0]));
          currentPropagationClassName_ = null;
          classPathEntries_.clear();
          
        }
        
        // Runs only for applicable elements, which mirrors startElement. The two pops match the
        // two pushes made there, in reverse order.
        currentTextBuffer_ = null;
        popServiceProvider();
        popTargetFile();
      }
      currentElementIsApplicableStack_.pop();
      // Restores the applicability of the enclosing element. After a child ends, this is again the
      // value of the element that is about to end next, so its own endElement sees the same flag
      // its startElement saw.
      currentElementIsApplicable_ = 
        currentElementIsApplicableStack_.peek().booleanValue();
    }
  }
  
  /**
   * Assembly rules. unlessAssembly is tested first and wins if any listed id is installed. If the
   * installed assemblies are unknown (null), unlessAssembly is ignored and any non-empty
   * ifAssembly excludes the element. ifAssembly needs at least one listed id to be installed.
   */
  private boolean currentElementIsApplicable(Attributes atts) {
    if (installedAssemblies_ != null) {
      String[] assemblies = getAttrValues(atts, "unlessAssembly");
      if (assemblies != null) {
        for (String assembly : assemblies) {
          if (installedAssemblies_.contains(assembly)) {
            return false;
          }
        }
      }
    }

    final String[] assemblies = getAttrValues(atts, "ifAssembly");
    if (assemblies != null && assemblies.length > 0) {
      if (installedAssemblies_ == null) {
        return false;
      }
      boolean include = false;
      for (String assembly : assemblies) {
        if (installedAssemblies_.contains(assembly)) {
          include = true;
          break;
        }
      }
      if (!include) {
        return false;
      }
    }

    return true;
  }

  /**
   * Commas and whitespace both separate ids. For example "sc, wnc" splits into "sc" and "wnc".
   */
  private final static Pattern whitespaceOrCommaDelimiters = Pattern.compile("[,\\s]+");
  private static String[] getAttrValues(Attributes atts, String attrName) {
     final String attrValue = atts.getValue(attrName);
     return (attrValue == null) ? null : whitespaceOrCommaDelimiters.split(attrValue);
  }

  /** whether the current element, containing the specified atts, is to be processed. */
  private boolean currentElementIsApplicable_ = true;

  /** A stack of booleans pushed/popped to reflect branches during depth-first traversal. */
  private Deque<Boolean> currentElementIsApplicableStack_ = new ArrayDeque<Boolean>();

    private static final String CODEBASE = "codebase/";
    /**
     * With "sc" or "wncins" installed, a path starting with "codebase/" is moved under
     * codebase.war. For example "codebase/wt.properties" becomes "codebase.war/wt.properties". Any
     * other path, or unknown assemblies, leaves it unchanged.
     */
    private String adjustTargetFile(String targetFile) {
      return installedAssemblies_ != null && 
             ( installedAssemblies_.contains("sc") || installedAssemblies_.contains("wncins") ) &&
             targetFile.startsWith(CODEBASE)
        ? (SC_CODEBASE + "/" + targetFile.substring(CODEBASE.length()))
        : targetFile;
    }
  
}
