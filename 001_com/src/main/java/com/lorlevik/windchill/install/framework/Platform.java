package com.lorlevik.windchill.install.framework;

import com.lorlevik.windchill.install.util.CheckPrivileges;
import com.lorlevik.windchill.install.util.OSUtils;

import java.net.InetAddress;
import java.util.Map;

/**
 * Provides System Properties information about the Platform we are
 * started on.
 *
 * @deprecated
 *
 */
@Deprecated
public class Platform
{
  private static PlatformType platformType;
  private static VariableAccess variableAccess_;
  private static String SDE_INSTALL;
  private static String WC_INSTALL_DEBUG;
  private static String empty_string;
  private static boolean debug_mode;
  private static boolean IS_WIDE;

  private static String currentOS;
  private static String osVersion;
  private static boolean initialized;

  private static boolean initialized_ptc_domain;
  private static boolean IN_PTC_DOMAIN;

  private static OSUtils osutils;

  private static boolean on_solaris_x86_64;

  private static boolean on_solaris_x86_32;

  private static boolean on_windows_ITANIUM;
  private static boolean on_windows_2003x86;

  private static boolean on_a_supported_unix;

  private static boolean on_a_known_windows;

  private static boolean on_windows_extended;

  private static boolean on_a_supported_windows;

  private static boolean on_a_supported_os;

  private static boolean on_a_specially_recognized_os;

  private static boolean allow_windows_ITANIUM;
  private static boolean allow_windows_extended;
  private static boolean allow_pseudo_language;
  private static boolean disable_docs_install;
  private static boolean disable_help_install;
  private static boolean relax_checks_in_ptc_domain;
  private static String currentPlatform;

  /**
   * Runs constInit once when the class loads. The protected constructor runs it again, which
   * resets every static field, including initialized and the domain result, so init must be called
   * again after constructing.
   */
  static
  {
	  constInit();
  }

  public Platform()
  {
  }

  protected Platform(Map<String, String> vars, Map<String, String> optionalVars)
  {
	  constInit();
  }

  protected static void constInit()
  {
	  platformType =  PlatformType.getInstance();
	  // Cleared here, so getVariableAccess() throws IllegalStateException until init supplies an
	  // accessor.
	  variableAccess_ = null;
	  SDE_INSTALL = VariableNaming.getVariableNameForEnvironmentVariable("SDE_INSTALL");
	  WC_INSTALL_DEBUG = VariableNaming.getVariableNameForEnvironmentVariable("WC_INSTALL_DEBUG");
	  debug_mode = false;
	  IS_WIDE = false;
	  // getSysProp turns a missing property into "", so currentOS and osVersion are never null.
	  currentOS = getSysProp("os.name");
	  osVersion = getSysProp("os.version");
	  initialized = false;

	  initialized_ptc_domain = false;
	  IN_PTC_DOMAIN = false;

	  osutils = new OSUtils();

	  // On non-SPARC Solaris exactly one of on_solaris_x86_64 and on_solaris_x86_32 is true,
	  // because the 32-bit flag is defined as "not 64-bit".
	  on_solaris_x86_64 = platformType.isOS(PlatformType.OS.SOLARIS)
			  && !platformType.isARCH(PlatformType.ARCH.SOLARIS_SPARC) && isOnSolaris64BitArch();

	  on_solaris_x86_32 =  platformType.isOS(PlatformType.OS.SOLARIS)
			  && !(platformType.isARCH(PlatformType.ARCH.SOLARIS_SPARC))
			  && !on_solaris_x86_64;

	  // Itanium means Windows 2003, not AMD64, and the ITANIUM64 arch. on_windows_2003x86 takes
	  // every other non-AMD64 Windows 2003 case, so the two flags never both hold.
	  on_windows_ITANIUM = platformType.isOS(PlatformType.OS.WINDOWS_2003)
			  && !platformType.isARCH(PlatformType.ARCH.WIN_AMD64) &&platformType.isARCH(PlatformType.ARCH.WIN_ITANIUM64);
	  on_windows_2003x86 = platformType.isOS(PlatformType.OS.WINDOWS_2003)
			  && !platformType.isARCH(PlatformType.ARCH.WIN_AMD64) &&!on_windows_ITANIUM;

	  // The HP-UX arch checks count on their own, so either HP-UX arch makes this true even when
	  // the OS test does not.
	  on_a_supported_unix = platformType.isOS(PlatformType.OS.AIX)
			  ||(platformType.isOS(PlatformType.OS.HPUX)|| platformType.isARCH(PlatformType.ARCH.HPUX_ITANIUM)|| platformType.isARCH(PlatformType.ARCH.HPUX_RISK))
			  ||platformType.isOS(PlatformType.OS.LINUX)
			  ||platformType.isOS(PlatformType.OS.SOLARIS)
			  ||platformType.isOS(PlatformType.OS.IRIX);

	  on_a_known_windows =
			  platformType.isOS(PlatformType.OS.WINDOWS_2000)
			  ||platformType.isOS(PlatformType.OS.WINDOWS_2003)
			  ||platformType.isOS(PlatformType.OS.WINDOWS_VISTA)
			  ||platformType.isOS(PlatformType.OS.WINDOWS_7)
			  ||platformType.isOS(PlatformType.OS.WINDOWS_8)
			  ||platformType.isOS(PlatformType.OS.WINDOWS_2008)
			  ||platformType.isOS(PlatformType.OS.WINDOWS_2008_R2)
			  ||platformType.isOS(PlatformType.OS.WINDOWS_2012)
			  ||platformType.isOS(PlatformType.OS.WINDOWS_NT)
			  ||platformType.isOS(PlatformType.OS.WINDOWS_XP)
			  ||platformType.isARCH(PlatformType.ARCH.WIN_AMD64)
			  ||on_windows_ITANIUM;

	  // The && chain parses the version only for a Windows type missing from the known list. The
	  // major version is the text before the first '.', so "6.3" gives 6, which passes >= 5.
	  on_windows_extended = !on_a_known_windows && platformType.isTYPE(PlatformType.TYPE.WINDOWS) &&
			  new Integer(osVersion.substring(0, osVersion.indexOf('.'))).intValue() >=5;

	  on_a_supported_windows = on_a_known_windows || on_windows_extended;

	  on_a_supported_os = on_a_supported_unix || on_a_supported_windows;

	  // This set supplies the default for the allowWindowsITANIUM and allowWindowsExtended
	  // settings when the user leaves them undefined.
	  on_a_specially_recognized_os = platformType.isOS(PlatformType.OS.LINUX)
			  ||platformType.isOS(PlatformType.OS.WINDOWS_NT)
			  ||platformType.isOS(PlatformType.OS.WINDOWS_XP)
			  ||platformType.isARCH(PlatformType.ARCH.WIN_AMD64)
			  ||platformType.isARCH(PlatformType.ARCH.WIN_ITANIUM64)
			  ||platformType.isOS(PlatformType.OS.WINDOWS_2008)
			  ||platformType.isOS(PlatformType.OS.WINDOWS_2008_R2)
			  ||platformType.isOS(PlatformType.OS.WINDOWS_2012)
			  ||platformType.isOS(PlatformType.OS.WINDOWS_7)
			  ||platformType.isOS(PlatformType.OS.WINDOWS_8)
			  ||on_windows_extended;

	  allow_windows_ITANIUM = true;
	  allow_windows_extended = true;
	  allow_pseudo_language = false;
	  disable_docs_install = false;
	  disable_help_install = false;
	  relax_checks_in_ptc_domain = false;
  }

