/*
 * Builds the contents of WEB-INF/ie.properties under the target codebase directory from collected
 * configuration properties. The constructor loads any ie.properties already on disk so earlier
 * secrets can be reused, opens the key store under the target root, and creates an in-memory
 * derived file. evaluate then checks the required hostname and LDAP values, builds a primary LDAP
 * URL plus numbered failover URLs, and appends lines in a fixed order: header comments, the
 * seeAlso URL, the naming-service line, key-store aliases for two secrets, then every other
 * property aimed at ieStructProperties.txt. Lines reach disk only when write is called on the
 * derived file returned by getDerivedFiles. Lookups go through safeGet overloads, which drop the
 * 12-character WC_PROMPTED. prefix and expand $(name) references.
 */
package com.lorvitec.ieinstall;

import com.lorvitec.util.Url;
import com.lorlevik.windchill.keystore.WTKeyStore;
import com.lorlevik.windchill.structconf.CollectedProperties;
import com.lorlevik.windchill.structconf.DerivedFile;
import com.lorlevik.windchill.structconf.PropagationAction;
import com.lorlevik.windchill.structconf.PropagationActionException;
import com.lorlevik.windchill.structconf.PropertyInfo;
import com.lorlevik.windchill.structconf.xconf.Paths;
import com.lorlevik.windchill.structconf.xconf.XconfUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import wt.log4j.LogR;

public class IePropertiesAction extends PropagationAction
{
    /**
     * Created once in the constructor and returned by getDerivedFiles; evaluate only appends lines
     * to it, so calling evaluate twice on one instance would duplicate every line.
     */
    private MyTextDerivedFile destinationFile;

   
    /**
     * Every key carries the 12-character WC_PROMPTED. prefix, which safeGet strips before looking
     * the name up in CollectedProperties.
     */
    private static String rmiHostnameKey = "WC_PROMPTED.wt.rmi.server.hostname";
    private static String serviceNameKey = "WC_PROMPTED.ie.ldap.serviceName";
    private static String ldapHostnameKey = "WC_PROMPTED.ie.ldap.serverHostName";
    private static String serverPortKey = "WC_PROMPTED.ie.ldap.serverPort";
    private static String managerDnKey = "WC_PROMPTED.ie.ldap.managerDn";
    private static String managerPwKey = "WC_PROMPTED.ie.ldap.managerPw";
    private static String propertyBaseDnKey = "WC_PROMPTED.ie.ldap.propertyBaseDn";
    private static String ldapSchemeKey = "WC_PROMPTED.ie.ldap.scheme"; 
    
   
    /**
     * Holds all eight key constants; evaluate strips their prefixes so these names are left out of
     * the pass-through lines at the end of the file.
     */
    private String[] specialProps;
    /**
     * Stays empty when no ie.properties exists yet; evaluate reads only the two secret entries
     * from it.
     */
    private Properties existingIeProps = new Properties();

    private com.lorlevik.windchill.keystore.WTKeyStore keyStore;

    static
    {
    	LogR.initProperties();
    }
    /**
     * Prefers an exploded codebase.war directory; if that is not a directory, falls back to
     * rootDir/codebase whether or not that exists.
     */
    private static File getCodebaseDir(File rootDir) 
	{
		File codebaseDir = new File(rootDir, "codebase.war");
		if (codebaseDir.isDirectory())
			return codebaseDir;
		return new File(rootDir, "codebase");
	}
    /**
     * Any IOException from reading the old file or opening the key store is wrapped in a
     * PropagationActionException, so a half-built action is never returned.
     */
    public IePropertiesAction() throws PropagationActionException
    {
        //read in any existing values from ie.properties
        File targetRootDir = Paths.getTargetRootDirectory();
        File destDir = getCodebaseDir(targetRootDir);
        File web_infDir = new File(destDir, "WEB-INF");
        File ieProperties = new File(web_infDir, "ie.properties");
        // A missing file is not an error; existingIeProps stays empty and both secrets are then
        // generated fresh in evaluate.
        if (ieProperties.exists())
        {
            try {
                FileInputStream fis = new FileInputStream(ieProperties);
                // The inner finally closes the stream even when load fails, and the outer catch
                // turns an error from either step into an exception named after the file.
                try {
                    existingIeProps.load(fis);
                } finally {
                    fis.close();
                }
            } catch (IOException e) {
                throw PropagationAction.newPropagationActionException(ieProperties.getName(), e);
            }
        }
        try {
            keyStore = new com.lorlevik.windchill.keystore.WTKeyStore(targetRootDir.getAbsolutePath());
        } catch (IOException e) {
            throw PropagationAction.newPropagationActionException(targetRootDir.getAbsolutePath(), e);
        }
        destinationFile = new MyTextDerivedFile(ieProperties);

        specialProps = new String [] { rmiHostnameKey, ldapHostnameKey, 
        		serverPortKey, managerDnKey, managerPwKey, propertyBaseDnKey, serviceNameKey, ldapSchemeKey };
    }
 

