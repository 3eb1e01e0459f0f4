/*
 * Runs XconfManagerAntImpl as an Ant task from a build file generated in a temporary directory,
 * against a product root made by XconfTestSupport. The "set" target sets wt.logs.enabled with
 * propagation, and the test then finds the value in codebase/wt.properties. The "bad" target
 * passes action "rename", which the task must reject with a BuildException.
 */
package com.lorlevik.windchill.structconf;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XconfManagerAntImplTest {

    @TempDir
    Path dir;

    private static Project project(Path buildFile, File root) {
        Project project = new Project();
        // init must come first, because it loads Ant's default task and type definitions that the
        // parsed build file relies on.
        project.init();
        // The property is set before the build file is parsed, so every ${wt.home} in the task
        // attributes resolves to the product root; an Ant user property cannot be overridden by
        // the build file.
        project.setUserProperty("wt.home", root.getPath());
        ProjectHelper.configureProject(project, buildFile.toFile());
        return project;
    }

    /** Set and propagate through the task declared with a taskdef. */
    @Test
    void setAndPropagateInAnt() throws Exception {
        File root = XconfTestSupport.productRoot(dir.resolve("root"));
        Path build = Files.writeString(dir.resolve("build.xml"), "<project default=\"set\">\n"
                + "  <taskdef name=\"xconfmanager\" classname=\"" + XconfManagerAntImpl.class.getName() + "\"/>\n"
                + "  <target name=\"set\"><xconfmanager wtHome=\"${wt.home}\" propertyName=\"wt.logs.enabled\" propertyValue=\"true\" propagate=\"true\"/></target>\n"
                + "  <target name=\"bad\"><xconfmanager wtHome=\"${wt.home}\" action=\"rename\" propertyName=\"x\"/></target>\n"
                + "</project>\n");
        Project project = project(build, root);
        // "set" runs first because the assertion reads the file it writes; "bad" runs afterwards
        // on the same configured project.
        project.executeTarget("set");
        assertTrue(XconfTestSupport.read(new File(root, "codebase/wt.properties")).contains("wt.logs.enabled=true"));
        assertThrows(BuildException.class, () -> project.executeTarget("bad"));
    }
}
