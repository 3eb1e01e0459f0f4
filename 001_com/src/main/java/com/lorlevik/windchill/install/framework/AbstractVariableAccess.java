package com.lorlevik.windchill.install.framework;

import com.lorlevik.windchill.install.util.FileOperation;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * A class that provides access to variable data.
 * This is generally subclassed once per environment
 * to provide the get/set variable methods and then
 * called statically to provide standardized access to
 * the data.
 */
abstract class AbstractVariableAccess implements VariableAccess
{
	/** error log instance. */
	static final Logger log = Logger.getLogger( AbstractVariableAccess.class );

    /** logging utility to log database password info. */
    LogDBPasswordInfo logDBPwdInfo = new LogDBPasswordInfo();
    
	/**
	 * initialize any data used in this object.
	 */
	public void init()
	{
		// Runs once the variables are loaded. Platform.init is called only after they have been
		// regrouped as arrays.
		Log.logMessage( this, "20", new Object[]{ getLoadPoint() } );
		// at this point, the vars have been loaded

		// reorganize variables as Arrays:
		new VariableNaming( this ).fixupVariableArrays();

		Platform.init( this );
	}
	

    protected final void logSetVariable( final String name, final String value )
    {
    
        // For password-related names only the name is logged, with an empty value.
        if (logDBPwdInfo.isDBPasswordInfoFound(name))
        {
            Log.logDebugMessage( this, "1" , new Object[]{name, ""  } );
            return;
        }
        else
        {
            Log.logDebugMessage( this, "1" , new Object[]{name, value } );
        }
    }

	/**
	 * return the named variable, but if undefined, return null instead of an empty string or "$NULL$".
	 * 
	 * @param name the name of the variable.
	 */
    public String getVariableAsStringWithNullAsNullRef(String name) {
        String result = getVariable(name);
        // Substitution is applied only to a defined value; a result that is blank after
        // substitution becomes null.
        return ((result == null) ? result : substituteVariableWithNullAsNullRef(result));
    }
	
	/**
	 * is the named variable undefined, an empty string, or "$NULL$".
	 * 
	 * @param name the name of the variable.
	 */
	public boolean isVariableNullOrNullRef(String name) {
		String value = getVariable(name);
		if (value == null || value.trim().equals("")) {
		  return true;
		} 
		if (value.trim().equals("$NULL$")) {
		  return true;
		}
		// The last check substitutes the name itself and compares it with the substituted form of
		// "$NULL$".
		return (substituteVariable(name).trim().equals(substituteVariable("$NULL$")));
	}

	// arrays:
	/**
	 * retrieve a variable that is a string array (String[]).
	 * These are used to support vars that have dynamic length.
	 * 
	 * A String[] array retrieved using its plural ("files") with no variable
	 * "files" defined will get all values of all variables "files.1" to
	 * "files.n" that have values.
	 * 
	 * For example:
	 * <pre>
	 * files.1=A.jar
	 * files.2=B.jar
	 * files.4=C.jar
	 * files.6=F.jar
	 * </pre>
	 * will return
	 * <pre>String[]{"A.jar", "B.jar", "C.jar","F.jar"}</pre>
	 * 
	 * @param name the name of the variable to retrieve.
	 * @return value or <code>null</code> if not found (or is empty string).
	 */
	public final String[] getVariableArray(String name) {
		return new VariableNaming(this).getVariableArray(name);
	}

	/**
	 * retrieve a variable that is a String array,
	 * but returns as a single string by appending
	 * all elements with the file separator.
	 * 
	 * @param name the name of the variable to retrieve.
	 * @return value or <code>null</code> if not found (or is empty string).
	 */
	public final String getVariableArrayAsString(String name) {
		return new VariableNaming(this).getVariableArrayAsString(name);
	}
	
	/**
	 * return the named variable, but if undefined, return null instead of an empty string or "$NULL$".
	 * 
	 * @param name the name of the variable.
	 */
    public String getVariableArrayAsStringWithNullAsNullRef(String name) {
        String result = getVariableArrayAsString(name);
        return ((result == null) ? result : substituteVariableWithNullAsNullRef(result));
    }

	/**
     * is the named variable undefined, an empty string, or "$NULL$".
	 * note that this operates as an array.
     * 
     * @param name the name of the variable.
     */
	public boolean isVariableArrayNullOrNullRef(String name) {
		String value = getVariableArrayAsString(name);
		if (value == null || value.trim().equals("")) {
		  return true;
		}
		if (value.trim().equals("$NULL$")) {
		  return true;
		}
		return (substituteVariable(name).trim().equals(substituteVariable("$NULL$")));
	}
    

