/*
 * Produces MapCredentials.xml in tasks/wt/federation under the target root directory by copying
 * the lines of MapCredentials.xml.template. Two-line ie:param entries are inserted below
 * placeholder tag lines. The constructor loads the template into the in-memory MyTextDerivedFile,
 * and evaluate checks the required properties and adds one entry per configured admin or
 * non-privileged adapter through addAdapters. getDerivedFiles hands that same file object out, so
 * the inserted entries are in its written output only if evaluate has run first. addCredentials
 * builds entries from host-based credential values, and property text may reference other
 * properties as $(name), which substitute resolves.
 */
package com.lorvitec.ieinstall;

import com.lorlevik.windchill.structconf.CollectedProperties;
import com.lorlevik.windchill.structconf.DerivedFile;
import com.lorlevik.windchill.structconf.PropagationAction;
import com.lorlevik.windchill.structconf.PropagationActionException;
import com.lorlevik.windchill.structconf.PropertyInfo;
import com.lorlevik.windchill.structconf.xconf.Paths;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import wt.log4j.LogR;

/**
 * Append lines to the MapCredentials.xml file
 */
public class MapCredentialsAction extends PropagationAction
{
    /**
     * Holds the template's lines, edited in place by the add methods; it is the only derived file.
     */
    private MyTextDerivedFile destinationFile;
    /**
     * The first three of these property names must have non-blank values or evaluate aborts the
     * action.
     */
    private static String rmiHostname = "wt.rmi.server.hostname";
    private static String managerDn = "ie.ldap.managerDn";
    private static String managerPw = "ie.ldap.managerPw";
    private static String propertyBaseDn = "ie.ldap.propertyBaseDn";
    /**
     * Placeholder text searched for in the template; new entries go on the line after the first
     * line containing it.
     */
    private static String privilegedUserTag = "<PRIVILEGED_USER_ADAPTERS>";
    private static String nonPrivilegedUserTag = "<NONPRIVILEGED_USER_ADAPTERS>";
    /**
     * The two lines of one entry. In elementTwo, <JNDI_ADAPTER>, <USER_DN> and <USER_PW> are
     * replaced literally, in that order.
     */
    private static String elementOne = "      <ie:param name=\"element\"";
    private static String elementTwo = "                data=\"INSTANCE=<JNDI_ADAPTER>:DBUSER=<USER_DN>:PASSWD=<USER_PW>\"/>";

    static
    {
        LogR.initProperties();

    }

    /**
     * A missing template is not an error here: it leaves the line list empty, so the later tag
     * search fails instead. A read failure becomes a PropagationActionException.
     */
    public MapCredentialsAction() throws PropagationActionException
    {
        File targetRootDir = Paths.getTargetRootDirectory();
        File tasksFolder = new File(targetRootDir, "tasks/wt/federation");
        File srcFile = new File(tasksFolder, "MapCredentials.xml.template");
        File trgFile = new File(tasksFolder, "MapCredentials.xml");
        try
        {
            destinationFile = new MyTextDerivedFile(trgFile, srcFile);
        }
        catch (IOException ex)
        {
            throw newPropgationActionException("Error reading MapCredentials.xml.template: " + ex);
        }
    }

    @Override
    public DerivedFile[] getDerivedFiles()
    {
        return new DerivedFile[] { destinationFile };
    }

    /**
     * Splits fieldDef into adapter, user DN and password, treating each character of
     * adapterFieldSep as a delimiter, and inserts one entry after the tag line. For example,
     * "ldapA,cn=mgr,pw" with "," gives INSTANCE=ldapA:DBUSER=cn=mgr:PASSWD=pw.
     */
    protected void addAdapters(String fieldDef, String tag, String adapterFieldSep) throws PropagationActionException
    {
        StringTokenizer tokens = new StringTokenizer(fieldDef, adapterFieldSep);
        Vector vec = new Vector();
        while (tokens.hasMoreTokens())
        {
            vec.addElement(tokens.nextToken());
        }
        // Adjacent delimiters yield no empty token, so "a,,b" counts as two fields and fails, and
        // fields past the third are ignored. An empty separator leaves the whole definition as one
        // token.
        if (vec.size() < 3)
        {
            throw newPropgationActionException("Invalid number of fields in additional adapter definition, " + fieldDef);
        }
        ArrayList lines = new ArrayList();
        lines.add(elementOne);
        Enumeration e = vec.elements();
        String adapter = (String) e.nextElement();
        String name = (String) e.nextElement();
        String pw = (String) e.nextElement();
        String line = elementTwo.replace("<JNDI_ADAPTER>", adapter).replace("<USER_DN>", name).replace("<USER_PW>", pw);
        lines.add(line);

        if (lines.size() > 0)
        {
            // Each call inserts directly below the same tag line, so entries from later calls end
            // up above earlier ones in the output.
            int pos = destinationFile.findLineContaining(tag);
            if (pos < 0)
            {
                throw newPropgationActionException("Could not find tag to insert credentials, " + tag);
            }
            pos = pos + 1;
            destinationFile.addLines(pos, lines);
        }
    }

