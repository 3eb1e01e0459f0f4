package com.lorlevik.windchill.install.psi;

/**
 * Constants shared by the PSI framework and module.
 */
interface PsiConstants {

    /**
     * The name of the property that contains the list of sub-installer
     * definitions.
     */
    public static final String PSI_SUBINSTALLER_LIST_VAR_NAME = "WC_PROMPTED.PSI_SUBINSTALLER_LIST";

}
