/*
 * Drives StructConfManager through its Java API on a product root written by XconfTestSupport.
 * setUp initialises Paths with that root before each test, because the commands and the loaded
 * propagation action read the root from Paths. Commands go to execute as an array or a list, and
 * edits placed before Propagate show up in the file it writes. A query command holds its answer
 * only after execute has run it.
 */
package com.lorlevik.windchill.structconf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lorlevik.windchill.structconf.xconf.Paths;
import com.lorlevik.windchill.structconf.xconf.XconfParser;

class StructConfManagerApiTest {

    @TempDir
    Path dir;

    File root;

    @BeforeEach
    void setUp() throws Exception {
        root = XconfTestSupport.productRoot(dir);
        // Paths must hold the root before any command, or the action's constructor, asks for it.
        Paths.init(root, true);
    }

    /** The edits of the installer actions, then a propagation that returns its analysis. */
    @Test
    void editAndPropagate() throws Exception {
        // The Propagate command is kept in a variable so its analysis can be checked after
        // execute.
        Propagate propagate = new Propagate(true, true);
        // wt.adapters is declared as a,b, so adding c and removing a leaves b,c; the undefined
        // codebase stays in the file as a commented marker.
        new StructConfManager(true).execute(new StructConfManagerCommand[] { new SetSiteProperty("wt.logs.enabled", "true"),
                new AddToProperty("wt.adapters", "c"), new RemoveFromProperty("wt.adapters", "a"), new UndefineSiteProperty("wt.server.codebase"),
                propagate });
        assertTrue(propagate.hasXconfAnalysis());
        String props = XconfTestSupport.read(new File(root, "codebase/wt.properties"));
        assertTrue(props.contains("wt.logs.enabled=true"), props);
        assertTrue(props.contains("wt.adapters=b,c"), props);
        assertTrue(props.contains("# wt.server.codebase=<HAS BEEN UNDEFINED>"), props);
    }

    /** The property queries read both xconfs. */
    @Test
    void queries() throws Exception {
        GetPropertyValues values = new GetPropertyValues();
        GetPropertyInfo info = new GetPropertyInfo("wt.adapters");
        GetPropertiesDefaultValues defaults = new GetPropertiesDefaultValues();
        GetTargetFiles targets = new GetTargetFiles();
        GetIncludedXconfFiles included = new GetIncludedXconfFiles(XconfParser.SITE);
        // Asking a query for its result before execute throws IllegalStateException.
        assertThrows(IllegalStateException.class, targets::getTargetFiles);
        new StructConfManager().execute(Arrays.asList(values, info, defaults, targets, included));
        // The site value wins in the property values, while the declared default is still what the
        // defaults query reports.
        assertEquals("http://host.example/codebase", values.getPropertyValues().get("wt.server.codebase"));
        assertArrayEquals(new String[] { "a", "b" }, info.getPropertyInfo().getValues());
        assertEquals("http://localhost/codebase", defaults.getDefaultValues().get("wt.server.codebase"));
        // Canonical forms are compared because the reported target path may be spelled differently
        // from root.
        assertEquals(new File(root, "codebase/wt.properties").getCanonicalFile(), targets.getTargetFiles()[0].getCanonicalFile());
        assertTrue(included.getIncludedXconfUrls()[0].toString().endsWith("site.xconf"));
    }

    /** A propagation action named in an xconf is loaded and writes its derived file. */
    @Test
    void propagationAction() throws Exception {
        // The action is named by class name in declarations.xconf and created during propagation;
        // its output escapes the colon in the value, as properties files do.
        Files.writeString(dir.resolve("declarations.xconf"), XconfTestSupport.DECLARATIONS.replace("</Configuration>",
                "  <PropagationAction className=\"" + CodebasePropertiesAction.class.getName() + "\"/>\n</Configuration>"));
        new StructConfManager().execute(new StructConfManagerCommand[] { new Propagate(true, true) });
        String props = XconfTestSupport.read(new File(root, "codebase/action.properties"));
        assertTrue(props.contains("wt.server.codebase=http\\://host.example/codebase"), props);
    }

    /** initThreadLocal sets its own thread's root; a thread without one keeps the global root. */
    @Test
    void threadLocalRoot() throws Exception {
        // The worker sets a thread-local root to codebase and then ends.
        Thread worker = new Thread(() -> Paths.initThreadLocal(dir.resolve("codebase").toFile()));
        worker.start();
        worker.join();
        File[] seen = new File[1];
        // The last constructor argument turns off inheritance of thread-locals, so this thread has
        // no value of its own and must see the global root set in setUp.
        Thread other = new Thread(null, () -> seen[0] = Paths.getProductRootDirectory(), "other", 0, false);
        other.start();
        other.join();
        assertEquals(root.getCanonicalFile(), seen[0]);
    }

    /** An xconf that breaks the grammar is refused. */
    @Test
    void invalidXconfIsRefused() throws Exception {
        // The DOCTYPE ties the file to the xconf grammar, and the unknown Bogus element makes
        // ValidateXconfFile throw from execute when validating as a declaration file.
        Files.writeString(dir.resolve("bad.xconf"), "<?xml version=\"1.0\"?>\n<!DOCTYPE Configuration SYSTEM \"xconf.dtd\">\n<Configuration><Bogus/></Configuration>");
        assertThrows(StructConfManagerException.class, () -> new StructConfManager().execute(
                new StructConfManagerCommand[] { new ValidateXconfFile(dir.resolve("bad.xconf").toFile(), XconfParser.DECLARATION) }));
    }
}
