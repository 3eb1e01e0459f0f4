/*
 * Runs installer custom actions one at a time through StandInHost. vars resets the installer
 * variable store, set adjusts it, get reads it, and install calls an action with a fresh proxy.
 * Each test starts with vars so that values from an earlier test do not leak in. Within a test the
 * store is one shared singleton, so values an action writes stay visible to the next action, and
 * the tests chain actions this way. Ant is driven in process, as a child process through a
 * generated bin/ant script, and as a task from a build file.
 */
package com.lorlevik.windchill.install.actions;

import static com.lorlevik.windchill.install.framework.StandInHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lorlevik.windchill.install.actions.ant.ExecuteAntScriptFromProject;
import com.lorlevik.windchill.install.examples.HelloAction;
import com.lorlevik.windchill.install.framework.InstallerAborter;
import com.lorlevik.windchill.install.framework.Platform;
import com.lorlevik.windchill.install.util.FixJdkPathSlashes;
import com.lorlevik.windchill.util.install.ClickwrapAborter;
import com.lorlevik.windchill.util.install.ExecuteSqlScript;
import com.zerog.ia.api.pub.InstallAborted;
import com.zerog.ia.api.pub.NonfatalInstallException;

/** The installer actions, each run through the stand-in runtime as the installer runs it. */
class InstallActionsTest {

    @TempDir
    File dir;

    @Test
    void variableActions() throws Exception {
        // A and B carry blanks and Q carries quotes for the two trim actions, the backslash path
        // is for FixJdkPathSlashes, and lax.nl.env.SDE_INSTALL is set for the WIDE actions.
        vars(dir, "WC.VARIABLES_TO_TRIM=A,B", "A=  a ", "B=b  ", "WC.VARIABLES_TO_TRIM_QUOTES=Q", "Q=\"q\"",
                "WC_PROMPTED.wt.jdk=C:\\jdk\\bin", "lax.nl.env.SDE_INSTALL=1");
        install(new GetHostNameAction());
        // Only the case is checked, since the real host name varies: the action must store it in
        // lower case.
        assertEquals(get("WC.hostname").toLowerCase(), get("WC.hostname"));
        install(new TrimVariableValues());
        assertEquals("a", get("A"));
        assertEquals("b", get("B"));
        install(new TrimQuotedVariableValues());
        assertEquals("q", get("Q"));
        install(new FixJdkPathSlashes());
        // Each backslash is doubled, turning C:\jdk\bin into C:\\jdk\\bin, and the result is
        // written to WC.wt.jdk and also back into WC_PROMPTED.wt.jdk.
        assertEquals("C:\\\\jdk\\\\bin", get("WC.wt.jdk"));
        assertEquals("C:\\\\jdk\\\\bin", get("WC_PROMPTED.wt.jdk"));
        install(new WIDETurnOffDiskSpaceCheck());
        // whether this is a WIDE install is settled by the first action of the JVM, as in the installer
        assertEquals(Platform.isWIDE() ? "OFF" : null, get("CHECK_DISK_SPACE"));
        // HelloAction only has to run without throwing.
        install(new HelloAction());
    }

    @Test
    void abortsEndTheInstallationWithTheirCode() throws Exception {
        vars(dir, "WC_PROMPTED.ABORT.EXIT_CODE=7", "WC_PROMPTED.ABORT.MESSAGE=stop");
        // InstallerAborter takes its exit code from WC_PROMPTED.ABORT.EXIT_CODE, here 7, while
        // ClickwrapAborter ends with -1 even though that variable is set.
        assertEquals(7, assertThrows(InstallAborted.class, () -> install(new InstallerAborter())).getExitCode());
        assertEquals(-1, assertThrows(InstallAborted.class, () -> install(new ClickwrapAborter())).getExitCode());
    }