    /**
     * Turns each credential value host<sep>user<sep>password of propName into an entry below tag,
     * with the adapter name derived from the host.
     */
    protected void addCredentials(String propName, String tag, String adapterPrefix, CollectedProperties props) throws PropagationActionException
    {

        ArrayList lines = new ArrayList();
        PropertyInfo pInfo = props.getPropertyInfo(propName);
        if (pInfo == null)
        {
            throw newPropgationActionException("No properties found for " + propName);
        }
        String[] values = pInfo.getValues();
        if (values == null || values.length < 1)
        {
            throw newPropgationActionException("Empty property value " + propName);
        }
        // credentials.fieldsep is required here through safeGet and may itself contain $(name)
        // references.
        String adapterFieldSep = safeGet("credentials.fieldsep", props);
        if (adapterFieldSep != null)
        {
            adapterFieldSep = substitute(adapterFieldSep, props);
        }
        // When the delimiter is null or empty, each value stays whole.
        String multiValuedDelim = pInfo.getMultiValuedDelimiter();
        if (multiValuedDelim != null)
        {
            multiValuedDelim = substitute(multiValuedDelim, props);
        }
        // Break down the props value for single entries
        ArrayList propValueList = new ArrayList();
        // With delimiter ";" the value "a; b;;c " yields "a", "b" and "c"; pieces that are blank
        // after trimming are dropped.
        for (int i = 0; i < values.length; i++)
        {
            String value = values[i];
            int startPos = 0;
            int valueLen = value.length();
            String substr = null;
            if (multiValuedDelim != null && multiValuedDelim.length() > 0)
            {
                int idx = -1;
                while ((idx = value.indexOf(multiValuedDelim, startPos)) >= 0)
                {
                    substr = value.substring(startPos, idx).trim();
                    if (substr.length() > 0)
                    {
                        propValueList.add(substr);
                    }
                    startPos = idx + multiValuedDelim.length();
                }
            }

            // Takes the text after the last delimiter, or the whole value when there is no
            // delimiter.
            if (startPos < value.length())
            {
                substr = value.substring(startPos).trim();
                if (substr.length() > 0)
                {
                    propValueList.add(substr);
                }
            }
        }

        String[] adapterCredentials = (String[]) propValueList.toArray(new String[0]);
        for (int i = 0; i < adapterCredentials.length; i++)
        {
            String credentialLine = adapterCredentials[i];
            // Substitution happens after splitting, so a delimiter inside a referenced property's
            // value does not create extra entries.
            credentialLine = substitute(credentialLine, props);
            int startPos = 0;
            int idx = -1;
            String hostName = null;
            String userName = null;
            String userPw = null;
            // A separator that is missing or at position 0 means no host; with ":" as separator,
            // ":u:p" fails here.
            idx = credentialLine.indexOf(adapterFieldSep);
            if (idx <= startPos)
            {
                throw newPropgationActionException("No value supplied for " + propName + " hostName");
            }
            startPos = 0;
            hostName = credentialLine.substring(startPos, idx).trim();
            startPos = idx + 1;
            // The second separator is searched for after the first. If there is none, indexOf
            // gives -1 and userName is reported missing; adjacent separators give an empty user
            // name, which passes.
            idx = credentialLine.indexOf(adapterFieldSep, idx + 1);
            if (idx < startPos)
            {
                throw newPropgationActionException("No value supplied for " + propName + " userName");
            }
            userName = credentialLine.substring(startPos, idx).trim();
            startPos = idx + 1;
            // Everything after the second separator, further separators included, becomes the
            // password.
            userPw = credentialLine.substring(startPos).trim();
            if (userPw.length() <= 0)
            {
                throw newPropgationActionException("No value supplied for " + propName + " userPw");
            }
            // Calculate the adapter from the adapterPrefix and the hostName
            String adapterName = reverseDomain(hostName);
            // Drop hostName
            idx = adapterName.lastIndexOf('.');
            // For "ws1.example.com", the reversed "com.example.ws1" loses its last part, giving
            // "com.example"; a single-label host has no dot and is kept whole.
            if (idx != -1)
            {
                adapterName = adapterName.substring(0, idx);
            }
            // The prefix is appended with no separator, so ".Ldap" gives "com.example.Ldap".
            adapterName += adapterPrefix;
            String s = null;
            lines.add(elementOne);
            s = elementTwo.replace("<JNDI_ADAPTER>", adapterName).replace("<USER_DN>", userName).replace("<USER_PW>", userPw);
            lines.add(s);
        }
        // All entries of one call go in as one block, in value order.
        if (lines.size() > 0)
        {
            int pos = destinationFile.findLineContaining(tag);
            if (pos < 0)
            {
                throw newPropgationActionException("Could not find tag to insert credentials, " + tag);
            }
            pos = pos + 1;
            destinationFile.addLines(pos, lines);
        }
    }

