/*
 * Runs as a command-line tool and as an engine that applies an ordered list of commands to xconf
 * configuration files, then saves the edited settings and can write the derived target files. main
 * turns the command-line options into command objects, builds a manager for the chosen
 * line-separator style and passes the list to execute. execute runs the commands one at a time.
 * Each command edits settings through UpdateXconf objects that are cached per File in updaters_,
 * and saveSettings writes all of them. A TargetFileContentsCollector is built lazily and shared
 * until a save or propagate sets it to null, so the next request rescans the saved files.
 * propagate saves first and then asks the RebuildAnalyzer whether target files must be rewritten.
 */
package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.util.FileUtil;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;
import com.lorlevik.windchill.structconf.util.Verbosity;
import com.lorlevik.windchill.structconf.xconf.Paths;
import com.lorlevik.windchill.structconf.xconf.UpdateXconf;
import com.lorlevik.windchill.structconf.xconf.XconfException;
import com.lorlevik.windchill.structconf.xconf.XconfParser;
import com.lorlevik.windchill.structconf.xconf.XconfUtil;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

/**
 *  This class will manage structconf files such as
 *  codebase/declarative.xconf and codebase/site.xconf.
 *   
 *  This class expects to be called with a number of 
 *  StructConfManagerCommand objects passed to its 'execute()' method.
 *  The commands are executed in sequential order, so the order of
 *  the commands in the sequence can impact their results.
 *  Changed settings are held by UpdateXconf objects, one per file.
 **/
public class StructConfManager {

  /**
   * Assigned in the static block only after the optional logging initialisation has been tried.
   */
  private static final Logger log;
  
  /**
   * Read only when a collector is created, so a change takes effect with the next collector, not
   * the cached one.
   */
  private boolean lenientValidation_ = true;

  /**
   * Chooses the line separator for written target files and is handed to every collector this
   * manager builds.
   */
  private boolean targetUnix_;

  /**
   * One analyzer for the manager's lifetime, so file hints recorded after one propagation are
   * available to later propagate calls.
   */
  private RebuildAnalyzer rebuildAnalyzer_;

  /**
   * Cached collector; null means the next getCollector call must build and collect a new one.
   */
  private TargetFileContentsCollector collector_;

  /**
   * One UpdateXconf per File, created on first request; while it is null there is nothing to save
   * and saveSettings returns at once.
   */
  private HashMap<File, UpdateXconf> updaters_ = null;
  
  /**
   * Commands of the current execute call that have not yet finished; a collector built while they
   * run copies them as filters.
   */
  private ArrayList<PropertyFilter> propertyFilters;
  
  /**
   * Used by the class's main(String[]) method, this string has the line separator,
   * plus enough blank spaces to align wrapped text to meet the HELP screen's
   * requirements.
   */
  private static final String BREAK_AND_INDENT =
      System.getProperty("line.separator") + "                        ";
  
  /**
   * Used with the 24-space indent in BREAK_AND_INDENT so wrapped help text stays beside the option
   * column.
   */
  private static final int MAX_WRAPPED_MESSAGE_WIDTH = 56;
  
  static {
    // Let Windchill's log4j setup initialize its properties, if it is available,
    // before the logger is obtained.
    try {
      // Called through reflection so there is no compile-time dependency; a missing class or
      // method, or any error it throws, is swallowed and the logger is still obtained.
      Class.forName("wt.log4j.LogR")
          .getMethod("initProperties", new Class[0])
          .invoke(null, new Object[0]);
    }
    // absorb any and all exceptions...
    catch (Throwable t) {
    }
    log = Logger.getLogger(StructConfManager.class);
  } 
  
  

  /**
   * Treats a "/" file separator as Unix; on a platform using "\" this returns false, and target
   * files get that platform's separator.
   */
  private static boolean isPlatformUnix() {
    String sep = System.getProperty("file.separator");
    return sep.equals("/");
  }

  /**
   * Create a StructConfManager for the current platform,
   * specifying target files should be written with THIS platform's
   * preferred line separator. To target a different platform,
   * use the StructConfManager(boolean) constructor.
   * 
   * @see #StructConfManager(boolean)
   */
  public StructConfManager() {
    this(isPlatformUnix());
  }

