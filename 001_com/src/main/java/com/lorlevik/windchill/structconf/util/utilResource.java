/*
 * Holds the default message texts for this package. LocaleUtilities.localize looks a key up here
 * and fills the {n} placeholders from its args with MessageFormat. The locale bundles
 * utilResource_en, _en_GB and _en_US have empty tables, so ResourceBundle falls back to these
 * texts for every key.
 */
package com.lorlevik.windchill.structconf.util;

import java.util.ListResourceBundle;

public class utilResource extends ListResourceBundle
{
    /**
     * Each key constant needs a row in contents; otherwise getString throws
     * MissingResourceException.
     */
    public static final String CANT_BACKUP_FILE_DNE			= "0";
    public static final String REMOVED_BACKUP_FILE			= "1";
    public static final String IS_IDENTICAL			= "2";
    public static final String CANT_COMPUTE_CRC_DNE			= "3";
    public static final String ERR_CANONICALIZING_PATH			= "4";
    public static final String DIR_DNE 			= "5";
    public static final String PATH_ISNT_DIR			= "6";
    public static final String EXCEPT_CAUSEDBY_EXCEPT			= "7";
    /**
     * Verbosity.warn(String[]) and error(String[]) format these two with an empty argument to
     * print a bare prefix line, e.g. "WARNING: ".
     */
    public static final String WARNING            = "8";
    public static final String ERROR              = "9";
    /**
     * Filled with the rejected level and the DEFAULT and DEBUG_VERBOSE bounds, e.g.
     * setVerbosity(5) reports "between 0 and 2".
     */
    public static final String BAD_VERBOSE_LEVEL  = "10";

    /**
     * Values must be Strings, because localize reads them with getString. Apostrophes need no
     * doubling, since localize shields single quotes from MessageFormat.
     */
    static final Object[][] contents = {

        {
            CANT_BACKUP_FILE_DNE,
            "Cannot backup a file that does not exist: {0}",
        },

        {
            REMOVED_BACKUP_FILE,
            "Removed backup file:",
        },

        {
            IS_IDENTICAL,
            "  It is identical to:",
        },

        {
            CANT_COMPUTE_CRC_DNE,
            "Cannot compute the checksum of a file that does not exist: {0}",
        },

        {
            ERR_CANONICALIZING_PATH,
            "Error trying to standardize file path to platform canonical form for {0}.  Exception was:",
        },

        {
            DIR_DNE,
            "The directory '{0}' does not exist",
        },

        {
            PATH_ISNT_DIR,
            "The path '{0}' is not a directory.",
        },

        {
            EXCEPT_CAUSEDBY_EXCEPT,
            "{0} caused by: {1}",
        },

        {
            WARNING,
            "WARNING: {0}"
        },

        {
            ERROR,
            "ERROR: {0}"
        },

        {
            BAD_VERBOSE_LEVEL,
            "Verbosity level of {0} is invalid.  It must be between {1} and {2}."
        }

    };

    public Object[][] getContents()
    { return contents; }
}