	/**
	 * set a variable that is a String array (String[]).
	 * 
	 * @see #getVariableArray(String)
	 * @param name the name of the variable to set.
	 * @param values the new value of the variable.
	 */
	public final void setVariableArray(String name, String[] values) {
		new VariableNaming(this).setVariableArray(name, values);
	}
	/**
	 * add an element to a variable that is a String array (String[]).
	 * 
	 * @see #getVariableArray(String)
	 * @param name the name of the variable to add to.
	 * @param value the new value of the variable to add.
	 * @param allowDups allow duplicates? true=yes, false=no.
	 */
	public final void addToVariableArray(String name, String value, boolean allowDups) {
		// Reads the whole array, appends, and writes the whole array back. The duplicate check
		// uses case-sensitive equals.
		ArrayList<String> dataList = new ArrayList<String>(10);
		String[] dataArray = getVariableArray(name);
		if (dataArray != null) {
			dataList.addAll(Arrays.asList(dataArray));
		}
		if (allowDups || !dataList.contains(value)) {
			dataList.add(value);
		}
		setVariableArray(name, dataList.toArray(new String[] {}));
	}

	/**
	 * @param name the name of the array variable to search.
	 * @param value the value to look for.
	 * @param isCaseSensitive whether the comparison is case-sensitive.
	 * @return true if the array contains the value.
	 */
	public final boolean variableArrayContains(String name, String value, boolean isCaseSensitive) 
	{
		boolean exists =false;
		String [] dataElements = getVariableArray(name);
		if (dataElements != null ) {
			// Null elements are skipped, and the loop stops at the first match.
			for (int i=0; !exists && i<dataElements.length;i++) {
				if (dataElements[i] != null) {
				   if( isCaseSensitive ) {
					  exists = dataElements[i].equals(value);
				   } else {
					  exists = dataElements[i].equalsIgnoreCase(value);
				   }
				}
			}
		}
		return exists;
	}
		

	/**
	 * Substitute variables for their values.
	 * If substitution ends up being a blank string, return null.
	 */
    public String substituteVariableWithNullAsNullRef(String value) {
        String result = substituteVariable(value);
        return ((result != null) && (result.trim().equals(""))) ? null
                : result;
    }

	/**
	 * map a string into a locale.
	 */
	public final Locale getLocale() {
		// Falls back to the JVM default locale when "$INSTALLER_LOCALE$" is unset.
		String localeName = getVariable( "$INSTALLER_LOCALE$" );
		if( localeName == null ) {
			return Locale.getDefault();
		}
		return LocaleUtilities.getLocaleFromString( localeName );
	}
	
	/**
	 * @return the name of a directory for use in storing temporary files.
	 */
	public final File getTempDir() {
		String value = getVariable( "$TEMP_DIR$" );
		if (value == null) {
		  try {
			// On Unix a per-user subdirectory is appended, for example /tmp becomes
			// /tmp/<user.name>. Null is returned only if the default lookup throws IOException.
			return Platform.onUnix() ? new File(FileOperation.getTempDir(), System.getProperty("user.name")) : FileOperation.getTempDir();
		  } catch (IOException e) {
			return null;
		  }
		}
		return Platform.onUnix() ? new File(value, System.getProperty("user.name")) : new File(value);
	}

	/**
	 * Get the top-level directory that represents the source files 
	 * of the installation. This will be the CD or a local directory
	 * that contains a CD image (such as net expanded).
	 * Returns <code>null</code> if unknown.
	 */
	public final File getCdRootDir() {
		String value = getVariable( "$EXTRACTOR_DIR$" );
		if( value == null ) {
		  return null;
		}
		// back up four directory levels from the extractor directory
		return new File( value ).getParentFile().getParentFile().getParentFile().getParentFile();
	}
	
	
	/**
	 * Get the installer data directory beneath the CD root directory.
	 * Returns <code>null</code> if unknown.
	 */
	public final File getInstallerDataDir() {
		File rootDir = getCdRootDir();
		if( rootDir == null ) {
			return null;
		}

		return new File( rootDir, INSTALLER_DATA_DIR_REL_PATH );
	}
		

	/**
	 * Get the installer data directory beneath the given root directory.
	 * Returns <code>null</code> if the root is <code>null</code>.
	 */
	public final File getInstallerDataDir(File wcRoot) {
		if( wcRoot == null ) {
		    return null;
		}

		return new File( wcRoot, INSTALLER_DATA_DIR_REL_PATH );
	}

	/**
	 * Get the desired location of Windchill.
	 * return <code>null</code> if unable to determine on that info this time.
	 */
	public final File getLoadPoint() {
		String value = getVariable( "$USER_INSTALL_DIR$" );
		if( value == null ) {
			return null;
		}
		return new File( value );
	}