  private static boolean isOnSolaris64BitArch() {
	  return osutils.isOnSolaris64BitArch();
  }

  private static String getSysProp(String sysPropName)
  {
    String sysProp = getSysPropAllowNull(sysPropName);
    if (sysProp == null) sysProp = new String("");
    return sysProp;
  }

  private static String getSysPropAllowNull(String sysPropName)
  {
    return System.getProperty(sysPropName);
  }

  static void init(VariableAccess variableAccess)
  {
		// The accessor is replaced on every call, but the values below are computed only on the
		// first call. Later calls only swap the accessor.
		variableAccess_ = variableAccess;
    if (! initialized)
    {
	  Log.logMessage(variableAccess_, "13", new Object[] { currentOS });
		// isEmpty compares trimmed values against this string, so it has to be read before the
		// first isEmpty call below.
		empty_string = getVariableAccess().getVariable("EMPTY_STRING");
      IS_WIDE = VariableNaming.isTrue(getVariableAccess().getVariable(SDE_INSTALL));
      String debug_mode_string = getVariableAccess().getVariable(WC_INSTALL_DEBUG);
      // Debug output for this class is enabled only when WC_INSTALL_DEBUG contains the token
      // ":Platform:", for example "x:Platform:y".
      debug_mode = ((debug_mode_string != null) && (debug_mode_string.indexOf(":Platform:") != -1));
		getVariableAccess().setVariable("WC.ifw.isWIDEInstall", IS_WIDE ? "1" : "0", IS_WIDE);
      if (IS_WIDE || debug_mode)
		Log.logNonLocalizedDebugMessage("WIDE install=\"" + IS_WIDE + "\" " + "(SDE_INSTALL" +
										"=" + getVariableAccess().getVariable(SDE_INSTALL) + ")");
      // Runs after IS_WIDE and debug_mode are set, because its debug output depends on them. It
      // also runs before initWcIfwVariables, whose defaults call relaxChecksInPtcDomain().
      init_IN_PTC_DOMAIN();
      boolean relax_is_defined = ! isEmpty("WC.ifw.relaxChecksInPtcDomain");
      // An explicit true value wins. A defined value that is not true gives false. An undefined
      // value defaults to true for WIDE. Otherwise it defaults to relaxChecksInPtcDomain(), which
      // reads this same field, so on the first call it sees the false set by constInit.
      relax_checks_in_ptc_domain = VariableNaming.isTrue(getVariableAccess().getVariable("WC.ifw.relaxChecksInPtcDomain")) ||
		( relax_is_defined ?
		  false :
		  (IS_WIDE ? true : relaxChecksInPtcDomain()) );
	  // Must run while initialized is still false, because initWcIfwVariables has its own guard on
	  // that flag. Setting initialized = true before this call would skip every WC.ifw variable.
	  initWcIfwVariables();
      // Support is checked here with isWide forced to false, not with IS_WIDE.
      if (! onSupportedOS(false))
	  Log.logMessage(variableAccess_, "14", new Object[] { currentOS });
      initialized = true;
    }
  }

