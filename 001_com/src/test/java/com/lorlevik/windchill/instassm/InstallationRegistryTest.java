/*
 * Tests ReleaseId parsing and ordering, and the registry cycle. Assembly, locale and temp patch
 * records are saved as separate data files, UpdateInstallationRegistry rebuilds registry.xml from
 * them, and InstallationRegistry reads it back. Each registry test first calls
 * IAConstants.initFromWindchillRootDir with a temporary root, because the save, rebuild and read
 * calls find the registry directory through that shared setting. One test copies the registry code
 * out and runs the rebuild in a child java process with only that code on its class path.
 */
package com.lorlevik.windchill.instassm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallationRegistryTest {

    /**
     * One assembly with two components: c1 carries the Core feature and c2 the Docs feature.
     */
    static final String ASSEMBLY = "<InstalledAssembly instregVersion=\"1\" releaseIdentifier=\"tst.10.2.20.05\""
            + " productId=\"tstprod\" productName=\"Test Product\">"
            + "<Component id=\"c1\" shortName=\"core\" componentVersion=\"core.10.2.20.05\" features=\"Core\"/>"
            + "<Component id=\"c2\" shortName=\"docs-en\" componentVersion=\"docs.10.2.20.05\" features=\"Docs\"/>"
            + "</InstalledAssembly>";

    @Test
    void releaseIdParsesComparesAndPrints() throws Exception {
        // The dotted fields map in order to assembly id, major, minor and service pack; the
        // version-string getters drop the assembly id and keep two, three or all four numbers.
        ReleaseId id = ReleaseId.createFrom("ie.10.2.20.05");
        assertEquals("ie", id.getAssemblyId());
        assertEquals(10, id.getMajor());
        assertEquals(2, id.getMinor());
        assertEquals(20, id.getServicePack());
        assertEquals("10.2", id.getTwoPartVersionString());
        assertEquals("10.2.20", id.getThreePartVersionString());
        assertEquals("10.2.20.05", id.getReleaseIdComponent());
        assertEquals("ie.10.2.20.05", id.toString());
        // With six fields an extra number sits after the minor, so 10.2.3.20.05 gives a cps of 3.
        assertEquals(3, ReleaseId.createFrom("ie.10.2.3.20.05").getCps());
        // Missing trailing fields count as zero: ie.10.2 has service pack 0.
        assertEquals(0, ReleaseId.createFrom("ie.10.2").getServicePack());
        // Comparison is by number, field by field: service pack 20 against 30 makes id smaller,
        // and major 10 against 9 makes it larger despite the 99.99 tail.
        assertTrue(id.compareTo(ReleaseId.createFrom("ie.10.2.30.01")) < 0);
        assertTrue(id.compareTo(ReleaseId.createFrom("ie.9.9.99.99")) > 0);
        assertEquals(id, ReleaseId.createFrom(id.toString()));
        // The failure message carries the rejected text, and the assignment shows that
        // ReleaseIdException is an IAException.
        IAException e = assertThrows(ReleaseIdException.class, () -> ReleaseId.createFrom("ie.10.x.1.0"));
        assertTrue(e.getMessage().contains("ie.10.x.1.0"));
        assertThrows(ReleaseIdException.class, () -> ReleaseId.createFrom("ie"));
    }

    @Test
    void dataFilesAreRebuiltIntoTheRegistryAndReadBack(@TempDir File root) throws Exception {
        assertFalse(InstallationRegistry.thereIsAWindchillProductInstallationRegistryInLoadPoint(root));
        // This must precede every save, because the data files and the rebuild are placed from
        // this root.
        IAConstants.initFromWindchillRootDir(root);
        InstalledAssembly ia = new InstalledAssembly(new ByteArrayInputStream(ASSEMBLY.getBytes(StandardCharsets.UTF_8)));
        // The feature lookup maps Core to c1 alone, leaving c2 out.
        assertArrayEquals(new String[] { "c1" }, ia.getComponentIdsForFeatures(new String[] { "Core" }));
        // Only c1 is marked installed, so the registry read back lists just c1.
        ia.setComponentIsInstalled("c1", true);
        // The version updates take the four-number part and keep the prefixes, giving
        // tst.10.2.30.01 and core.10.2.30.02 when read back.
        ia.updateReleaseIdVersion("10.2.30.01");
        ia.getInstalledComponent("c1").updateComponentVersion("10.2.30.02");
        // Each record goes to its own data file in the registry directory; this assembly lands in
        // tst.ia, which the last assertion reads directly.
        ia.saveToRegistryDir();
        new InstalledLocale("de").saveToRegistryDir();
        // Together with de, the read-back locale count is two, so the pseudo locale counts as an
        // installed locale.
        new InstalledLocale(InstalledLocale.PSEUDO_LOCALE_CODE, InstalledLocale.PSEUDO_LOCALE_NAME).saveToRegistryDir();
        new InstalledTempPatch("P1", "first patch").saveToRegistryDir();
        UpdateInstallationRegistry.updateInstallationRegistry(false);

        assertTrue(InstallationRegistry.thereIsAWindchillProductInstallationRegistryInLoadPoint(root));
        InstallationRegistry reg = InstallationRegistry.readFromLocalFile();
        InstalledAssembly read = reg.getAssemblyFor("tst");
        assertEquals("tst.10.2.30.01", read.getReleaseId().toString());
        assertArrayEquals(new String[] { "c1" }, read.getInstalledComponentIds());
        assertEquals("core.10.2.30.02", read.getInstalledComponent("c1").getComponentVersion().toString());
        assertEquals("docs_en", InstalledAssembly.sanitizeComponentShortName("docs-en"));
        assertEquals(2, reg.getInstalledLocales().length);
        // Only the code de was saved, yet the name read back is German.
        assertEquals("German", reg.getInstalledLocales()[0].getName());
        assertEquals("P1", reg.getInstalledTempPatches()[0].getName());
        // An assembly id with no record gives null, not an exception.
        assertNull(reg.getAssemblyFor("none"));
        // the assembly record is what InstalledReleaseId reads back
        assertEquals(10, new InstalledAssembly(new File(root, "installer/instreg/tst.ia")).getReleaseId().getMajor());
    }

    /** A data file removed after the last rebuild drops out of the registry without force. */
    @Test
    void removedDataFileLeavesTheRegistry(@TempDir File root) throws Exception {
        IAConstants.initFromWindchillRootDir(root);
        new InstalledTempPatch("P1", "kept").saveToRegistryDir();
        new InstalledTempPatch("P2", "uninstalled").saveToRegistryDir();
        UpdateInstallationRegistry.updateInstallationRegistry(false);
        // Back-dating makes registry.xml one second newer than every data file, so the second
        // rebuild must notice the deletion of P2.tp even though no data file is newer than the
        // registry.
        long past = System.currentTimeMillis() - 60000;
        for (File f : IAConstants.getRegistryDir().listFiles())
            assertTrue(f.setLastModified(f.getName().equals(RegistryFile.REGISTRY_FILE) ? past : past - 1000));
        assertTrue(new File(IAConstants.getRegistryDir(), "P2.tp").delete());
        UpdateInstallationRegistry.updateInstallationRegistry(false);
        assertEquals(1, InstallationRegistry.readFromLocalFile().getInstalledTempPatches().length);
    }

    @Test
    void registryCodeIsInstalledAndRebuildsInAChildJvm(@TempDir File root) throws Exception {
        IAConstants.initFromWindchillRootDir(root);
        // A fresh root has no installed registry code, so an update is reported as needed; after
        // the copy, both checks agree the code is current.
        assertTrue(InstallationRegistryCodeManager.installedCodeNeedsUpdating());
        InstallationRegistryCodeManager.updateInstallRegistryCode();
        assertFalse(InstallationRegistryCodeManager.installedCodeNeedsUpdating());
        assertTrue(InstallationRegistryCodeManager.installersInstallRegistryCodeIsCurrent());
        // This data file is saved after the code is copied, so the registry written by the child
        // must contain P2.
        new InstalledTempPatch("P2", "child").saveToRegistryDir();

        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        String cp = InstallationRegistryCodeManager.getInstregClassPath()[0].getPath();
        // The command is java -cp with the copied registry code, the UpdateInstallationRegistry
        // class name, then the arguments returned for true, true, false.
        String[] args = UpdateInstallationRegistry.getCommandLineArguments(true, true, false);
        String[] cmd = new String[args.length + 4];
        cmd[0] = java; cmd[1] = "-cp"; cmd[2] = cp; cmd[3] = UpdateInstallationRegistry.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        // Error output is merged into standard output, so a non-zero exit shows the child's whole
        // output as the failure message.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        assertEquals(0, p.waitFor(), new String(p.getInputStream().readAllBytes()));
        assertTrue(Files.readString(new File(root, "installer/instreg/registry.xml").toPath()).contains("name=\"P2\""));
    }

    @Test
    void registryErrors(@TempDir File root) throws Exception {
        IAConstants.initFromWindchillRootDir(root);
        // Reading before any rebuild fails with IAException, as does an assembly stream whose root
        // element is not InstalledAssembly, and a null root.
        assertThrows(IAException.class, InstallationRegistry::readFromLocalFile);
        assertThrows(IAException.class, () -> new InstalledAssembly(new ByteArrayInputStream("<x/>".getBytes())));
        assertThrows(IAException.class, () -> IAConstants.initFromWindchillRootDir(null));
    }
}
