/*
 * Collects the installer's shared constants: integer codes for operating systems, install modes,
 * error codes and dialog types; display names for operating systems, each next to a "WC.ifw."
 * property key; other property keys; and file path fragments. Nothing here links a name to its key
 * except the naming. The path fragments are built from File.separator when the interface is
 * initialized, so their text depends on the JVM that loads them. The integer families use separate
 * ranges (1000s for systems, 2000s for modes), apart from the shared -1 sentinel.
 */
package com.lorlevik.windchill.install.framework;

import java.io.File;

public interface WCInstallConstants {
	
	//OS values
	public static final int OS_WINDOWS = 1001;
	/**
	 * OS_SUNOS and OS_SOLARIS both hold 1002, so an int comparison treats them as one platform,
	 * and a switch can carry only one case label for that value.
	 */
	public static final int OS_SUNOS = 1002;
	public static final int OS_SOLARIS = 1002;
	public static final int OS_AIX = 1003;
	public static final int OS_HPUX = 1004;
	public static final int OS_LINUX = 1005;
	public static final int OS_OTHER = -1;
	
	// AIX
	public static final String NAME_AIX = "AIX";
	/**
	 * From here on, most platforms pair a NAME_ value with a "WC.ifw.on..." key of the same stem.
	 */
	public static final String WC_IFW_ON_AIX = "WC.ifw.onAIX";

	// HPUX
	public static final String NAME_HPUX = "HP-UX";
	public static final String WC_IFW_ON_HPUX = "WC.ifw.onHPUX";
	public static final String NAME_HPUX_Risc = "HP-UXRisc";
	public static final String WC_IFW_ON_HPUX_RISC = "WC.ifw.onHPUXRisc";
	public static final String NAME_HPUX_Itanium = "HP-UXItanium";
	public static final String WC_IFW_ON_HPUX_ITANIUM = "WC.ifw.onHPUXItanium";
	
	// LINUX
	public static final String NAME_LINUX = "Linux";
	public static final String WC_IFW_ON_LINUX = "WC.ifw.onLinux";

	// IRIX
	public static final String NAME_IRIX = "Irix";
	public static final String WC_IFW_ON_IRIX = "WC.ifw.onIrix";

	// Solaris
	public static final String NAME_SUNOS = "SunOS";
	public static final String WC_IFW_ON_SUNOS = "WC.ifw.onSunOS";
	/**
	 * NAME_SOLARIS repeats "SunOS", the value of NAME_SUNOS, while its key differs, so matching on
	 * the name alone cannot tell which of the two keys applies.
	 */
	public static final String NAME_SOLARIS = "SunOS";
	public static final String WC_IFW_ON_SOLARIS = "WC.ifw.onSolaris";
	
	public static final String NAME_SOLARIS_SPARC = "SolarisSparc";
	public static final String WC_IFW_ON_SOLARIS_SPARC = "WC.ifw.onSolarisSparc";
    
    public static final String NAME_SOLARIS_I386 = "SolarisI386";
    public static final String WC_IFW_ON_SOLARIS_I386 = "WC.ifw.onSolarisI386";
	
	/**
	 * The x86 Solaris names contain a space, as in "SolarisX86 32", while their keys use an
	 * underscore, "onSolarisX86_32".
	 */
	public static final String NAME_SOLARIS_X86_32 = "SolarisX86 32";
	public static final String WC_IFW_ON_SOLARIS_X86_32 = "WC.ifw.onSolarisX86_32";
	
	public static final String NAME_SOLARIS_X86_64 = "SolarisX86 64";
	public static final String WC_IFW_ON_SOLARIS_X86_64 = "WC.ifw.onSolarisX86_64";

