/*
 * Builds the command line for a separate JVM that runs a named main class, and launches it through
 * ProcessUtilities. Callers set the executable, -X options, system properties, classpath pieces,
 * program arguments and acceptable return codes, then call execute. execute adds the parts in a
 * fixed order: -X options, -D properties, -classpath, the class name, then the program arguments.
 * The executable is either the configured file or one found by ExecutableFinder, and the bare name
 * "java" is used when neither gives a path.
 */
package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.InstallPanel;
import com.lorlevik.windchill.install.framework.LogAccess;
import com.lorlevik.windchill.install.framework.VariableAccess;
import com.lorlevik.windchill.install.util.ExecutableFinder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.util.WTException;

/**
 * Methods to create a new java process.
 */
public class JavaProcess {

    static final Logger log = Logger.getLogger(JavaProcess.class);

    // Required.
    private String javaClassName_;
    /**
     * When left null, getExecutable searches for a Java executable instead.
     */
    private File pathToJavaExe_;
    private ArrayList xArguments_;
    /**
     * Seeded at construction with the current default locale, so the child JVM starts in the same
     * language. For example, a default locale fr_CA adds -Duser.language=fr and -Duser.country=CA.
     */
    private Properties systemProperties_ = createNewSystemProperties();

    private ArrayList arguments_;
    private boolean prependClasspathWithLoadpointCodebase_;
    private ArrayList classPathEntries_;
    private boolean appendInstallersClasspath_;
    /**
     * Passed unchanged to ProcessUtilities; it stays null unless one of the setters below is
     * called.
     */
    private Set acceptableReturnCodes_;


    public JavaProcess(String javaClassName) {
        javaClassName_ = javaClassName;
    }


    public void setJavaExecutable(File pathToJavaExe) {
        this.pathToJavaExe_ = pathToJavaExe;
    }


    /**
     * A leading "-X" or "-x" is stripped because addXargumentsTo puts "-X" back, so both
     * "-Xmx256m" and "mx256m" end up as "-Xmx256m".
     */
    public void addXArgument(String value) {
        if (xArguments_ == null) xArguments_ = new ArrayList(5);
        if (value.startsWith("-X") || value.startsWith("-x")) {
            value = value.substring(2);
        }
        xArguments_.add(value);
    }


    /**
     * Language is always set from the locale, while country and variant are added only when they
     * are non-blank.
     */
    private Properties createNewSystemProperties() {
        Properties systemProperties = new Properties();
        Locale locale = Locale.getDefault();
        if (locale != null) {
            systemProperties.put("user.language", locale.getLanguage());
            if (locale.getCountry() != null && locale.getCountry().trim().length() > 0) {
                systemProperties.put("user.country", locale.getCountry());
            }
            if (locale.getVariant() != null && locale.getVariant().trim().length() > 0) {
                systemProperties.put("user.variant", locale.getVariant());
            }
        }
        return systemProperties;
    }


    public void setSystemProperty(String name, String value) {
        if (systemProperties_ == null) systemProperties_ = createNewSystemProperties();
        systemProperties_.put(name, value);
    }


    /**
     * Throws away earlier calls to setSystemProperty and starts again from the locale defaults,
     * which the supplied properties override on matching keys.
     */
    public void setSystemProperties(Properties properties) {
        systemProperties_ = createNewSystemProperties();
        systemProperties_.putAll(properties);
    }


    /**
     * Replaces any arguments added before; a later addArgument appends after these.
     */
    public void setArguments(String[] arguments) {
        arguments_ = new ArrayList(arguments.length);
        for (int i = 0; i < arguments.length; ++i) {
            arguments_.add(arguments[i]);
        }
    }


    public void addArgument(String argument) {
        if (arguments_ == null) arguments_ = new ArrayList(10);
        arguments_.add(argument);
    }


    public void setPrependLoadPointCodebaseToClassPath(boolean b) {
        prependClasspathWithLoadpointCodebase_ = b;
    }


    public void addClassPathEntry(File classpathEntry) {
        if (classPathEntries_ == null) classPathEntries_ = new ArrayList(10);
        classPathEntries_.add(classpathEntry);
    }


    public void setAppendInstallersClassPath(boolean b) {
        appendInstallersClasspath_ = b;
    }


    /**
     * The set is stored as given, not copied, and addAcceptableReturnCodes adds to this same set.
     */
    public void setAcceptableReturnCodes(Set s) {
        acceptableReturnCodes_ = s;
    }


    /**
     * Creates the set on first use and stores each code as an Integer.
     */
    public void addAcceptableReturnCodes(int code) {
        if (acceptableReturnCodes_ == null) acceptableReturnCodes_ = new HashSet(30);
        acceptableReturnCodes_.add(new Integer(code));
    }