    @Override
    public DerivedFile[] getDerivedFiles()
    {
        return new DerivedFile[] { destinationFile };
    }
    /**
     * With the loop starting at 1 and stopping before this value, suffixes 1 through 19 are
     * examined.
     */
    private final int MAXIMUM_ALTERNATE_URLS = 20;

   

    @Override
    public void evaluate(CollectedProperties rawProps)
            throws PropagationActionException
    {
        // safeGet throws when the property is absent or has no value, so the length checks below
        // only catch values that are blank after trimming.
        String hostname = safeGet(rmiHostnameKey, rawProps).trim();

        if (hostname.length() == 0)
        	throw PropagationAction.newPropgationActionException("No value supplied for wt.rmi.server.hostname");
        // Optional values use get, which returns null instead of throwing for an absent or
        // valueless property.
        String serviceName = get(serviceNameKey, rawProps);
        String ldapSchemeValue = get(ldapSchemeKey, rawProps);
        
        //gather info for the primary LDAP host
        String ldapHostname = safeGet(ldapHostnameKey, rawProps).trim();
        
        if (ldapHostname.length() == 0)
        	throw PropagationAction.newPropgationActionException("No value supplied for ie.ldap.serverHostName");
       
        String portValue = safeGet(serverPortKey, rawProps).trim();
        
        if (portValue.length() == 0)
        	throw PropagationAction.newPropgationActionException("No value supplied for ie.ldap.serverPort");
        
        // Parsed here only to reject a non-numeric port early; the result is discarded and the
        // value is parsed again when the URL port is set.
        try {
            Integer.parseInt(portValue);
        } catch (NumberFormatException ex) {
        	throw PropagationAction.newPropgationActionException("Value of ie.ldap.serverPort is not numeric");
        }
        
        String authUser = safeGet(managerDnKey, rawProps).trim();

        if (authUser.length() == 0)
        	throw PropagationAction.newPropgationActionException("No value supplied for ie.ldap.managerDn");
         
        String authPass = safeGet(managerPwKey, rawProps).trim();
        
        if (authPass.length() == 0)
        	throw PropagationAction.newPropgationActionException("No value supplied for ie.ldap.managerPw");
        String propertyBase = safeGet(propertyBaseDnKey, rawProps).trim();
        
        if (propertyBase.trim().length() == 0)
        	throw PropagationAction.newPropgationActionException("No value supplied for ie.ldap.propertyBaseDn");
      
        Url primaryUrl = new Url();         
        primaryUrl.setHost(ldapHostname);
        
        // A scheme is set only when a non-blank value is given; otherwise the Url keeps whatever
        // scheme it holds by default.
        if(ldapSchemeValue != null)
        {
            String ldapScheme = ldapSchemeValue.trim();
            if(ldapScheme.length() > 0)
            {
                primaryUrl.setScheme(ldapScheme); 
            }
        }
        
        primaryUrl.setPort(Integer.parseInt(portValue));

        primaryUrl.setPrincipal(authUser);

        primaryUrl.setSecret(authPass);
   
        primaryUrl.setDn(propertyBase);
        // Header comments are appended before any property line so they head the written file.
        addXconfComments(destinationFile);//adding comments to the ie.properties file 
        
        //create and evaluate failover hosts if defined
        String failoverHost = null;
        String failoverPort = null;
        String failoverScheme = null;

        String altHostPropName = null;
        // Hosts are read as serverHostName.1, .2 and so on in order; the first missing or blank
        // host ends the search, so .1 and .3 without .2 yields only host .1. Scheme and port per
        // host are optional and set only when non-blank, but a non-numeric port aborts the whole
        // evaluation.
        for(int i = 1; i< MAXIMUM_ALTERNATE_URLS; i++)
        {
        	altHostPropName = ldapHostnameKey + "." + i;
        	// altHostPropName still begins with WC_PROMPTED., so after the prefix is stripped the
        	// name looked up is, for example, ie.ldap.serverHostName.1.
        	String value = get(altHostPropName, rawProps); //the Hostname
        	if (value==null)
        	{
        		break;
        	}
        	
        	failoverHost = value.trim();

        	if (failoverHost.length() == 0)
        	{
        		break;
        	}
        	Url url = new Url();           
            url.setHost(failoverHost);

            //scheme
        	String s = ldapSchemeKey + "."+i;
        	String altScheme = get(s, rawProps);
        	if(altScheme != null)
        	{
            	failoverScheme = altScheme.trim();            	
            	if(failoverScheme.length() > 0)
            	{
            		url.setScheme(failoverScheme);
            	}
            }
            //port
        	String altPort = get(serverPortKey+"." +i, rawProps);
        	
        	if(altPort != null)
        	{
        		failoverPort = altPort.trim();
        		if(failoverPort.length() > 0)
            	{
        			try {
        	            url.setPort(Integer.parseInt(failoverPort)); 	
        	        } catch (NumberFormatException ex) {
        	        	throw PropagationAction.newPropgationActionException("Value of " + serverPortKey + "." + i + " is not numeric");
        	        }
        		}        		
        	}

           

            // Attaching each failover URL to the primary lets toStringEncrypted and
            // getAuthProviderUrl below include them.
            primaryUrl.appendAlternateUrl(url);
        }
        
        //now write ldap url to ie.properties
        StringBuffer lbuf = new StringBuffer();
        lbuf.append("seeAlso=");
        lbuf.append(primaryUrl.toStringEncrypted());

        destinationFile.addLine(lbuf.toString());
        //write service name
        StringBuffer rbuf = new StringBuffer();

        // Uses the RMI hostname when serviceName is null or empty; a blank value such as a single
        // space is used as given. Example: hostname wc.example.com with no service name gives the
        // key com.example.wc.namingService.directoryProvider.
        String name = ((serviceName == null) || ("".equalsIgnoreCase(serviceName))) ? hostname : serviceName;
        
        rbuf.append(reverseDomain(name));
        rbuf.append(".namingService.directoryProvider=");
        rbuf.append(primaryUrl.getAuthProviderUrl());
        destinationFile.addLine(rbuf.toString());

        // Both secret names hang off this prefix, e.g. com.example.wc.Windchill.secret.text.
        String rdom = reverseDomain(name) + ".Windchill";
        // Secret and special names are removed from this collection below so the pass-through loop
        // at the end does not write them a second time.
        Collection allProps = rawProps.getAllPropertyNames();
        
        //secret.text
        String secretPropName = rdom + ".secret.text";
        PropertyInfo secretTextProp = rawProps.getPropertyInfo(secretPropName);
        
        // Precedence for each secret: a value in the collected properties wins, then the value
        // already in ie.properties, then a newly generated one. A collected property with no
        // values sets the secret to null, and then no line is written for it.
        String secretText = existingIeProps.getProperty(secretPropName, null);
        
        if (secretText == null)
        	secretText = generateSecret();
        
        if (secretTextProp != null)
        {
        	String[] values = secretTextProp.getValues();
        	
        	if (values != null && values.length > 0)
        		secretText = values[0];
        	else
        		secretText = null;
        	
        	allProps.remove(secretPropName);
        }
        
        //secret.text2 
        String secretPropName2 = rdom + ".secret.text2";
        PropertyInfo secretTextProp2 = rawProps.getPropertyInfo(secretPropName2);
        
        String secretText2 = existingIeProps.getProperty(secretPropName2, null);
        
        if (secretText2 == null)
        	secretText2 = generateSecret();
        
        if (secretTextProp2 != null)
        {
        	String[] values = secretTextProp2.getValues();
        	
        	if (values != null && values.length > 0)
        		secretText2 = values[0];
        	else
        		secretText2= null;
        	
        	allProps.remove(secretPropName2);
        }
 
        // put secrets in the keystore 
        if (secretText != null && secretText.length() != 0)
        {
        	// The written value is the key-store alias, not the secret, e.g.
        	// X.secret.text=encrypted.X.secret.text.
        	StringBuffer sbuf = new StringBuffer(secretPropName);
			sbuf.append("=");
			sbuf.append(putInWTKeyStore(secretPropName, secretText));
			destinationFile.addLine(sbuf.toString());
        }
        if (secretText2 != null && secretText2.length() != 0)
        {
        	StringBuffer sbuf = new StringBuffer(secretPropName2);
			sbuf.append("=");
			sbuf.append(putInWTKeyStore(secretPropName2, secretText2));
			destinationFile.addLine(sbuf.toString());
        }
        // Builds the unprefixed names, such as wt.rmi.server.hostname, that must not appear among
        // the pass-through lines.
        Vector specialPropertyList = new Vector();
        // substring(12) relies on every special key starting with the WC_PROMPTED. prefix.
        for (int i = 0; i <= specialProps.length - 1; i++)
        {
            // remove the leading WC_PROMPTED
            specialPropertyList.add(specialProps[i].substring(12));
        }
        // remove these special props from the others
        allProps.removeAll(specialPropertyList);
        // Every remaining property with a target file named ieStructProperties.txt, compared
        // case-insensitively, is written as key=first value; properties without values are
        // skipped, and one listing that file twice is written twice.
        Enumeration allPropsEnumeration = Collections.enumeration(allProps);
        while (allPropsEnumeration.hasMoreElements())
        {
            String key = (String) allPropsEnumeration.nextElement();
            PropertyInfo property = rawProps.getPropertyInfo(key);
            File[] sourceFiles = property.getTargetFiles();
            for (int i = 0; i <= sourceFiles.length - 1; i++)
            {
                if (sourceFiles[i].getName().compareToIgnoreCase("ieStructProperties.txt")==0)
                {
                    // now we add in the value from the property entry
                    String[] values = property.getValues();
                    if (values != null && values.length > 0)
                        destinationFile.addLine(key+"="+values[0]);
                }
            }
        }
    }
    
