/*
 * Runs the Ant tasks DeployServletTask and DeployListenerTask against a web.xml that holds one
 * servlet and its mapping. It writes that file and a build file into a temporary directory, loads
 * the build file into an Ant Project and runs its deploy target twice. It then checks that each
 * new entry appears once, and in the right place: the servlet before the existing mapping, the
 * listener before the servlets.
 */
package wt.util.xml.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeployTasksTest {

    @TempDir
    Path dir;

    /** The two tasks, run twice in Ant, add one servlet and one listener to web.xml, before the other entries that must follow them. */
    @Test
    void deployServletAndListener() throws Exception {
        // The tasks get this directory as webXmlDir and edit the web.xml inside it.
        Path webInf = Files.createDirectories(dir.resolve("WEB-INF"));
        Files.writeString(webInf.resolve("web.xml"), "<?xml version=\"1.0\"?>\n<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\">\n"
                + "  <servlet><servlet-name>Old</servlet-name><servlet-class>x.Old</servlet-class></servlet>\n"
                + "  <servlet-mapping><servlet-name>Old</servlet-name><url-pattern>/old</url-pattern></servlet-mapping>\n</web-app>\n");
        // The target declares both tasks through taskdef and passes the WEB-INF path into their
        // attributes.
        Path build = Files.writeString(dir.resolve("build.xml"), "<project default=\"deploy\">\n"
                + "  <taskdef name=\"deployServlet\" classname=\"wt.util.xml.web.ant.DeployServletTask\"/>\n"
                + "  <taskdef name=\"deployListener\" classname=\"wt.util.xml.web.ant.DeployListenerTask\"/>\n"
                + "  <target name=\"deploy\">\n"
                + "    <deployServlet servletName=\"Hello\" servletClass=\"demo.Hello\" servletDescr=\"says hello\" webXmlDir=\"" + webInf + "\"/>\n"
                + "    <deployListener listenerClass=\"demo.Start\" listenerDescr=\"starts\" webXmlDir=\"" + webInf + "\"/>\n"
                + "  </target>\n</project>\n");
        Project project = new Project();
        // init loads Ant's core tasks, such as taskdef, which the build file needs before it can
        // be parsed.
        project.init();
        ProjectHelper.configureProject(project, build.toFile());
        project.executeTarget("deploy");
        // The second run checks that deploying again leaves a single entry for each class, not
        // two.
        project.executeTarget("deploy");
        // Removing all whitespace makes the checks independent of how the tasks indent the file;
        // it also turns the description "says hello" into "sayshello".
        String xml = Files.readString(webInf.resolve("web.xml")).replaceAll("\\s+", "");
        // The new servlet is expected with its description first and load-on-startup 1, directly
        // before a servlet-mapping.
        assertTrue(xml.contains("<servlet><description>sayshello</description><servlet-name>Hello</servlet-name><servlet-class>demo.Hello</servlet-class><load-on-startup>1</load-on-startup></servlet><servlet-mapping>"), xml);
        // The listener is expected right before the existing servlet Old.
        assertTrue(xml.contains("<listener><description>starts</description><listener-class>demo.Start</listener-class></listener><servlet><servlet-name>Old"), xml);
        // The first and last positions of "demo.Hello" are the same only if the class name occurs
        // exactly once.
        assertEquals(xml.indexOf("demo.Hello"), xml.lastIndexOf("demo.Hello"));
        assertEquals(xml.indexOf("demo.Start"), xml.lastIndexOf("demo.Start"));
    }
}
