/*
 * Prints the installer's help text to the console: a version header taken from the jar manifest, a
 * synopsis of the command-line options, and one localized description per option. The descriptions
 * are looked up by numeric keys in tpatchResource and passed through StringUtilities.wrap. The
 * whole text is built in one StringBuffer and printed in a single call. The overload that takes a
 * message prints that message above the same help text.
 */
package com.lorlevik.windchill.install.tpatch;

import com.lorlevik.windchill.install.StringUtilities;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;

/**
 * This class prints usage info to the console.
 * 
 */
public class Usage {
	/**
	 * The platform line separator, placed after each appended line so the text prints correctly on
	 * each OS.
	 */
	private String ls = System.getProperty("line.separator");
	
	public void displayTempPatchInstallerVersion() {
		System.out.println();
		System.out.println("==================================================================================");
		// Vendor, title and version come from the package manifest; any absent attribute prints as
		// "null".
		System.out.println("\t\t\t"+ Usage.class.getPackage().getImplementationVendor());
		System.out.println("\t\t\t\t"+ Usage.class.getPackage().getImplementationTitle());
		System.out.println("\t\t\t\t"+ "Version: " +  Usage.class.getPackage().getImplementationVersion());
		System.out.println("==================================================================================");			
	}
	
/**
 * Prints the usage information to the screen.
 */
	public void printUsage() {
		// The version header always comes first, before the synopsis.
		displayTempPatchInstallerVersion();
		StringBuffer usage = new StringBuffer();
		
	    // Each localized string is wrapped before it is appended; the option names and their
	    // spacing are fixed text, and the tabs line up the description column.
	    usage.append(StringUtilities.wrap(LocaleUtilities.localize(tpatchResource.class,"46",null))).append(ls)
	    .append("  java -jar <patch_jar_filename> [--help]").append(ls)
	    .append("                                      [--describe]").append(ls)	
	    .append("                                      [--antDebug]]").append(ls)
	    .append("                                      [--antVerbose]]").append(ls)
	    .append("                                      [--antOpts <ant_memory_value>]").append(ls)	
	    .append("                                      [--install <product_root>]").append(ls)
	    .append("                                      [--forceinstall <product_root>]").append(ls)	     
	    .append("                                      [--javaHome <java_home>]").append(ls) 
	    .append("                                      [--makeJar <product_root>]").append(ls)
	    .append("                                      [--recompileRbinfo <product_root>]").append(ls)
	    .append("                                      [--jsfrags <product_root>]").append(ls)  
		.append("                                      [--xconfManager <product_root>]").append(ls)	
	    .append("                                      [--safeAreaInstall <product_root>]").append(ls)
	    .append("                                      [--completeSafeAreaInstall <product_root>]")    	    	    
	    .append(StringUtilities.wrap(LocaleUtilities.localize(tpatchResource.class,"47",null))).append(ls)
	    .append("  -h,--help" + "          \t" + StringUtilities.wrap(LocaleUtilities.localize(tpatchResource.class,"4",null))).append(ls)
	    .append("  -b,--describe" + "      \t" + StringUtilities.wrap(LocaleUtilities.localize(tpatchResource.class,"5",null))).append(ls)
	    .append("  -d,--antDebug" + "\t\t" + StringUtilities.wrap(LocaleUtilities.localize(tpatchResource.class,"75",null))).append(ls)
	    .append("  -v,--antVerbose" + "\t\t" + StringUtilities.wrap(LocaleUtilities.localize(tpatchResource.class,"76",null))).append(ls)
	    .append("  -m,--antOpts      " + "\t" + StringUtilities.wrap(LocaleUtilities.localize(tpatchResource.class,"74",null))).append(ls)
	    .append("  -i,--install" + "       \t" + StringUtilities.wrap(LocaleUtilities.localize(tpatchResource.class,"6",null))).append(ls)
	    .append("  -f,--forceinstall" + "  \t" + StringUtilities.wrap(LocaleUtilities.localize(tpatchResource.class,"7",null))).append(ls)	    
	    .append("  -j,--javaHome      " + "\t" + StringUtilities.wrap(LocaleUtilities.localize(tpatchResource.class,"77",null))).append(ls)	
	    .append("  -k,--makeJar      " + "\t" + StringUtilities.wrap(LocaleUtilities.localize(tpatchResource.class,"78",null))).append(ls)
	    .append("  -c,--recompileRbinfo" + "  " + StringUtilities.wrap(LocaleUtilities.localize(tpatchResource.class,"79",null))).append(ls)
	    .append("  -s,--jsfrags" + "\t\t" + StringUtilities.wrap(LocaleUtilities.localize(tpatchResource.class,"80",null))).append(ls)
	    .append("  -x,--xconfManager" + "\t" + StringUtilities.wrap(LocaleUtilities.localize(tpatchResource.class,"81",null))).append(ls)
	    .append("  -a,--safeAreaInstall" + "\t" + StringUtilities.wrap(LocaleUtilities.localize(tpatchResource.class,"150",null))).append(ls)
	    .append("  -g,--completeSafeAreaInstall" + "\t" + StringUtilities.wrap(LocaleUtilities.localize(tpatchResource.class,"151",null)));	    
	    
	    //Print out to screen
	    System.out.print(usage.toString());

	    // Two blank lines and a closing rule end the output, matching the rule printed by the
	    // version header.
	    System.out.println();
	    System.out.println();	
		System.out.println("==================================================================================");
	}


	/**
	 * Prints the usage information to the screen with the error messages.
	 */
	public void printUsage(String errorMessages) {
		System.out.println(); //Displays a blank line
		// A null message skips only the message; the full usage text is still printed.
		if (errorMessages != null) {
			System.out.println(errorMessages);
		} //if
		// Delegates to the no-argument printUsage, so both overloads print the same text after the
		// optional message.
		printUsage();
	} //printUsage()
	


}