    @Test
    void variablesAreSavedAndReadBack() throws Exception {
        File lp = new File(dir, "lp");
        // USER_INSTALL_DIR is the load point; WC_XCONF.wt.demo.prop names the file, relative to
        // it, that receives the value of WC.wt.demo.prop without its WC. prefix.
        vars(dir, "USER_INSTALL_DIR=" + lp, "INSTALLER_SHORT_TITLE=tst", "WC_PROMPTED.port=8080",
                "WC_XCONF.wt.demo.prop=codebase/wt.properties", "WC.wt.demo.prop=hello");
        install(new VariableSaver());
        // The saved file's name is built from INSTALLER_SHORT_TITLE, so tst gives
        // installer/tst-installer.properties below the load point.
        assertTrue(Files.readString(new File(lp, "installer/tst-installer.properties").toPath()).contains("WC_PROMPTED.port=8080"));
        assertTrue(Files.readString(new File(lp, "codebase/wt.properties").toPath()).contains("wt.demo.prop=hello"));

        // The fresh store has no port, so the 8080 checked next can come only from the file that
        // VariableSaver wrote.
        vars(dir, "USER_INSTALL_DIR=" + lp, "INSTALLER_SHORT_TITLE=tst", "WC.variableManagementAction.disableXconf=1");
        install(new VariableInitializer());
        assertEquals("8080", get("WC_PROMPTED.port"));
    }

    @Test
    void wideInstallRemovesThePreviousBuild() throws Exception {
        File lp = new File(dir, "lp");
        new File(lp, "ant").mkdirs();
        vars(dir, "USER_INSTALL_DIR=" + lp, "lax.nl.env.SDE_INSTALL=1");
        // lp/ant stands for an earlier build; it must be gone afterwards only when the JVM counts
        // as a WIDE install.
        install(new WIDERemovePreviousBuild());
        // whether this is a WIDE install is settled by the first action of the JVM, as in the installer
        assertEquals(!Platform.isWIDE(), new File(lp, "ant").exists());
    }

