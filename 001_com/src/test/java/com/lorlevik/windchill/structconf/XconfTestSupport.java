/*
 * Builds a minimal product root on disk and runs a main class in a child JVM. The root holds a
 * declarations.xconf whose properties target codebase/wt.properties, a site.xconf that overrides
 * one of them, and an empty codebase directory. Tests hand the root to the configuration manager
 * and read the generated files back with read. run and runIn start the child with the current
 * class path and feed it standard input. They return its exit status and its merged output as a
 * Run.
 */
package com.lorlevik.windchill.structconf;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A small product root for the configuration manager tests, and a way to run a program from its
 * main class in a separate virtual machine.
 */
public final class XconfTestSupport {

    /**
     * Declares five properties: wt.adapters is multivalued with "," as separator, and two
     * properties default to the empty string. It also declares one service with a single singleton
     * option.
     */
    public static final String DECLARATIONS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE Configuration SYSTEM \"xconf.dtd\">\n"
            + "<Configuration xmlns:xlink=\"http://www.w3.org/1999/xlink\" targetFile=\"codebase/wt.properties\">\n"
            + "  <Property name=\"wt.server.codebase\" default=\"http://localhost/codebase\">\n"
            + "    <Documentation category=\"server\" key=\"codebase\"><Synopsis>URL of the server codebase</Synopsis></Documentation>\n"
            + "  </Property>\n"
            + "  <Property name=\"wt.logs.enabled\" default=\"false\"/>\n"
            + "  <Property name=\"wt.adapters\" default=\"a,b\" multivalued=\",\"/>\n"
            + "  <Property name=\"wt.db.password\" default=\"\"/>\n"
            + "  <Property name=\"ie.ldap.managerPw\" default=\"\"/>\n"
            + "  <Service context=\"default\" name=\"java.util.Comparator\">\n"
            + "    <Option serviceClass=\"java.text.Collator\" requestor=\"null\" cardinality=\"singleton\"/>\n"
            + "  </Service>\n"
            + "</Configuration>\n";

    /**
     * Gives wt.server.codebase a value that differs from its default in DECLARATIONS, so a test
     * can tell a site value from a declared default.
     */
    public static final String SITE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE Configuration SYSTEM \"xconf.dtd\">\n"
            + "<Configuration xmlns:xlink=\"http://www.w3.org/1999/xlink\">\n"
            + "  <Property name=\"wt.server.codebase\" value=\"http://host.example/codebase\"/>\n"
            + "</Configuration>\n";

    private XconfTestSupport() {
    }

    /** Makes a product root (declarations.xconf, site.xconf, codebase/) in the directory. */
    public static File productRoot(Path dir) throws IOException {
        // createDirectories does not fail if codebase already exists, so productRoot may be called
        // again on the same directory; the two writes below then overwrite the files.
        Files.createDirectories(dir.resolve("codebase"));
        Files.writeString(dir.resolve("declarations.xconf"), DECLARATIONS);
        Files.writeString(dir.resolve("site.xconf"), SITE);
        return dir.toFile();
    }

    public static String read(File file) throws IOException {
        // ISO-8859-1 maps every byte to a character, so reading a generated properties file never
        // fails on encoding, whatever bytes it holds.
        return Files.readString(file.toPath(), StandardCharsets.ISO_8859_1);
    }

    /** Exit status and output (standard output and error) of a run. */
    public static final class Run {
        /**
         * The exit code that waitFor returned from the child JVM.
         */
        public final int status;
        /**
         * Standard output and error together, decoded as UTF-8.
         */
        public final String output;

        Run(int status, String output) {
            this.status = status;
            this.output = output;
        }
    }

    /** Runs the main class with the arguments in a new virtual machine, with the given standard input. */
    public static Run run(String stdin, String mainClass, String... args) throws Exception {
        // A null working directory makes ProcessBuilder start the child in this JVM's current
        // directory.
        return runIn(null, stdin, mainClass, args);
    }

    /** Runs the main class like {@link #run}, in the given working directory. */
    public static Run runIn(File workingDir, String stdin, String mainClass, String... args) throws Exception {
        // The child gets java.class.path, plus the loader's URLs when the test class loader is a
        // URLClassLoader; a repeated entry does no harm, because the JVM takes the first match.
        StringBuilder classPath = new StringBuilder(System.getProperty("java.class.path"));
        ClassLoader loader = XconfTestSupport.class.getClassLoader();
        if (loader instanceof URLClassLoader)
            for (URL url : ((URLClassLoader) loader).getURLs())
                classPath.append(File.pathSeparator).append(new File(url.toURI()).getPath());
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath.toString(), mainClass));
        command.addAll(Arrays.asList(args));
        // Error output is merged into standard output, so a single read drains both and the child
        // cannot block on a full error pipe.
        Process process = new ProcessBuilder(command).directory(workingDir).redirectErrorStream(true).start();
        // The stream is closed even when stdin is null, so a child that reads its input sees end
        // of input instead of waiting.
        try (OutputStream in = process.getOutputStream()) {
            if (stdin != null)
                in.write(stdin.getBytes(StandardCharsets.UTF_8));
        }
        // readAllBytes blocks until the child closes its output. Reading before waitFor keeps the
        // child from stalling on a full pipe while the parent waits.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Run(process.waitFor(), output);
    }
}