	private static VariableAccess getVariableAccess()
	{
		if (variableAccess_ == null)
		{
			throw new IllegalStateException("Variable access has not been initialized");
		}
		return variableAccess_;
	}

  /**
   * Return if this product is a WIDE install
   * @return true if IS_WIDE
   */
  public static final boolean isWIDE()
  {
    return IS_WIDE;
  }

  /**
   * Return if this product is not a WIDE install
   * @return true if not IS_WIDE
   */
  public static final boolean isNotWIDE()
  {
    return ! IS_WIDE;
  }

  /**
   * Return if the current operating system is not Windows
   * @return true if not onWindows()
   */
  public static final boolean isNotWindows()
  {
    return !onWindows();
  }

  private static void init_IN_PTC_DOMAIN()
  {
    // Either outcome sets initialized_ptc_domain, so a failed lookup is not retried.
    if (! initialized_ptc_domain)
    {
      try
      {
	String host_name = null;
	String ip_address = null;
	// Any failure, such as an unresolvable local host, is logged and leaves IN_PTC_DOMAIN false.
	host_name = InetAddress.getLocalHost().getHostName();
	printMessage("Found host_name: \"" + host_name + "\"");
	ip_address = InetAddress.getByName(host_name).toString();
	printMessage("Found IP Address: \"" + ip_address + "\"");
	int start;
	// InetAddress.toString() is "hostname/address"; match the address part
	if ((start = ip_address.lastIndexOf('/')) != -1)
	  if (ip_address.startsWith("203.0.113.10", start + 1) ||
	      ip_address.startsWith("203.0.113.20", start + 1) ||
	      ip_address.startsWith("203.0.113.30", start + 1) ||
	      ip_address.startsWith("203.0.113.40", start + 1) ||
	      ip_address.startsWith("203.0.113.50", start + 1) ||
	      ip_address.startsWith("203.0.113.60", start + 1))
	  {
	    printDebugMessage("Matches Examplesoft IP Address");
	    IN_PTC_DOMAIN = true;
	  }
      }
      catch (Exception e)
      {
		Log.logException(e);
	     IN_PTC_DOMAIN = false;
      }
      initialized_ptc_domain = true;
    }
  }

