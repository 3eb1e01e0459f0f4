package com.lorlevik.windchill.install.actions;

import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.util.LocaleUtilities;
import com.zerog.ia.api.pub.NonfatalInstallException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Install action that runs targets of an Ant project file. It passes properties from addProperty()
 * and from an optional properties file, and subclasses prepare the run in setup().
 */
public abstract class AntTargetsAction extends InstallAction
{
	/** The Logger for this class */
	static final Logger log = Logger.getLogger( AntTargetsAction.class );

	/**
	 * Path (like /foo/bar/baz/ant.xml) of the Ant project to run.
	 */
	private String antProjectFile;

	/**
	 * A comma or white space-separated list of Ant target names from the Ant
	 * project. Defaults to executing the default target if not specified.
	 */
	private String antTargets;

	/**
	 * System independent path (like /foo/bar/baz/install.props)
	 * of properties to pass to the Ant project.
	 * Specifying this property will pass the contents of the resulting properties
	 * file to the Ant project. Defaults to not passing external properties.
	 */
	private String antPropertiesFile;

	/**
	 * Whether or not installer variable replacement should be actively
	 * performed for variable values of Ant properties to be passed to the Ant
	 * project. Defaults to <CODE>true</CODE>.
	 */
	private boolean antPropsSubstIaVars = true;

	/**
	 * Whether to throw exceptions resulting from Ant target execution (false by default)
	 * or, in interactive installs, simply catch them and "ground them out" by showing
	 * their message in popup dialog (true).
	 */
	private boolean antGroundOutNonFatalExceptions;

	public void setAntProjectFile( String absProfile )
	{
		this.antProjectFile = absProfile;
	}

	public void setAntTargets( String targets )
	{
		this.antTargets = targets;
	}

	public void setAntPropertiesFile( String absPropFile )
	{
		this. antPropertiesFile = absPropFile;
	}

	public void setAntPropsSubstIaVars( boolean substituteIaVarsStr )
	{
		this.antPropsSubstIaVars = substituteIaVarsStr;
	}

	public void setAntGroundOutNonFatalExceptions( boolean arg )
	{
		this.antGroundOutNonFatalExceptions = arg;
	}

	private Properties inputProperties = new Properties();

	public void addProperty( String name, String value ) throws Exception
	{
		inputProperties.put( name, value );
	}
	
	public void clearProperties() throws Exception
	{
		inputProperties.clear();
	}
	
	public void process() throws Exception
	{
		try
		{
			// cleanup() runs only when setup and the script both succeed; it is not reached after
			// an exception.
			if (enabled())
			{
				setup();
				executeAntScript();
				cleanup();
			}
		}
		catch (Exception e)
		{
			// Runtime exceptions propagate as they are. Checked exceptions go through
			// handleException.
			if (!(e instanceof Exception) || (e instanceof RuntimeException))
				throw e;
			else
				handleException( e );
		}
	}

	protected boolean enabled() throws Exception
	{
		return true;
	}

	protected abstract void setup() throws Exception;

	protected void cleanup() throws Exception
	{
	}

	private void handleException( Exception e ) throws Exception
	{
		boolean uiMode = !this.isSilentInstall();
		// The failure is swallowed after the dialog only when grounding out is on and the install
		// is interactive. In every other case it is rethrown.
		boolean isEntireBuildStopping = this.antGroundOutNonFatalExceptions && uiMode;
		
		//Failures are reported as NonfatalInstallException; its message is shown in a dialog,
		//and the exception is rethrown unless it is grounded out.

		try {
			//If the caught exception is not an instance of NonfatalInstallException(input exception not originated from ANT xml)
			if (!(e instanceof NonfatalInstallException)) {
				logException(e);
				
				// Walks the cause chain and rethrows the first nested NonfatalInstallException, so
				// its message reaches the dialog.
				for (Throwable innerE = e; innerE != null; innerE = innerE.getCause())
					if (innerE instanceof NonfatalInstallException)
						throw (NonfatalInstallException)innerE; //throw the dedicated Non-Fatal exception 
				/*
				 * No nested NonfatalInstallException was found; report an empty one.
				 */
				throw new NonfatalInstallException("");
			}
			/*
			 * If you reached here then the input exception was a NonfatalInstallException!
			 */
			throw (NonfatalInstallException) e;
		}catch (NonfatalInstallException nfe) {
			String errorMsg = nfe.getMessage();
			// An empty message, such as the one from the fallback above, shows no dialog.
			if (errorMsg != null && errorMsg.length() > 0)
				this.displayDialog( LocaleUtilities.localize(actionsResource.class, "52", new Object[0]),
                    errorMsg,
                    isEntireBuildStopping ? 2 : 0); 
			
			if (!isEntireBuildStopping) throw nfe;
		}	
	}

