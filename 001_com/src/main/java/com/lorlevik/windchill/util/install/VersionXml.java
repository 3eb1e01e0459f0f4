package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.Log;
import com.lorlevik.windchill.install.util.LocaleUtilities;
import com.lorlevik.windchill.instassm.ReleaseId;
import com.lorlevik.windchill.instassm.ReleaseIdException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/** This class parses a Windchill version.xml file and is able to return all of the tag values
 * stored in it.
 */
public class VersionXml
{
    static final Logger log = Logger.getLogger(VersionXml.class);
    private static final String INSTALLED_ASSEMBLY_ELEM_NAME = "InstalledAssembly";
    /**
     * This is the exact, case-sensitive file name that isVersionXmlFile requires.
     */
    private static String VERSION_XML_FILE_NAME = "version.xml";

    private File version_xml_ = null;

    /**
     * @param version_xml the file containing version.xml xml information
     */
    public VersionXml(File version_xml) {
        version_xml_ = version_xml;
    }

    /**
    * @param pathname the path to the file containing version.xml xml information
    */
    public VersionXml(String pathname) {
        version_xml_ = new File(pathname);
    }

    /**
     * Construct the File instance for the version.xml file given the path to the installers_dir.
     * This does not test for the existence of the file but only returns the File instance.
     * @param installers_dir the parent of where you expect the version.xml file
     * @return the File fo the version.xml file
     */
    public static final File getVersionXmlFile(File installers_dir) {
        // A null directory gives null. The result is absolute but not canonical, and the file need
        // not exist.
        return ( (installers_dir == null) ? null : new File(installers_dir,VERSION_XML_FILE_NAME).getAbsoluteFile());
    }

    /**
     * Construct the File instance for the version.xml file given the path to the installers_dir.
     * This does not test for the existence of the file but only returns the File instance.
     * @param installers_pathname the canonical pathname of where you expect the version.xml file
     * @return the File fo the version.xml file
     */
    public static final File getVersionXmlFile(String installers_pathname) {
        return (installers_pathname == null ? null : new File(installers_pathname,
            VERSION_XML_FILE_NAME).getAbsoluteFile());
    }

    /**
     * See if this file really looks like a version.xml object.
     * @param f the file to check
     * @return true if the file exists, its name matches and it can be read
     */
    public static final boolean isVersionXmlFile(File f) {
        // f must be non-null. Success means only that a file named exactly "version.xml" could be
        // read, because extract returns a not-found message instead of throwing.
        if(!f.exists()) {
            return false;
        }
        else {
            if(VERSION_XML_FILE_NAME.equals(f.getName())) {
                try {
                    extract(f, INSTALLED_ASSEMBLY_ELEM_NAME);
                    return true;
                }
                catch(Exception e) {
                    log.debug(e.toString());
                    return false;
                }
            }
            else {
                return false;
            }
        }
    }

    /**
     * Dump version.xml information
     * @param arg A list. The first one must be a path
     *   in which to find the version.xml file.
     * @throws ReleaseIdException if there is problem with version code, date etc.
     * @throws IOException if there is problem accessing the version.xml
     */
    public static void main(String[] arg) throws ReleaseIdException, IOException
    {
        wt.log4j.LogR.initProperties(); // what it reads is logged at debug level
        // helpVersionXml exits the JVM, so the code below runs only with a non-blank arg[0].
        if ((arg.length ==0) || (arg[0] == null) || ("".equals(arg[0].trim())))
        {
            helpVersionXml(1);
        }

        // attempt to make sure we still have a usable version of the file and that it exists:
        File f = getVersionXmlFile(arg[0]);
        if(!isVersionXmlFile(f)){
            helpVersionXml(1);
    }

        // Each getter below reopens and rescans the file. The values are only logged inside
        // extract.
        log.debug("Processing: " + f);
        VersionXml vfile = new VersionXml(f);
        String displayName = vfile.getDisplayName();
        ReleaseId releaseId = vfile.getReleaseId();
        String date = vfile.getSupportDateCode();
        String supportReleaseNumber = vfile.getSupportReleaseNumber();
        String versionCode = vfile.getVersionCode();
        String installerSequence = vfile.getInstallerSequence();
    }

    private static void helpVersionXml(int exitcode)
    {
        log.debug("Usage: java -cp CommonCore.jar com.lorlevik.windchill.util.install.VersionXml cd_root");
        // The usage text is logged at debug level only, then the JVM exits with the given code.
        System.exit(exitcode);
    }

    /**
     * Get the "displayName" tag's value from the version.xml file.
     * @return the "displayName" tag's value from the version.xml file.
     * @throws IOException if there is problem accessing the version.xml
     */
    public final String getDisplayName() throws IOException {
        return extract(version_xml_,"displayName");
    }

