/*
 * Drives the installation registry actions through the StandInHost helpers, which set installer
 * variables (vars, set), read them (get) and run actions or rules (install, evaluate). installer()
 * writes an assembly descriptor and a sequence file into dir/res, creates the load point lp and
 * sets the base variables. Each test then runs actions in an order where later steps depend on
 * earlier ones. Registration must come before a query, an update or a validator. Failing cases
 * expect InstallAborted, or a captured InstallFrameworkException message.
 */
package com.lorlevik.windchill.util.install;

import static com.lorlevik.windchill.install.framework.StandInHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.InstallFrameworkException;
import com.zerog.ia.api.pub.InstallAborted;
import com.zerog.ia.installer.util.VariableManager;

/** The actions, validators and rule over the installation registry of a load point. */
class RegistryActionsTest {

    @TempDir
    File dir;

    /**
     * The load point directory, assigned by installer(); USER_INSTALL_DIR points to it.
     */
    File lp;

    /**
     * The extra "name=value" assignments are applied after the defaults, so a test can add
     * variables or override a default.
     */
    void installer(String... more) throws Exception {
        File res = new File(dir, "res");
        res.mkdirs();
        // Declares assembly tst with release id tst.10.2.20.05 and two components: core with
        // feature Core, and docs-en with feature Docs.
        Files.writeString(new File(res, "install.ia").toPath(), "<InstalledAssembly instregVersion='1'"
                + " releaseIdentifier='tst.10.2.20.05' productId='tstprod' productName='Test Product'"
                + " supportReleaseNumber='10.2' supportDateCode='M020' versionCode='V1'>"
                + "<Component id='c-core' shortName='core' componentVersion='core.10.2.20.05' features='Core'/>"
                + "<Component id='c-docs' shortName='docs-en' componentVersion='docs.10.2.20.05' features='Docs'/>"
                + "</InstalledAssembly>");
        // RetrieveInstallerInfo is expected to report this sequence number as "3".
        Files.writeString(new File(res, "installer.sequence").toPath(), "3\n");
        lp = new File(dir, "lp");
        lp.mkdirs();
        // Only the Core bundle is chosen. The test therefore expects c-core to be registered and
        // c-docs to have no entry (see the null query result below).
        vars(dir, "USER_INSTALL_DIR=" + lp, "INSTALLER_SHORT_TITLE=tst", "CHOSEN_INSTALL_BUNDLE_LIST=Core",
                "WC.RegisterProductInstallation.insideWindchillRoot=1");
        set(more);
    }

    @Test
    void productsLocalesAndVersionsAreRegisteredAndQueried() throws Exception {
        // Locale de is chosen and fr is not. Query results go under the prefix Q.
        installer("WC.LocaleChooser.locale.de=1", "WC.LocaleChooser.locale.fr=0",
                "WC.QueryInstalledProductsAndComponents.resultVarPrefix=Q");
        install(new RetrieveInstallerInfo());
        assertEquals("tst.10.2.20.05", get("IA_RELEASE_ID_VARNAME"));
        assertEquals("3", get("IA_INSTALLER_SEQUENCE_VARNAME"));
        // The rule is false before RegisterProductInstallation and true after it.
        assertFalse(evaluate(new ProductRegistryExistsRule()));
        install(new RegisterProductInstallation());
        assertTrue(evaluate(new ProductRegistryExistsRule()));
        install(new RegisterLocaleInstallation());
        install(new RegisterPseudoLocaleInstallation());

        install(new QueryInstalledProductsAndComponents());
        // Keys take the form prefix.product.<short title>.<product id>. Without
        // returnReleaseIdComponent, tst.10.2.20.05 is reported as 10.2.20.
        assertEquals("10.2.20", get("Q.product.tst.tstprod"));
        assertEquals("10.2.20", get("Q.component.tst.core.c-core"));
        // The component key uses the short name docs_en, with "_" in place of "-".
        assertNull(get("Q.component.tst.docs_en.c-docs"));
        assertEquals("German", get("Q.locale.de"));
        assertNull(get("Q.locale.fr"));

        set("WC.UpdateProductInformation.assemblyIdVarPrefix=UP.asm", "WC.UpdateProductInformation.componentIdVarPrefix=UP.comp",
                "UP.asm.tst=10.2.30.01", "UP.comp.c-core=10.2.30.02", "WC.QueryInstalledProductsAndComponents.returnReleaseIdComponent=1");
        install(new UpdateProductInformation());
        install(new QueryInstalledProductsAndComponents());
        assertEquals("10.2.30.01", get("Q.product.tst.tstprod"));
        assertEquals("10.2.30.02", get("Q.component.tst.core.c-core"));
        set("WC.UpdateComponentInformation.comonentGuidVarPrefix=UC", "UC.tst=10.2.40.01");
        install(new UpdateComponentInformation());   // the assembly's release id takes the new version
        install(new QueryInstalledProductsAndComponents());
        assertEquals("10.2.40.01", get("Q.product.tst.tstprod"));

        // With the prefix cleared, StartInstallPhase reports under WC.installedInformation.
        VariableManager.getInstance().setVariable("WC.QueryInstalledProductsAndComponents.resultVarPrefix", null);
        install(new StartInstallPhase());   // registers the installer's assembly again, then queries
        assertEquals("1", get("WC.ifw.allowPseudoLanguage"));
        // The installer's assembly is registered again with its own release id, which replaces
        // 10.2.40.01. The id is reported in full because returnReleaseIdComponent is still 1.
        assertEquals("10.2.20.05", get("WC.installedInformation.product.tst.tstprod"));

        set("UP.asm.zzz=1.0");   // an assembly that is not installed
        // zzz was never registered, so the update aborts.
        assertThrows(InstallAborted.class, () -> install(new UpdateProductInformation()));
    }