  /**
   * @param   targetUnix_ Whether the output files should be
   *            written files with a 'linux/unix' line separator (i.e., a '\n').
   */
  public StructConfManager(boolean targetUnix_) {
    this.targetUnix_ = targetUnix_;
    // No collector is made here; it is built on first use by getCollector.
    rebuildAnalyzer_ = new RebuildAnalyzer();
  }

  /**
   * On the first call after a reset this builds the collector, copies in the filters of the
   * still-pending commands, and collects the xconf contents. Later calls return the same instance
   * until saveSettings or propagate clears collector_.
   */
  synchronized TargetFileContentsCollector getCollector() throws StructConfManagerException {
    if (collector_ == null) {
      collector_ = new TargetFileContentsCollector(targetUnix_, lenientValidation_);
      if (propertyFilters != null) {
        for (PropertyFilter f : propertyFilters) {
          collector_.addPropertyFilter(f);
        }
      }
      collector_.collect();
    }
    return collector_;
  }
  
  /**
   * Affects only collectors built after this call.
   */
  public void setLenientValidation(boolean value) {
    this.lenientValidation_ = value;    
  }
  
  synchronized UpdateXconf getDeclarativeUpdater() {
    return getUpdater(XconfUtil.getDeclarationRootXconfFile(), XconfParser.DECLARATION);
  }

  synchronized UpdateXconf getSiteUpdater() {
    return getUpdater(XconfUtil.getSiteRootXconfFile(), XconfParser.SITE);
  }

  /**
   * Lookup uses File equality, so the first caller's fileUsage wins: a later request for the same
   * File with another usage still gets the updater made with the first usage.
   */
  synchronized UpdateXconf getUpdater(File f, int fileUsage) {
    if (updaters_ == null) {
      updaters_ = new HashMap<File, UpdateXconf>(13);
    }
    UpdateXconf uc = updaters_.get(f);
    if (uc == null) {
      updaters_.put(f, uc = new UpdateXconf(f, fileUsage));
    }
    return uc;
  }

  /**
   * This method saves pending settings and then, if needed, writes the
   * target files from the collected xconf contents.
   *   
   * @throws PartialPropagationException Implies that one or more files were modified on disk,
   * but others were not.
   * @throws InvalidXconfException
   * @throws TargetFilesWriteProtectedException
   * @throws StructConfManagerException
   * @return Analysis of the operation, or null if nothing was propagated
   */
  synchronized public XconfAnalysis propagate(boolean forcePropagate, boolean forceXconfScan)
      throws InvalidXconfException,
      PartialPropagationException,
      TargetFilesWriteProtectedException,
      StructConfManagerException {

    // Logs the header, the target platform and both force flags as one multi-line message.
    log.info(String.join(System.lineSeparator(), new String[]{
        LocaleUtilities.localize(structconfResource.class, "20", null),
        LocaleUtilities.localize(structconfResource.class, "21", new Object[]{targetUnix_ ? "unix" : "windows"}),
        LocaleUtilities.localize(structconfResource.class, "22", new Object[]{Boolean.valueOf(forcePropagate)}),
        LocaleUtilities.localize(structconfResource.class, "23", new Object[]{Boolean.valueOf(forceXconfScan)})
        }));

    // Pending edits must be on disk before the analyzer and collector read the files, or the
    // written targets would miss them.
    saveSettings();

    XconfAnalysis analysis = null;

    // Drops any cached collector so this propagation collects from the files just saved.
    collector_ = null;
    // work out whether to propagate or not
    if (rebuildAnalyzer_.shouldPropagate(forcePropagate, forceXconfScan)) {
      TargetFileContentsCollector collector = getCollector();
      // The returned details of changed files go back to the analyzer, which can use them in later
      // propagate decisions.
      FileUtil.FileInfo[] changedFileInfo = collector.writeTargetFiles();
      rebuildAnalyzer_.updateTargetFileHints(changedFileInfo);
      analysis = collector.getAnalysis();
    } else {
      // Written to standard output rather than the log, so it appears whatever the log level.
      System.out.println(LocaleUtilities.localize(structconfResource.class, "24", null));
    }
    
    // Cleared again so a later command does not reuse contents collected for this propagation.
    collector_ = null;

    return analysis;
  }
  