    /**
     * Stores the value under the alias "encrypted." + propName and returns that alias for
     * ie.properties. When the value already equals the alias, as it does after being read back
     * from an earlier ie.properties, the put is skipped so the stored secret is not overwritten by
     * its own alias.
     */
    private String putInWTKeyStore(String propName, String value) throws PropagationActionException
    {
    	String secKey = "encrypted."+propName;
    	if (!secKey.equals(value))
    	{
			// we are adding a new key or updating an existing one
			try {
				keyStore.put(secKey, value);
			} catch (IOException e) {
				throw PropagationAction.newPropagationActionException(secKey, e);
			}
    	}
		
		return secKey;
    }
    /**
     * Lenient lookup that returns null for an absent or valueless property, yet still throws when
     * a $(...) reference inside the value cannot be resolved.
     */
    private String get(String propName, CollectedProperties rawProps) throws PropagationActionException
    {
        return safeGet(propName, rawProps, false);
    }


    /**
     * safeGetNoDefaults throws rather than return null for an absent or valueless property, so the
     * System property fallback is used only if it returns null.
     */
    private String safeGet(String propName, CollectedProperties rawProps) throws PropagationActionException
    {
    	String returnString = safeGetNoDefaults(propName, rawProps);
    	
        if (returnString != null) return returnString;
        
        return System.getProperty(propName);
    }
    private String safeGetNoDefaults(String propName, CollectedProperties rawProps) throws PropagationActionException
    {
        return safeGet(propName, rawProps, true);
    }



