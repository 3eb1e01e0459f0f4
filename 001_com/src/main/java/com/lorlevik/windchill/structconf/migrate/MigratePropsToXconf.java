/*
 * Converts one properties file into an xconf XML document beside it, named by appending ".xconf".
 * A DOM is built under a Configuration root whose targetFile attribute is the file's path relative
 * to the Paths target root. An anonymous PropertiesClone subclass parses the file and, through its
 * put and comment hooks, appends Property elements, XML comments and one grouping element per
 * service or resource key, in file order. Each key's options are attached to its grouping element
 * only after parsing, and a do-not-modify warning is placed at both ends before the DOM is
 * serialized. main handles the command line and converts each named file in turn.
 */
package com.lorlevik.windchill.structconf.migrate;

import com.lorlevik.windchill.structconf.StructConfManager;
import com.lorlevik.windchill.structconf.properties.PropertiesClone;
import com.lorlevik.windchill.structconf.properties.ServiceOrResourceEntry;
import com.lorlevik.windchill.structconf.properties.ServiceOrResourceEntryKey;
import com.lorlevik.windchill.structconf.util.FileUtil;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;
import com.lorlevik.windchill.structconf.xconf.Paths;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Migrates a properties file to the <code>xconf</code> file
 * format.  The xconf file is generated using a DOM.
 */
public final class MigratePropsToXconf {
   
   private static final Logger log = Logger.getLogger(MigratePropsToXconf.class);
   
   private File propertiesFile_;
   /**
    * true writes each Property's text into a value attribute, and false into a default attribute.
    */
   private boolean isSiteFile_;
   /**
    * serviceResourceCache_ maps each service or resource key to its entries in file order.
    * serviceEntryElements_ maps the key to the element created at its first occurrence.
    * serviceEntryOptionExtraComments_ maps an entry to a copy of the comment that came before it
    * when it was not the key's first entry. All three belong to the instance and are cleared when
    * each convert starts.
    */
   private HashMap serviceResourceCache_ =
      new HashMap();
   private HashMap serviceEntryElements_ =
      new HashMap();
   private HashMap serviceEntryOptionExtraComments_ =
      new HashMap();
   
   /**
    * Constructs the migration utility.
    * @param properties_file the path to the properties file being migrated.
    * @param isSiteFile true if the properties_file parameter is the site
    * configuration file otherwise false.
    */
   public MigratePropsToXconf(File properties_file, boolean isSiteFile) {
      
      if (properties_file == null) {
         throw new IllegalArgumentException(
            LocaleUtilities.localize(migrateResource.class, migrateResource.PARAM_CANNOT_BE_NULL, null));
      }
      propertiesFile_ = properties_file;
      isSiteFile_ = isSiteFile;
      
   }
   
   private void clearCaches() {
      serviceResourceCache_.clear();
      serviceEntryElements_.clear();
      serviceEntryOptionExtraComments_.clear();
   }
   
   /**
    * Converts the properties file to an <code>xconf</code> file.
    * @throws IOException If the properties file cannot be found.
    * @throws IllegalArgumentException if the file to convert represents 
    * a directory.
    * @throws ParserConfigurationException if the DOM factory cannot 
    * create a DOM tree.
    * @throws TransformerConfigurationException if the xconf file 
    * cannot be generated.
    * @throws TransformerException if the xconf file 
    * cannot be generated.
    */
   public synchronized void convert() 
      throws 
      IOException,
      ParserConfigurationException,
      TransformerConfigurationException,
      TransformerException {

      // Clears state left by an earlier convert on this instance, so each call builds its document
      // from scratch.
      clearCaches();
      
      if (!propertiesFile_.exists()) {
         throw new FileNotFoundException(
            LocaleUtilities.localize(
            migrateResource.class, migrateResource.PROP_FILE_DNE, new Object[]{propertiesFile_.toString()}));            
      }
      if (propertiesFile_.isDirectory()) {
         throw new IllegalArgumentException(
            LocaleUtilities.localize(
            migrateResource.class, migrateResource.PROP_PATH_NOT_A_FILE, new Object[]{propertiesFile_.toString()}));            
      }
      // The output sits beside the input, e.g. codebase/wt.properties becomes
      // codebase/wt.properties.xconf, and writeXconfFile writes over any file already there.
      File xconfFile = new File(propertiesFile_.toString() + '.' + "xconf");
      Document doc = newDoc();
      Element cfgElement = doc.createElement("Configuration");
      // The path is made relative to the Paths target root, and backslashes become forward
      // slashes, so the attribute reads the same on every platform.
      cfgElement.setAttribute(
         "targetFile",
         FileUtil.relativize(Paths.getTargetRootDirectory(), propertiesFile_).replace(
            '\\',
            '/')); //force forward slash
      // The root must be attached before convertPropsToDom, which finds it through
      // getDocumentElement.
      doc.appendChild(cfgElement);
      convertPropsToDom(doc);
      writeXconfFile(doc, xconfFile);
      
   }
      