  /**
   * Commands run strictly in array order; an exception from any command or save stops the loop,
   * and later commands do not run.
   */
  public synchronized void execute( StructConfManagerCommand[] commands ) throws StructConfManagerException {
    //pass this Manager to the Command
    propertyFilters = new ArrayList<PropertyFilter>(commands.length);
    // Every command is registered as a filter before any runs, so a collector built by an early
    // command also honours the filters of later commands.
    for (StructConfManagerCommand command : commands) {
      propertyFilters.add(command);
    }
    for ( int i = 0; i < commands.length; i++ ) {
      StructConfManagerCommand command = commands[i];
      command.execute(this);
      // Removed only after it has run, so it stays a filter during its own execution but not for
      // collectors built by later commands.
      propertyFilters.remove(command);
      // A save here also resets the collector, so the next command sees the saved state.
      if (command.requiresSaveImmediatelyAfter()) {
        saveSettings();
      }
    }
    // Final save of all edits not already saved, whether or not any command asked for an earlier
    // save.
    saveSettings();
  }

  public synchronized void execute( Collection collection ) throws StructConfManagerException {
    // Every element must be a StructConfManagerCommand; any other element makes toArray throw
    // ArrayStoreException.
    StructConfManagerCommand[] commands = (StructConfManagerCommand[]) collection.
							 toArray( new StructConfManagerCommand[0] );
    execute( commands );
  }
  
  /**
   * Saves each cached updater in map order. The first failure throws and stops the loop, so
   * updaters later in the map stay unsaved and the collector is not reset.
   */
  private synchronized void saveSettings() throws StructConfManagerException {
    if (updaters_ == null) {
      return;
    }
    log.info(LocaleUtilities.localize(structconfResource.class, "25", null));
    for (File f : updaters_.keySet()) {
      saveUpdaterSettings(updaters_.get(f), f.toString());
    }
    // IMPORTANT: A new instance of TargetFileContentsCollector must
    // be created the next time a collection is requested.
    collector_ = null;
  }

  /**
   * A null updater is skipped. An XconfException is wrapped in a localized message naming the
   * file, with the original kept as the cause.
   */
  private void saveUpdaterSettings(UpdateXconf uc, String description) throws StructConfManagerException {
    Exception exc = null;
    try {
      if (uc != null)
        uc.save();
    } catch (XconfException e) {
      exc = e;
    }
    if (exc != null) {
      throw new StructConfManagerException(
          LocaleUtilities.localize(structconfResource.class, "26", new Object[]{description}), exc);
    }
  }
  
  //////////////////////////////////////////////////////////////////////////////
  ////  Misc. utility methods                                              /////
  //////////////////////////////////////////////////////////////////////////////  
  
  private static void showHelp() {
    showHelp(null);
  }
  
  /**
   * Convenience method for inline calls to <code>LocaleUtilities.localize(structconfResource.class, key, null)</code>.
   * @param key
   * @return
   */
  private static String localize(String key) {
    return LocaleUtilities.localize(structconfResource.class, key, null);
  }
  
  /**
   * Word-wrap the input <code>text</code> per the <code>MAX_WRAPPED_MESSAGE_WIDTH</code> width.
   * @param text
   * @return
   */
  private static String wrap(String text) {
    // Joins the chunks from split with BREAK_AND_INDENT, so each continuation line starts under
    // the first description character of the help line.
    ArrayList list = split(text);
    StringBuffer buff = new StringBuffer();
    Iterator it = list.iterator();
    while (it.hasNext()) {
      buff.append(it.next());
      if (it.hasNext()) {
        buff.append(BREAK_AND_INDENT);
      }
    }
    return buff.toString();
  }
  
  /**
   * Utility method that accepts a String of arbitrary length and returns an ArrayList containing one
   * or more strings of length no greater than <code>MAX_WRAPPED_MESSAGE_WIDTH</code>
   * that obey word-wrapping (i.e., should always break at a word boundary, using white-space
   * or dash as heuristics for word-boundary).
   * 
   * @param message
   * @return
   */
  private static ArrayList<String> split(String message) {
    // Each pass cuts one chunk of at most 56 characters until the rest fits. The cut goes at the
    // last space within the limit, or just after an inner dash; with neither it is a hard cut at
    // 56. Example: 70 characters whose last space is at index 50 give characters 0–49, then the
    // trimmed 19-character rest.
    ArrayList<String> result = new ArrayList<String>(10);
    while (message.length() > MAX_WRAPPED_MESSAGE_WIDTH) {
      // Inside the loop the message is always longer than the width, so limit is always 56.
      int limit = Math.min(MAX_WRAPPED_MESSAGE_WIDTH, message.length());
      char lastChar = 0;
      int soft = -1;
      for (int i = 0; i < limit; i++) {
        char c = message.charAt(i);
        if (Character.isSpaceChar(c)) {
          soft = i;
        }
        // Support for wrapping only after a dash when used exclusively
        // between non-whitespace characters.
        else if (c == '-' && !Character.isSpaceChar(lastChar)) {
          // break after the dash and skip the character that follows it
          i++;
          // With "well-known" the dash is at index 4, so soft becomes 5 and the chunk ends as
          // "well-". The character after the dash is skipped and is never tested as a break point.
          soft = i;
        }
        lastChar = c;
      }
      if (soft == -1)
        soft = limit;
      result.add(message.substring(0, soft));
      // Trimming drops the space the cut landed on, so the next chunk does not start with blank
      // space.
      message = message.substring(soft).trim();
    }
    result.add(message);
    return result;
  }
  
