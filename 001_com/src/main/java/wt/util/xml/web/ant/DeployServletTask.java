/*
 * Ant task whose setters collect a servlet's name, class, description and web.xml directory, which
 * execute forwards to a new XMLTransformationUtility's addServletDefinitionToWebXML.
 */
package wt.util.xml.web.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

import wt.util.xml.web.XMLTransformationUtility;

public class DeployServletTask extends Task
{
  private String servletName;
  private String servletDescr;
  private String servletClass;
  private String webXmlDir;

  public void setServletName(String servletName) {
    this.servletName = servletName; }

  public void setServletDescr(String servletDescr) {
    this.servletDescr = servletDescr; }

  public void setServletClass(String servletClass) {
    this.servletClass = servletClass; }

  public void setWebXmlDir(String webXmlDir) {
    this.webXmlDir = webXmlDir; }

  @Override
  public void execute() throws BuildException {
    try {
      XMLTransformationUtility transformationUtility = new XMLTransformationUtility();

      // The class comes before the description here, unlike the field order; the fourth argument
      // is always null and the fifth is fixed at 1, so neither can be set from the build file.
      transformationUtility.addServletDefinitionToWebXML(this.servletName, this.servletClass, this.servletDescr, null, Integer.valueOf(1), this.webXmlDir);
    } catch (Exception e) {
      // Every failure, checked or unchecked, becomes a BuildException carrying the cause.
      throw new BuildException(e);
    }
  }
}