    /**
     * Runs with the action as both variable and log access, and waits for the process to finish.
     */
    public int execute(InstallAction action) throws WTException {
        return execute(action, action, true);
    }


    /**
     * Runs with the panel as both variable and log access, without waiting for the process to
     * finish.
     */
    public int execute(InstallPanel panel) throws WTException {
        return execute(panel, panel, false);
    }


    /**
     * Requires an existing load point before building anything. The executable is chosen first,
     * and the arguments are then added in the order the JVM expects, with options before the class
     * name and program arguments after it.
     */
    public int execute(VariableAccess varAccess, LogAccess logAccess, boolean runSynchronously) throws WTException {
        File loadPoint = varAccess.getLoadPoint();
        if (loadPoint == null || !loadPoint.exists()) {
            throw new WTException(installResource.class.getName(),
                                  "3",
                                  new Object[] {ProcessUtilities.class.getName()});
        }

        String javaExecutable = getExecutable(varAccess, logAccess);

        ArrayList arguments = new ArrayList(10);
        addXargumentsTo(arguments);
        addSystemPropertiesTo(arguments);
        addClassPathTo(arguments, varAccess);
        arguments.add(javaClassName_);
        addSubProcessArgumentsTo(arguments);

        int value = new ProcessUtilities(varAccess, logAccess).executeProcess(javaExecutable,
                                                                              (String[]) arguments.toArray(
                                                                              new String[0]),
                                                                              acceptableReturnCodes_,
                                                                              runSynchronously);
        return value;
    }


    private String buildClassPath(VariableAccess varAccess) {
        // Only when neither flag is set and no entries were added is -classpath omitted.
        if (!prependClasspathWithLoadpointCodebase_ && !appendInstallersClasspath_ && classPathEntries_ == null) {
            return null;
        }

        // Builds the path in order: load-point codebase first, then the added entries, skipping
        // null ones, then the installer's own classpath. Each earlier piece is followed by a
        // separator, so with codebase /opt/wc/codebase and one entry /lib/a.jar on a ':' system
        // the result is "/opt/wc/codebase:/lib/a.jar:".
        StringBuffer classpath = new StringBuffer();
        if (prependClasspathWithLoadpointCodebase_) {
            classpath.append(new File(
                    varAccess.getLoadPoint(), "codebase").getAbsolutePath()).append(System.getProperty("path.separator"));
        }

        if (classPathEntries_ != null) {
            Iterator i = classPathEntries_.iterator();
            while (i.hasNext()) {
                File classpathEntry = (File) i.next();
                if (classpathEntry != null) {
                    classpath.append(classpathEntry.getAbsolutePath()).append(System.getProperty("path.separator"));
                }
            }
        }
        if (appendInstallersClasspath_) {
            classpath.append(System.getProperty("java.class.path"));
        }
        return classpath.toString();
    }


    private void addXargumentsTo(List arguments) {
        if (xArguments_ == null) return;
        Iterator iter = xArguments_.iterator();
        while (iter.hasNext()) {
            arguments.add("-X" + iter.next());
        }
    }


    private void addSystemPropertiesTo(List arguments) {
        if (systemProperties_ == null) return;
        // Properties are a hash table, so the -D options come out in no fixed order.
        for (Iterator iter = systemProperties_.keySet().iterator(); iter.hasNext(); ) {
            String key = (String) iter.next();
            String value = systemProperties_.getProperty(key);
            arguments.add("-D" + key + "=" + value);
        }
    }


    private void addClassPathTo(List arguments, VariableAccess varAccess) {
        String classPath = buildClassPath(varAccess);
        if (classPath != null) {
            arguments.add("-classpath");
            arguments.add(classPath);
        }
    }


    private void addSubProcessArgumentsTo(List arguments) {
        if (arguments_ != null) arguments.addAll(arguments_);
    }


    /**
     * A configured executable must exist and is used by its canonical path. Otherwise
     * ExecutableFinder searches for one, and when it finds none a message is logged and the bare
     * name "java" is returned.
     */
    private String getExecutable(VariableAccess varAccess, LogAccess logAccess) throws WTException {
        String javaExecutable = null;
        if (pathToJavaExe_ != null) {
            if (!pathToJavaExe_.exists()) {
                throw new WTException(installResource.class.getName(), "4", new Object[] {pathToJavaExe_});
            }
            try {
                javaExecutable = pathToJavaExe_.getCanonicalPath();
            } catch (IOException ioe) {
                throw new WTException(ioe, installResource.class.getName(), "5", new Object[] {pathToJavaExe_});
            }
        } else {
            javaExecutable = new ExecutableFinder(varAccess, logAccess).findAJavaExe();
        }
        if (javaExecutable == null) {
            logAccess.logMessage(installResource.class, "6", null);
            javaExecutable = "java";
        }
        return javaExecutable;
    }

}
