package com.lorlevik.windchill.install.tpatch;

import com.lorlevik.windchill.install.StringUtilities;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.zip.ZipEntry;

import wt.util.WTProperties;

/**
 * 
 * This class is used for getting temp patch data such as the patch name,
 * description, wt.properties values and the Content.zip file.
 *
 * 
 */
public class Utilities {
	
	/**
	 * fileSeperator and fs hold the same value.
	 */
	protected static String fileSeperator =  File.separator;
	private static String fs = File.separator;
	private static String ls = System.getProperty("line.separator");

    /**
     * Return the patch name from the Install.properties file.
     */
    public static String getTempPatchName() throws IOException{
    	// Each call goes through the singleton, so Install.properties is read only once. A missing
    	// key throws IOException.
    	return(TpPropsValidator.getInstance().getTempPatchProperty(TpInstallerConstants.TEMP_PATCH_NAME_KEY));
    }

    /**
     * Return the patch description from the Install.properties file.
     */
    public static String getTempPatchDescription() throws IOException{
    	return(TpPropsValidator.getInstance().getTempPatchProperty(TpInstallerConstants.TEMP_PATCH_DESCRIPTION_KEY));
    }

	/**
	 * get the value of a property from codebase/wt.properties in the given install directory,
	 * with substitutions resolved.
	 * @param propertyName The name of the property to get
	 * @param installDir The install directory
	 * @return The value of the property.
	 **/
	public static String getWTProperties(String propertyName, File installDir) throws IOException{
		// For an install dir of /opt/wt on Unix this is /opt/wt/codebase/wt.properties.
		File wtproperties = new File(installDir.toString() + fs + "codebase" + fs + "wt.properties");
		if (wtproperties.exists() == false) {
			IOException error = new IOException(LocaleUtilities.localize(tpatchResource.class,"34",new Object[]{wtproperties.toString()}));
		    throw(error);
		} //if (wtproperties.exists() == false)
		FileInputStream in = new FileInputStream(wtproperties);
		Properties props;
		try {
			props = TpPropsValidator.getInstance().loadProperties(in);
		} finally {
			in.close();
		}
		WTProperties wtProps = new WTProperties(props);
		// Copies the entries into wtProps itself, so getProperty and substitute read them from
		// wtProps.
		wtProps.putAll(props);
		String value = wtProps.substitute(wtProps.getProperty(propertyName));
		return(value);
	}
    
	/** Get the Content.zip file for the temp patch.
	 * 
	 * @return File content zip file
	 * @throws FileNotFoundException
	 */
    public static File getContentZipFile() throws FileNotFoundException, IOException {        

    	//create a file handle for there Content.zip 
        File contentZip = new File(TempFolderManager.getTempPatchTempDir(), TpInstallerConstants.TEMP_PATCH_CONTENT_ZIP);

        //throw and error if it does not exist in the temp-path temp dir
        if(contentZip.exists() == false) {
            // Uses the same message key 34 as a missing wt.properties, with the zip's absolute
            // path as its argument.
            throw new FileNotFoundException(LocaleUtilities.localize(tpatchResource.class,"34", new Object[]{contentZip.getAbsolutePath()}));
        } //if(contentZip.exists() == false)
        
        return(contentZip);
    } //getContentZipFile()

    /**
     * The whole text is built before printing. If any of the five keys is missing, it throws
     * before anything is shown.
     */
    public static void printDescription() throws IOException {
    	StringBuffer description = new StringBuffer();
    	
    	description.append(ls).append("  Temp Patch Name : ").append(StringUtilities.wrap(getTempPatchName())).append(ls)
    	.append("      Description : ").append(StringUtilities.wrap(getTempPatchDescription())).append(ls)
    	.append("          Version : ").append(StringUtilities.wrap(TpPropsValidator.getInstance().getTempPatchProperty(TpInstallerConstants.TEMP_PATCH_DISPLAY_VERSION))).append(ls)
    	.append("  Support Release : ").append(StringUtilities.wrap(TpPropsValidator.getInstance().getTempPatchProperty(TpInstallerConstants.TEMP_PATCH_INSTALLER_SUPPORTED_RELEASE))).append(ls)
    	. append(" Support Datecode : ").append(StringUtilities.wrap(TpPropsValidator.getInstance().getTempPatchProperty(TpInstallerConstants.TEMP_PATCH_INSTALLER_SUPPORTED_DATECODE)));    	
    	System.out.println (description.toString());
    }
    
	public static void displayTimeStamp(File dest) {
		// lastModified returns 0 for a missing file, so the epoch instant is printed in the local
		// time zone.
		Date date = new Date(dest.lastModified());
		// Short date with medium time, formatted in the default locale and time zone.
		DateFormat fullDate = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
		String formattedDate = fullDate.format(date);
		System.out.println(formattedDate);
	} //displayTimeStamp()

	public static void displayTimeStamp(ZipEntry zipEntry) {
		// getTime returns -1 when the entry has no time, which prints one millisecond before the
		// epoch.
		Date date = new Date(zipEntry.getTime());
		DateFormat fullDate = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
		String formattedDate = fullDate.format(date);
		System.out.println(formattedDate);
	} //displayTimeStamp()
	
	/**
	 * Prints a string to stdout.
	 * @param str the string to be displayed.
	 */
	public static void displayResourceString(String str) {
		System.out.println();
		// The same resource text 87 is printed before and after str, framing it.
		System.out.println(LocaleUtilities.localize(tpatchResource.class, "87",null));
		System.out.println(str);
		System.out.println(LocaleUtilities.localize(tpatchResource.class, "87",null));
		System.out.println();
	} //displayResourceString()

	/**
	 * Prints a string to stderr.
	 * @param str the string to be displayed.
	 */
	public static void displayResourceErrString(String str) {
		// Same framing as displayResourceString, but written to stderr.
		System.err.println();
		System.err.println(LocaleUtilities.localize(tpatchResource.class, "87",null));
		System.err.println(str);
		System.err.println(LocaleUtilities.localize(tpatchResource.class, "87",null));
		System.err.println();
	} //displayResourceErrString()
			
}