   /**
    * Returns the live list for the key, creating and caching an empty one on first use, so callers
    * add entries straight into the cache.
    */
   private synchronized ArrayList getOptionsFor(ServiceOrResourceEntryKey key) {
      
      ArrayList toReturn = (ArrayList)serviceResourceCache_.get(key);
      if (toReturn == null) {
         toReturn = new ArrayList(10);
         serviceResourceCache_.put(key, toReturn);
      }
      return toReturn;
      
   }
   
   /**
    * Steps: the leading warning, then parsing, which appends elements and comments as keys and
    * comments arrive. After that come the grouped options, removal of a trailing comment, and the
    * closing warning.
    */
   private void convertPropsToDom(Document doc) throws IOException {

      FileInputStream in = new FileInputStream(propertiesFile_);
      final Element cfg = doc.getDocumentElement();
      addDoNotModifyComment(cfg);
      new PropertiesClone() {
         
         private ArrayList pendingComments_ = new ArrayList();
         
         // After the parent has read everything, any comment block still pending at the end of the
         // file is flushed, and it becomes the root's last child.
         public synchronized void load(InputStream in) throws IOException {
            
            super.load(in);
            flushPendingComments();
            
         }
         
         public Object put(Object key, Object value) {
            
            // Pending comments are flushed before the key's element is appended, so a comment
            // block lands directly above the property it came before in the file. The flag records
            // whether a comment was just added.
            if (key != null) {
               String keyStr = key.toString().trim();
               String valStr = value.toString().trim();
               boolean addedXmlToRoot = flushPendingComments();
               if (ServiceOrResourceEntry.propertyKeyLooksLikeServiceOrResource(keyStr)) {
                  ServiceOrResourceEntry entry = 
                     ServiceOrResourceEntry.createServiceOrResourceEntryFrom(keyStr, valStr);
                  ServiceOrResourceEntryKey entryKey = entry.getKey();
                  ArrayList options = getOptionsFor(entryKey);
                  options.add(entry);
                  // For the second or later entry of a key, the comment just flushed, now the
                  // root's last child, is deep-copied and remembered. The copy is later placed
                  // right before that entry's Option inside the grouping element, while the
                  // original stays at the root. The first entry needs no copy, because its
                  // grouping element is appended right after the comment.
                  if (options.size() > 1 && addedXmlToRoot) {
                     Node generatedComment = cfg.getLastChild();
                     if (generatedComment != null) {
                        generatedComment = generatedComment.cloneNode(true);
                        serviceEntryOptionExtraComments_.put(entry, generatedComment);
                     }
                  }
                  Element serviceOrResource = (Element)serviceEntryElements_.get(entryKey);
                  // Only a key's first entry creates and appends its element, which fixes where
                  // the element sits in the document. Its name, context and Option children are
                  // filled in after parsing.
                  if (serviceOrResource == null) {
                     serviceOrResource = entryKey.createElement(doc);
                     cfg.appendChild(serviceOrResource);
                     serviceEntryElements_.put(entry.getKey(), serviceOrResource);
                  }
               }
               else {
                  Element propXml = 
                     doc.createElement("Property");
                  propXml.setAttribute("name", keyStr);
                  if (value != null) {
                     String valAttName;
                     // Example: key a.b with text x becomes <Property name="a.b" value="x"/> for a
                     // site file and default="x" otherwise; both key and text are trimmed.
                     if (isSiteFile_) {
                        valAttName = "value";
                     }
                     else {
                        valAttName = "default";
                     }
                     propXml.setAttribute(valAttName, "" + valStr);
                  }
                  cfg.appendChild(propXml);
               }
            }
            
            // The pair still goes to the parent put whatever XML was produced, and its return
            // value is passed back.
            return super.put(key, value);
            
         }
         
         //override comment handling to collect contiguous comment lines into
         //one pending block, which is written as a single XML comment before
         //the next property.  Blank lines inside a block are kept as newlines.
         protected void blankLineEncountered() {
            
            // A blank line only adds a newline to a block already started, so blank lines before a
            // comment do not open one. The block stays pending until the next key or the end of
            // the file.
            if (pendingComments_.size() > 0) {
               pendingComments_.add("\n");
            }
            
         }
         //see above
         protected void commentLineEncountered(String commentText) {
            
            String strippedComment = commentText.trim();
            // A comment that is empty after trimming becomes an empty line of the block; other
            // comments go through cleanup first.
            if (strippedComment.length() == 0) {
               pendingComments_.add("");
            }
            else {
               strippedComment = cleanup(strippedComment);
               if (strippedComment.length() > 0) {
                  pendingComments_.add(strippedComment);
               }
            }
            
         }
         //see above
         private boolean flushPendingComments() {
            
            // Returns false when nothing was pending, which tells put that no comment was just
            // appended.
            if (pendingComments_.size() == 0) {
               return false;
            }
            String commentText;
            // A single line is used as cleaned. Several lines are joined with newlines, trimmed
            // and set on their own lines, so " a " and " b " give "\na \n b\n".
            if (pendingComments_.size() == 1) {
               commentText = (String)pendingComments_.get(0);
               commentText = cleanup(commentText);
            }
            else {
               StringBuffer parsedComment = new StringBuffer();
               for (Iterator it = pendingComments_.iterator(); it.hasNext();) {
                  parsedComment.append(((String)it.next())).append("\n");
               }
               commentText = "\n" + parsedComment.toString().trim() + "\n";
            }
            pendingComments_.clear();
            Comment commentXml = doc.createComment(commentText);
            cfg.appendChild(commentXml);
            // A blank line is inserted before the comment unless it is the root's first child.
            if (commentXml.getPreviousSibling() != null) {
               cfg.insertBefore(doc.createTextNode("\n\n"), commentXml);
            }
            
            return true;
            
         }
      }.load(in);
      // Runs after parsing, when every entry of every key is known. The HashMap's iteration order
      // does not matter, because each element already has its position and only its attributes and
      // children are set here.
      Iterator it = serviceResourceCache_.keySet().iterator();
      while (it.hasNext()) {
         ServiceOrResourceEntryKey key = (ServiceOrResourceEntryKey)it.next();
         ArrayList toOutput = getOptionsFor(key);
         Element serviceOrResource = (Element)serviceEntryElements_.get(key);
         // Keys and elements are added together in put, so a key without an element fails with a
         // RuntimeException carrying a localized message.
         if (serviceOrResource == null) {
            throw new RuntimeException(
               LocaleUtilities.localize(
               migrateResource.class,
               migrateResource.NO_XML_ELEMENT_ADDED,
               new Object[]{key}));
         }
         // A context of "default", in any letter case, gets no context attribute; any other
         // context is written as one.
         if (!key.getContextName().toLowerCase().equals(
            "default")) {
            serviceOrResource.setAttribute("context", key.getContextName());
         }
         serviceOrResource.setAttribute("name", key.getServiceName());
         // Options keep the order in which their entries appeared in the file. Each is preceded by
         // the comment copy recorded for it, if there is one.
         for (Iterator optIt = toOutput.iterator(); optIt.hasNext();) {
            Element option = 
               doc.createElement("Option");
            ServiceOrResourceEntry entry = (ServiceOrResourceEntry)optIt.next();
            entry.adornElement(option);
            Node extraComment = (Node)serviceEntryOptionExtraComments_.get(entry);
            if (extraComment != null) {
               serviceOrResource.appendChild(extraComment);
            }
            serviceOrResource.appendChild(option);
         }
      }
      // A comment as the root's last child can only be a block flushed at the end of the file.
      // Removing it leaves only the closing warning after the content.
      Node lastNode = cfg.getLastChild();
      if (lastNode != null && lastNode instanceof Comment) {
         cfg.removeChild(lastNode);
      }
      in.close();
      addDoNotModifyComment(cfg);
      
   }
   