    @Test
    void antTargetsRunInProcessAsChildAndAsTask() throws Exception {
        File build = new File(dir, "build.xml");
        // hello writes "ran for ${who}" to ${out}, broken always fails, and caught runs broken
        // through AntCallWithCatchThrowTask with a message key and its parameter.
        Files.writeString(build.toPath(), "<project default='hello'>"
                + "<target name='hello'><echo file='${out}' message='ran for ${who}'/></target>"
                + "<target name='broken'><fail message='broken'/></target>"
                + "<target name='caught'><taskdef name='antcallcatch' classname='" + AntCallWithCatchThrowTask.class.getName() + "'/>"
                + "<antcallcatch target='broken' resourceBundle='com.lorlevik.windchill.util.install.installResource'"
                + " resourceKey='LOAD_POINT_MISSING' params='MyStep'/></target></project>");
        File out = new File(dir, "out.txt");
        // WC.ANT.PROPNAME.n and WC.ANT.PROPVALUE.n form numbered pairs handed to Ant as
        // properties, here who=inside and out=the path of out.txt.
        vars(dir, "WC.ANT_PROJECT_FILE=" + build, "WC.ANT_TARGETS=hello", "WC.ANT.PROPNAME.1=who",
                "WC.ANT.PROPVALUE.1=inside", "WC.ANT.PROPNAME.2=out", "WC.ANT.PROPVALUE.2=" + out);
        install(new ExecuteAntTargets());
        assertEquals("ran for inside", Files.readString(out.toPath()));
        set("WC.ANT_TARGETS=broken");
        // A failing target ends the installation with InstallAborted instead of letting the
        // BuildException through.
        assertThrows(InstallAborted.class, () -> install(new ExecuteAntTargets()));

        // Ant as a child process: an ant home whose bin/ant starts Ant with ANT_OPTS
        File antHome = new File(dir, "anthome");
        File bin = new File(antHome, "bin/ant");
        bin.getParentFile().mkdirs();
        // The launcher jar and the Ant core jar are located from their classes' code sources, so
        // the script starts the same Ant the tests use.
        String launcher = new File(org.apache.tools.ant.launch.Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        String antJar = new File(Project.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // The script uses /bin/sh and a colon as path separator, so this part runs only on
        // Unix-like systems.
        Files.writeString(bin.toPath(), "#!/bin/sh\nexec '" + System.getProperty("java.home") + "/bin/java' $ANT_OPTS -cp '"
                + launcher + ":" + antJar + "' org.apache.tools.ant.Main \"$@\"\n");
        bin.setExecutable(true);
        // each run consumes the targets and property names it was given
        set("install.ant_home=" + antHome, "WC.ANT_TARGETS=hello", "WC.ANT.PROPNAME.1=who", "WC.ANT.PROPVALUE.1=child",
                "WC.ANT.PROPNAME.2=out");
        // WC.ANT.PROPVALUE.2 is left over from the first run, so out still names out.txt, and the
        // child's message replaces the earlier text.
        install(new ExecuteAntScriptFromProject());
        assertEquals("ran for child", Files.readString(out.toPath()));

        Project p = new Project();
        p.init();
        ProjectHelper.configureProject(p, build);
        // AntCallWithCatchThrowTask turns the failure of broken into a BuildException whose cause
        // is a NonfatalInstallException with the bundle's message and MyStep filled in.
        BuildException e = assertThrows(BuildException.class, () -> p.executeTarget("caught"));
        assertTrue(e.getCause() instanceof NonfatalInstallException);
        assertTrue(e.getCause().getMessage().contains("It is required before running MyStep."), e.getCause().getMessage());
    }

    /** A child Ant that ends with code 0 but reports BUILD FAILED on stderr fails the action. */
    @Test
    void childAntReportingBuildFailedFailsTheAction() throws Exception {
        File build = new File(dir, "build.xml");
        Files.writeString(build.toPath(), "<project default='hello'><target name='hello'/></project>");
        File bin = new File(dir, "anthome/bin/ant");
        bin.getParentFile().mkdirs();
        // some 4000 lines of output come before the failure line
        Files.writeString(bin.toPath(), "#!/bin/sh\ns='output line\n'\nfor i in 1 2 3 4 5 6 7 8 9 10 11 12; do s=\"$s$s\"; done\n"
                + "printf '%s' \"$s\" >&2\necho 'BUILD FAILED' >&2\nexit 0\n");
        bin.setExecutable(true);
        vars(dir, "WC.ANT_PROJECT_FILE=" + build, "WC.ANT_TARGETS=hello", "install.ant_home=" + new File(dir, "anthome"));
        assertThrows(InstallAborted.class, () -> install(new ExecuteAntScriptFromProject()));
    }

    @Test
    void sqlScriptRunsAgainstTheDatabaseGiven() throws Exception {
        File ok = new File(dir, "ok.sql");
        Files.writeString(ok.toPath(), "-- demo\nCREATE TABLE t (id INT);\nINSERT INTO t VALUES (1);\nSELECT COUNT(*) FROM t;\n");
        vars(dir, "USER_INSTALL_DIR=" + dir, "WC.ExecuteSqlScript.sqlScriptPath=" + ok, "WC.ExecuteSqlScript.userName=sa",
                "WC.ExecuteSqlScript.password=x", "WC.ExecuteSqlScript.connectString=jdbc:h2:mem:sqltest;DB_CLOSE_DELAY=-1");
        install(new ExecuteSqlScript());
        try (var c = java.sql.DriverManager.getConnection("jdbc:h2:mem:sqltest", "sa", "x");
                var rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM t")) {
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
        }
        Files.writeString(ok.toPath(), "SELECT * FROM missing_table;");
        // A statement that fails against the database aborts the installation.
        assertThrows(InstallAborted.class, () -> install(new ExecuteSqlScript()));
        set("WC.ExecuteSqlScript.password=");   // two of the three connection variables: refused
        assertThrows(InstallAborted.class, () -> install(new ExecuteSqlScript()));
    }
}