    /**
     * Returns the value of propName with $(...) references substituted.
     * When noDefault is true a missing property or value throws, otherwise null is returned.
     */
    private String safeGet(String propName, CollectedProperties rawProps, boolean noDefault) throws PropagationActionException
    {
        {
		    // Drops the first 12 characters, the WC_PROMPTED. prefix, so propName must be at least
		    // that long or substring throws.
		    PropertyInfo propInfo = rawProps.getPropertyInfo(propName.substring(12));
		    if (propInfo != null)
		    {
		        // found property
		        String[] values = propInfo.getValues();
		
		        if (values == null || values.length == 0)
		        {
		            // found property, but no value
		            if(noDefault == true)
		            {
		                // required - throw exception
		            	throw PropagationAction.newPropgationActionException("Missing required property value " + propName.substring(12));
		            }
		            else
		            {
		                return null;
		            }
		        }
		
		        // Only the first value is used. If any $( remains after substitution, the
		        // reference could not be expanded and the property is reported as missing.
		        if (values[0].indexOf("$(") >= 0)
		        {
		            String tmp = substitute(values[0], rawProps);                
		            if (tmp.indexOf("$(") >= 0)
		            {
		            	throw PropagationAction.newPropgationActionException("Missing required property value " + propName.substring(12));
		            }                
		            return tmp;
		        }
		        return values[0];
		    }
		
		    if(noDefault == true)
		    {
		        // required - throw exception 
		    	throw PropagationAction.newPropgationActionException("Missing required property " + propName.substring(12));
		    }
		    else
		    {
		        return null;
		    }
		 }
    }
   

    
    /**
     * Expands the first $(name) by a strict lookup of WC_PROMPTED.name and then recurses on the
     * text after the closing parenthesis. If the first $ is not followed by ( or the ( is never
     * closed, the whole string is returned unchanged. Example: "$(a).$(b)" with a=x and b=y gives
     * "" + "x" + substitute(".$(b)"), that is "x.y".
     */
    public String substitute(String valueString, CollectedProperties props) throws PropagationActionException
    {
        int pre = valueString.indexOf('$');
        if (pre >= 0 && pre + 1 < valueString.length())
        {
            int start = 0;
            if (valueString.charAt(pre + 1) == '(')
            {
                start = pre + 2;
            }
    
            if (start == 0) return valueString;
    
            int end = valueString.indexOf(')', start);
            if (end < 0) return valueString;
    
            String keyString = valueString.substring(start, end).trim();
    
            // The looked-up value passes through safeGet again, so references inside it are
            // expanded too, and a missing name throws there.
            String value = safeGet("WC_PROMPTED." + keyString, props).trim();
    
            String post = valueString.substring(end + 1);
    
            // When the whole string is one reference, the value is returned exactly as looked up,
            // with no gluing step.
            if (pre == 0 && post.length() == 0)
            {
                // if valueString is just $(foo) then don't just return the value rather than return the value string otherwise you may get ambiguity in the
                // result when the value contains an encoded string it gets interpreted again
                // i.e. if values = &3D etc then you won't be able to tell if the first component of valueString was $(foo) and you ended up returning '&3D' or whether it was just a normal &3D value 
                return value;
            }
            // otherwise glue together the return string...
            StringBuilder sbStr = new StringBuilder(valueString.substring(0, pre));
            if (value != null)
            {
                sbStr.append(value);
            }
            if (post.length() > 0)
            {
                sbStr.append(substitute(post, props));
            }
            return sbStr.toString();
        }
        return valueString;
    }
    /**
     * Splits on dots and rejoins the parts in reverse order; StringTokenizer skips empty parts, so
     * "a..b." becomes "b.a". null is returned unchanged.
     */
    String reverseDomain(String tmp)
    {
        if( tmp == null)
        {
            return tmp;
        }
        StringBuffer out = new StringBuffer();
        Vector v = domain2Vector(tmp);
        for (int i = v.size()-1; i >= 0; i--)
        {
            out.append(((String)v.elementAt(i)) + ((i == 0) ? "" : "."));
        }
        return out.toString();
    }
    Vector domain2Vector(String domain)
    {
        if( domain == null)
        {
            return new Vector();
        }        
        
        StringTokenizer st = new StringTokenizer(domain, ".");
        Vector v = new Vector();
        while (st.hasMoreTokens())
        {
            v.addElement(st.nextToken());
        }
        return v;
    }
   
    
    /**
     * Holds lines in memory until write; getTargetFile returns the ie.properties path fixed when
     * the action was built.
     */
    private class MyTextDerivedFile extends DerivedFile
    {
        private final ArrayList<String> lines_ = new ArrayList<String>();
        private final File file_;
        