	private void executeAntScript() throws Exception
	{
		logNonLocalizedDebugMessage("[ExecuteAntTargets] Ant project: " + this.antProjectFile);
		logNonLocalizedDebugMessage("[ExecuteAntTargets] Ant targets: " + this.antTargets);
		logNonLocalizedDebugMessage("[ExecuteAntTargets] Input Property file: " + this.antPropertiesFile);
		if (inputProperties.size()>0){
			logNonLocalizedDebugMessage("[ExecuteAntTargets] Input Properties: ");
			Enumeration enumer = inputProperties.propertyNames();
			while (enumer.hasMoreElements())
			{
				String propName = (String) enumer.nextElement();
				String propValue = inputProperties.getProperty(propName);
				logNonLocalizedDebugMessage("[ExecuteAntTargets]   " + propName + "=" + propValue);
			}
		}
		if (!isEmpty(antPropertiesFile))
			logNonLocalizedDebugMessage("[ExecuteAntTargets] substituteIAVarsString: " + antPropsSubstIaVars);	

		// File properties are loaded after the logging above, so the log lists only addProperty()
		// values. A file entry overrides an addProperty() entry of the same name. Substitution
		// then applies to every entry, not just those from the file.
		processInputFile();
		
		// all subsequent messages come from the Ant build
		logNonLocalizedDebugMessage("BEGINNING ANT SECTION OF BUILD LOG");
		AntUtil.executeAntScript(antProjectFile, processTargets(), inputProperties, getInstallDebugMode());
	}

	private Collection processTargets() throws Exception
	{
		Collection targetList = null;
		if (antTargets != null)
		{
			// Example: "clean, build\tdist" gives [clean, build, dist]. A null list, or an empty
			// one from a blank string, makes AntUtil run the default target.
			StringTokenizer st = new StringTokenizer(antTargets, " \t\n\r\f,");
			targetList = new ArrayList(st.countTokens());
			while (st.hasMoreTokens())
			{
				targetList.add(st.nextToken());
			}
		}
		return targetList;
	}

	private void processInputFile() throws Exception
	{
		if (!isEmpty(antPropertiesFile))
		{
			antPropertiesFile = antPropertiesFile.trim();
			// Both separator styles are accepted and converted to the platform's separator.
			if (File.separatorChar == '/')
			{
				antPropertiesFile = antPropertiesFile.replace('\\', '/');
			}
			else 
			{
				antPropertiesFile = antPropertiesFile.replace('/', '\\');
			}

			FileInputStream fis = null;
			BufferedInputStream bis = null;
			try
			{
				// read in properties
				fis = new FileInputStream(antPropertiesFile);
				bis = new BufferedInputStream(fis);
				inputProperties.load(bis);
			}
			finally
			{
				if (bis != null)
					bis.close();
				if (fis != null)
					fis.close();
			}

			// substitute installer variables in the loaded values
			inputProperties = getSubstitutedProperties(inputProperties,
					antPropsSubstIaVars);
		}
	}

	private Properties getSubstitutedProperties( Properties input, boolean substituteIaVarsString )
		throws Exception
	{
		// Without substitution the input is returned as is. With substitution, a new Properties
		// receives only entries whose substituted value is non-null.
		Properties theProperties = (!substituteIaVarsString)
		? input
		: new Properties();

		if (input != null)
		{
			for (Iterator iter = input.keySet().iterator(); iter.hasNext();)
			{
				String key = (String)iter.next();
				String value = input.getProperty(key);
				if (value != null)
				{
					if (substituteIaVarsString)
					{
						value = substituteVariable(value);
					}

					if (value != null)
					{
						theProperties.put(key, value);
					}
				}
			}
		}

		return theProperties;
	}

	/**
	 * @return <CODE>true</CODE> if argument string is null or empty
	 */
	static public boolean isEmpty( String str )
	{
		return (str == null) || (str.length() == 0);
	}
}
