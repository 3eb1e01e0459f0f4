/*
 * Command that reads a text file listing one xconf path per line and validates each path in order.
 * It does this by running a ValidateXconfFile command with the same mode under this command's
 * manager. Lines are trimmed, and blank ones are skipped. A failed validation ends the loop and
 * propagates unchanged, while an I/O failure is wrapped with a localized message naming the list
 * file.
 */
package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;
import com.lorlevik.windchill.structconf.xconf.XconfParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

public class ValidateXconfsFromFileList extends StructConfManagerCommand
{
  private static final Logger log = Logger.getLogger(ValidateXconfsFromFileList.class);

  private File listOfFilesFile_;
  private int xconfMode_;

  /**
   * @param mode The xconf mode in which to validate the listed files.
  */
  public ValidateXconfsFromFileList(File listOfFilesFile, int mode)
  {
    this.listOfFilesFile_ = listOfFilesFile;
    this.xconfMode_ = mode;
  }

  synchronized void execute()
    throws StructConfManagerException
  {
    if (log.isDebugEnabled()) log.debug(LocaleUtilities.localize(
      structconfResource.class,
      "242",
      new Object[] {   new Integer(xconfMode_ == XconfParser.DECLARATION ? 1 : 0), listOfFilesFile_ }));

    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(listOfFilesFile_));
      String filePath;
      while ((filePath = reader.readLine()) != null) {
        filePath = filePath.trim();
        if (filePath.length() > 0) {
          (new ValidateXconfFile(filePath, xconfMode_)).execute(getManager());
        }
      }
      reader.close();
      // Clearing the reader after a normal close keeps the finally block from closing it a second
      // time.
      reader = null;
    } catch (IOException ioExc) {
      throw new StructConfManagerException(LocaleUtilities.localize(
        structconfResource.class,
        "243",
        new Object[] {   listOfFilesFile_  }), ioExc);
    } finally {
      // The reader is still set only when reading or validation threw, and a failure while closing
      // it is ignored so the first exception is the one that propagates.
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException ignore) {}
      }
    }
  }
}
