/*
 * Ant task that turns its attributes into one structured-configuration command and runs it through
 * StructConfManager, optionally followed by a Propagate command. Ant calls the setters first. The
 * action name becomes an index into ACTIONS, string attributes are filtered so that empty or
 * unresolved ${...} values count as absent, and setWtHome also sets up the thread-local Paths with
 * the home directory. execute then checks that the attributes the chosen action needs are present
 * and builds the command. It runs the command under a temporary context class loader, which is
 * installed before the run and restored in a finally block.
 */
package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.util.Verbosity;
import com.lorlevik.windchill.structconf.xconf.Paths;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.apache.tools.ant.AntClassLoader;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * XconfManagerAntImpl serves as an actual implementation task that forwards along the
 * operations specified by the properties manipulation.
 *
 */
public class XconfManagerAntImpl extends Task {

    private static final Logger log = Logger.getLogger (
            XconfManagerAntImpl.class);

    /**
     * Order matters: each action constant below is its name's index in this array, so setAction
     * can store the loop index directly, and _actionList prints the names in this order.
     */
    private static final String[] ACTIONS = {
            "set",
            "reset",
            "add",
            "remove",
            "undefine",
            "setfromfile"
    };

    private static final int SET = 0;
    private static final int RESET = 1;
    private static final int ADD = 2;
    private static final int REMOVE = 3;
    private static final int UNDEFINE = 4;
    private static final int SETFROMFILE = 5;
    /**
     * Stored by setAction when no name matches; execute rejects it before any command is built.
     */
    private static final int UNKNOWN = -1;
    
    private File home = null;
    /**
     * Defaults are action set, no propagation and target codebase/wt.properties. name, value,
     * comment and propFile stay null until Ant sets them, and execute treats null as absent.
     */
    private int action = SET;
    private boolean propagate = false;
    private String name = null;
    private String value = null;
    private String comment = null;
    private String target = "codebase/wt.properties";
    private File propFile = null;
    
    public XconfManagerAntImpl() {}
    
    public void setWtHome (File home) {
        this.home = home;
        // Paths is initialized for the current thread here, when the attribute is set, not in
        // execute.
        Paths.initThreadLocal(home);
    }
    
    public void setVerbosity (String verbosity) {
        // Exact, case-sensitive match: "verbose" and "debug" pick their levels, and any other
        // text, including null, resets verbosity to DEFAULT.
        if ("verbose".equals(verbosity)) {
            Verbosity.setVerbosity(Verbosity.VERBOSE);
        }
        else if ("debug".equals(verbosity)) {
            Verbosity.setVerbosity(Verbosity.DEBUG_VERBOSE);
        }
        else {
            Verbosity.setVerbosity(Verbosity.DEFAULT);
        }
    }
    
    public void setAction (String action) {
        action = _antAttValue(action);
        // Reset to UNKNOWN first, so that a null, empty, ${...} or misspelled name leaves the task
        // to be rejected in execute. Matching ignores case, so "SetFromFile" stores index 5.
        this.action = UNKNOWN;
        for (int i = 0; i < ACTIONS.length; i++) {
            if (ACTIONS[i].equalsIgnoreCase(action)) {
                this.action = i;
                break;
            }
        }
    }
    
    public void setPropagate (boolean propagate) {
        this.propagate = propagate;
    }
    
    public void setPropertyName (String name) {
        this.name = _antAttValue(name);
    }
    
    public void setPropertyValue (String value) {
        // Unlike the other string attributes, this one is kept as given, so an empty string or an
        // unresolved ${...} text counts as a value.
        this.value = value;
    }
    
    public void setComment (String comment) {
        this.comment = _antAttValue(comment);
    }
    
    public void setTarget (String target) {
        // A null, empty or unresolved ${...} target is rejected at once with
        // IllegalArgumentException rather than later in execute.
        this.target = _antAttValue(target);
        if (this.target == null) {
            throw new IllegalArgumentException();
        }
    }
    
    public void setPropFile (File propFile) {
        this.propFile = propFile;
    }
    