	// Windows
	public static final String NAME_WINDOWS_2000 = "Windows 2000";
	public static final String WC_IFW_ON_WINDOWS_2000 = "WC.ifw.onWindows2000";
	public static final String NAME_WINDOWS_2003 = "Windows 2003";
	public static final String WC_IFW_ON_WINDOWS_2003 = "WC.ifw.onWindows2003";
	public static final String NAME_WINDOWS_NT = "Windows NT";
	public static final String WC_IFW_ON_WINDOWS_NT = "WC.ifw.onWindowsNT";
	public static final String NAME_WINDOWS_XP = "Windows XP";
	public static final String WC_IFW_ON_WINDOWS_XP = "WC.ifw.onWindowsXP";
	public static final String NAME_WINDOWS_VISTA = "Windows Vista";
	public static final String WC_IFW_ON_WINDOWS_VISTA = "WC.ifw.onWindowsVista";	
	public static final String NAME_WINDOWS_7 = "Windows 7";
	public static final String WC_IFW_ON_WINDOWS_7 = "WC.ifw.onWindows7";
	public static final String NAME_WINDOWS_8 = "Windows 8";
	public static final String WC_IFW_ON_WINDOWS_8 = "WC.ifw.onWindows8";
	public static final String NAME_WINDOWS_8_1 = "Windows 8.1";
	/**
	 * Unlike the other keys, this one has a dot inside its last part: "onWindows8.1".
	 */
	public static final String WC_IFW_ON_WINDOWS_8_1 = "WC.ifw.onWindows8.1";
	public static final String NAME_WINDOWS_64 = "Windows 64";
	public static final String WC_IFW_ON_WINDOWS_64 = "WC.ifw.onWindows64";	
	public static final String NAME_WINDOWS_2008 = "Windows 2008";
	public static final String WC_IFW_ON_WINDOWS_2008 = "WC.ifw.onWindows2008";

	public static final String NAME_WINDOWS_SERVER_2008 = "Windows Server 2008";
	public static final String NAME_WINDOWS_SERVER_2008_R2 = "Windows Server 2008 R2";
	public static final String WC_IFW_ON_WINDOWS_SERVER_2008_R2 = "WC.ifw.onWindowsServer2008R2";
	public static final String WC_IFW_ON_WINDOWS_SERVER_2012  = "WC.ifw.onWindowsServer2012";
	public static final String NAME_WINDOWS_SERVER_2012  = "Windows Server 2012";
	public static final String WC_IFW_ON_WINDOWS_SERVER_2012_R2  = "WC.ifw.onWindowsServer2012R2";
	public static final String NAME_WINDOWS_SERVER_2012_R2  = "Windows Server 2012 R2";	
	
	
	/**
	 * Both AMD64 names, for 2003 and 2008, share the single key WC_IFW_ON_WINDOWS_AMD64.
	 */
	public static final String NAME_WINDOWS_AMD64 = "Windows 2003 AMD64";
	public static final String NAME_WINDOWS_2008_AMD64 = "Windows 2008 AMD64";
	public static final String WC_IFW_ON_WINDOWS_AMD64 = "WC.ifw.onWindowsAMD64";

	public static final String NAME_WINDOWS_ITANIUM = "Windows 2003 ITANIUM";
	public static final String WC_IFW_ON_WINDOWS_ITANIUM = "WC.ifw.onWindowsITANIUM";

	// Differentiates between Windows Itanium and Windows x86 (32 bit)
	public static final String NAME_WINDOWS_2003x86 = "Windows 2003 x86";
	public static final String WC_IFW_ON_WINDOWS_2003x86 = "WC.ifw.onWindows2003x86";	

	// Extended versions on Windows
	public static final String WC_IFW_ON_WINDOWS_EXTENDED = "WC.ifw.onWindowsExtended";	
	
	// Catchall props
	public static final String WC_IFW_ON_UNIX = "WC.ifw.onUNIX";
	public static final String WC_IFW_ON_WINDOWS = "WC.ifw.onWindows";
	public static final String WC_IFW_ON_SUPPORTED_OS = "WC.ifw.onSupportedOS";	

	
	
	
	//Installation modes
	public static final int MODE_DEVELOPMENT = 2001;
	/**
	 * MODE_INVALID reuses -1, the same value as OS_OTHER, so a bare -1 does not show which family
	 * it came from.
	 */
	public static final int MODE_NEW = 2002;
	public static final int MODE_UPDATE = 2003;
	public static final int MODE_INVALID = -1;
	