    // Check that the necessary additional props exist: manager credentials and rmi.host
    @Override
    public void evaluate(CollectedProperties props) throws PropagationActionException
    {
        String adminAdapterFieldSep = "";
        String[] adminAdapters = null;
        String[] nonPrivilegedAdapters = null;
        // safeGet throws when a property is absent or has no values. Only a blank first value
        // reaches these explicit messages.
        if (safeGet(rmiHostname, props).trim().length() == 0)
        {
            throw newPropgationActionException("No value supplied for " + rmiHostname);
        }

        if (safeGet(managerDn, props).trim().length() == 0)
        {
            throw newPropgationActionException("No value supplied for " + managerDn);
        }

        if (safeGet(managerPw, props).trim().length() == 0)
        {
            throw newPropgationActionException("No value supplied for " + managerPw);
        }
        if (safeGet("credentials.fieldsep", props).trim().length() == 0)
        {
            throw newPropgationActionException("No value supplied for credentials.fieldsep");
        }
        // If this separator is blank after trimming, every definition becomes one token and
        // addAdapters rejects it.
        adminAdapterFieldSep = safeGet("credentials.adapter.fieldsep", props).trim();
        // Each value is one adapter definition; an absent or empty property gives null and adds
        // nothing.
        adminAdapters = getPropValues("mapcredentials.admin.adapters", props);
        if (adminAdapters != null)
        {
            for (String adapter : adminAdapters)
            {
                addAdapters(adapter, privilegedUserTag, adminAdapterFieldSep);
            }
        }
        nonPrivilegedAdapters = getPropValues("mapcredentials.nonprivileged.adapters", props);
        if (nonPrivilegedAdapters != null)
        {
            for (String adapter : nonPrivilegedAdapters)
            {
                addAdapters(adapter, nonPrivilegedUserTag, adminAdapterFieldSep);
            }
        }
    }

    private PropertyInfo get(String propName, CollectedProperties props)
    {
        return props.getPropertyInfo(propName);
    }

    /**
     * Returns only the first value; unlike getPropertyValueNoDefaults it throws instead of
     * returning null.
     */
    private String safeGet(String propName, CollectedProperties props) throws PropagationActionException
    {
        String value = null;
        PropertyInfo pInfo = props.getPropertyInfo(propName);
        if (pInfo == null)
        {
            throw newPropgationActionException("Missing required property " + propName);
        }
        String[] values = pInfo.getValues();
        if (values == null || values.length == 0)
        {
            throw newPropgationActionException("Missing required property value " + propName);
        }
        value = values[0];
        return value;
    }

    /**
     * Maps both absence and an empty value list to null, so callers need only a null check.
     */
    private String[] getPropValues(String propName, CollectedProperties props) throws PropagationActionException
    {
        PropertyInfo pInfo = props.getPropertyInfo(propName);
        String[] values = pInfo != null ? pInfo.getValues() : null;
        return (values == null || values.length == 0 ? null : values);
    }

    /**
     * Reverse the domain name
     *
     * @param domainName
     *            String - domain name
     * @return String - reversed domain name
     */
    String reverseDomain(String domainName)
    {
        if (domainName == null)
        {
            return domainName;
        }
        // "ws1.example.com" becomes "com.example.ws1"; empty labels are dropped by the tokenizer,
        // so "a..b" becomes "b.a".
        StringBuffer sb = new StringBuffer();
        Vector v = domain2Vector(domainName);
        for (int i = v.size() - 1; i >= 0; i--)
        {
            sb.append(v.elementAt(i) + (i == 0 ? "" : "."));
        }
        return sb.toString();
    }

    /**
     * Split a domain name into its dot-separated parts
     *
     * @param anIn
     *            String - domain name
     * @return Vector - the parts in order
     */
    Vector domain2Vector(String anIn)
    {
        if (anIn == null)
        {
            return new Vector();
        }
        StringTokenizer st = new StringTokenizer(anIn, ".");
        Vector v = new Vector();
        while (st.hasMoreTokens())
        {
            v.addElement(st.nextToken());
        }
        return v;
    }

