/*
 * Runs the patch installation's Ant steps using the parsed command-line options. Each private
 * helper builds a new step object from the same five settings (Java home, install directory,
 * debug, verbose, Ant options), calls that object's one execute method, and then discards it.
 * executeAntTargets runs the full sequence when any of four install-mode flags is set.
 * executeSelectiveAntTargets runs only those of four steps whose own flag is set. No step catches
 * exceptions, so a failing step ends the call and the steps after it do not run.
 */
package com.lorlevik.windchill.install.tpatch.ant;

import com.lorlevik.windchill.install.tpatch.ParseInputArguments;

import java.io.IOException;

public class AntTargetsController {

	/**
	 * Every helper reads its settings from this object at call time, so changes made to it after
	 * construction affect later steps; a null value here makes the first step fail with a
	 * NullPointerException.
	 */
	private ParseInputArguments ParseInputArgumentsObj = null;

	/**
	 * Keeps the caller's object itself rather than a copy, and does no work of its own, so nothing
	 * runs until one of the execute methods is called.
	 */
	public AntTargetsController(ParseInputArguments ParseInputArgumentsObj) throws IOException{
		this.ParseInputArgumentsObj = ParseInputArgumentsObj;
	}

	/**
	 * Passes the phase name through to executeCustomTeamTargetsProperties; the two wrappers below
	 * supply the names used before and after the deployment steps in executeAntTargets.
	 */
	private void executeCustomTeamTargets(String targetPhase) throws Exception{
		new AntCustomTeamTargets(ParseInputArgumentsObj.getJavaHome(), ParseInputArgumentsObj.getInstallDir(),
				ParseInputArgumentsObj.getAntDebug(), ParseInputArgumentsObj.getAntVerbose(),
				ParseInputArgumentsObj.getAntOpts()).executeCustomTeamTargetsProperties(targetPhase);
	}

	/**
	 * Runs first in the full sequence, so team-defined targets for this phase act before any
	 * built-in step.
	 */
	private void executeCustomTeamTargetsPostExtractPreDeployment() throws Exception{
		executeCustomTeamTargets("postExtractPreDeployment");
	}

	/**
	 * Runs last in the full sequence, after every built-in step has finished.
	 */
	private void executeCustomTeamTargetsPostExtractPostDeployment() throws Exception{
		executeCustomTeamTargets("postExtractPostDeployment");
	}

	private void executeModuleRtConfigure() throws Exception {
		new AntConfigureModuleRt(ParseInputArgumentsObj.getJavaHome(), ParseInputArgumentsObj.getInstallDir(),
				ParseInputArgumentsObj.getAntDebug(), ParseInputArgumentsObj.getAntVerbose(),
				ParseInputArgumentsObj.getAntOpts()).executeConfigureModuleRt();
	}

	private void executeLorvitecJarDeployment() throws Exception{
		new AntLorvitecJarDeployment(ParseInputArgumentsObj.getJavaHome(), ParseInputArgumentsObj.getInstallDir(),
				ParseInputArgumentsObj.getAntDebug(), ParseInputArgumentsObj.getAntVerbose(),
				ParseInputArgumentsObj.getAntOpts()).executeLorvitecJarDeployment();
	}

	private void executeGWTDeployment() throws Exception{
		new AntGWTDeployment(ParseInputArgumentsObj.getJavaHome(), ParseInputArgumentsObj.getInstallDir(),
				ParseInputArgumentsObj.getAntDebug(), ParseInputArgumentsObj.getAntVerbose(),
				ParseInputArgumentsObj.getAntOpts()).executeGWTDeployment();
	}

	private void executeMakeJar() throws Exception{
		new AntMakeJar(ParseInputArgumentsObj.getJavaHome(), ParseInputArgumentsObj.getInstallDir(),
				ParseInputArgumentsObj.getAntDebug(), ParseInputArgumentsObj.getAntVerbose(),
				ParseInputArgumentsObj.getAntOpts()).executeMakeJar();
	}

