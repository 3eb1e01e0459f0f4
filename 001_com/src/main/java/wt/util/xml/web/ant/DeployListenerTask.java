/*
 * Ant task that stores its three string attributes through the setters and, in execute, passes
 * them to a fresh XMLTransformationUtility's addListenerToWebXML along with the web.xml directory.
 */
package wt.util.xml.web.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

import wt.util.xml.web.XMLTransformationUtility;

public class DeployListenerTask extends Task
{
  private String listenerClass;
  private String listenerDescr;
  private String webXmlDir;

  public void setListenerDescr(String listenerDescr) {
    this.listenerDescr = listenerDescr; }

  public void setListenerClass(String listenerClass) {
    this.listenerClass = listenerClass; }

  public void setWebXmlDir(String webXmlDir) {
    this.webXmlDir = webXmlDir; }

  @Override
  public void execute() throws BuildException {
    try {
      XMLTransformationUtility transformationUtility = new XMLTransformationUtility();

      // Attributes left out of the build file stay null and are passed on as null.
      transformationUtility.addListenerToWebXML(this.listenerClass, this.listenerDescr, this.webXmlDir);
    } catch (Exception e) {
      // Any exception is wrapped, cause kept, so Ant fails the build.
      throw new BuildException(e);
    }
  }
}