	// Error Codes
	public static final int ERROR_UNKNOWN = 1;
	
	//Dialog types
	public static final int DIALOG_ERROR = 0;
	/**
	 * The dialog codes start at 0, unlike the other integer families, which start at 1 or in the
	 * thousands.
	 */
	public static final int DIALOG_INFO = 1;
	public static final int DIALOG_WARNING = 2;		
	
	//Properties
	public static final String WC_IFW_ALLOW_PSEUDO_LANGUAGE = "WC.ifw.allowPseudoLanguage";

	public static final String WC_IFW_DO_PREDELETE = "WC.ifw.doPreDelete";

	public static final String WC_IFW_DISABLE_HELP_INSTALL = "WC.ifw.disableHelpInstall";

	public static final String WC_IFW_DISABLE_DOCS_INSTALL = "WC.ifw.disableDocsInstall";
	
	public static final String WC_IFW_ALLOW_WINDOWS_ITANIUM = "WC.ifw.allowWindowsITANIUM";

	public static final String WC_IFW_ALLOW_WINDOWS_EXTENDED = "WC.ifw.allowWindowsExtended";

	public static final String WC_IFW_RELAX_CHECKS_IN_PTC_DOMAIN = "WC.ifw.relaxChecksInPtcDomain";
	
	public static final String WC_IFW_IS_WIDE_INSTALL = "WC.ifw.isWIDEInstall";
	
       // This property is used to disable specific panels loaded through UI pack.
	public static final String WC_IFW_DISABLE_PANEL_TITLE = "WC.ifw.disablePanelTitle";
	
	//Temp
	public static final String WC_IFW_TEMP_INSTALLERDATADIR = "WC.ifw.temp.installerDataDir";
	public static final String WC_IFW_TEMP_DOCSDIR = "WC.ifw.temp.docsDir";
	
	public static final String WC_IFW_CD_ROOT_DIR = "WC.ifw.CD_ROOT_DIR";
	public static final String WC_IFW_DOCS_HOME_DIR = "WC.ifw.DOCS_HOME_DIR";
	public static final String WC_IFW_INSTALLERDATA_DIR = "WC.ifw.INSTALLERDATA_DIR";

	/**
	 * Unlike the keys above, this one has no "WC.ifw." prefix.
	 */
	public static final String INSTALLER_ROOT_DIR = "INSTALLER_ROOT_DIR";
	/**
	 * Evaluates to "/installer/instreg/" on Unix and "\installer\instreg\" on Windows. It both
	 * starts and ends with a separator, so a file name can follow it directly, but appending it to
	 * a root that already ends in a separator doubles the separator.
	 */
	public static final String PATH_TO_REGISTRY = File.separator + "installer" + File.separator + "instreg" + File.separator;
	public static final String UNIX_CONFIG_FILE_DIR = File.separator + ".ptc";
	/**
	 * On Unix this is "/.ptc/windchill". Because the separator comes from the running JVM, the
	 * same constant reads "\.ptc\windchill" on Windows.
	 */
	public static final String UNIX_MASTER_INDEX_DIR = UNIX_CONFIG_FILE_DIR + File.separator + "windchill";
	public static final String WINDOWS_CONFIG_FILE_DIR = File.separator + "Application Data" + File.separator + "PTC";
	/**
	 * On Windows this gives "\Application Data\PTC\Windchill", a fragment that starts with a
	 * separator and is relative to whatever root it is joined to.
	 */
	public static final String WINDOWS_MASTER_INDEX_DIR = WINDOWS_CONFIG_FILE_DIR + File.separator + "Windchill";
	public static final String MASTER_INDEX_FILE_NAME = "psi_iir_index.xml";
	
	/**
	 * Holds the same "installer" segment that starts PATH_TO_REGISTRY, without the separators.
	 */
	public static final String LOADPOINT_INSTALLER_DIR_NAME = "installer";
}