   /**
    * Appends a blank line, the warning comment framed by bar lines, and a newline at the root's
    * end. It is called once before parsing and once after, so the warning both opens and closes
    * the file.
    */
   private void addDoNotModifyComment(Element cfg) {
      
      final String CONSPICUOUS_BAR = 
         "-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-";
      StringBuffer buf = new StringBuffer(" ").
         append(CONSPICUOUS_BAR).
         append("\n").
         append( "WARNING: Do not modify this file after it has been installed.  Use xconfmanager\n").
         append( "         to set, reset, or undefine properties for your installation\n").
         append( CONSPICUOUS_BAR).
         append(" ");
      Document doc = cfg.getOwnerDocument();
      cfg.appendChild(doc.createTextNode("\n\n"));
      cfg.appendChild(
         doc.createComment(buf.toString()));
      cfg.appendChild(doc.createTextNode("\n"));
      
   }
   
   /**
    * Removes runs of a repeated '#', '-' or '=' and pads the result with one space on each side. A
    * run inside the text is removed at two or more characters, but a run reaching the end needs
    * three, so "a##" stays while "a###" becomes "a". For example, "#### Section ####" gives "
    * Section ". After a deletion, i steps back so the character that moved into place is checked
    * too.
    */
   private String cleanup(String comment) {
      
      StringBuffer buf = new StringBuffer(comment.trim());
      OUTER:
      for (int i = 0; i < buf.length(); i++) {
         char ch = buf.charAt(i);
         if (ch == '#' || ch == '-' || ch == '=') {
            int strLen = buf.length();
            for (int j = i+1; j < strLen; j++) {
               char testCh = buf.charAt(j);
               int excludeIndex = -1;
               if (testCh != ch) {
                  excludeIndex = j;
               }
               else if ((j + 1) == strLen) {
                  excludeIndex = strLen;
               }
               if (excludeIndex != -1 && j - i > 1) {
                  buf.delete(i, excludeIndex);
                  i--;
                  continue OUTER;
               }
               if (excludeIndex != -1) {
                  break;
               }
            }
         }
      }
      // The padding separates the text from the comment delimiters when the document is written.
      return " " + buf.toString().trim() + " ";
      
   }
   