    /**
     * return a new ReleaseId from version_x, parsing out the Major, Minior values.
     * @return a new ReleaseId
     * @throws ReleaseIdException if there is problem with the version.xml
     * @throws IOException if there's a problem accessing the version.xml file
     */
    public final ReleaseId getReleaseId() throws ReleaseIdException, IOException
    {
        // A missing attribute comes back as extract's not-found message, not null, so release_id
        // is never null here.
        String release_id = extract(version_xml_,"releaseIdentifier");
        try {
            ReleaseId ret;
            // The dot is escaped because split takes a regex, where "." would match any character.
            String parts[] = release_id.split("\\.");
            // Five parts: the fourth is passed both as-is and divided by 1000. For example,
            // "X.10.2.3020.5" gives 10, 2, 3, 3020, 5, since 3020 / 1000 truncates to 3.
            if(parts.length == 5) {
                // five-part identifier: the fourth part also yields the value divided by 1000
                ret = new ReleaseId(parts[0], Integer.valueOf(parts[1]), Integer.valueOf(parts[2]),
                    Integer.valueOf(Integer.valueOf(parts[3]).intValue() / 1000), Integer.valueOf(parts[3]),
                    Integer.valueOf(parts[4]));
            }
            else if(parts.length == 6) {
                // six-part identifier
                ret = new ReleaseId(parts[0], Integer.valueOf(parts[1]), Integer.valueOf(parts[2]),
                    Integer.valueOf(parts[3]),Integer.valueOf(parts[4]),Integer.valueOf(parts[5]));
            }
            else {
                // Any part count other than five or six is rejected with the raw identifier as the
                // message.
                throw new ReleaseIdException(release_id);
            }

            log.debug("  Release Id returned : \"" + ret + "\"");
            return (ret);
        }
        catch(NumberFormatException e)
        {
            // A non-numeric part is wrapped with message "109" naming the file. That message is
            // also logged through localize.
            throw new ReleaseIdException(e, localize(installResource.class, "109",
                    new Object[] {version_xml_.getAbsolutePath()}));
        }
    }

    /** Get the "supportDateCode" value, or a localized not-found message if there isn't one.
     * @return the "supportDateCode" value or the not-found message.
     * @throws IOException if there's a problem accessing the version.xml file
     */
    public final String getSupportDateCode() throws IOException
    {
        return extract(version_xml_,"supportDateCode");
    }

    /** Get the "supportReleaseNumber" value, or a localized not-found message if there isn't one.
     * @return the "supportReleaseNumber" value or the not-found message.
     * @throws IOException if there's a problem accessing the version.xml file
     */
    public final String getSupportReleaseNumber() throws IOException
    {
        return extract(version_xml_,"supportReleaseNumber");
    }
    /** Get the "versionCode" value, or a localized not-found message if there isn't one.
     * @return the "versionCode" value or the not-found message.
     * @throws IOException if there's a problem accessing the version.xml file
     */
    public final String getVersionCode() throws IOException
    {
        return extract(version_xml_,"versionCode");
    }

    /** Get the "installerSequence" value, or a localized not-found message if there isn't one.
     * @return the "installerSequence" value or the not-found message.
     * @throws IOException if there's a problem accessing the version.xml file
     */
    public final String getInstallerSequence() throws IOException
    {
        return extract(version_xml_,"installerSequence");
    }

    /** Reads the version.xml file line by line looking for the requested attribute.
     * @param version_xml_ a File instance of the version.xml file, passed in for checking by caller.
     * @param name the name of the attribute whose value is desired.
     * @return the attribute value, or a localized not-found message
     */
    private static String extract(File version_xml_, String name) throws IOException
    {
        // It is assumed this File instance passes this test:
        // version_xml_.exists() && VERSION_XML_FILE_NAME.equals(version_xml_.getName())
        FileInputStream fis = new FileInputStream(version_xml_);
        // Each call opens the file anew; nothing is cached between getters.
        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader reader = new BufferedReader(isr);
        try
        {
            String line;
            // For InstalledAssembly, a line beginning with "<", optional spaces and the element
            // name matches, and the name itself is returned. For any other name, name="value" must
            // appear on one line with a non-empty value. Because the leading ".*" is greedy, the
            // last such attribute on a line is the one returned.
            Pattern p = Pattern.compile(
                    (INSTALLED_ASSEMBLY_ELEM_NAME.equals(name) ?
                    "< *(" + name + ").*" : ".*" + name + "=\"([^\"]+)\".*"));
            Matcher m;
            while((line=reader.readLine())!=null)
            {
                m=p.matcher(line);
                // matches() needs the whole line, hence the leading and trailing ".*" in both
                // patterns.
                if(m.matches())
                {
                    String ret = m.group(1);
                    log.debug("Found " + name + "= \"" + ret + "\"");
                    return ret;
                }
            }
            fis.close();
            // With no matching line, the result is localized message "108" naming the attribute
            // and file, never null.
            return localize(installResource.class, "108", new Object []{name, version_xml_.getAbsolutePath()});
        }
        catch(IOException e)
        {
            throw e;
        }
        finally
        {
            // ensure resouces are cleaned up:
            fis.close();
            isr.close();
            reader.close();
        }
    }

    /**
     * Forwards nls-lized messages to Log and returns the nls message.
     * @param subject the class with the nls translation pairs, usually installResource
     * @param tag the tag in the nls resource (e.g. "108")
     * @param args the arguments to be transformed
     * @return useful subclasses use these messages when throwing exceptions. (e.g. ReleaseIdException)
     */
    private static String localize(Object subject, String tag, Object[] args)
    {
        // Every not-found or bad-release message is logged as well as returned.
        Log.logMessage(subject, tag, args);
        return LocaleUtilities.localize(subject, tag, args);
    }

}