  private static void showHelp(String error) {
    
    // Holds the stream's lock so other threads printing to System.out cannot interleave lines into
    // the help screen.
    synchronized (System.out) {
      System.out.println("");
      System.out.println(" " + localize("200"));
      System.out.println("  {-fFhuwvV} -r <" + localize("201") + "> {-i ...} {-s ... {-t ...}} {--reset ...} {--undefine ... } {-d ...} {-p}");
      System.out.println("");
      System.out.println(" " + localize("204"));
      System.out.println("");
      System.out.println("  " + localize("205"));
      System.out.println("  -p,--propagate        " + wrap(localize("206")));
      System.out.println("  -F,--force            " + wrap(localize("207")));
      System.out.println("  -f,--forcescan        " + wrap(localize("208")));
      System.out.println("  -u|w,--unix|win       " + wrap(localize("209")));
      System.out.println("");
      System.out.println("  " + localize("210"));
      System.out.println("  -i|--install          " + wrap(localize("211")));
      System.out.println("");
      System.out.println("  " + localize("212"));
      System.out.println("  -d,--describe         " + wrap(localize("213")));
      System.out.println("  --reset               " + wrap(localize("214")));
      System.out.println("  --undefine            " + wrap(localize("215")));
      System.out.println("  -s,--set              " + wrap(localize("216")));
      System.out.println("  --setfromfile         " + wrap(localize("216a")));
      System.out.println("  --add                 " + wrap(localize("231")));
      System.out.println("  --remove              " + wrap(localize("232")));
      System.out.println("  -t,--targetfile       " + wrap(localize("217")));
      System.out.println("");
      System.out.println("  " + localize("218"));
      System.out.println("  -r,--productroot      " + wrap(localize("203")));
      System.out.println("  -v                    " + wrap(localize("219")));
      System.out.println("  -V                    " + wrap(localize("220")));
      System.out.println("  --validateassite      " + wrap(localize("237")));
      System.out.println("  --validateasdecl      " + wrap(localize("238")));
      System.out.println("  --validatefilesassite " + wrap(localize("246")));
      System.out.println("  --validatefilesasdecl " + wrap(localize("247")));
      System.out.println("  -h,--help             " + wrap(localize("221")));
      System.out.println("");
    }
    
    // The error is logged after the help text, so it is the last thing the user sees.
    if( error != null )
      log.error( error );
  }
  
  /**
   * Splits on commas, trims each name and keeps the first occurrence in input order: "a, b,a"
   * gives [a, b]. Empty runs between commas are skipped by the tokenizer, but a blank-only token
   * becomes an empty name.
   */
  private static ArrayList<String> parsePropertyNames( String input ) {
    ArrayList<String> names = new ArrayList<String>(10);
    StringTokenizer st = new StringTokenizer( input, "," );
    while( st.hasMoreTokens() ) {
      String name = st.nextToken().trim();
      if(!names.contains( name ))
        names.add( name );
    }
    return names;
  }

  /**
   * Parses with Properties syntax, so "name=value", "name:value" and "name value" all work, with
   * escapes. If the text holds more than one entry, the key kept is the last one the Hashtable
   * enumeration returns. Text with no entry throws IOException.
   */
  private static String[] parsePropertyNameValuePair( String nameValue ) throws IOException {
    Properties props = new Properties();
    props.load( new StringReader( nameValue ) );
    String key = null;
    for (Enumeration nameEnum = props.keys(); nameEnum.hasMoreElements();)
      key = (String)nameEnum.nextElement();
    if (key == null) {
      throw new IOException( LocaleUtilities.localize(structconfResource.class, "27", new Object[]{nameValue}) );
    }
    return new String[] { key, props.getProperty(key) };
  }
  