	private void executeJwsClientDeployment() throws Exception {
		new AntDeployJwsClient(ParseInputArgumentsObj.getJavaHome(), ParseInputArgumentsObj.getInstallDir(),
				ParseInputArgumentsObj.getAntDebug(), ParseInputArgumentsObj.getAntVerbose(),
				ParseInputArgumentsObj.getAntOpts()).executeDeployJwsClient();
	}

	private void executeUpdateEnunciateIndex() throws Exception{
		new AntUpdateEnunciateIndex(ParseInputArgumentsObj.getJavaHome(), ParseInputArgumentsObj.getInstallDir(),
				ParseInputArgumentsObj.getAntDebug(), ParseInputArgumentsObj.getAntVerbose(),
				ParseInputArgumentsObj.getAntOpts()).executeUpdateEnunciateIndex();
	}

	/**
	 * Calls executeAddAolumns under that exact name; renaming it on AntAddColumns requires
	 * changing this call too.
	 */
	private void executeAddColumns() throws Exception {
		new AntAddColumns(ParseInputArgumentsObj.getJavaHome(), ParseInputArgumentsObj.getInstallDir(),
				ParseInputArgumentsObj.getAntDebug(), ParseInputArgumentsObj.getAntVerbose(),
				ParseInputArgumentsObj.getAntOpts()).executeAddAolumns();
	}

	/**
	 * Public, unlike most helpers, so a caller can run this step on its own outside the two
	 * sequences below.
	 */
	public void executeRuntimeJarDeployment() throws Exception {
		new AntRuntimeJarsDeployment(ParseInputArgumentsObj.getJavaHome(), ParseInputArgumentsObj.getInstallDir(),
				ParseInputArgumentsObj.getAntDebug(), ParseInputArgumentsObj.getAntVerbose(),
				ParseInputArgumentsObj.getAntOpts()).executeRuntimeJarsDeployment();
	}

	private void executeRecompileRbinfo() throws Exception{
		new AntRecompileRbinfo(ParseInputArgumentsObj.getJavaHome(), ParseInputArgumentsObj.getInstallDir(),
				ParseInputArgumentsObj.getAntDebug(), ParseInputArgumentsObj.getAntVerbose(),
				ParseInputArgumentsObj.getAntOpts()).executeRecompileRbinfo();
	}

	private void executeDCATaskDeployment() throws Exception{
		new AntDCATaskDeployment(ParseInputArgumentsObj.getJavaHome(), ParseInputArgumentsObj.getInstallDir(),
				ParseInputArgumentsObj.getAntDebug(), ParseInputArgumentsObj.getAntVerbose(),
				ParseInputArgumentsObj.getAntOpts()).executeDCATaskDeployment();
	}

	private void executeJsfragsDeployment() throws Exception{
		new AntJsfragsDeployment(ParseInputArgumentsObj.getJavaHome(), ParseInputArgumentsObj.getInstallDir(),
				ParseInputArgumentsObj.getAntDebug(), ParseInputArgumentsObj.getAntVerbose(),
				ParseInputArgumentsObj.getAntOpts()).executeJsfragsDeployment();
	}

	private void executeXconfManager() throws Exception{
		new AntXconfManager(ParseInputArgumentsObj.getJavaHome(), ParseInputArgumentsObj.getInstallDir(),
				ParseInputArgumentsObj.getAntDebug(), ParseInputArgumentsObj.getAntVerbose(),
				ParseInputArgumentsObj.getAntOpts()).executeXconfManager();
	}

	private void executeRegisterModule() throws Exception{
		new AntRegisterModule(ParseInputArgumentsObj.getJavaHome(), ParseInputArgumentsObj.getInstallDir(),
				ParseInputArgumentsObj.getAntDebug(), ParseInputArgumentsObj.getAntVerbose(),
				ParseInputArgumentsObj.getAntOpts()).executeRegisterModule();
	}