   private Document newDoc() throws ParserConfigurationException {
      
      DocumentBuilderFactory docBuilderFactory = 
         DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = docBuilderFactory.newDocumentBuilder();
      return builder.newDocument();
      
   }
   
   /**
    * Writes indented output with a DOCTYPE whose system identifier is xconf.dtd, straight to the
    * given file.
    */
   private void writeXconfFile(Document doc, File outFile) 
      throws TransformerConfigurationException, TransformerException {
      
      TransformerFactory transFactory = TransformerFactory.newInstance();
      Transformer trans = transFactory.newTransformer();
      trans.setOutputProperty(OutputKeys.INDENT, "yes");
      trans.setOutputProperty(
         OutputKeys.DOCTYPE_SYSTEM,
         "xconf.dtd");          
      trans.transform(new DOMSource(doc), new StreamResult(outFile));
      
   }

   /**
    * The usage text is logged at debug level, so it appears only when debug logging is on for this
    * class; errorMsg, when given, follows at error level. Holding both console locks keeps the
    * lines together with other code that locks those streams.
    */
   private static void showHelp(String errorMsg) {

      synchronized(System.out) {
         synchronized(System.err) {
            log.debug("");
            log.debug(" Arguments:");
            log.debug("  {-h|--help} {-r <product-root>} {-m|--mine} file-list");
            log.debug("");
            log.debug("");
            log.debug(" Options:");
            log.debug("  -r,--productroot The root directory for generated of all relative target");
            log.debug("                   file paths are based.  If ommitted then the Java system");
            log.debug("                   property product.load.point will be used.  Otherwise,"); 
            log.debug("                   the current working directory will be used.");
            log.debug("  -m,--mine        ...");
            log.debug("  -h               Shows this message and exits.");
            log.debug("");
            if (errorMsg != null) {
               log.error(errorMsg);
            }
         }
      }
      
   }
   
