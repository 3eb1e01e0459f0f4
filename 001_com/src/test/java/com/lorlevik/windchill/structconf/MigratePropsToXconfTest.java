/*
 * Runs MigratePropsToXconf on a properties file in a temporary product root and checks the xconf
 * it writes beside that file under the .xconf suffix. The test then validates the result as a site
 * file with StructConfManager and checks the exit status of help and of a missing input.
 */
package com.lorlevik.windchill.structconf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lorlevik.windchill.structconf.XconfTestSupport.Run;
import com.lorlevik.windchill.structconf.migrate.MigratePropsToXconf;

class MigratePropsToXconfTest {

    @TempDir
    Path dir;

    /** -m writes site values; comments, continuation lines and service entries carry over. */
    @Test
    void migrateAsSiteFile() throws Exception {
        File root = XconfTestSupport.productRoot(dir);
        // The input has a comment, a value continued with a backslash onto an indented line, and
        // one wt.services entry; the continuation must join as a,b with the indentation dropped.
        Path props = Files.writeString(dir.resolve("codebase/my.properties"), "# the host\nmy.host=localhost\nmy.list=a,\\\n  b\n"
                + "wt.services/svc/default/java.util.Comparator/null/java.lang.Object/0=java.text.Collator/singleton\n");
        Run run = XconfTestSupport.run(null, MigratePropsToXconf.class.getName(), "-r", root.getPath(), "-m", props.toString());
        assertEquals(0, run.status, run.output);
        String xconf = XconfTestSupport.read(new File(props + ".xconf"));
        assertTrue(xconf.contains("<Configuration targetFile=\"codebase/my.properties\">"), xconf);
        assertTrue(xconf.contains("<!-- the host -->"), xconf);
        assertTrue(xconf.contains("<Property name=\"my.host\" value=\"localhost\"/>"), xconf);
        assertTrue(xconf.contains("<Property name=\"my.list\" value=\"a,b\"/>"), xconf);
        // The default and java.util.Comparator parts of the service key become the Service
        // element's context and name.
        assertTrue(xconf.contains("<Service context=\"default\" name=\"java.util.Comparator\">"), xconf);
        // the result is a valid xconf (an Option without order has order 0)
        assertEquals(0, XconfTestSupport.run(null, StructConfManager.class.getName(), "-r", root.getPath(), "--validateassite", props + ".xconf").status);
        // -h ends with status 253, and a properties file that does not exist ends with 2.
        assertEquals(253, XconfTestSupport.run(null, MigratePropsToXconf.class.getName(), "-h").status);
        assertEquals(2, XconfTestSupport.run(null, MigratePropsToXconf.class.getName(), "-r", root.getPath(), dir.resolve("none.properties").toString()).status);
    }
}