        MyTextDerivedFile(File targetFile)
        {            
            file_ = targetFile;            
        }

        @Override
        public File getTargetFile()
        {
            return file_;
        }
            
        public void addLine(String line)
        {
            lines_.add(line);
        }
        
        /**
         * Writes each line in UTF-8 followed by "\n" whatever the platform. Closing the writer
         * flushes it and closes bos as well. If writing fails, a failure during close is added as
         * suppressed to the first error, which is the one rethrown; otherwise a close failure
         * propagates directly.
         */
        @Override
        public void write(BufferedOutputStream bos) throws IOException
        {            
            Throwable e = null;
            OutputStreamWriter osw = new OutputStreamWriter(bos, "UTF8");    
            try
            {
                Iterator<String> i = lines_.iterator();
                while (i.hasNext())
                {
                    String line = i.next();
                    osw.write(line, 0, line.length());
                    osw.write("\n");
                }
            }
            catch (Throwable t)
            {
                e=t;
                throw t;
            }
            finally
            {
                if (osw != null)
                {
                	if (e != null)
                	{
                		try
                		{
                			osw.close();
                		}
                		catch (Throwable et)
                		{
                			e.addSuppressed(et);
                		}
                	}
                	else
                	{
                		osw.close();
                	}
                }
            }
        }      
    }

    
    /**
     * The header names the site xconf file found by XconfUtil at evaluate time and ends with two
     * empty lines before the property lines.
     */
    private void addXconfComments(MyTextDerivedFile destinationFile)
    {
    	// add some comments
        destinationFile.addLine("#-------------------------------------------------------------------------------");
        destinationFile.addLine("# bcwti");
        destinationFile.addLine("#");
        destinationFile.addLine("#");
        destinationFile.addLine("# NOTICE:");
        destinationFile.addLine("#    This file is derived from .xconf files.  You should not edit it directly!");
        destinationFile.addLine("#");
        destinationFile.addLine("#    If you are trying to configure this installation, please edit your site");
        destinationFile.addLine("#    specific configuration file:");
        File siteFile = XconfUtil.getSiteRootXconfFile();
        destinationFile.addLine("#       " + siteFile.toString());
        destinationFile.addLine("#");
        destinationFile.addLine("#");
        destinationFile.addLine("#    The first lines of ie.properties are generated from individual values from");
        destinationFile.addLine("#    your site.xconf file. For example, you can modify the server port number, host,");
        destinationFile.addLine("#    and choose LDAPS using xconfmanager commands such as: ");
        destinationFile.addLine("#      xconfmanager --set \"ie.ldap.scheme=ldaps\" --targetFile \"codebase/WEB-INF/ieStructProperties.txt\" ");
        destinationFile.addLine("#      xconfmanager --set \"ie.ldap.serverHost=LdapHost\" --targetFile \"codebase/WEB-INF/ieStructProperties.txt\" ");
        destinationFile.addLine("#      xconfmanager --set \"ie.ldap.serverPort=8636\" --targetFile \"codebase/WEB-INF/ieStructProperties.txt\" ");
        destinationFile.addLine("#      xconfmanager --propagate ");
        destinationFile.addLine("#");
        destinationFile.addLine("#    An optional property, ie.ldap.serviceName can be added to change the service name assigned to the properties.");
        destinationFile.addLine("#    If this property is not specified, the value found in wt.rmi.server.hostname is used.");
        destinationFile.addLine("#    An example:");
        destinationFile.addLine("#      xconfmanager --set \"ie.ldap.serviceName=newhostname.corp.example\" --targetFile \"codebase/WEB-INF/ieStructProperties.txt\" ");
        destinationFile.addLine("#      xconfmanager --propagate ");
        destinationFile.addLine("#");
        destinationFile.addLine("#    If you replicate the LDAP configuration data to additional LDAP servers, you can specify that these");
        destinationFile.addLine("#    servers be used for failover.  Add a property ie.ldap.serverHostName.1, ie.ldap.serverHostName.2, etc. ");
        destinationFile.addLine("#    to specify additional LDAP servers.  Add a property ie.ldap.serverPort.1, ie.ldap.serverPort.2, etc.  ");
        destinationFile.addLine("#    to specify ports for the additional servers.  Add a property ie.ldap.scheme.1, ie.ldap.scheme.2, etc  ");
        destinationFile.addLine("#    to specify use of ldap or ldaps.");
        destinationFile.addLine("#");
        destinationFile.addLine("#    Failover host names must be specified using suffix numbers in order starting with 1.");
        destinationFile.addLine("#    A missing suffix stops the search for additional hosts. The corresponding LDAP port number ");
        destinationFile.addLine("#    and scheme are optional. If not specified, the scheme defaults to \"ldap\" and the port takes the ");
        destinationFile.addLine("#    default -- 389 for ldap and 636 for ldaps. ");
        destinationFile.addLine("#");
        destinationFile.addLine("#    To specify an LDAP server failover host listening on port 7389, use  xconfmanager commands similar to these");
        destinationFile.addLine("#      xconfmanager --set \"ie.ldap.serverHostName.1=LdapFailoverHost.myCompany.com\" --targetFile \"codebase/WEB-INF/ieStructProperties.txt\" ");
        destinationFile.addLine("#      xconfmanager --set \"ie.ldap.serverPort.1=7389\" --targetFile \"codebase/WEB-INF/ieStructProperties.txt\" ");
        destinationFile.addLine("#      xconfmanager --propagate ");
        destinationFile.addLine("#");
        destinationFile.addLine("#");
        destinationFile.addLine("#    Arbitrary lines may be added to ie.properties by adding lines to your site.xconf. An example:");
        destinationFile.addLine("#      xconfmanager --set \"mySpecialProperty=mySpecialValue\" --targetFile \"codebase/WEB-INF/ieStructProperties.txt\" ");
        destinationFile.addLine("#      xconfmanager --propagate ");
        destinationFile.addLine("#");
        destinationFile.addLine("#    If you are a developer changing the default value for a setting then edit");
        destinationFile.addLine("#    the appropriate xconf file directly.");
        destinationFile.addLine("");
        destinationFile.addLine("");
    }
    
    /**
     * Starts from the current time in milliseconds as decimal digits, then inserts ten random
     * letters, each upper-cased when nextInt(1000) is odd, which happens half the time. Positions
     * come from nextInt(length), so a letter is never placed after the last character. A 13-digit
     * time value yields a 23-character secret.
     */
    private static String generateSecret()
     {
    	 StringBuilder builder = new StringBuilder();
    	 builder.append(System.currentTimeMillis());
    	 Random ran = new SecureRandom();
    	 for (int j = 0; j < 10; j++)
    	 {
	    	 // now we will do something perverse.
	    	 // we will insert a random lower case character into some random place in the string
	    	 char insert = (char) ('a' + ran.nextInt('z' - 'a' + 1));
	    	 
	    	 // we may upper case it
	    	 if (ran.nextInt(1000) % 2 ==1)
	    		 insert = Character.toUpperCase(insert);
	    	 
	    	 // and what position to put it int??
	    	 int pos = ran.nextInt(builder.length());    	 
	    	 
	    	 builder.insert(pos, insert);
    	 }    	 
    	 return builder.toString();
     }
}