	/**
	 * Get the desired location of the installer sub-directory beneath WC_HOME.
	 * return <code>null</code> if unable to determine on that info this time.
	 */
	public final File getInstallerDir() {
	  if (getLoadPoint() == null) {
		  return null;
	  }
	  return new File(getLoadPoint(), "installer");
	}
	  
	/**
	 * Get the given sub-directory of the installer directory.
	 * return <code>null</code> if unable to determine on that info this time.
	 */
	public final File getInstallerDir(String id) {
		if (getInstallerDir() == null) {
			return null;
		}
		return new File(getInstallerDir(), id);
	}
	

	/**
	 * Get the given sub-directory of the installer assembly directory.
	 * returns <code>null</code> if unknown.
	 */
	public final File getInstallerAssemblyDir(String idNum) {
	  if (getInstallerDir() == null) {
		  return null;
	  }
	  // Resolves to <load point>/installer/<assembly name>/<idNum>.
	  return new File(getInstallerAssemblyDir(), idNum);
	}
  
	/**
	 * returns the location of the assembly sub-dir of the installer directory or null if unknown.
	 */  
	public final File getInstallerAssemblyDir() {
		if (getInstallerDir() == null) {
			return null;
		}
		
		return new File (getInstallerDir(), getAssemblyName());
	}
	
	/**
	 * returns the assembly name, or the lower-cased installer title if not set.
	 */  
	public final String getAssemblyName() {
		String name = getVariable("$ASSEMBLY_NAME$");
		if (name == null) {	
			// Lower-cased with the default locale. The title itself falls back through
			// "$PRODUCT_NAME$" to "UNKNOWNINSTALLER".
			name = getInstallerTitle().toLowerCase();
		}
		return  name;
	}
	
	/**
	 * return whether we should run in install debug mode.
	 * to turn on install debug mode, define the environment variable WC_INSTALL_DEBUG=1
	 */
	public final boolean getInstallDebugMode() {
	    // Only the exact value "1" enables debug mode; "true" or "yes" do not.
	    return "1".equals(getVariable("$lax.nl.env.WC_INSTALL_DEBUG$"));
	}
	
	
	/**
	 * return the pretty version of the product-name or "UNKNOWNPRODUCT" if not
	 * not found.
	 * 
	 * Note that the usage of getProductName is only for use within the 
	 * product that communicates "product name" to the user.
	 */
	public final String getProductName() {
		String name = getVariable( "$PRODUCT_NAME$" );
		if (name == null) {
			name = "UNKNOWNPRODUCT"; //NOTNLS
		}
		return name;
	}

	/**
	 * return the pretty version of the product-name with any white-space changed to
	 * underscore and all non-alphanumeric characters removed.
	 * 
	 * Note the usage of getSanitizedProductName that it is useful in log names
	 * and other obscure locations.
	 */
	public final String getSanitizedProductName() {
		// Whitespace becomes '_' and other non-alphanumerics are removed, so "My Product (v2)"
		// becomes "My_Product_v2".
		StringBuffer name = new StringBuffer( getProductName() );

		for (int i=0; i<name.length(); i++) {
			if (!Character.isLetterOrDigit(name.charAt(i))) {
				if (Character.isWhitespace(name.charAt(i))) {
					name.setCharAt(i, '_');
				} else {
					name.deleteCharAt(i);
					i--; // deleted one, back up to redo this "index".
				}
			}
		}

		return name.toString();
	}

	/**
	 * return the pretty version of the installer-short-title or just use title if not
	 * specified otherwise.
	 */
	public final String getInstallerShortTitle() {
		String value = getVariable( "$INSTALLER_SHORT_TITLE$" );
		if( value == null ) {
			value = getInstallerTitle();
		}
		return value;
	}

	/**
	 * return the pretty version of the installer-title or "UNKNOWNINSTALLER" if not
	 * not found.
	 */
	public final String getInstallerTitle() {
		String value = getVariable( "$INSTALLER_TITLE$" );
		if( value == null ) {
			value = getVariable( "$PRODUCT_NAME$" );
		}
		if (value == null) {
			value = "UNKNOWNINSTALLER"; //NOTNLS
		}
		return value;
	}

	/**
	 * return true if this install has been launched in a silent mode.
	 */
	public final boolean isSilentInstall() {
		String installerUiMode = getVariable( "$INSTALLER_UI$" );
		// The match is case-insensitive, so "SILENT" counts as silent, and an unset
		// "$INSTALLER_UI$" means not silent.
		return (installerUiMode != null && installerUiMode.equalsIgnoreCase("silent"));
	}
}
