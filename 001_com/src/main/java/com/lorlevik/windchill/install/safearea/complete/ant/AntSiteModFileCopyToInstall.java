/*
 * Runs the installSiteChanges target of bin/swmaint.xml under the install directory through the
 * AntExecute base, passing one property and a custom environment. The run is bracketed by
 * localized start, success and failure messages. The three constructors only forward Java home,
 * the install directory and the optional debug, verbose and Ant options to the base.
 */
package com.lorlevik.windchill.install.safearea.complete.ant;

import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.ant.AntExecute;
import com.lorlevik.windchill.install.tpatch.ant.AntExecutionCustomEnvironment;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class AntSiteModFileCopyToInstall extends AntExecute {

	public AntSiteModFileCopyToInstall(File javaHome, File installDir) {
		super(javaHome, installDir);
	}

	public AntSiteModFileCopyToInstall(File javaHome, File installDir, boolean enableDebug,
			boolean enableVerbose) {
		super(javaHome, installDir, enableDebug, enableVerbose);
	}

	public AntSiteModFileCopyToInstall(File javaHome, File installDir, boolean enableDebug,
			boolean enableVerbose, String antOpts) {
		super(javaHome, installDir, enableDebug, enableVerbose, antOpts);
	}

	protected Properties generateSiteModFileCopyToInstallProperties() throws IOException {
		Properties properties = new Properties();
		// maint.verbose is set to "true" here whatever enableVerbose flag was given to the
		// constructor.
		properties.put("maint.verbose",  "true");
		return properties;
	}

	private String[] getCustomEnvVariables() {
		AntExecutionCustomEnvironment antEnv = new AntExecutionCustomEnvironment();
		return antEnv.getCustomEnvVariables();
	}

	public void executeSiteModFileCopyToInstall() throws Exception{
		Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "141", null));
		// The flag becomes true only after the success message, so any exception from the Ant run
		// leaves it false.
		boolean successfulAntExecution = false;
		try {
			// For example, an install directory of /opt/wt gives /opt/wt/bin/swmaint.xml, using
			// the base's fileSeperator between parts.
			File antScriptFile = new File(getInstallDir().toString() + fileSeperator + "bin" + fileSeperator + "swmaint.xml");
			executeAntTarget(antScriptFile, "installSiteChanges", generateSiteModFileCopyToInstallProperties(), getCustomEnvVariables());
			Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "142", null));
			successfulAntExecution = true;
		}
		finally {
			// On failure the error message prints here and the exception still propagates to the
			// caller.
			if(!successfulAntExecution){
				Utilities.displayResourceErrString(LocaleUtilities.localize(tpatchResource.class, "143", null));
			}
		}
	}

}
