package com.lorlevik.windchill.install;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a program's main in a JVM of its own, on the class path of the tests, as a user would start it.
 */
public final class Programs {

    /** The output (stdout and stderr) of the last run. */
    public String output;

    /** The working directory of the runs; null for the tests' own. */
    public File dir;

    /**
     * Runs <code>java [options] main args</code> with the given class path entries first.
     * @return the exit code
     */
    public int run(List<String> classPathFirst, List<String> options, String main, String... args) throws Exception {
        StringBuilder cp = new StringBuilder();
        for (String e : classPathFirst) {
            cp.append(e).append(File.pathSeparator);
        }
        cp.append(System.getProperty("java.class.path"));
        // a launcher (such as the JUnit console) may load the tests through a class loader of its own
        for (ClassLoader l = getClass().getClassLoader(); l != null; l = l.getParent()) {
            if (l instanceof URLClassLoader) {
                for (URL u : ((URLClassLoader) l).getURLs()) {
                    cp.append(File.pathSeparator).append(new File(u.toURI()).getPath());
                }
            }
        }
        List<String> cmd = new ArrayList<>(List.of(
            new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp.toString()));
        cmd.addAll(options);
        cmd.add(main);
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return p.waitFor();
    }
}