    @Override
    public void execute() throws BuildException {
        // Checks run in this order: home, then action, then the attributes the chosen action
        // needs. Each failure is a BuildException raised before the class loader is touched.
        if (home == null) {
            throw new BuildException ("missing wtHome attribute.");
        }
        
        if (action == UNKNOWN) {
            throw new BuildException ("unknown action, must be one of " +
                    _actionList() + ".");
        }
        
        // Set, add and remove need name and value, reset and undefine need only name, and
        // setfromfile needs only propFile. Only set and setfromfile use target, and only set uses
        // comment. Since UNKNOWN was rejected above, cmd is non-null after the switch.
        StructConfManagerCommand cmd = null;
        switch (action) {
            case SET:
                if (name == null ||
                        value == null) {
                    throw new BuildException (
                            "set: missing propertyName and/or propertyValue");
                }
                cmd = new SetSiteProperty (name, value, target, comment);
                break;
                
            case RESET:
                if (name == null) {
                    throw new BuildException (
                            "reset: missing propertyName");
                }
                cmd = new ResetSiteProperty (name);
                break;
                
            case ADD:
                if (name == null ||
                        value == null) {
                    throw new BuildException (
                            "add: missing propertyName and/or propertyValue");
                }
                cmd = new AddToProperty (name, value);
                break;
                
            case REMOVE:
                if (name == null ||
                        value == null) {
                    throw new BuildException (
                            "remove: missing propertyName and/or propertyValue");
                }
                cmd = new RemoveFromProperty (name, value);
                break;
                
            case UNDEFINE:
                if (name == null) {
                    throw new BuildException (
                            "undefine: missing propertyName");
                }
                cmd = new UndefineSiteProperty (name);
                break;
                
            case SETFROMFILE:
                if (propFile == null) {
                    throw new BuildException (
                            "setfromfile: missing propFile.");
                }
                cmd = new SetPropertiesFromFile (propFile, target);
                break;
        }
        
        // Installed before the manager is created and undone in the finally below, so the thread's
        // context class loader is restored even when the commands fail.
        _reconfigureClassLoader();
        
        try {
            StructConfManagerCommand[] cmds;
            // With propagate, the Propagate command follows the main command in the same array
            // handed to the manager.
            if (propagate) {
                cmds = new StructConfManagerCommand[] {
                        cmd,
                        new Propagate() };
            }
            else {
                cmds = new StructConfManagerCommand[] {
                        cmd };
            }
            
            StructConfManager manager = new StructConfManager();
            manager.execute (cmds);
        }
        catch (StructConfManagerException e) {
            // Manager failures are wrapped so Ant reports them as build failures.
            throw new BuildException (e);
        }
        finally {
            _resetClassLoader();
        }
    }
    
    /**
     * Builds the bracketed list for the error message, e.g.
     * [set,reset,add,remove,undefine,setfromfile]: a comma follows each name except the last,
     * which gets the closing bracket.
     */
    private String _actionList () {
        StringBuffer toReturn = new StringBuffer ("[");
        for (int i = 0; i < ACTIONS.length; i++) {
            toReturn.append(ACTIONS[i]).
                    append(i + 1 < ACTIONS.length ? "," : "]");
        }
        return toReturn.toString();
    }
    
    /**
     * Null, "" and any text that starts with "${" and ends with "}", such as "${prop.name}" left
     * unresolved by Ant, all become null.
     */
    private String _antAttValue (String value) {
        if (value == null) {
            return null;
        }
        if (value.startsWith("${") && value.endsWith("}")) {
            return null;
        }
        if ("".equals(value)) {
            return null;
        }
        return value;
    }
    
    //**************************************************************************
    // Class Loader handling code.
    private ClassLoader origCtxLoader = null;
    /**
     * origCtxLoader holds the context loader saved by _reconfigureClassLoader, and newCtxLoader
     * holds the replacement it created, if any. Both are per task instance and are consumed by
     * _resetClassLoader.
     */
    private URLClassLoader newCtxLoader = null;
    
    /**
     * Always records the current context loader, but replaces it only when this class came from an
     * AntClassLoader and the context loader is a URLClassLoader. The new loader lists the existing
     * Ant classpath entries first, then the old context loader's URLs, and uses this class's
     * loader as parent. Code that loads classes through the context loader can then see the task's
     * classpath.
     */
    private void _reconfigureClassLoader () {
        ClassLoader cl = this.getClass().getClassLoader();
        origCtxLoader = Thread.currentThread().getContextClassLoader();
        if (cl instanceof AntClassLoader &&
                origCtxLoader instanceof URLClassLoader) {
            List urlList = new ArrayList();
            String cp = ((AntClassLoader) cl).getClasspath();
            if (cp != null) {
                StringTokenizer strtok = new StringTokenizer (
                        cp,
                        File.pathSeparator);
                while (strtok.hasMoreTokens()) {
                    File f = new File (strtok.nextToken());
                    try {
                        // Entries that do not exist are skipped, and conversion failures are
                        // ignored, so a bad classpath entry only drops that entry.
                        if (f.exists()) {
                            urlList.add(f.toURL());
                        }
                    }
                    catch (Exception e) {
                    }
                }
            }
            
            URL[] origUrls = ((URLClassLoader) origCtxLoader).getURLs();
            for (int i=0; origUrls != null && i < origUrls.length; i++) {
                urlList.add(origUrls[i]);
            }
            
            newCtxLoader = new URLClassLoader (
                            (URL[]) urlList.toArray (new URL[urlList.size()]),
                            cl);
            Thread.currentThread().
                    setContextClassLoader(newCtxLoader);
        }
    }
    
    /**
     * Restores the saved loader and closes the created one. Clearing newCtxLoader stops a second
     * call from closing it again. A close failure is only logged, so it cannot replace the
     * command's own result or exception.
     */
    private void _resetClassLoader () {
        if (origCtxLoader != null) {
            Thread.currentThread().setContextClassLoader(origCtxLoader);
        }
        if (newCtxLoader != null) {
            try {
                newCtxLoader.close();
            }
            catch (IOException e) {
                log.warn("could not close context class loader", e);
            }
            newCtxLoader = null;
        }
    }
}