    /**
     * Looks in CollectedProperties first and falls back to JVM system properties, giving null when
     * neither has the name.
     */
    protected String getPropertyValue(String propName, CollectedProperties props)
    {
        String currValue = getPropertyValueNoDefaults(propName, props);
        if (currValue != null)
        {
            return currValue;
        }
        // If not found in CollectedProperties, check System properties
        return System.getProperty(propName);
    }

    /**
     * Returns null rather than throwing for an absent or empty property.
     */
    protected String getPropertyValueNoDefaults(String propName, CollectedProperties props)
    {
        String currValue = null;
        PropertyInfo pInfo = props.getPropertyInfo(propName);
        if (pInfo == null)
        {
            return null;
        }
        String[] values = pInfo.getValues();
        if (values == null || values.length == 0)
        {
            return null;
        }
        currValue = values[0];
        return currValue;
    }

    /**
     * Expands $(name) references through getPropertyValue; an unknown name is left as written and
     * scanning continues after it. For example, "$(home)/x" with home "/opt" becomes "/opt/x".
     */
    protected String substitute(String s, CollectedProperties props)
    {
        int varIdx = 0;
        while ((varIdx = s.indexOf('$', varIdx)) >= 0)
        {
            // Strings of three characters or fewer are returned as they are, since "$()" is the
            // shortest form and names nothing.
            if (s.length() <= 3)
            {
                break;
            }
            int startIdx = 0;
            if (varIdx + 1 < s.length() && s.charAt(varIdx + 1) == '(')
            {
                startIdx = varIdx + 2;
            }
            // A "$" not followed by "(" ends all substitution, and so does a missing ")", so
            // references after either stay unexpanded.
            if (startIdx == 0)
            {
                break;
            }
            int endIdx = s.indexOf(')', startIdx);
            if (endIdx < 0)
            {
                break;
            }
            String replacement = s.substring(varIdx, endIdx + 1);
            String propname = s.substring(startIdx, endIdx).trim();
            String propvalue = getPropertyValue(propname, props);
            if (propvalue == null)
            {
                varIdx = endIdx + 1;
                continue;
            }
            else
            {
                replacement = propvalue;
            }
            String suffix = s.substring(endIdx + 1);
            String prefix = s.substring(0, varIdx);
            // varIdx is not advanced, so scanning restarts at the inserted value and references
            // inside it are expanded too.
            s = prefix + replacement + suffix;
        }
        return s;
    }

    /**
     * Keeps the template as a list of lines, so entries can be inserted by index before the whole
     * list is written out.
     */
    private class MyTextDerivedFile extends DerivedFile
    {
        private final File targetFile_;
        private final File srcFile_;
        private final ArrayList lines_;

        MyTextDerivedFile(File trgFile, File srcFile) throws IOException
        {
            targetFile_ = trgFile;
            srcFile_ = srcFile;
            lines_ = new ArrayList();
            if (srcFile_.exists())
            {
                try (BufferedReader br = new BufferedReader(new FileReader(srcFile_)))
                {
                    read(br);
                }
            }
        }

        @Override
        public File getTargetFile()
        {
            return targetFile_;
        }

        public File getSrcFile()
        {
            return srcFile_;
        }

        public void addLines(int pos, Collection lines)
        {
            // pos may equal the list size to append; ArrayList shifts the later lines down.
            lines_.addAll(pos, lines);
        }

        public void addLine(String line)
        {
            lines_.add(line);
        }

        /**
         * Returns the index of the first matching line, or -1; later lines with the same text are
         * never reached.
         */
        public int findLineContaining(String substr)
        {
            for (int i = 0; i < lines_.size(); i++)
            {
                String s = (String) lines_.get(i);
                if (s.indexOf(substr) >= 0)
                {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void write(BufferedOutputStream os) throws IOException
        {
            // Closing the writer also closes the given stream. Every line, the last included, ends
            // with "\n" whatever line endings the template had, since readLine strips them.
            try (OutputStreamWriter osw = new OutputStreamWriter(os, "UTF8"))
            {
                for (String nextLine : (ArrayList<String>) lines_)
                {
                    osw.write(nextLine, 0, nextLine.length());
                    osw.write("\n");
                }
            }
        }

        /**
         * Appends rather than replaces, so reading a second time would duplicate the template
         * lines.
         */
        public void read(BufferedReader reader) throws IOException
        {
            String nextLine = null;
            while ((nextLine = reader.readLine()) != null)
            {
                lines_.add(nextLine);
            }
        }
    }
}
