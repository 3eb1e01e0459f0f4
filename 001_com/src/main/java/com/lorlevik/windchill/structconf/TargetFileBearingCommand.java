/*
 * Works out which file a command should write a property to. A target file set through the setter
 * wins: a relative name is resolved against the product root directory and then canonicalized.
 * Otherwise the collector's last recorded target file for the named property is used, or null when
 * no file is known. Setter and getters synchronize on the instance.
 */
package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.util.FileUtil;
import com.lorlevik.windchill.structconf.xconf.Paths;

import java.io.File;

import org.apache.log4j.Logger;

public abstract class TargetFileBearingCommand
  extends StructConfManagerCommand
{
  static final Logger log = Logger.getLogger(TargetFileBearingCommand.class);

  private String targetFile_ = null;

  //-------------------Bean-pattern property setter methods------------
  
  public synchronized void setTargetFile(String fname) {
    targetFile_ = fname;
  }
  
  
  protected final synchronized boolean hasTargetFile() {
    return (targetFile_ != null);
  }
  
  //Do not call this method outside of the accessor
  private File getAbsoluteTargetFile() {
    File f = new File(targetFile_);
    if (!f.isAbsolute()) {
      f = new File(Paths.getProductRootDirectory(), targetFile_);
    }
    return FileUtil.canonicalize(f);
  }
  
  protected final synchronized File getTargetFile(String propertyName)
    throws StructConfManagerException
  {
    if (hasTargetFile()) {
      return getAbsoluteTargetFile();
    }
    PropertyInfo pInfo = getCollector().getPropertyInfo(propertyName);
    if (pInfo != null) {
      File tFiles[] = pInfo.getTargetFiles();
      if (tFiles.length > 0) {
        // With several target files recorded, the one at the highest index is returned, so a list
        // of three yields the third.
        return tFiles[tFiles.length-1];
      }
    }
    return null;
  }  
}