  /**
   * Only the first two characters are checked, and the second only when the first was an en or em
   * dash, so a doubled long dash before "set" becomes "--set". Each replacement logs a warning
   * with its position and argument index.
   */
  public static void convertLeadingLongDashesToRegularDashes(String[] args) {
    // Replace leading en/em dashes (e.g. from pasted text) with regular dashes
    for (int i = 0; i < args.length; i++) {
      if (args[i].length() > 0) {
        StringBuffer buff = new StringBuffer(args[i]);
        if ( (buff.charAt(0) == '\u2013') || (buff.charAt(0) == '\u2014') ) {
          log.warn( LocaleUtilities.localize(structconfResource.class, "119", new Object[]{Integer.valueOf(0), Integer.valueOf(i), args[i]}) );
          buff.setCharAt(0, '-');
          if (buff.length() > 1) {
            if ( (buff.charAt(1) == '\u2013') || (buff.charAt(1) == '\u2014') ) {
              log.warn( LocaleUtilities.localize(structconfResource.class, "119", new Object[]{Integer.valueOf(1), Integer.valueOf(i), args[i]}) );
              buff.setCharAt(1, '-');
            }
          }
        }
        args[i] = buff.toString();
      }
    }
  }
  
  /**
   * Exits the process with status 2 instead of throwing, so it returns only a File that exists and
   * is readable.
   */
  private static File validateFile(String path, String notExistKey, String notReadableKey) {
    File result = new File(path);
    if (!result.exists()) {
      log.error(LocaleUtilities.localize(structconfResource.class, notExistKey, new Object[]{result}));
      System.exit(2);
    }
    if (!result.canRead()) {
      log.error(LocaleUtilities.localize(structconfResource.class, notReadableKey, new Object[]{result}));
      System.exit(2);
    }
    return result;
  }
  
