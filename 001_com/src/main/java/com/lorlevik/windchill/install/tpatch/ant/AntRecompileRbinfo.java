/*
 * Runs the deploy_custom_bundles target of installModules.xml, found in the temp patch's temporary
 * folder. The install root is the only Ant property, and the environment comes from
 * AntExecutionCustomEnvironment. Progress is reported through localized resource messages before
 * the run, after a successful run, and on any failure.
 */
package com.lorlevik.windchill.install.tpatch.ant;

import com.lorlevik.windchill.install.tpatch.TempFolderManager;
import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.io.File;
import java.util.Properties;

public class AntRecompileRbinfo extends AntExecute {

    public AntRecompileRbinfo(File fInstallDir, File fTempDir) {
        super(fInstallDir, fTempDir);
    }
    
    public AntRecompileRbinfo(File fInstallDir, File fTempDir, boolean skipSystemAnt, boolean isFileListMaint) {
        super(fInstallDir, fTempDir, skipSystemAnt, isFileListMaint);
    }
    
    public AntRecompileRbinfo(File fInstallDir, File fTempDir, boolean skipSystemAnt, boolean isFileListMaint, String antBatFilePath) {
        super(fInstallDir, fTempDir, skipSystemAnt, isFileListMaint, antBatFilePath);
    }

    /**
     * installroot is the absolute path of the install directory, so a relative install dir is
     * resolved against the working directory before Ant sees it.
     */
    private Properties generateRecompileRbinfoProperties() {
        String property1Key = "installroot";
        String property1Value = getInstallDir().getAbsolutePath();

        Properties antProperties = new Properties();

        antProperties.put(property1Key, property1Value);

        return antProperties;
    }

    private String[] getCustomEnvVariables() {
        AntExecutionCustomEnvironment antcustomEnvironemnt =    new AntExecutionCustomEnvironment();
        return antcustomEnvironemnt.getCustomEnvVariables();
    }

    public void executeRecompileRbinfo() throws Exception {
        Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "35", null));
        
        boolean succeedRecompileRbinfo = false;
        try {
            // The script is looked up under TempFolderManager's temp dir, not under the install
            // dir.
            String antXmlPath = TempFolderManager.getTempPatchTempDir().getAbsolutePath() + fileSeperator + "installModules.xml";
            File antXml = new File(antXmlPath);
            
            executeAntTarget(antXml, "deploy_custom_bundles", generateRecompileRbinfoProperties(), getCustomEnvVariables());
            
            Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "36", null));
            
            succeedRecompileRbinfo = true;
        } finally {
            // Runs whenever the path lookup or the Ant run threw; the failure message is printed
            // and the exception still propagates.
            if(succeedRecompileRbinfo == false)
                Utilities.displayResourceErrString(LocaleUtilities.localize(tpatchResource.class, "37", null));
        }
    }

}