  private static void initWcIfwVariables()
  {
    if (! initialized)
    {
		// Written first so the variable holds the value computed in init, including its defaults.
		getVariableAccess().setVariable("WC.ifw.relaxChecksInPtcDomain", (relax_checks_in_ptc_domain ? "1" : "0"),
				relax_checks_in_ptc_domain || debug_mode);
		if (! isEmpty("CHECK_DISK_SPACE"))
		{
			String d = getVariableAccess().getVariable("CHECK_DISK_SPACE");
			// Exact "ON" and "OFF" are left as they are. Any other value is rewritten to one of
			// the two.
			if (! (d.equals("ON") || d.equals("OFF")))
			{
				String trimmed = d.trim();
				boolean isOn = VariableNaming.isTrue(trimmed);
				if (!isOn)
				{
					// If isTrue rejects a value, only "OFF", "false" and "f" (any case) or "0"
					// turn the check off. Anything else, for example "disabled", becomes ON and a
					// note is logged.
					isOn = ! (trimmed.equalsIgnoreCase("OFF") ||
							trimmed.equalsIgnoreCase("false") ||
							trimmed.equalsIgnoreCase("f") ||
							trimmed.equals("0"));
					if (isOn)
						Log.logNonLocalizedDebugMessage("NOTE: Using default value for \"CHECK_DISK_SPACE\" which may only be \"ON\" or \"OFF\", found: \"" + trimmed + "\"");
				}
				getVariableAccess().setVariable("CHECK_DISK_SPACE", (isOn ? "ON" : "OFF"), true);
			}
		}
		boolean pseudo_language_is_defined = ! isEmpty("WC.ifw.allowPseudoLanguage");
		// Same rule as the relax setting: an explicit true wins, a defined non-true value gives
		// false, and an undefined value defaults to IS_WIDE.
		allow_pseudo_language = VariableNaming.isTrue(getVariableAccess().getVariable("WC.ifw.allowPseudoLanguage")) ||
			(pseudo_language_is_defined ?
			 false :
			 IS_WIDE);
		// The variable is written back only if it ends up true or the user defined it. An
		// undefined, non-WIDE install leaves it unset.
		if (allow_pseudo_language || pseudo_language_is_defined)
		getVariableAccess().setVariable("WC.ifw.allowPseudoLanguage", (allow_pseudo_language ? "1" : "0"),
										allow_pseudo_language || IS_WIDE || debug_mode);

		String EXTRACTOR_DIR = getVariableAccess().substituteVariable("$EXTRACTOR_DIR$");
		// CD_ROOT_DIR and DOCS_HOME_DIR use the same path relative to EXTRACTOR_DIR.
		// INSTALLERDATA_DIR extends that path with Disk1 and InstallerData.
		getVariableAccess().setVariable("WC.ifw.CD_ROOT_DIR", EXTRACTOR_DIR + "$/$..$/$..$/$..$/$..");
		getVariableAccess().setVariable("WC.ifw.DOCS_HOME_DIR", EXTRACTOR_DIR + "$/$..$/$..$/$..$/$..");
		getVariableAccess().setVariable("WC.ifw.INSTALLERDATA_DIR", EXTRACTOR_DIR + "$/$..$/$..$/$..$/$..$/$Disk1$/$InstallerData");
		boolean PREDELETE_is_defined = ! isEmpty("WC.ifw.doPreDelete");
		// A defined but non-true value gives false. An undefined value gives true only for a WIDE
		// install.
		boolean doPreDelete = VariableNaming.isTrue(getVariableAccess().getVariable("WC.ifw.doPreDelete")) ||
			((!PREDELETE_is_defined && IS_WIDE) ? true : false);
		getVariableAccess().setVariable("WC.ifw.doPreDelete", (doPreDelete ? "1" : "0"),
										doPreDelete || IS_WIDE || debug_mode);
		// Help and docs have no default: anything other than a true value means "not disabled".
		boolean disableHelp = VariableNaming.isTrue(getVariableAccess().getVariable("WC.ifw.disableHelpInstall"));
		getVariableAccess().setVariable("WC.ifw.disableHelpInstall",
			(disableHelp ? "1" : "0"), disableHelp || IS_WIDE || debug_mode);
		disable_help_install = disableHelp;
		boolean disableDocs = VariableNaming.isTrue(getVariableAccess().getVariable("WC.ifw.disableDocsInstall"));
		getVariableAccess().setVariable("WC.ifw.disableDocsInstall",
			(disableDocs ? "1" : "0"), disableDocs || IS_WIDE || debug_mode);
		disable_docs_install = disableDocs;
		boolean windowsITANIUM_is_defined = ! isEmpty("WC.ifw.allowWindowsITANIUM");
		// An undefined value defaults to true on a specially recognized OS, on a WIDE install, or
		// when checks are relaxed in the domain.
		allow_windows_ITANIUM = VariableNaming.isTrue(getVariableAccess().getVariable("WC.ifw.allowWindowsITANIUM")) ||
			( windowsITANIUM_is_defined ?
			  false :
			  (onSpeciallyRecognizedOS() || IS_WIDE || relaxChecksInPtcDomain()) );
		getVariableAccess().setVariable("WC.ifw.allowWindowsITANIUM", (allow_windows_ITANIUM ? "1" : "0"),
										(on_windows_ITANIUM && allow_windows_ITANIUM) || IS_WIDE || debug_mode);
		boolean windowsEXTENDED_is_defined = ! isEmpty("WC.ifw.allowWindowsExtended");
		allow_windows_extended = VariableNaming.isTrue(getVariableAccess().getVariable("WC.ifw.allowWindowsExtended")) ||
			( windowsEXTENDED_is_defined ?
			  false :
			  (onSpeciallyRecognizedOS() || IS_WIDE || relaxChecksInPtcDomain()) );
		getVariableAccess().setVariable("WC.ifw.allowWindowsExtended", (allow_windows_extended ? "1" : "0"),
										(on_windows_extended && allow_windows_extended) || IS_WIDE || debug_mode);
		getVariableAccess().setVariable("WC.ifw.onAIX", (platformType.isOS(PlatformType.OS.AIX) ? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onHPUX", (platformType.isOS(PlatformType.OS.HPUX) ? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onHPUXRisc", (platformType.isARCH(PlatformType.ARCH.HPUX_RISK) ? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onHPUXItanium", (platformType.isARCH(PlatformType.ARCH.HPUX_ITANIUM)? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onSolarisSparc",(platformType.isARCH(PlatformType.ARCH.SOLARIS_SPARC) ? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onSolarisI386", (platformType.isARCH(PlatformType.ARCH.SOLARIS_i386)? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onSolarisX86_64", (on_solaris_x86_64 ? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onSolarisX86_32", (on_solaris_x86_32 ? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onLinux", (platformType.isOS(PlatformType.OS.LINUX) ? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onIrix", (platformType.isOS(PlatformType.OS.IRIX) ?"1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onSunOS", (platformType.isOS(PlatformType.OS.SOLARIS) ? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onSolaris", (platformType.isOS(PlatformType.OS.SOLARIS) ? "1" : "0"), false);
		getVariableAccess().setVariable("WC.ifw.onWindows2000", (platformType.isOS(PlatformType.OS.WINDOWS_2000) ? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onWindows2003", (platformType.isOS(PlatformType.OS.WINDOWS_2003) ? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onWindowsNT",(platformType.isOS(PlatformType.OS.WINDOWS_NT) ? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onWindowsXP",(platformType.isOS(PlatformType.OS.WINDOWS_XP) ? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onWindows64", 	(platformType.isARCH(PlatformType.ARCH.WIN_AMD64) ||
				platformType.isARCH(PlatformType.ARCH.WIN_ITANIUM64)) ? "1" : "0");
		getVariableAccess().setVariable("WC.ifw.onWindowsVista",(platformType.isOS(PlatformType.OS.WINDOWS_VISTA) ? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onWindows2008", (platformType.isOS(PlatformType.OS.WINDOWS_2008) ? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onWindowsServer2008R2",(platformType.isOS(PlatformType.OS.WINDOWS_2008_R2) ? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onWindowsServer2012",(platformType.isOS(PlatformType.OS.WINDOWS_2012) ? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onWindowsAMD64",(platformType.isARCH(PlatformType.ARCH.WIN_AMD64) ? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onWindows7",(platformType.isOS(PlatformType.OS.WINDOWS_7) ? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onWindows8",(platformType.isOS(PlatformType.OS.WINDOWS_8) ? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onWindows2003x86", (on_windows_2003x86 ? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onWindowsITANIUM", (on_windows_ITANIUM ? "1" : "0"),
										(on_windows_ITANIUM && allow_windows_ITANIUM) || IS_WIDE || debug_mode);
		// This writes WC.ifw.allowWindowsExtended a second time. The variable keeps the
		// allow_windows_extended value written above.
		getVariableAccess().setVariable("WC.ifw.allowWindowsExtended", (allow_windows_extended ? "1" : "0"),
										(on_windows_extended && allow_windows_extended) || IS_WIDE || debug_mode);
	// Put out a variable named after the detected Windows release
		if (on_windows_extended)
		{
			// Builds "WC.ifw.onWindows" plus the part of os.name after its first space, with
			// spaces turned into underscores. For example, "Windows Server 2016" gives
			// "WC.ifw.onWindowsServer_2016". replace keeps the length, so the index of the first
			// space still lines up.
			String extendedOS = "WC.ifw.onWindows2000".substring(0, "WC.ifw.onWindows2000".indexOf("2000")) +
				currentOS.replace(' ', '_').substring(currentOS.indexOf(' ') + 1);
			getVariableAccess().setVariable(extendedOS, "1",
											(on_windows_extended && allow_windows_extended) || IS_WIDE || debug_mode);
		}
		getVariableAccess().setVariable("WC.ifw.onUNIX", (on_a_supported_unix ? "1" : "0"));
		getVariableAccess().setVariable("WC.ifw.onWindows", (on_a_supported_windows ? "1" : "0"));
		// IS_WIDE is already set at this point, so this uses the WIDE-aware check, unlike the one
		// in init.
		getVariableAccess().setVariable("WC.ifw.onSupportedOS", (onSupportedOS() ? "1" : "0"));
    }
  }

  private static boolean isEmpty(String variable)
  {
	  // A null name counts as empty without reading any variable.
	  if (variable == null)
		  return true;

	  String s = getVariableAccess().getVariable(variable);
	  // Null, blank, and a value equal after trimming to the EMPTY_STRING variable all count as
	  // empty.
	  return (s == null) ||
			  (s.trim().compareTo("") == 0) ||
			  (s.trim().compareTo(empty_string) == 0);
  }

  /**
   * Return if this product is running in the domain
   * @return true if IN_PTC_DOMAIN
   */
  public static final boolean inPtcDomain()
  {
    // Lets callers ask before init. The first call performs the host lookup.
    if (! initialized_ptc_domain)
      init_IN_PTC_DOMAIN();
    return IN_PTC_DOMAIN;
  }

  /**
   * Return whether the pseudo language is allowed.
   * @return true if allow_pseudo_language
   */
  public static final boolean allowPseudoLanguage()
  {
    return allow_pseudo_language;
  }

  /**
   * Return whether doc installs are disabled
   * @return true if disable_docs_install
   */
  public static final boolean disableDocsInstall()
  {
    return disable_docs_install;
  }

  /**
   * Return whether doc installs are enabled
   * @return true if not disable_docs_install
   */
  public static final boolean enableDocsInstall()
  {
    return ! disable_docs_install;
  }

  /**
   * Return whether help installs are disabled
   * @return true if disable_help_install
   */
  public static final boolean disableHelpInstall()
  {
    return disable_help_install;
  }

  /**
   * Return whether help installs are enabled
   * @return true if not disable_help_install
   */
  public static final boolean enableHelpInstall()
  {
    return ! disable_help_install;
  }

  /**
   * Return whether to treat all checks as
   * warn-only in the domain
   * @return true if relax_checks_in_ptc_domain && inPtcDomain()
   */
  public static final boolean relaxChecksInPtcDomain()
  {
    // Both conditions are required. Because && short-circuits, the domain lookup is reached only
    // when the flag is set.
    return relax_checks_in_ptc_domain && inPtcDomain();
  }

  public static final boolean onSpeciallyRecognizedOS()
  {
    return on_a_specially_recognized_os;
  }

  /**
   * Returns true if the current operating system is supported.
   * @return : true if OS is supported, false otherwise.
   */
  public static final boolean onSupportedOS()
  {
	return onSupportedOS(IS_WIDE);
  }

  public static final boolean onSupportedOSWhenWIDE()
  {
	  return onSupportedOS(true);
  }

  private static boolean onSupportedOS(boolean isWide)
  {
    return (on_a_supported_os && (onWindows(isWide) || onUnix(isWide)));
  }

  private static final String getCurrentPlatformValue()
  {
	  // The first match wins, so order matters. For example, Windows 7 on AMD64 returns "Windows
	  // 7" because that test comes before onWindows64. Windows 2000, NT and XP on a 64-bit arch
	  // fall through to the later tests.
	  if (onAIX())
	  {
		  return "AIX";
	  }
	  else if (onHPUXItanium())
	  {
		  return "HP-UXItanium";
	  }
	  else if (onHPUXRisc())
	  {
		  return "HP-UXRisc";
	  }
	  else if (onLinux())
	  {
		  return "Linux";
	  }
	  else if (onSolarisX86_32())
	  {
		  return "SolarisX86 32";
	  }
	  else if (onSolarisX86_64())
	  {
		  return "SolarisX86 64";
	  }
	  else if (onSolarisSparc())
	  {
		  return "SolarisSparc";
	  }
	  else if (onWindows2000() && !onWindows64())
	  {
		  return "Windows 2000";
	  }
	  else if (onWindows2003x86())
	  {
		  return "Windows 2003";
	  }
	  else if (onWindowsNT() && !onWindows64())
	  {
		  return "Windows NT";
	  }
	  else if (onWindowsXP() && !onWindows64())
	  {
		  return "Windows XP";
	  }
	  else if (onWindows2008R2())
	  {
		  return "Windows Server 2008 R2";
	  }
		else if (onWindows2012())
		{
			return "Windows Server 2012";
	  }
	  else if (onWindows2003AMD64())
	  {
		  return "Windows 2003 AMD64";
	  }
	  else if (onWindows2003ITANIUM())
	  {
		  return "Windows 2003 ITANIUM";
	  }
	  else if (onWindows2008AMD64())
	  {
		  return "Windows 2008 AMD64";
	  }
	  else if (onWindowsVista())
	  {
		  return "Windows Vista";
	  }
	  else if (onWindows7())
	  {
		  return "Windows 7";
	  }
	  else if (onWindows8())
	  {
		  return "Windows 8";
	  }
	  else if (onWindows64())
	  {
		  return "Windows 64";
	  }

	  // Nothing is cached when this throws, so every later call to getCurrentPlatform tries again
	  // and throws again.
	  throw new IllegalStateException("Unsupported platform");
  }

  /**
   * Retrieves a value that describes the current platform.
   */
  public static String getCurrentPlatform()
  {
	  // The value is computed on the first successful call and then reused for the life of the
	  // class.
	  if (currentPlatform == null)
	  {
		  currentPlatform = getCurrentPlatformValue();
	  }

	  return currentPlatform;
  }

  /**
   * Returns true if the current operating system is a Unix (includes
   * Linux) platform.
   * @return : true if OS is Unix (Linux is considered to be a Unix),
   *         false otherwise.  Also false if the current OS is not
   *         supported.
   */
  public static final boolean onUnix()
  {
	return onUnix(IS_WIDE);
  }

	private static boolean onUnix(boolean isWide)
  {
	return
	    on_a_supported_unix &&
       (onHPUX(isWide) || onHPUXItanium(isWide) ||
		onHPUXRisc(isWide) || onSolaris(isWide) ||
		onAIX(isWide) || onLinux(isWide) || onIrix(isWide));
  }

  /**
   * Returns true if the current operating system is a Windows
   * platform.
   * @return : true if OS is Windows, false otherwise.
   *         Also false if the current OS is not supported.
   */
  public static final boolean onWindows()
  {
	return onWindows(IS_WIDE);
  }

	private static boolean onWindows(boolean isWide)
  {
	return
	  on_a_supported_windows &&
      (onWindows2000(isWide) || onWindows2003(isWide) ||
       onWindows2008(isWide) || onWindows2008R2(isWide) ||
       onWindows2012(isWide) || onWindows7(isWide) ||
       onWindows8(isWide) || onWindowsVista(isWide) ||
       onWindowsNT(isWide) || onWindowsXP(isWide) || onWindows64(isWide));
  }

  /**
   * Returns true if the current operating system is AIX .
   * @return true if this OS is AIX; false otherwise (e.g.,
   *         if this OS is not a Unix-type platform)
   */
  public static final boolean onAIX()
  {
	return platformType.isOS(PlatformType.OS.AIX);
  }

	private static boolean onAIX(boolean isWide)
  {
	return onAIX();
  }

  /**
   * Returns true if the current operating system is some
   * flavor of HP Unix.
   * @return true if this OS is HP Unix; false otherwise (e.g.,
   *         if this OS is not a Unix-type platform)
   */
  public static final boolean onHPUX()
  {
	return platformType.isOS(PlatformType.OS.HPUX);
  }

	private static boolean onHPUX(boolean isWide)
  {
	return onHPUX();
  }

  /**
   * Returns true if we are running on RISC HPUX .
   * @return true if this OS is RISC HPUX; false otherwise
   *         (e.g., if this OS is not a Unix-type platform)
   */
  public static final boolean onHPUXRisc()
  {
	return platformType.isARCH(PlatformType.ARCH.HPUX_RISK);
  }

	private static boolean onHPUXRisc(boolean isWide)
  {
	return onHPUXRisc();
  }

  /**
   * Returns true if we are running on Itanium HPUX .
   * @return true if this OS is Itanium HPUX; false otherwise
   *         (e.g., if this OS is not a Unix-type platform)
   */
  public static final boolean onHPUXItanium()
  {
	return platformType.isARCH(PlatformType.ARCH.HPUX_ITANIUM);
  }

	private static boolean onHPUXItanium(boolean isWide)
  {
	return onHPUXItanium();
  }


/**
 * Returns true if the current operating system is Sun Unix and
 * on sun4sparc hardware.
 * @return true if this OS is Sun Unix with a sparc chip; false otherwise
 * 	       (e.g., if this OS is not a Unix-type platform)
 */
public static final boolean onSolarisSparc()
{
return platformType.isARCH(PlatformType.ARCH.SOLARIS_SPARC);
}

public static final boolean onSolarisSparc(boolean isWide)
{
return onSolarisSparc();
}

public static final boolean onSolarisI386()
{
return platformType.isARCH(PlatformType.ARCH.SOLARIS_i386);
}

public static final boolean onSolarisI386(boolean isWide)
{
return onSolarisI386();
}

public static final boolean onSolarisX86_32()
{
return on_solaris_x86_32;
}

public static final boolean onSolarisX86_32(boolean isWide)
{
return onSolarisX86_32();
}

public static final boolean onSolarisX86_64()
{
return on_solaris_x86_64;
}

public static final boolean onSolarisX86_64(boolean isWide)
{
return onSolarisX86_64();
}

/**
 * Returns true if the current operating system is Sun Unix .
 * @return true if this OS is Sun Unix; false otherwise (e.g.,
 *         if this OS is not a Unix-type platform)
 */
public static final boolean onSolaris()
{
	return onSolaris(IS_WIDE);
}

private static boolean onSolaris(boolean isWide)
{
	return platformType.isOS(PlatformType.OS.SOLARIS);
}

  /**
   * Returns true if the current operating system is Sun Unix.
   * @return true if this OS is Sun Unix; false otherwise (e.g.,
   *         if this OS is not a Unix-type platform)
   */
  public static final boolean onSunOS()
  {
	return onSunOS(IS_WIDE);
  }

	private static boolean onSunOS(boolean isWide)
  {
	return onSolaris();
  }

  /**
   * Returns true if the current operating system is Linux .
   * @return true if this OS is Linux ; false otherwise (e.g.,
   *         if this OS is not a Unix-type platform)
   */
  public static final boolean onLinux()
  {
	return onLinux(IS_WIDE);
  }

	private static boolean onLinux(boolean isWide)
  {
	return platformType.isOS(PlatformType.OS.LINUX);
  }

  /**
   * Returns true if the current operating system is Irix.
   * @return true if this OS is Irix; false otherwise (e.g.,
   *         if this OS is not a Unix-type platform)
   */
  public static final boolean onIrix()
  {
	return platformType.isOS(PlatformType.OS.IRIX);
  }

	private static boolean onIrix(boolean isWide)
  {
	return onIrix();
  }

  /**
   * Returns true if the current operating system is Windows 2000.
   * @return : true if OS is Windows 2000, false otherwise.
   */
  public static final boolean onWindows2000()
  {
	return platformType.isOS(PlatformType.OS.WINDOWS_2000);
  }

	private static boolean onWindows2000(boolean isWide)
  {
	return onWindows2000();
  }

  /**
   * Returns true if the current operating system is Windows 2003.
   * @return : true if OS is Windows 2003, false otherwise.
   */
  public static final boolean onWindows2003()
  {
	return platformType.isOS(PlatformType.OS.WINDOWS_2003);
  }

	private static boolean onWindows2003(boolean isWide)
  {
	return onWindows2003();
  }

  /**
   * Returns true if the current operating system is Windows NT.
   * @return : true if OS is Windows NT, false otherwise.
   */
  public static final boolean onWindowsNT()
  {
	return onWindowsNT(IS_WIDE);
  }

	private static boolean onWindowsNT(boolean isWide)
  {
	return platformType.isOS(PlatformType.OS.WINDOWS_NT);
  }

  /**
   * Returns true if the current operating system is Windows XP.
   * @return : true if OS is Windows XP, false otherwise.
   */
  public static final boolean onWindowsXP()
  {
	return onWindowsXP(IS_WIDE);
  }

	private static boolean onWindowsXP(boolean isWide)
  {
	return platformType.isOS(PlatformType.OS.WINDOWS_XP);
  }

  /**
   * Returns true if the current operating system is Windows 64.
   * @return : true if OS is Windows 64, false otherwise.
   */
  public static final boolean onWindows64()
  {
	return onWindows64(IS_WIDE);
  }

	private static boolean onWindows64(boolean isWide)
  {
	return platformType.isARCH(PlatformType.ARCH.WIN_AMD64) || platformType.isARCH(PlatformType.ARCH.WIN_ITANIUM64);
  }

	/**
	 * Returns true if the current operating system is Windows 2008.
	 * false otherwise.
	 */
	public static final boolean onWindows2008()
	{
		return onWindows2008(IS_WIDE);
	}

	/**
	 * Returns true if the current operating system is Windows 2008.
	 * false otherwise.
	 */
	public static final boolean onWindows2008(boolean isWide)
	{
		return platformType.isOS(PlatformType.OS.WINDOWS_2008);
	}

	/**
	 * Returns true if the current operating system is Windows Vista.
	 * false otherwise.
	 */
	public static final boolean onWindowsVista()
	{
		return onWindowsVista(IS_WIDE);
	}

	/**
	 * Returns true if the current operating system is Windows Vista.
	 * false otherwise.
	 */
	public static final boolean onWindowsVista(boolean isWide)
	{
		return platformType.isOS(PlatformType.OS.WINDOWS_VISTA);
	}

	/**
	 * Returns true if the current operating system is Windows 2008 R2.
	 * false otherwise.
	 */
	public static final boolean onWindows2008R2()
	{
		return onWindows2008R2(IS_WIDE);
	}

	/**
	 * Returns true if the current operating system is Windows 2008 R2.
	 * false otherwise.
	 */
	public static final boolean onWindows2008R2(boolean isWide)
	{
		return platformType.isOS(PlatformType.OS.WINDOWS_2008_R2);
	}

	/**
	 * Returns true if the current operating system is Windows 2012.
	 * false otherwise.
	 */
	public static final boolean onWindows2012()
	{
		return onWindows2012(IS_WIDE);
	}

	/**
	 * Returns true if the current operating system is Windows 2012.
	 * false otherwise.
	 */
	public static final boolean onWindows2012(boolean isWide)
	{
		return platformType.isOS(PlatformType.OS.WINDOWS_2012);
	}

  /**
   * Returns true if the current operating system is Windows 7.
   * false otherwise.
   */
  public static final boolean onWindows7()
  {
    return onWindows7(IS_WIDE);
  }

  /**
   * Returns true if the current operating system is Windows 7.
   * false otherwise.
   */
  public static final boolean onWindows7(boolean isWide)
	{
	return platformType.isOS(PlatformType.OS.WINDOWS_7);
	}

	 /**
	 * Returns true if the current operating system is Windows 8.
	 * false otherwise.
	 */
	public static final boolean onWindows8()
	{
		return onWindows8(IS_WIDE);
	}

	/**
	 * Returns true if the current operating system is Windows 8.
	 * false otherwise.
	 */
	public static final boolean onWindows8(boolean isWide)
	{
		return platformType.isOS(PlatformType.OS.WINDOWS_8);
	}

  /**
   * Returns true if the current operating system is Windows 2003 AMD64.
   * false otherwise.
   */
  public static final boolean onWindows2003AMD64()
  {
	return onWindows2003AMD64(IS_WIDE);
  }

	private static boolean onWindows2003AMD64(boolean isWide)
  {
	return platformType.isOS(PlatformType.OS.WINDOWS_2003) && platformType.isARCH(PlatformType.ARCH.WIN_AMD64);
  }

	/**
	 * Returns true if the current operating system is Windows 2008 AMD64.
	 * false otherwise.
	 */
	public static final boolean onWindows2008AMD64()
	{
		return onWindows2008AMD64(IS_WIDE);
	}

	private static boolean onWindows2008AMD64(boolean isWide)
	{
		return platformType.isOS(PlatformType.OS.WINDOWS_2008) && platformType.isARCH(PlatformType.ARCH.WIN_AMD64);
	}

  /**
   * Returns true if the current operating system is Windows 2003 x86.
   * false otherwise.
   */
  public static final boolean onWindows2003x86()
  {
	return onWindows2003x86(IS_WIDE);
  }

	private static boolean onWindows2003x86(boolean isWide)
  {
	return on_windows_2003x86;
  }

  /**
   * Returns true if the current operating system is Windows 2003 ITANIUM.
   * false otherwise.
   */
  public static final boolean onWindows2003ITANIUM()
  {
	return onWindows2003ITANIUM(IS_WIDE);
  }

	private static boolean onWindows2003ITANIUM(boolean isWide)
  {
	// Itanium counts only when it is detected and also allowed by WC.ifw.allowWindowsITANIUM or
	// its default.
	return on_windows_ITANIUM && allow_windows_ITANIUM;
  }

  /**
   * Returns whether this user has administrator privileges.
   *
   * This is just a wrapper to <code>CheckPrivileges.isAdmin( variableAccess );</code>
   *
   * @return <code>true</code>if the user has the privilege, else
   * <code>false</code>.
   */
	public static final boolean isAdmin()
	{
		return CheckPrivileges.isAdmin(getVariableAccess());
	}

  private static void printMessage(String s)
  {
    Log.logNonLocalizedDebugMessage("Platform: " + s);
  }

  private static void printDebugMessage(String s)
  {
    // Debug text is logged only for WIDE installs or when ":Platform:" debugging is on.
    // printMessage itself always logs.
    if (IS_WIDE || debug_mode)
      printMessage("DEBUG: " + s);
  }

	public static boolean onHPUXV1()
	{
		// The HP-UX release is taken from os.version, for example "B.11.11" gives 1, "B.11.23"
		// gives 2 and "B.11.31" gives 3.
		return onHPUX() && checkHPUX11Version(osVersion) == 1;
	}

	public static boolean onHPUXV2()
	{
		return onHPUX() && checkHPUX11Version(osVersion) == 2;
	}

	public static boolean onHPUXV3()
	{
		return onHPUX() && checkHPUX11Version(osVersion) == 3;
	}

	/**
	 * Returns 0 unless the version has exactly three dot-separated parts, the first is "B" and the
	 * second is 11. A third part below 11 also gives 0.
	 */
	private static int checkHPUX11Version(String version)
	{
		int hpux_version = 0;

		try
		{
			String[] elements = version.split("\\."); //$NON-NLS-1$
			if (elements.length == 3)
			{
				String prefix = elements[0];
				// A non-numeric second or third part throws NumberFormatException. It is printed
				// and the method returns 0.
				int major = Integer.parseInt(elements[1]);
				int minor = Integer.parseInt(elements[2]);
				int rev1_max = 11;
				int rev2_max = 23;
				int rev3_max = 31;

				if (prefix.equals("B") && major == 11)
				{
					// The ranges are half-open: 11 to 22 gives 1, 23 to 30 gives 2, and 31 or more
					// gives 3.
					if (minor >= rev1_max && minor < rev2_max)
						hpux_version = 1;
					else if (minor >= rev2_max && minor < rev3_max)
						hpux_version = 2;
					else if (minor >= rev3_max)
						hpux_version = 3;
				}
			}
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
		}

		return hpux_version;
	}
}
