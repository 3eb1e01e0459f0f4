package com.lorlevik.windchill.install.framework;

import com.lorlevik.windchill.install.util.LocaleUtilities;
import com.lorlevik.windchill.install.util.WCInstallUtilities;
import com.lorlevik.windchill.install.util.prompting.promptingResource;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.SimpleRegistryManager;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.awt.Frame;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * <p>
 * This class is the base class for all install actions to be
 * performed during an installation process (as denoted by the
 * Install Action Node "Custom Code" action "Method" attribute).
 * </p>
 * <p>
 * It provides a broad set of features to any action implementation.
 * </p>
 */
public abstract class InstallAction extends CustomCodeAction
	implements WCInstallConstants, VariableAccess, LogAccess, Aborter, VariableCachingMode {

	static final Logger log = Logger.getLogger( InstallAction.class );


	/**
	 * The (optional) frame associated with this action.
	 * If present, this will be used for relative placement of dialogs, etc.
	 */
	private Frame optionalFrame_ = null;

	/**
	 * Variable Access strategy used to access the variables to be used in the
	 * execution of the install action.
	 */
	private AbstractVariableAccess variableAccess_ = null;

	/**
	 * Aborter strategy used to abort the installation process.
	 */
	private Aborter aborter_ = null;

	/**
	 * This is set only by install(InstallerProxy). The nested install(Frame, ...) path and
	 * processCustomAction() leave it null, so methods that dereference it depend on the
	 * installer-hosted entry point.
	 */
	private InstallerProxy installer_proxy = null;
	
	/**
	 * Resolved lazily by getClassLoader() and reused after the first call.
	 */
	private ClassLoader classLoader = null;


    // Manages the mode (enabled/disabled) of variable caching for this action.
    VariableCachingModeMonitor varCachingModeMonitor_ = null;


	/**
	 * Variable caching is neither supported nor enabled by default.
	 */
	protected InstallAction() {
	    this(false, false);
	}


	/**
	 * One monitor per action. Every VariableCachingMode method below delegates to it.
	 */
	public InstallAction(final boolean cachingSupported, final boolean cachingEnabled) {
	    this.varCachingModeMonitor_ = new VariableCachingModeMonitor(this, cachingSupported, cachingEnabled);
	}

	/**
	 * Passes this action as the resource source for rid. Use the Class overload for keys held in
	 * another resource class.
	 */
	public void logMessage(final String rid, final Object[] args) {
		Log.logMessage(this, rid, args);
	}


	public void logMessage(final Class resourceClass, final String rid, final Object[] args) {
		Log.logMessage(resourceClass, rid, args);
	}


	public void logDebugMessage(final String rid, final Object[] args) {
		Log.logDebugMessage(this, rid, args);
	}


	public void logDebugMessage(final Class resourceClass, final String rid, final Object[] args) {
		Log.logDebugMessage(resourceClass, rid, args);
	}


	public void logException(final Throwable t) {
		Log.logException(t);
	}


	public void logNonLocalizedDebugMessage(final String message) {
		Log.logNonLocalizedDebugMessage(message);
	}


	/**
	 * Like the accessors below, this goes through getVariableAccess(). It throws
	 * IllegalStateException if called before an entry point has set the variable store.
	 */
	public Locale getLocale() {
		return getVariableAccess().getLocale();
	}


	public File getTempDir() {
		return getVariableAccess().getTempDir();
	}

	public File getCdRootDir() {
		return getVariableAccess().getCdRootDir();
	}
	
	public File getInstallerDataDir() {
		return getVariableAccess().getInstallerDataDir();
	}


	public File getInstallerDataDir(final File installDir) {
		return getVariableAccess().getInstallerDataDir(installDir);
	}


	public File getLoadPoint() {
		return getVariableAccess().getLoadPoint();
	}


	public File getInstallerDir() {
		return getVariableAccess().getInstallerDir();
	}


	public File getInstallerDir(final String relPath) {
		return getVariableAccess().getInstallerDir(relPath);
	}


	/**
	 * get the full path for installer assembly directory
	 * 
	 * @param installDir install directory
	 * @return File the instance directory
	 */
	public File getInstallerAssemblyDir(final String installDir)
	{
		return (getVariableAccess().getInstallerAssemblyDir(installDir));
	}

	/**
	 * get the full path for install directory
	 * 
	 * @return File the install directory
	 */
	public File getInstallerAssemblyDir(){
		return (getVariableAccess().getInstallerAssemblyDir());
	}
	
	/**
	 *  get AssemblyName
	 *  
	 *  @return assembly name
	 */
	public String getAssemblyName () {
		return (getVariableAccess().getAssemblyName());
	}
	
	
	/**
	 * Determine whether the Install should be running in debug mode.
	 *
	 * @return Return the value of the INSTALL_DEBUG_MODE property.
	 */
	public boolean getInstallDebugMode()
	{
		return ( getVariableAccess().getInstallDebugMode());
	}


	/**
	 * @return The product name of this installation.
	 */
	public String getProductName()
	{
		return (getVariableAccess().getProductName());
	}


	/**
	 * @return Alphanumeric-only string version of the product name of this installation.
	 */
	public String getSanitizedProductName()
	{
		return (getVariableAccess().getSanitizedProductName());
	}


	/**
	 *  @return the title of the installer
	 */
	public String getInstallerTitle() {
		return(getVariableAccess().getInstallerTitle());
	}


	/**
	 * @return the shortened title of the installer
	 */
	public String getInstallerShortTitle() {
		return(getVariableAccess().getInstallerShortTitle());
	}


	/**
	 * Guard for every variable accessor. variableAccess_ is assigned only by one of the three
	 * entry points, and calling earlier fails with a clear IllegalStateException.
	 */
	private AbstractVariableAccess getVariableAccess() {
		if ( variableAccess_ == null )
			throw new IllegalStateException("VariableAccess has not been initialized for " + this); //$NON-NLS-1$

		return variableAccess_;
	}


	/**
	 * Return the value of the variable with the provided name
	 * as an array of <code>String</code>. It is an error to pass
	 * in a variable that has scalar value.
	 *
	 * @param name The name of the variable to return.
	 * @return The <code>String</code> array contained by the variable
	 *         with the provided name.
	 */
	public String[] getVariableArray(final String name) {
		return getVariableAccess().getVariableArray(name);
	}


	public String getVariableArrayAsString(final String name)
	{
		return ( getVariableAccess().getVariableArrayAsString(name) );
	}


	public String getVariableArrayAsStringWithNullAsNullRef(final String name)
	{
		return ( getVariableAccess().getVariableArrayAsStringWithNullAsNullRef(name) );
	}


	/**
	 * Set the variable with the provided name to a <code>String</code>
	 * array. It is an error to pass in a variable that has a scalar value.
	 *
	 * @param name The name of the variable to set the value for.
	 * @param value The value to set on the variable.
	 */
	public void setVariableArray(final String name, final String[] value) {
		getVariableAccess().setVariableArray(name, value);
	}

	/**
	 * Add the provided value to the <code>String</code> array held by the
	 * variable with the provided name.
	 *
	 * @param name The name of the variable to set the value for.
	 * @param value The value to add to the variable.
	 * @param allowDups allow duplicates? true=yes, false=no.
	 */
	public void addToVariableArray(final String name, final String value, final boolean allowDups)
	{
		getVariableAccess().addToVariableArray(name, value, allowDups);
	}


	public boolean variableArrayContains(final String name, final String value ,final boolean isCaseSensitive) {
		return ( getVariableAccess().variableArrayContains(name, value, isCaseSensitive) );
	}


	/**
	 * Return the value of the variable with the provided name
	 *
	 * @param name The name of the variable to return.
	 * @return The value of the variable.
	 */
	public String getVariable(final String name) {

		return getVariableAccess().getVariable(name);
	}


	/**
	 * Return the value of the variable with the provided name as a String
	 * Unless the variable is set (to zero length string) then it is treated
	 * as if it were not set (and <code>null</code> is returned)
	 *
	 * @param name The name of the variable to return.
	 * @return The value of the variable.
	 */
	public String getVariableAsStringWithNullAsNullRef(final String name)
	{
		return getVariableAccess().getVariableAsStringWithNullAsNullRef(name);
	}


	/**
	 * isVariableNullOrNullRef is meant to be an easiser way to test if a variable
	 * is not set (or is set to zero-length string).
	 *
	 * @param name Name of variable to test for null value.
	 * @return <code>true</code> if variable is <code>null</code> or zero-length <code>String</code>.
	 */
	public boolean isVariableNullOrNullRef(final String name)
	{
		return ( getVariableAccess().isVariableNullOrNullRef(name) );
	}

	public boolean isVariableArrayNullOrNullRef(final String name)
	{
		return ( getVariableAccess().isVariableArrayNullOrNullRef(name) );
	}


	/**
	 * Set the variable with the provided name to a <code>String</code>
	 * value.
	 *
	 * @param name The name of the variable to set the value for.
	 * @param value The value to set on the variable.
	 * @return The value that the variable was set to.
	 */
	public String setVariable(final String name, final String value)
	{
		return ( getVariableAccess().setVariable(name, value) );
	}


	/**
	 * Set the variable with the provided name to a <code>String</code>
	 * value.
	 * Allow suppressing the log entry of the variable change.
	 *
	 * @param name The name of the variable to set the value for.
	 * @param value The value to set on the variable.
	 * @param logChange whether the change is logged
	 * @return The value that the variable was set to.
	 */
	public String setVariable(final String name, final String value, final boolean logChange)
	{
		return ( getVariableAccess().setVariable(name, value, logChange) );
	}


	/**
	 * return Hashtable of all variables.
	 *
	 * @return Hashtable of all variables (names and values).
	 */
	public Hashtable getVariables()
	{
		return ( getVariableAccess().getVariables() );
	}


	/**
	 * Substitute variable value into string that contains variable references.
	 * Variable reference format is: $VARIABLE_NAME$
	 * A null string means a NullReference.
	 *
	 * A double dollar ("$$") stands for a single dollar character.
	 *
	 * @param input String containing variable references.
	 * @return String containing resolved variable values.
	 */
	public String substituteVariable(final String input) {
		return getVariableAccess().substituteVariable(input);
	}


	/**
	 * same as substituteVariable(), but if variable is null or NULLREF, then the value for the variable is deleted.
	 *
	 * @param input String containing variable references.
	 * @return String containing resolved variable values.
	 */
	public String substituteVariableWithNullAsNullRef(final String input) {
		return getVariableAccess().substituteVariableWithNullAsNullRef(input);
	}


	/**
	*  determine whether the install process is performed in silent install mode
	*
	*  @return boolean True for silent install mode
	*/
	public boolean isSilentInstall()
	{
		return ( getVariableAccess().isSilentInstall() );
	}


	/**
	 * Lets callers test readiness without triggering the IllegalStateException from
	 * getVariableAccess().
	 */
	public boolean isVariableAccessInitialized() {
		return ( variableAccess_ != null );
	}


	/**
	*  Return the output data stream used for logging uninstall related information
	*  during installation
	*
	*  @return output stream DataOutput object
	*/
	public DataOutput getUninstallDataOutput()
	{
		// This depends on installer_proxy, which only install(InstallerProxy) sets.
		return ( installer_proxy.getLogOutput() );
	}


	/**
	*  Return the install mode SimpleRegistryManager object. Used for interacting
	*  with the windows registry. Not applicable for non windows platforms
	*
	*  @return install mode simple registry manager. not applicable for non
    *          windows platforms.
    */
	public SimpleRegistryManager  getInstallSimpleRegistryManager()
	{
	    // This also depends on installer_proxy being set by install(InstallerProxy).
	    return ((SimpleRegistryManager)installer_proxy.getService( SimpleRegistryManager.class ));
	}


	/**
	 * Since this method returns an Interface, we have to be care when
	 * extending InstallerProxy to provide new methods.
	 * 
	 * @return The InstallerProxy is very useful for many things, such
	 * as accessing Actions in a Task Group.
	 */
	public InstallerProxy getInstallerProxy() {
		return installer_proxy;
	}

	/**
	 * Return the Install Status message to be displayed during the execution
	 * of this install action and installation.
	 * The default implementation will simply return "Installing {0}" where {0}
	 * is the name of this Action instance class without its first package segment.
	 * 
	 * @return Install Status value.
	 */
	public String getInstallStatusMessage() {
		// Example: "com.lorlevik.windchill.install.Foo" becomes "ptc.windchill.install.Foo". A name
		// with no dot gives indexOf -1, so substring(0) keeps it whole.
		final String fullClassName = getClass().getName();
		// Strip the leading package segment
		final String className = fullClassName.substring( fullClassName.indexOf( "." ) + 1 );
		return LocaleUtilities.localize( frameworkResource.class, "15", new Object[] { className } );
	}


	/**
	 * Return the Uninstall Status message to be displayed during the execution
	 * of this uninstall action and installation.
	 * The default implementation will simply return same as getInstallStatusMessage().
	 *
	 * @return Uninstall Future Change Message
	 */
	public String getUninstallStatusMessage() {
		return getInstallStatusMessage();
	}


	/**
	 * Locates the a frame if one is available from the installer/uninstaller proxy
	 * provided by InstallAnywhere/UninstallAnywhere.
	 * 
	 * @param installerProxy
	 *            The proxy passed to the install()/uninstall() method.
	 */
	private void setFrameFromProxy( final InstallerProxy installerProxy ) {
		// Without a proxy or a GUIAccess service, optionalFrame_ stays null and dialogs get no
		// parent frame.
		if ( installerProxy != null ) {
			final GUIAccess guiAccess = (GUIAccess) installerProxy
					.getService( GUIAccess.class );
			if ( guiAccess != null ) {
				optionalFrame_ = guiAccess.getFrame();
			}
		}
	}

	/**
	 * The entry point for installer hosted install actions.
	 * 
	 * @param installerProxy
	 *            The InstallAnywhere object that we're being called by.
	 * @throws FatalInstallException,
	 *             NonfatalInstallException
	 */
	public final void install( final InstallerProxy installerProxy )
			throws FatalInstallException, NonfatalInstallException {
		try {
			// The proxy is stored first and the frame is resolved before IAAborter is built, so
			// the aborter gets the frame if one exists. Log.init needs the variable store before
			// the header is written.
			installer_proxy = installerProxy;

			setFrameFromProxy( installerProxy );

			variableAccess_ = new IAVariableStore( installerProxy );
			InitializeToTemp.init( variableAccess_ );
			Log.init( variableAccess_ );
			Log.logHeaderFor( this );

			aborter_ = new IAAborter( this, installerProxy, optionalFrame_ );

			run();
		}
		// Redirect the NonfatalInstallException which was thrown to pause the
		// installer.
		catch ( final NonfatalInstallException e ) {
			// NonfatalInstallException is rethrown untouched so the installer can pause. It must
			// be caught before the Throwable clause, which would otherwise turn the pause into an
			// abort.
			throw e;
		}
		// If we’re being stopped, re-throw the ThreadDeath…
		catch ( final ThreadDeath td )
		{
			// ThreadDeath must propagate so the thread really stops. Without this clause the
			// Throwable handler below would swallow it.
			throw td;
		}
		// If there was a general Java Exception, log and report it.
		catch ( final Throwable t )
		{
			// The trace is printed first so it survives even if logging itself fails.
			t.printStackTrace();
			try
			{
				// logException can itself throw InstallFrameworkException. That is only printed,
				// so the abort below still runs.
				logException( t );
			}
			catch ( final InstallFrameworkException ifee )
			{
				ifee.printStackTrace();
			}
			finally {
				// The log is flushed before aborting so the recorded exception reaches the log
				// before the aborter acts.
				flushLog();
			}

			if ( aborter_ == null ) {
				aborter_ = new IAAborter( this, installerProxy, optionalFrame_ );
			}
			// Reports message "26" with the failing Throwable as its cause and exit code -1.
			abortInstallation( frameworkResource.class, "26",
					null, t, -1 );
		} 
		finally {
			// The footer and flush run on every path: normal return, rethrow, or return from the
			// abort above.
			Log.logFooterFor( this );
			flushLog();
		}
	}

	/**
	 * Globalize our primary method used invoke a second action.
	 * 
	 * @param action
	 * @throws Exception
	 */
	public final void invoke( final InstallAction action ) throws Exception {
		// The nested action shares this action's frame, variable store and aborter. Variables it
		// sets are visible here, and its aborts use the same strategy. Call this only after this
		// action's own entry point has run, or those values are null.
		action.install( optionalFrame_, variableAccess_, aborter_ );
	}


	/**
	 * <p>
	 * The entry point for installer hosted install actions.
	 * <p>
	 * <p>
	 * Clients should not directly call this, this mechanism should only be used
	 * by the framework calling the implementation of an action.
	 * </p>
	 * 
	 * @param frame
	 *            The (optional) frame associated with this action.
	 *            If present, this will be used for relative placement of
	 *            dialogs, etc.
	 * @param variableAccess
	 *            Variable access strategy for this action.
	 * @param aborter
	 *            The current aborter strategy (possibly that of the parent).
	 * @throws Exception
	 */
	final void install( final Frame frame, final AbstractVariableAccess variableAccess,
			final Aborter aborter ) throws Exception {
		try {
			// The fields are overwritten, not merged. An instance invoked again takes on the
			// latest caller's context.
			optionalFrame_ = frame;
			variableAccess_ = variableAccess;
			aborter_ = aborter;

			// Choose the SAXParserFactory implementation used within the context of
			// this install action.
			try {
		    	// Prefer the Apache-based implementation embedded into the JDK under com.sun.org.
		    	Class.forName("com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
		    	
				// System.setProperty is JVM-wide, so after this point the choice affects every SAX
				// factory lookup in the process, not just this action.
				System.setProperty("javax.xml.parsers.SAXParserFactory", "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");

            
		    } catch (ClassNotFoundException e) {
		    	
		    	// Otherwise fall back to the stand-alone Apache implementation.
		    	System.setProperty("javax.xml.parsers.SAXParserFactory", "org.apache.xerces.jaxp.SAXParserFactoryImpl");
		    }
			// This runs before Log.init and run(). Keep that order.
			InitializeToTemp.init(variableAccess_);
			Log.init(variableAccess_);
			Log.logHeaderFor(this);

			// Unlike install(InstallerProxy), this path neither logs nor aborts on failure.
			// Exceptions from run() propagate to the invoking action, and only the footer and
			// flush are guaranteed.
			run();
		}
		finally {
			Log.logFooterFor( this );
			flushLog();
		}
	}

	/**
	 * <p>
	 * This method instantiates the action's descendant and invokes it's main
	 * execution method -- <code>process()</code> in a headless environment --
	 * outside of the InstallAnywhere/UninstallAnywhere environment.
	 * </p>
	 * <p>
	 * This is meant as a single way to test implementation of a CustomCodeAction
	 * method outside of the InstallAnywhere/UninstallAnywhere execution framework.
	 * </p>
	 * 
	 * @param args
	 *            Command line arguments.
	 */
	public final void processCustomAction( final String[] args ) {
		// Set up our Variable Access strategy to be based on standard input.
		try {
			// args are parsed as "--load <properties file>" and key='value' pairs. An IOException
			// here is treated as a usage error.
			variableAccess_ = new PropertiesVariableStore( args );
			Log.init( variableAccess_ );
			Log.logHeaderFor( this );
			aborter_ = new ConsoleAborter( this );
		}
		catch ( final IOException e ) {
			// Notify the user how to properly use this thing...
			log.debug( "   Usage:" );
			log.debug( "" );
			log.debug( "      java " + getClass().getName() + " [--load <properties file>] [key='value']*" );

			// Exit code -1 means the arguments could not be loaded. run() is never reached.
			System.exit( -1 );
		}

		try {
			// Now invoke the proper entry point.
			run();
		}
		// If we're being stopped, re-throw the ThreadDeath...
		catch( final ThreadDeath td )
		{
			throw td;
		}
		// If there was a general Java Exception, log and report it.
		catch ( final Throwable t ) {
			// The failure is logged and not rethrown. Success and failure alike end in
			// System.exit(-2) below.
			t.printStackTrace();
			logException( t );
		} finally {
			Log.logFooterFor( this );
			flushLog();
		}

		// Whatever happened, the fact that we got here means we need to bail out.
		System.exit( -2 );
	}

	/**
	 * <p>
	 * Core functionality (called by both <code>install()</code> and
	 * <code>processCustomAction()</code>) of this mechanism invoking the
	 * derived action's core process.
	 * </p>
	 * 
	 * @throws Exception
	 */
	private void run() throws Exception {

		// The store is initialized before anything below reads a variable from it, including
		// getLocale().
		getVariableAccess().init();

		// Make sure to set the parser supplied with the platform to be the parser
		// used at this time for generating other XML files (within the context of
		// this install action.)
		WCInstallUtilities.setParser();

		// A null locale leaves the JVM default unchanged.
		final Locale locale = getLocale();
		
		if ( locale != null ) {
			// Locale.setDefault is JVM-wide and stays in effect after this action. It is set
			// before initLocalizationForSwing(), whose localize calls pass no explicit locale.
			Locale.setDefault( locale );
		}

		initLocalizationForSwing();
		
		// Output buffered during setup is flushed so it is not interleaved with output from
		// process().
		System.out.flush();
		System.err.flush();
		flushLog();
		
		// This sets the InstallAction-based class that's about to run
		// as the class on which the variable-caching state is monitored.
		try {
			// Before calling process(), let the VarCachingMode monitor know that it's about
			// to be running on this class.
			this.beginCachedVariablesModeMonitoring(this);
			
			// This call causes a CustomCodeAction (or any inherited subclass impl)
			// to run the process specific to it.
			process();

		} finally {
			// This runs whether process() returns or throws, so each
			// beginCachedVariablesModeMonitoring call is always paired with
			// endCachedVariablesModeMonitoring.
			System.out.flush();
			System.err.flush();
			flushLog();

			// After calling process(), let the VarCachingMode monitor know that
			// this action has finished.
			this.endCachedVariablesModeMonitoring();

 		}
	}


	/**
	 * Initializes localization for Swing components.
	 */
	protected void initLocalizationForSwing() {
		// TODO: do not use localize() directly, instead move keys into a common Resources class.
		UIManager.put( "OptionPane.yesButtonText", LocaleUtilities.localize( promptingResource.class, "12", null ) );
		// UIManager defaults are global to the JVM. These labels, like the one above, apply to
		// every later option pane and file chooser in the process.
		UIManager.put( "OptionPane.noButtonText", LocaleUtilities.localize( promptingResource.class, "13", null ) );
		UIManager.put( "OptionPane.okButtonText", LocaleUtilities.localize( promptingResource.class, "07", null ) );
		UIManager.put( "OptionPane.cancelButtonText", LocaleUtilities.localize( promptingResource.class, "09", null ) );
		UIManager.put( "FileChooser.saveDialogTitleText", LocaleUtilities.localize( promptingResource.class, "16", null ) );
		UIManager.put( "FileChooser.saveInLabelText", LocaleUtilities.localize( promptingResource.class, "17", null ) );
	}


	/**
	 * Flushes the contents of the log file in a safe fashion.
	 */
	private void flushLog() {
		// Any failure other than ThreadDeath is reported and swallowed. Because of that, a flush
		// inside a finally block cannot replace the exception already propagating.
		try {
			Log.flush();
		}
		// If we're being stopped, re-throw the ThreadDeath...
		catch ( final ThreadDeath td )
		{
			// ThreadDeath is rethrown so a stopped thread is not kept alive by the catch below.
			throw td;
		}
		// Don't let this kill the thread.
		catch ( final Throwable t ) {
			synchronized ( System.err ) {
				log.error( "Exception while closing log file.", t );
			}
		}
	}


	/**
	 * The default implementation of this method will do nothing.
	 * Derived classes can override this to provide uninstall specific
	 * functionality.
	 */
	public void uninstall( final UninstallerProxy uninstallerProxy ) {
		// Default implementation is to do nothing.
	}

	/**
	 * The derived class will implement this method in order to provide an
	 * implementation for the Action.
	 * 
	 * @throws Exception
	 */
	public abstract void process() throws Exception;


	/**
	 * Abort the current installation.
	 * 
	 * @param exitCode
	 *            exit code associated with abort.
	 */
	public final void abortInstallation( final int exitCode ) {
		// aborter_ is assigned only by an entry point. Aborting before one has run dereferences
		// null.
		aborter_.abortInstallation( exitCode );
	}


	/**
	 * Abort installation with caller specified termination message.
	 * 
	 * @param message
	 *            Message resource ID as seen in terminate panel.
	 * @param args
	 *            replacement arguments to message ID resource leveraging
	 *            MessageFormat syntax.
	 * @param exitCode
	 *            exit code reported to Operating System.
	 */
	public final void abortInstallation( final String message, final Object[] args,
			final int exitCode ) {
		// This action is used as the resource source for message.
		aborter_.abortInstallation( this, message, args, exitCode );
	}


	/**
	 * Abort installation with caller specified termination message.
	 * 
	 * @param source
	 *            Source class that message resource is located (this class if
	 *            not set).
	 * @param message
	 *            Message resource ID as seen in terminate panel.
	 * @param args
	 *            replacement arguments to message ID resource leveraging
	 *            MessageFormat syntax.
	 * @param exitCode
	 *            exit code reported to Operating System.
	 */
	public final void abortInstallation( final Object source, final String message,
			final Object[] args, final int exitCode ) {
		aborter_.abortInstallation( source, message, args, exitCode );
	}


	/**
	 * Abort installation with caller specified termination message and Throwable
	 * detail.
	 * 
	 * @param message
	 *            Message resource ID as seen in terminate panel.
	 * @param args
	 *            replacement arguments to message ID resource leveraging
	 *            MessageFormat syntax.
	 * @param cause
	 *            Throwable cause associated with abort.
	 * @param exitCode
	 *            exit code reported to Operating System.
	 */
	public final void abortInstallation( final String message, final Object[] args,
			final Throwable cause, final int exitCode ) {
		// This action is used as the resource source for message.
		aborter_.abortInstallation( this, message, args, cause, exitCode );
	}


	/**
	 * Abort installation with caller specified termination message and Throwable
	 * detail.
	 * 
	 * @param source
	 *            Source class that message resource is located (this class if
	 *            not set).
	 * @param message
	 *            Message resource ID as seen in terminate panel.
	 * @param args
	 *            replacement arguments to message ID resource leveraging
	 *            MessageFormat syntax.
	 * @param cause
	 *            Throwable cause associated with abort.
	 * @param exitCode
	 *            exit code reported to Operating System.
	 */
	public final void abortInstallation( final Object source, final String message,
			final Object[] args, final Throwable cause, final int exitCode ) {
		aborter_.abortInstallation( source, message, args, cause, exitCode );
	}

	/**
	 * Instantiates a default dialog using the PTC-wide utilities.
	 * This method is designed to support the display of generic text
	 * in a dialog without the requirement to register the method as
	 * a CallMethodWithStringArrayArgument.
	 * 
	 * @param title
	 * @param text
	 * @param messageType
	 */
	protected void displayDialog( final String title, final String text,
			final int messageType )
	{
		// In silent mode no dialog is shown. The title and text go only to the debug log, and
		// messageType is unused.
		if ( isSilentInstall() )
		{
			// TODO: Notify via system.out?
			log.debug( title );
			log.debug( text );
		}
		else
		{
			WCInstallUtilities.showOptionPane( optionalFrame_, text, title, messageType );
		}		
	}


	/**
	 * Instantiates a default dialog using the PTC-wide utilities.
	 * This method is designed to support the display of generic text
	 * in a dialog without the requirement to register the method as
	 * a CallMethodWithStringArrayArgument.
	 * 
	 * This method uses this class for the title and message resources.
	 * 
	 * @param titleKey
	 * @param titleArgs
	 * @param messageKey
	 * @param messageArgs
	 * @param messageType
	 */
	public void displayDialog( final String titleKey, final Object[] titleArgs,
			final String messageKey, final Object[] messageArgs, final int messageType ) {
		// Both title and message keys are resolved against this action.
		displayDialog( this, titleKey, titleArgs, this, messageKey, messageArgs, messageType );
	}


	/**
	 * Instantiates a default dialog using the PTC-wide utilities.
	 * This method is designed to support the display of generic text
	 * in a dialog without the requirement to register the method as
	 * a CallMethodWithStringArrayArgument.
	 * 
	 * This method uses this class's locale for localization.
	 * 
	 * @param titleSource The class from which the title's resources come from.
	 * @param titleKey The key for the title's text.
	 * @param titleArgs The arguments for the title's text.
	 * @param messageSource The class from which the message's resources come from.
	 * @param messageKey The key for the message's text.
	 * @param messageArgs The arguments for the message's text.
	 * @param messageType
	 */
	public void displayDialog( final Object titleSource, final String titleKey, final Object[] titleArgs,
			final Object messageSource, final String messageKey, final Object[] messageArgs, final int messageType ) {
		
		// Both strings are localized with getLocale(), so this needs the variable store to be
		// initialized.
		displayDialog(LocaleUtilities.localize(titleSource, titleKey, titleArgs, getLocale())
					, LocaleUtilities.localize(messageSource, messageKey, messageArgs, getLocale())
					, messageType);
	}

	/**
	 * See {@link WCInstallUtilities} for more information.
	 * @return The {@link ClassLoader} instance which includes the path that
	 * contains this {@link InstallAction} implementation class.
	 */
	protected ClassLoader getClassLoader() {
		// The loader is resolved once and then reused for this instance.
		if ( classLoader == null )
			classLoader = WCInstallUtilities.getClassLoader( this );
		return classLoader;
	}

	/**
	 * @param resource
	 * @return A URL (or null) for the provided resource in the InstallAnywhere environment or in the CWD.
	 */
	public URL getResource( final String resource ) {
	    // First ask the InstallerProxy to locate the resource; otherwise fall back to
	    // the local class loader.
	    //
	    // TODO: Move to WCInstallUtilities to keep it all in one place.

		InstallerProxy installerProxy = InstallAction.installerProxy;
		final URL iaURL = (installerProxy == null) ? null : installerProxy.getResource( resource );

		// The class loader is consulted only when the installer returns no URL. Message "25" is
		// logged on each fallback.
		if ( iaURL != null )
			return ( iaURL );
		else {
			Log.logMessage(frameworkResource.class, "25", null);
			// This may return null if the class loader cannot find the resource either.
			return getClassLoader().getResource( resource );
		}
	}


	/**
	 * Throw a non-fatal exception to pause the installer.
	 * 
	 * @throws NonfatalInstallException
	 */
	protected void throwNonFatalInstallException() throws NonfatalInstallException {
		// Thrown out of install(InstallerProxy) unchanged, so the installer pauses rather than
		// aborts.
		throw new NonfatalInstallException();
	}


	/**
	 * Throw a non-fatal exception to pause the installer.
	 * This version will treat the provided key/args as relative to the provided
	 * source.
	 * 
	 * @throws NonfatalInstallException
	 */
	protected void throwNonFatalInstallException( Object source, String key, Object[] args ) throws NonfatalInstallException {
		// Uses the three-argument localize, unlike displayDialog, which passes getLocale()
		// explicitly.
		throw new NonfatalInstallException( LocaleUtilities.localize(source, key, args) );
	}
	
	
	/**
	 * Throw a non-fatal exception to pause the installer.
	 * This version will treat the provided key/args as relative to the invoking
	 * action's class.
	 * 
	 * @throws NonfatalInstallException
	 */
	protected void throwNonFatalInstallException( String key, Object[] args ) throws NonfatalInstallException {
		// The key and args are resolved relative to this action.
		throwNonFatalInstallException( this, key, args );
	}


	// *****************************************************************************************************
	// *****************************************************************************************************
	// VariableCachingMode interface implementation methods
    public void beginCachedVariablesModeMonitoring(VariableAccess va)
    {
    	// run() calls this with this action just before process(). It must be paired with
    	// endCachedVariablesModeMonitoring().
    	varCachingModeMonitor_.beginCachedVariablesModeMonitoring(va);
    }

    
    public void endCachedVariablesModeMonitoring()
    {
    	varCachingModeMonitor_.endCachedVariablesModeMonitoring();
    }

    
    public boolean cachedVariablesNeedUpdating()
    {
    	return( varCachingModeMonitor_.cachedVariablesNeedUpdating() );
    }
    

    public boolean isVariableCachingSupported()
    {
    	return( varCachingModeMonitor_.isVariableCachingSupported() );
    }
    

    public boolean isVariableCachingModeEnabled()
    {
    	return( varCachingModeMonitor_.isVariableCachingModeEnabled() );
    	
    }


	public boolean setEnableVariableCaching(boolean enabled)
    {
    	return( varCachingModeMonitor_.setEnableVariableCaching(enabled) );
    }


	public void clearVariableCachingModeControlVars()
    {
		varCachingModeMonitor_.clearVariableCachingModeControlVars();
    }


	public String getVariableCachingModeVarName()
    {
		return( varCachingModeMonitor_.getVariableCachingModeVarName() );
    }


	public String getVariableCachingModeVarValue()
    {
		return( varCachingModeMonitor_.getVariableCachingModeVarValue() );
    }

    
	public void clearVariableCachingModeVar()
	{
		varCachingModeMonitor_.clearVariableCachingModeVar();
	}


	public String getReloadCachedVariablesVarName()
    {
		return( varCachingModeMonitor_.getReloadCachedVariablesVarName() );
    }
	

	public String getReloadCachedVariablesVarValue()
    {
		return( varCachingModeMonitor_.getReloadCachedVariablesVarValue() );
    }
	

	public void clearReloadCachedVariablesVar()
	{
		varCachingModeMonitor_.clearReloadCachedVariablesVar();
	}

	// *****************************************************************************************************
	// *****************************************************************************************************
	
}
