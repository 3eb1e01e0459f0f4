/*
 * Directory names that SafeAreaUtilities joins into install-root/wtSafeArea/siteMod and
 * install-root/wtSafeArea/ptcCurrent paths.
 */
package com.lorlevik.windchill.install.safearea;

public class SafeAreaConstants {

    protected static final String WT_SAFE_AREA_DIR_NAME = "wtSafeArea";

    protected static final String WT_SAFE_AREA_SITE_MOD_DIR_NAME="siteMod";
      
    protected static final String WT_SAFE_AREA_PTC_CURRENT_DIR_NAME = "ptcCurrent";
    
}
