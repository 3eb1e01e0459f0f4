/*
 * Exception raised when target files cannot be written. Its message names every file, and the list
 * is kept so callers can get the files back as an array.
 */
package com.lorlevik.windchill.structconf;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class TargetFilesWriteProtectedException extends PropagationException
{
  static final Logger log = Logger.getLogger(TargetFilesWriteProtectedException.class);

  private ArrayList writeProtectedFiles_;

  TargetFilesWriteProtectedException(ArrayList writeProtectedFilesAList)
  {
    // The message text has to be built by a static helper because nothing may run before the
    // superclass constructor.
    super("The following target files are not writable: " + getWriteProtectedFileList(writeProtectedFilesAList));

    // Assign singular properties of this instance.
    writeProtectedFiles_ = writeProtectedFilesAList;
  }

  private static String getWriteProtectedFileList(ArrayList writeProtectedFileList)
  {
    StringBuffer fileListText = new StringBuffer();
    for (Iterator iter = writeProtectedFileList.iterator(); iter.hasNext(); ) {
      File wpFile = (File)iter.next();
      // Each file starts on a new line with a tab and a dash, so files /a and /b give text ending
      // in line-separator, tab, "- /a", line-separator, tab, "- /b".
      fileListText.append(System.getProperty("line.separator")).append("\t- ").append(wpFile.toString());
    }
    return fileListText.toString();
  }

  public File[] getWriteProtectedFiles()
  {
    return (File[])writeProtectedFiles_.toArray(new File[0]);
  }
}
