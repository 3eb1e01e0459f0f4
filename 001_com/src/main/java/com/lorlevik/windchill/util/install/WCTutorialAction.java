package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.InstallAction;

import java.io.File;

import org.apache.log4j.Logger;

import wt.util.WTException;

/**
 * Runs the tutorial builder in a separate JVM against the load point.
 */
public class WCTutorialAction extends InstallAction
{

    static final Logger log = Logger.getLogger(WCTutorialAction.class);

    /** Commandline testing method.
        Passes the arguments on to processCustomAction.
       @param args the command line arguments
     */
    public static void main(String[] args)
    {
        // Any Throwable is printed and swallowed, so main returns normally even on failure.
        try
        {
            WCTutorialAction self = new WCTutorialAction();
            self.processCustomAction(args);
        }
        catch(Throwable thrown)
        {
            thrown.printStackTrace();
        }
    }

    /**
     * Process the method.
     * @throws WTException if somethign goes wrong
     */
    public void process() throws WTException
    {
        // The load point is both the builder's only argument and a class path entry, and the load
        // point codebase is prepended as well.
        File installdir = getLoadPoint();
        JavaProcess proc = new JavaProcess("com.lorlevik.windchill.enterprise.tutorials.server.TutorialBuilder");
        // This sets the child JVM's memory limit, independent of the installer's own heap.
        proc.addXArgument("mx256m");
        proc.addArgument(installdir.toString());
        proc.addClassPathEntry(installdir);
        proc.setPrependLoadPointCodebaseToClassPath(true);
        proc.setAppendInstallersClassPath(true);
        proc.execute(this);
    }

}