   /**
    * Handles running the migration from the command line.
    */
   public static void main(String[] args) {
      
      StructConfManager.convertLeadingLongDashesToRegularDashes (args);
      try {
         LongOpt[] longOpts = new LongOpt[] 
         {  new LongOpt(
               "help", 
               LongOpt.NO_ARGUMENT, 
               null, 
               'h'),
            new LongOpt( 
               "mine", 
               LongOpt.NO_ARGUMENT, 
               null, 
               'm'),
            new LongOpt(
               "productroot", 
               LongOpt.REQUIRED_ARGUMENT, 
               null, 
               'r')
         };
         // Defaults: not a site file, and the product root comes from the product.load.point
         // system property or else the working directory; -r overrides both.
         boolean isMineProps = false;
         File productRoot = new File(".");
         String productLoadPoint = System.getProperty("product.load.point");
         if (productLoadPoint != null) {
            productRoot = new File(productLoadPoint);
         }
         // The short form "hmr:" matches the long options: -h and -m take no argument, and -r
         // requires one.
         Getopt options = new Getopt(
            MigratePropsToXconf.class.getName(),
            args,
            "hmr:",
            longOpts,
            false);
         int ch = -1;
         while ((ch = options.getopt()) != -1) {
            switch(ch) {
               // -m treats every file as a site file, so properties get value attributes rather
               // than default attributes.
               case 'm': { isMineProps = true;   break;}
               case 'r': {
                  String pathOpt = options.getOptarg();
                  if (pathOpt != null) {
                     try {
                        productRoot = FileUtil.directoryFromPath(pathOpt);
                     }
                     catch (IOException e) {
                        log.error(e.getMessage());
                        // Exit code 2 marks a bad path or a missing file; code 1 below marks any
                        // other failure.
                        System.exit(2);
                     }
                  }
                  else {
                     log.error(
                        MessageFormat.format(
                           "The productroot option requires a pathname.",
                           null));
                     System.exit(2);
                  }
                  break;
               }
               // Getopt returns ':' for a missing option argument and '?' for an unknown option,
               // and both show the help and exit just as -h does.
               case 'h': case ':': case '?': {
                  showHelp(null);
                  System.exit(-3);
                  break;
               }
            }
         }
         productRoot = productRoot.getCanonicalFile();
         ArrayList propList = new ArrayList(10);
         // Arguments after the options are the files to convert, made canonical before use.
         for (int i = options.getOptind(); i < args.length; i++) {
            propList.add(new File(args[i]).getCanonicalFile());
         }
         if (propList.size() == 0) {
            // An empty list only logs "Nothing to do"; the loop below then does nothing and the
            // program exits with 0.
            showHelp("Nothing to do");
         }
         // Paths is initialized with the product root before the first convert, which asks Paths
         // for the target root.
         Paths.init(productRoot, true);
         for (Iterator it = propList.iterator(); it.hasNext();) {
            File properties = (File)it.next();
            // Files are handled in order, so when a file is missing the program exits with 2 after
            // the earlier files have already been written.
            if (!properties.exists()) {
               log.error 
                  (LocaleUtilities.localize
                   (migrateResource.class, migrateResource.FILE_DNE, new Object[]{properties}));
               System.exit(2);
            }
            if (log.isDebugEnabled()) {
               log.debug
                  (LocaleUtilities.localize
                   (migrateResource.class, migrateResource.CONVERTING_FILE, new Object[]{properties}));
            }
            new MigratePropsToXconf(properties, isMineProps).convert();
         }
         System.exit(0);
      } 
      catch (Throwable e) {
         log.error(e);
         System.exit(1);
      }
      
   }
}
