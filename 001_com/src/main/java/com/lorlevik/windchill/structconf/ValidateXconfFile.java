/*
 * Command that checks one xconf source, given as a file path or a URL string, for well-formedness
 * and for validity against the xconf DTD in a chosen mode. An XconfException is rethrown inside a
 * StructConfManagerException with an empty message, so all detail travels in the cause.
 */
package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;
import com.lorlevik.windchill.structconf.xconf.XconfException;
import com.lorlevik.windchill.structconf.xconf.XconfParser;
import com.lorlevik.windchill.structconf.xconf.XconfUtil;

import java.io.File;

import org.apache.log4j.Logger;

public class ValidateXconfFile extends StructConfManagerCommand
{
  static final Logger log = Logger.getLogger(ValidateXconfFile.class);

  private String xconfFileOrUrl_;  // The file to be parsed. Can be a file OR a URL!
  private int xconfMode_;

  public ValidateXconfFile(File file, int mode) {
  	// The File form passes on the file's path string, so both constructors validate the same way.
  	this(file.toString(), mode);
  }

  /**
   * @param mode The xconf mode in which to validate the file.
  */
  public ValidateXconfFile(String xconfFileOrUrl, int mode)
  {
    this.xconfFileOrUrl_ = xconfFileOrUrl;
    this.xconfMode_ = mode;
  }

  synchronized void execute()
    throws StructConfManagerException
  {
    // The mode is logged as 1 when it is the declaration mode and as 0 for any other mode.
    if (log.isDebugEnabled()) log.debug(LocaleUtilities.localize(
      structconfResource.class,
      "239",
      new Object[] {   new Integer(xconfMode_ == XconfParser.DECLARATION ? 1 : 0), xconfFileOrUrl_ }));

    try {
      XconfUtil.validateForWellFormednessAndXconfDtdValid(xconfFileOrUrl_, xconfMode_);
    } catch (XconfException exc) {
      throw new StructConfManagerException("", exc);
    }
  }
}