    @Test
    void loadPointValidatorsCheckTheInstalledAssemblies() throws Exception {
        installer();
        install(new RegisterProductInstallation());
        // Each assignment below builds a _LIST variable from this prefix, and the validator checks
        // it against the registered assemblies.
        String required = "WC.LoadPointInstalledAssemblyValidator.requiredAssemblyIds_LIST=";
        set(required + "tst", "WC.installedProduct.versionValidator=NONE");
        // tst is registered and the version check is turned off with NONE, so the validator
        // passes.
        install(new LoadPointInstalledAssemblyValidator());
        set(required + "zzz");
        assertThrows(InstallAborted.class, () -> install(new LoadPointInstalledAssemblyValidator()));
        set(required, "WC.LoadPointInstalledAssemblyValidator.preventingAssemblyIds_LIST=tst");
        // The required list is now empty, but tst is installed and listed as preventing, so the
        // validator aborts.
        assertThrows(InstallAborted.class, () -> install(new LoadPointInstalledAssemblyValidator()));

        set("WC.LoadPointInstalledVersionValidator.assemblyVersion_LIST=tst.10.2");
        // The installed release is 10.2.x, so tst.10.2 matches. tst.11.0+ (11.0 or later) fails,
        // and tst.10.1+ passes.
        install(new LoadPointInstalledVersionValidator());
        set("WC.LoadPointInstalledVersionValidator.assemblyVersion_LIST=tst.11.0+");
        assertThrows(InstallAborted.class, () -> install(new LoadPointInstalledVersionValidator()));
        set("WC.LoadPointInstalledVersionValidator.assemblyVersion_LIST=tst.10.1+");
        install(new LoadPointInstalledVersionValidator());
    }

    @Test
    void installSetAndMissingLoadPoint() throws Exception {
        // forceInstallUpToDataProducts=1 brings the up-to-date product abc into the install set as
        // well as the out-of-date tst.
        installer("WC_PROMPTED.ifw.forceInstallUpToDataProducts=1", "WC.OutOfDateProductVariablesPrefix=OOD",
                "OOD.tst=10.2", "WC.UpToDateProductVariablesPrefix=UTD", "UTD.abc=9.0", "WC.InstallSetPrefix=IS",
                "WC.InstallSetListVarName=ISL");
        install(new GenerateInstallSet());
        assertEquals("10.2", get("IS.tst"));
        assertEquals("9.0", get("IS.abc"));
        // The list holds both names in either order, so the test accepts both orders.
        assertTrue(get("ISL").equals("abc,tst") || get("ISL").equals("tst,abc"), get("ISL"));

        // With USER_INSTALL_DIR cleared, the load point cannot be determined.
        VariableManager.getInstance().setVariable("USER_INSTALL_DIR", null);
        // A one-element array lets the anonymous action pass the message back out to the test.
        String[] message = new String[1];
        // The anonymous action gives InstallationRegistryUtilities an action to work for, and
        // catches the exception there instead of letting install fail.
        install(new InstallAction() {
            public void process() throws Exception {
                try {
                    new InstallationRegistryUtilities(this).getInstallationRegistryFromLoadPoint();
                } catch (InstallFrameworkException e) {
                    message[0] = e.getMessage();
                }
            }
        });
        assertTrue(message[0].startsWith("Value for product load point cannot be determined."), message[0]);
    }
}