  public static void main(String args[]) {
    
    File productRoot = null;
    int verbosity = 0;
    ArrayList<StructConfManagerCommand> commands = new ArrayList<StructConfManagerCommand>(10);
    Boolean forcePropagate = null;
    Boolean forceXconfScan = null;
    Boolean targetUnix = null;
    String targetFile = null;
    Propagate propagateCommand = null;
    StructConfManagerCommand validationCommand = null;
    // Gives console logging during option parsing; the real configuration is loaded later by
    // configureLogging, once the product root is known.
    BasicConfigurator.resetConfiguration();
    BasicConfigurator.configure();

    try {

      convertLeadingLongDashesToRegularDashes(args);
      
      // Long-only options use the codes 300–307, which no short letter can return.
      LongOpt[] longopts = new LongOpt[22];

      longopts[0] = new LongOpt("help", LongOpt.NO_ARGUMENT, null, 'h');
      longopts[1] = new LongOpt("force", LongOpt.NO_ARGUMENT, null, 'F');
      longopts[2] = new LongOpt("forcescan", LongOpt.NO_ARGUMENT, null, 'f');
      longopts[3] = new LongOpt("productroot", LongOpt.REQUIRED_ARGUMENT, null, 'r');
      longopts[4] = new LongOpt("unix", LongOpt.NO_ARGUMENT, null, 'u');
      longopts[5] = new LongOpt("win", LongOpt.NO_ARGUMENT, null, 'w');
      longopts[6] = new LongOpt("verbose", LongOpt.NO_ARGUMENT, null, 'v');
      longopts[7] = new LongOpt("debugverbose", LongOpt.NO_ARGUMENT, null, 'V');
      longopts[8] = new LongOpt("describe", LongOpt.REQUIRED_ARGUMENT, null, 'd');
      longopts[9] = new LongOpt("set", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[10] = new LongOpt("setfromfile", LongOpt.REQUIRED_ARGUMENT, null, 300);
      longopts[11] = new LongOpt("targetfile", LongOpt.REQUIRED_ARGUMENT, null, 't');      
      longopts[12] = new LongOpt("reset", LongOpt.REQUIRED_ARGUMENT, null, 'R');
      longopts[13] = new LongOpt("undefine", LongOpt.REQUIRED_ARGUMENT, null, 'n');
      longopts[14] = new LongOpt("propagate", LongOpt.NO_ARGUMENT, null, 'p');
      longopts[15] = new LongOpt("install", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[16] = new LongOpt("add", LongOpt.REQUIRED_ARGUMENT, null, 302);
      longopts[17] = new LongOpt("remove", LongOpt.REQUIRED_ARGUMENT, null, 303);
      longopts[18] = new LongOpt("validateassite", LongOpt.REQUIRED_ARGUMENT, null, 304);
      longopts[19] = new LongOpt("validateasdecl", LongOpt.REQUIRED_ARGUMENT, null, 305);
      longopts[20] = new LongOpt("validatefilesassite", LongOpt.REQUIRED_ARGUMENT, null, 306);
      longopts[21] = new LongOpt("validatefilesasdecl", LongOpt.REQUIRED_ARGUMENT, null, 307);      
      
      // A letter followed by a colon takes an argument; every long option here maps to a short
      // letter or to one of the numeric codes.
      Getopt g = new Getopt(StructConfManager.class.getName(), args, "d:hfFi:n:pr:R:s:t:uwvV", longopts, false);

      int c;
      while ((c = g.getopt()) != -1) {
        switch (c) {
          // Getopt returns ':' for a missing argument and '?' for an unknown option; both, like
          // -h, print help and exit with status 3.
          case ':':
          case '?':
          case 'h':
            showHelp();
            System.exit(3);
            break;
          case 'v':
            // Keeps the larger of the current and requested level, so -v after -V does not lower
            // it.
            verbosity = Math.max(verbosity, Verbosity.VERBOSE);
            break;
          case 'V':
            verbosity = Math.max(verbosity, Verbosity.DEBUG_VERBOSE);
            break;
          // Each comma-separated name becomes its own command, added in command-line order.
          case 'R':
            if (g.getOptarg()!=null) {
              ArrayList l = parsePropertyNames(g.getOptarg());
              Iterator propnameIt = l.iterator(); 
              while (propnameIt.hasNext()) {
                commands.add(new ResetSiteProperty((String)propnameIt.next()));
              }
            }
            break;
          case 'n':
            if (g.getOptarg()!=null) {
              ArrayList l = parsePropertyNames(g.getOptarg());
              Iterator propnameIt = l.iterator(); 
              while (propnameIt.hasNext()) {
                commands.add(new UndefineSiteProperty((String)propnameIt.next()));
              }
            }
            break;
          // The product root must name a directory; a path error logs its message and exits with
          // status 2.
          case 'r':
            if (g.getOptarg()!=null) {
              try {
                productRoot = FileUtil.directoryFromPath(g.getOptarg());
              }
              catch (IOException ioe) {
                log.error(ioe.getMessage()); 
                System.exit(2);
              }
            } else {
              log.error(LocaleUtilities.localize(structconfResource.class, "28", null));
              System.exit(2);
            }
            break;
          case 'F':
            forcePropagate = new Boolean(true);
            break;
          case 'i':
            if (g.getOptarg()!=null) {
              ArrayList l = parsePropertyNames(g.getOptarg());
              Iterator propnameIt = l.iterator(); 
              while (propnameIt.hasNext()) {
                commands.add( new IncludeXconfFile((String)propnameIt.next(),true) );
              }
            }
            break;
          case 'd':
            if (g.getOptarg()!=null) {
              ArrayList l = parsePropertyNames(g.getOptarg());
              Iterator propnameIt = l.iterator(); 
              while (propnameIt.hasNext()) {
                commands.add(new DescribeProperty((String)propnameIt.next()));
              }
            }
            break;
          case 306:
          case 307:
            File f = validateFile(g.getOptarg(), "244", "245");
            // Remembering the validation command stops the missing-propagate warning for
            // validation-only runs.
            commands.add(validationCommand = new ValidateXconfsFromFileList(f, (c == 306) ? XconfParser.SITE : XconfParser.DECLARATION) );
            break;
          case 304: // "--validateassite"
          case 305: // "--validateasdecl"
            commands.add(validationCommand = new ValidateXconfFile(g.getOptarg(), (c == 304) ? XconfParser.SITE : XconfParser.DECLARATION) );
            break;
          case 302:
            {
              // A malformed pair throws IOException, which the surrounding handler turns into exit
              // status 1.
              String[] tuple = parsePropertyNameValuePair( g.getOptarg() );
              commands.add( new AddToProperty(tuple[0], tuple[1]) );
            }
            break;
          case 303:
            {
              String[] tuple = parsePropertyNameValuePair( g.getOptarg() );
              commands.add( new RemoveFromProperty(tuple[0], tuple[1]) );
            }
            break;
          case 's':
            {
              String[] tuple = parsePropertyNameValuePair( g.getOptarg() );
              commands.add( new SetSiteProperty(
                  tuple[0], tuple[1]
                ) );
            }
            break;
          case 300:
            {
              File file = validateFile(g.getOptarg(), "235", "236");
              commands.add(new SetPropertiesFromFile(file));
            }
            break;
          case 't':
            // -t may appear only once; a second one exits with status 3.
            if (targetFile != null) {
              showHelp(LocaleUtilities.localize(structconfResource.class, "122", new Object[]{"-t"}) );
              System.exit(3);
            }
            targetFile = g.getOptarg();
            break;
          case 'p':
            if (propagateCommand != null) {
              showHelp(LocaleUtilities.localize(structconfResource.class, "122", new Object[]{"-p"}) );
              System.exit(3);
            }
            propagateCommand = new Propagate();
            break;
          case 'u':
            // Repeating the same flag is allowed; only a mix of -u and -w exits with status 3.
            if ((targetUnix != null) && (targetUnix == false)) {
              showHelp(LocaleUtilities.localize(structconfResource.class, "123", new Object[]{"-u", "-w"}) );
              System.exit(3);
            }
            targetUnix = new Boolean(true);
            break;
          case 'w':
            if ((targetUnix != null) && (targetUnix == true)) {
              showHelp(LocaleUtilities.localize(structconfResource.class, "123", new Object[]{"-w", "-u"}) );
              System.exit(3);
            }
            targetUnix = new Boolean(false);
            break;
          case 'f':
            forceXconfScan = new Boolean(true);
            break;
        }
      }

      // Any argument left after the options is an error: foo bar is reported as "foo","bar", and
      // the process exits with status 8.
      int i = g.getOptind();
      if (i < args.length) {
        StringBuffer buff = new StringBuffer();
        for (int j = i; j < args.length; j++) {
          if (j > i) {
            buff.append(",");
          }
          buff.append("\"").append(args[j]).append("\"");
        }
        showHelp(LocaleUtilities.localize(structconfResource.class, "120", new Object[]{buff}) );
        System.exit(8);
      }

      // The product root is required; without it the process exits with status 4.
      if (productRoot == null) {
        showHelp(LocaleUtilities.localize(structconfResource.class, "29", null));
        System.exit(4);
      }
      
    } // end of try block
    catch (Throwable e) {
      log.debug(LocaleUtilities.localize(structconfResource.class, "35", null));
      e.printStackTrace();
      System.exit(1);
    }

    // Runs after parsing because the config lookup needs the product root.
    configureLogging(verbosity, productRoot);
    
    try {
      // Initialised before any command runs, since commands resolve file names against the product
      // root.
      Paths.init(productRoot, true);
      
      // The single target file is given to every command that accepts one, whatever its position
      // relative to -t.
      if (targetFile != null) {
        Iterator cmdIt = commands.iterator();
        while (cmdIt.hasNext()) {
          Object cmdObj = cmdIt.next();
          if (cmdObj instanceof TargetFileBearingCommand)
            ((TargetFileBearingCommand)cmdObj).setTargetFile(targetFile);
        }
        
      }
      
      // unify separate -p, -F, and -f flag settings into the propagation command...
      if (propagateCommand != null) {
        // Force flags only reach the propagate command, so -F and -f have no effect without -p.
        if (forcePropagate != null) {
          propagateCommand.setForcePropagate(forcePropagate);
          if ((forcePropagate) && (forceXconfScan != null)) {
            log.warn( LocaleUtilities.localize(structconfResource.class, "124", null) );
          }
        }
        if (forceXconfScan != null) {
          propagateCommand.setForceXconfScan(forceXconfScan);
        }
        // Propagation is appended last, so it runs after every edit whatever the position of -p.
        commands.add( propagateCommand );
      } else {
        // Without -p or a validation command the edits are still saved, but this warning is
        // logged.
        if (validationCommand == null) {
          log.warn(LocaleUtilities.localize(structconfResource.class, "121", null) );
        }
      }
      
      // Exit status 0 after all commands succeed; status 5 when no command was given.
      if (commands.size() > 0) {
        StructConfManager manager;
        if (targetUnix != null)
          manager = new StructConfManager( targetUnix ); 
        else 
          manager = new StructConfManager();

        manager.execute(commands);

        log.info("Exiting without errors.");
        System.exit(0);
      } else {
        showHelp(LocaleUtilities.localize(structconfResource.class, "30", null));
        System.exit(5);
      }
      
    } // end of try block
    catch (PartialPropagationException ppe) {
      // Partial propagation logs each changed target file with its backup file and exits with
      // status 2.
      log.error(ppe.getCause());
      ArrayList messages = new ArrayList(10);
      messages.add( LocaleUtilities.localize(structconfResource.class, "31", null) );
      File[] changedFiles = ppe.getChangedTargetFiles();
      for (int i = 0; i < changedFiles.length; ++i) {
        messages.add(LocaleUtilities.localize(structconfResource.class, "32", new Object[]{changedFiles[i]}) );
        messages.add(LocaleUtilities.localize(structconfResource.class, "33", new Object[]{ppe.getBackupFileForTargetFile(changedFiles[i])}) );
      }
      log.warn( String.join(System.lineSeparator(), (String[]) messages.toArray(new String[]{}) ));
      System.exit(2);
    } catch (TargetFilesWriteProtectedException wpe) {
      // Lists each write-protected target file on its own indented line and exits with status 6.
      ArrayList messages = new ArrayList(10);
      messages.add( LocaleUtilities.localize(structconfResource.class, "34", null) );
      File[] changedFiles = wpe.getWriteProtectedFiles();
      for (int i = 0; i < changedFiles.length; ++i) {
        messages.add( MessageFormat.format("    {0}", new Object[] {changedFiles[i]}) );
      }
      log.error( String.join(System.lineSeparator(), (String[]) messages.toArray(new String[]{}) ));
      System.exit(6);
    }
  
    catch (Throwable e) {
      // Any other failure while running commands exits with status 1.
      log.error( LocaleUtilities.localize(structconfResource.class, "35", null), e );
      System.exit(1);
    }

  }
  
  /**
   * Tries four candidates in order: the tool-specific name under the product root, the generic
   * name there, then both on the classpath; the first found wins. A path ending in ".xml" is read
   * as XML, any other as properties. Verbosity is applied afterwards, so -v or -V overrides the
   * root level the file sets.
   */
  private static void configureLogging(int verbosity, File productRoot) {
    URL config = null;
    config = getLogConfigFromFile( productRoot, "xconfmanager-log4j" );
    if( config == null ) config = getLogConfigFromFile( productRoot, "log4j" );
    if( config == null ) config = getLogConfigFromClasspath( "xconfmanager-log4j" );
    if( config == null ) config = getLogConfigFromClasspath( "log4j" );
    
    if( config != null ) {
      if( config.getPath().endsWith( ".xml" ) )
        DOMConfigurator.configure( config );
      else
        PropertyConfigurator.configure( config );
    }

    Verbosity.setVerbosity(verbosity);
    if (verbosity == Verbosity.VERBOSE) {
      Logger.getRootLogger().setLevel(Level.INFO);
    } else if (verbosity == Verbosity.DEBUG_VERBOSE) {
      Logger.getRootLogger().setLevel(Level.DEBUG);
    }
  }
  
  private static URL getLogConfigFromClasspath( String basename ) {
    URL url = null;
    ClassLoader cl = StructConfManager.class.getClassLoader();
    // The ".xml" resource is preferred; ".properties" is tried only when it is absent.
    if( (url = cl.getResource( basename + ".xml" )) == null )
      url = cl.getResource( basename + ".properties" );
    return url;
  }
  
  private static URL getLogConfigFromFile( File productRoot, String basename ) {
    URL url = null;
    // Looks only in the codebase directory under the product root, preferring ".xml" to
    // ".properties".
    File logRootDir = new File( productRoot, "codebase" );
    if( logRootDir.exists() ) {
      File configFile = new File( logRootDir, basename + ".xml" );
      if( !configFile.exists() )
        configFile = new File( logRootDir, basename + ".properties" );
      if( configFile.exists() ) {
        try {
          // A failed URL conversion is ignored and gives null, so the lookup moves on to the next
          // candidate.
          url = configFile.toURI().toURL();
        }
        catch( Exception e ) {}
      }
    }
    return url;
  }
  
}
