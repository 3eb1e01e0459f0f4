/*
 * Exercises installer panels against a JUnit temp folder that is fresh for each test. Each test
 * writes the registry or resource files a panel reads and seeds installer variables with vars. It
 * then hands the panel to next and reads back with get what the panel wrote. Because nothing is
 * shared between tests, each test rebuilds its own product registry. The tests cover the load
 * point and locale choosers, the summary and information panels, and the adapter, which is driven
 * through the nested Wrapped panel named in a variable.
 */
package com.lorlevik.windchill.install.panels;

import static com.lorlevik.windchill.install.framework.StandInHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lorlevik.windchill.install.examples.MyPanel;
import com.lorlevik.windchill.install.framework.InstallAnywherePanelAdapter;
import com.lorlevik.windchill.install.framework.InstallPanelBase;
import com.lorlevik.windchill.util.install.BeforeYouBeginPanel;
import com.lorlevik.windchill.util.install.ForceInstallUpToDateProductsPanel;
import com.lorlevik.windchill.util.install.InstallLangSummaryPanel;
import com.lorlevik.windchill.util.install.InstallSummaryPanel;
import com.lorlevik.windchill.util.install.OutOfDateProductsSummaryPanel;
import com.lorlevik.windchill.util.install.RegisterProductInstallation;
import com.zerog.ia.api.pub.InstallAborted;

/** Panels shown head-less through the stand-in runtime: built, displayed, then Next. */
class PanelsTest {

    @TempDir
    File dir;

    @Test
    void choosersWriteTheChoiceToVariables() throws Exception {
        File lp = new File(dir, "lp");
        lp.mkdirs();
        // The registry lists two products, and only the one whose id matches
        // WC.installedProduct.id, at location lp, is the expected result.
        Files.writeString(new File(dir, ".productregistry.xml").toPath(), "<ProductRegistry><Product id='tstprod' location='"
                + lp + "'/><Product id='other' location='" + dir + "'/></ProductRegistry>");
        // Only de is both allowed and prompted, so the locale chooser is expected to set just the
        // de flag and the German name.
        vars(dir, "PROGRAMS_DIR=" + dir, "WC.installedProduct.id=tstprod", "WC.installedProduct.name=Test",
                "WC.installedProduct.resultVariableName=CHOSEN_LP", "WC.installedProduct.locationValidator=NONE",
                "WC.LocaleChooser.allowedLocales_LIST=de,fr", "WC_PROMPTED.locales_LIST=de");
        assertTrue(next(new LoadPointChooser()));
        // The registry location was written from lp's string form, so the chosen value is compared
        // with lp.getPath().
        assertEquals(lp.getPath(), get("CHOSEN_LP"));
        assertTrue(next(new LocaleChooser()));
        assertEquals("1", get("WC.LocaleChooser.locale.de"));
        assertEquals("German", get("WC.LocaleChooser.selectLocaleName_LIST"));
    }

    /** A load point chosen before is kept when the chooser may fall back to a default for an empty choice. */
    @Test
    void chooserKeepsAnEarlierChoice() throws Exception {
        File lp = new File(dir, "lp"), lp2 = new File(dir, "lp2");
        lp.mkdirs();
        lp2.mkdirs();
        // Both registry entries carry id tstprod, so the chooser has two load points to pick from.
        Files.writeString(new File(dir, ".productregistry.xml").toPath(), "<ProductRegistry><Product id='tstprod' location='"
                + lp + "'/><Product id='tstprod' location='" + lp2 + "'/></ProductRegistry>");
        // CHOSEN_LP already holds lp2, the second entry, so a result of lp2 shows the earlier
        // value won over the first registered location.
        vars(dir, "PROGRAMS_DIR=" + dir, "WC.installedProduct.id=tstprod", "WC.installedProduct.name=Test",
                "WC.installedProduct.resultVariableName=CHOSEN_LP", "WC.installedProduct.locationValidator=NONE",
                "WC.installedProduct.chooser.pickCurrentProductsLoadPoint=FALSE_BUT_COINCIDENT", "CHOSEN_LP=" + lp2);
        assertTrue(next(new LoadPointChooser()));
        assertEquals(lp2.getPath(), get("CHOSEN_LP"));
    }

    @Test
    void summaryAndInformationPanels() throws Exception {
        File res = new File(dir, "res");
        res.mkdirs();
        Files.writeString(new File(res, "install.ia").toPath(), "<InstalledAssembly instregVersion='1' releaseIdentifier="
                + "'tst.10.2.20.05' productId='tstprod' productName='Test Product' supportReleaseNumber='10.2'/>");
        // The text keeps its @DOCS_ROOT@ token as written.
        Files.writeString(new File(res, "byb.html").toPath(), "<p>Before you begin: see @DOCS_ROOT@.</p>");
        // The two prefix variables name OOD and UTD, so OOD.tst and UTD.abc are the product
        // entries the out-of-date and up-to-date panels find.
        vars(dir, "USER_INSTALL_DIR=" + new File(dir, "lp"), "WC.RegisterProductInstallation.insideWindchillRoot=1",
                "WC.LocaleChooser.selectLocaleName_LIST=German", "WC.OutOfDateProductVariablesPrefix=OOD", "OOD.tst=10.2",
                "WC.UpToDateProductVariablesPrefix=UTD", "UTD.abc=9.0", "WC_PROMPTED.ifw.forceInstallUpToDataProducts=1");
        // The registration action runs before the panels that follow it in this test.
        install(new RegisterProductInstallation());
        assertTrue(next(new BeforeYouBeginPanel()));
        assertTrue(next(new InstallSummaryPanel()));
        assertTrue(next(new InstallLangSummaryPanel()));
        assertTrue(next(new OutOfDateProductsSummaryPanel()));
        assertTrue(next(new ForceInstallUpToDateProductsPanel()));
        assertTrue(next(new MyPanel()));
        // assertThrows returns the InstallAborted it caught, which lets the test check that the
        // failure panel aborts with exit code -1.
        assertEquals(-1, assertThrows(InstallAborted.class, () -> next(new InstallFailedPanel())).getExitCode());
    }

    @Test
    void adapterWrapsThePanelNamedByItsVariable() throws Exception {
        // The adapter is given the wrapped panel only by class name, so Wrapped is public and
        // static to allow it to be created from that name.
        vars(dir, "WC.InstallAnywherePanelAdapter.panelClass=" + Wrapped.class.getName());
        InstallAnywherePanelAdapter adapter = new InstallAnywherePanelAdapter();
        assertTrue(next(adapter));
        // The adapter reports the title of the panel it wraps.
        assertEquals("wrapped", adapter.getTitle());
    }

    /**
     * Both validations return true, so Next passes in either direction; buildUI puts one label
     * into the panel that getMainPanel returns.
     */
    public static class Wrapped extends InstallPanelBase {
        private final JPanel panel = new JPanel();

        public JPanel getMainPanel() { return panel; }
        public String getTitle() { return "wrapped"; }
        public boolean validatePanelReverseOnly() { return true; }
        public boolean validatePanelForwardOnly() { return true; }
        public void buildUI() { panel.add(new JLabel("content")); }
    }
}
