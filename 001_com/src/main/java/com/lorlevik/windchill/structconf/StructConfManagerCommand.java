package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.xconf.Paths;
import com.lorlevik.windchill.structconf.xconf.UpdateXconf;
import com.lorlevik.windchill.structconf.xconf.XconfParser;

import java.io.File;

/**
 * A StructConfManagerCommand is a command executed by a
 * {@link StructConfManager}.  While executing, it has access to the
 * manager's updaters and target file contents collector.
 **/
public abstract class StructConfManagerCommand implements PropertyFilter {

  /**
   * False by default; settings are then saved only after all commands have run.
   */
  private boolean requiresSaveImmediatelyAfter_;
  
  /**
   * Set only while execute(StructConfManager) is running.
   */
  private StructConfManager manager_;
  
  protected StructConfManagerCommand(){
  }

  /**
   * By default, the StructConfManager will only save its settings
   * onto disk *after* all StructConfManagerCommands have been processed
   * via {@link StructConfManager#execute(Collection)}.  If this
   * property is set to true, the StructConfManager will save
   * to disk immediately after this command is done executing.
   * @return
   */
  boolean requiresSaveImmediatelyAfter() {
    return requiresSaveImmediatelyAfter_;
  }

  /**
   * By default, the StructConfManager will only save its settings
   * onto disk *after* all StructConfManagerCommands have been processed
   * via {@link StructConfManager#execute(Collection)}.  So by
   * default this value is false and if you wish to change it, call this
   * method with a value of true. If the value is true, the StructConfManager will save
   * to disk immediately after this command is done executing.
   * @see #requiresSaveImmediatelyAfter()
   */
  protected void setRequiresSaveImmediatelyAfter(boolean requiresSaveImmediatelyAfter) {
    this.requiresSaveImmediatelyAfter_ = requiresSaveImmediatelyAfter;
  }

  abstract void execute() throws StructConfManagerException;
  
  /**
   * Returns true for every argument, so the collector keeps everything this command might read.
   * Narrowing this reduces what is collected.
   */
  public boolean needsProperty( String filename ) {
    return true;
  }
  
  /**
   * Throws IllegalStateException when called outside execute(StructConfManager).
   */
  StructConfManager getManager() {
    if (manager_ == null) {
      throw new IllegalStateException(
        "Cannot execute StructConfManagerCommand from outside the StructConfManager.");
    } else {
      return manager_;
    }
  }
  
  UpdateXconf getSiteUpdater() {
    return getManager().getSiteUpdater();
  }
  
  UpdateXconf getDeclarativeUpdater() {
    return getManager().getDeclarativeUpdater();
  }
  
  UpdateXconf getUpdater( File f ) {
    // Usage 2 is the same usage getSiteUpdater() passes.
    return getManager().getUpdater(f, XconfParser.SITE);
  }

  UpdateXconf getUpdater( String filename ) {
    // The name is resolved against the product root, so Paths.init must have run first.
    return getManager().getUpdater( new File(Paths.getProductRootDirectory(), filename), XconfParser.SITE );
  }
  
  TargetFileContentsCollector getCollector() throws StructConfManagerException {
    return getManager().getCollector();
  }
  
  /**
   * The manager is set for the duration of execute() and cleared when execute() returns
   * or throws.
   */
  final synchronized void execute( StructConfManager manager ) throws StructConfManagerException {
    this.manager_ = manager;
    try {
      execute();
    } finally {
      this.manager_ = null;
    }
  }
  
}