	private void executeCodebaseDeployment() throws Exception{
		new AntDeployCodebase(ParseInputArgumentsObj.getJavaHome(), ParseInputArgumentsObj.getInstallDir(),
				ParseInputArgumentsObj.getAntDebug(), ParseInputArgumentsObj.getAntVerbose(),
				ParseInputArgumentsObj.getAntOpts()).executeDeployCodebase();
	}

	private void executeModuleRtDeployment() throws Exception {
		new AntDeployModuleRt(ParseInputArgumentsObj.getJavaHome(), ParseInputArgumentsObj.getInstallDir(),
				ParseInputArgumentsObj.getAntDebug(), ParseInputArgumentsObj.getAntVerbose(),
				ParseInputArgumentsObj.getAntOpts()).executeDeployModuleRt();
	}

	/**
	 * Not part of either sequence in this class, so it runs only when a caller invokes it
	 * directly.
	 */
	public void executeJarDarTardiffCleanup() throws Exception{
		new AntJarDarTardiffCleanup(ParseInputArgumentsObj.getJavaHome(), ParseInputArgumentsObj.getInstallDir(),
				ParseInputArgumentsObj.getAntDebug(), ParseInputArgumentsObj.getAntVerbose(),
				ParseInputArgumentsObj.getAntOpts()).executeJarDarTardiffCleanup();
	}

	/**
	 * Also public; in the full sequence it runs second, right after the pre-deployment custom
	 * targets.
	 */
	public void executeFixcrlf() throws Exception{
		new AntFixcrlf(ParseInputArgumentsObj.getJavaHome(), ParseInputArgumentsObj.getInstallDir(),
				ParseInputArgumentsObj.getAntDebug(), ParseInputArgumentsObj.getAntVerbose(),
				ParseInputArgumentsObj.getAntOpts()).executeFixcrlf();
	}

	/**
	 * If none of the four mode flags is true, the method returns without running anything, because
	 * there is no else branch.
	 */
	public void executeAntTargets() throws Exception{
		//Targets run in a fixed order for any kind of patch installation
		if(ParseInputArgumentsObj.getTempPatchInstall() || ParseInputArgumentsObj.getForceTempPatchInstall() ||
				ParseInputArgumentsObj.getSupplementalPatchInstall() || ParseInputArgumentsObj.getCompleteSafeAreaPatchInstall()) {
			this.executeCustomTeamTargetsPostExtractPreDeployment();
			this.executeFixcrlf();
			this.executeModuleRtDeployment();
			this.executeCodebaseDeployment();
			this.executeRegisterModule();
			this.executeXconfManager();
			this.executeJsfragsDeployment();
			this.executeDCATaskDeployment();
			this.executeRecompileRbinfo();
			this.executeRuntimeJarDeployment();
			this.executeJwsClientDeployment();
			this.executeAddColumns();
			this.executeMakeJar();
			this.executeGWTDeployment();
			this.executeLorvitecJarDeployment();
			this.executeModuleRtConfigure();
			this.executeUpdateEnunciateIndex();
			this.executeCustomTeamTargetsPostExtractPostDeployment();
		}
	}

	/**
	 * Each flag is checked on its own, so several steps can run in one call, always in this order
	 * whatever order the options were given in. If no flag is set, nothing runs, and a failure in
	 * an earlier step skips the later ones.
	 */
	public void executeSelectiveAntTargets() throws Exception{
		if(ParseInputArgumentsObj.getXconfManager()) {
			this.executeXconfManager();
		}

		if(ParseInputArgumentsObj.getRecompileRbinfo()) {
			this.executeRecompileRbinfo();
		}

		if(ParseInputArgumentsObj.getMakeJar()) {
			this.executeMakeJar();
		}

		if(ParseInputArgumentsObj.getJsfragsDeployment()) {
			this.executeJsfragsDeployment();
		}
	}

}
