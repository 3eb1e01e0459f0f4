package com.lorlevik.windchill.install.safearea;

import java.io.File;
import java.util.zip.ZipEntry;

public class SafeAreaUtilities {

    private static char sepWin_ = '\\';

    private static char sepNix_ = '/';

    /**
     * Read once at class load; it decides which separator formatName converts to.
     */
    private static boolean windows_ = System.getProperty("os.name").startsWith("Windows");



    /**
     * These only build paths and never check or create them: root/wtSafeArea,
     * root/wtSafeArea/siteMod and root/wtSafeArea/ptcCurrent.
     */
    public static final File getSafeAreaDir(File rootDir) {
        return new File(rootDir, SafeAreaConstants.WT_SAFE_AREA_DIR_NAME);
    }
    
    public static final File getSafeAreaSiteModDir(File rootDir) {
        return new File(getSafeAreaDir(rootDir), SafeAreaConstants.WT_SAFE_AREA_SITE_MOD_DIR_NAME);
    }
    
    public static final File getSafeAreaPtcCurrentDir(File rootDir) {
        return new File(getSafeAreaDir(rootDir), SafeAreaConstants.WT_SAFE_AREA_PTC_CURRENT_DIR_NAME);
    }

    /**
     * This method checks if a file with the entry's name exists in the safe area siteMod directory.
     **/
    public static final boolean isFileInSafeAreaSiteModDir(File rootDir, ZipEntry zipFileEntry) {
        return new File(getSafeAreaSiteModDir(rootDir), formatName(zipFileEntry.getName())).exists();
    }
    
    public static final boolean isFileInSafeAreaSiteModDir(File rootDir, String fileName) {
        return new File(getSafeAreaSiteModDir(rootDir), formatName(fileName)).exists();
    }
    
    /**
     * Formats the name by converting its slashes to the separator of the current platform.
     *
     * @param name
     *            the path to format
     * @return formatted name
     */
    public static final String formatName(String name) {
        // Entry names use '/', so on Windows "a/b.txt" becomes "a\b.txt"; elsewhere backslashes
        // become '/'. Names without the other platform's separator come back unchanged.
        if ((windows_) && (name.indexOf(sepNix_) != -1)) {
            name = name.replace(sepNix_, sepWin_);
        } else if ((!windows_) && (name.indexOf(sepWin_) != -1)) {
            name = name.replace(sepWin_, sepNix_);
        }
        return name;
    }
}
