/*
 * Command-line installer that fills install values into template files under a load point and
 * loads generated properties into an LDAP directory. main feeds name=value arguments into setters,
 * then run executes addProperties, configWebInf (skipped when scInstall is set) and configBin in
 * that order. The first exception stops the remaining steps. Each step builds paths from loadPoint
 * and getCodebase, registers placeholder replacements on a FileInstaller, and calls process. The
 * static scInstall flag selects the codebase directory.
 */
package com.lorvitec.ieinstall;

import com.lorvitec.administration.ieprop2ldif;
import com.lorvitec.util.IEException;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NoPermissionException;
import javax.naming.directory.SchemaViolationException;

public class ConfigLorviTec
{
    /**
     * Set once in the static initializer. It chooses between the .bat and .sh templates.
     */
    private static boolean msWindows = false;

    private static final String WINDCHILL_CODEBASE = "codebase";
    private static final String SC_CODEBASE = "codebase.war";
    /**
     * Static, so every instance shares it. When true, the codebase directory becomes
     * "codebase.war" and run skips the web.xml step.
     */
    private static boolean scInstall;


    private String      loadPoint           = null;
    private String      hostName            = "localhost";
    private String      ldapHostName        ="localhost";
    /**
     * No setter or argument changes tempProcPort, so this default is always what replaces
     * <tempProcPort>. taskProcessorPort is replaced by the taskProcessorPort argument.
     */
    private String      tempProcPort        = "10001";
    private String      taskProcessorPort   = "10002";
    private String      ldapServerPort      = null;
    private String      ldapUserDn          = null;
    private String      ldapUserPw          = null;
    private String      ldapPropertiesBase  = null;
    private String      applicationUrl      = null;

    private String      javaHome      = null;


    private String getCodebase(){
        return scInstall ?  SC_CODEBASE :  WINDCHILL_CODEBASE;
    }

    /**
     * Lowercases os.name first, so any name starting "Win" matches and "Linux" does not.
     */
    static
    {
        String osName = System.getProperty( "os.name" ).toLowerCase();
        // this is a simple way to determine whether we are on windows
        msWindows = osName.startsWith( "win" );
    }
    /**
     * Prints the expected arguments and then always throws, so a bad command line ends main.
     */
    private static void usage() throws Exception {


        StringBuffer buffer = new StringBuffer();
        buffer.append(
            "usage: " +
            "java " +
            "com.lorvitec.ieinstall.ConfigLorviTec " +
            "loadPoint=<loadpoint> " +
            "hostName=<hostname> " +
            "ldapHostName=<ldaphostname> " +
            "taskProcessorPort=<port> " +
            "ldapServerPort=<port> " +
            "ldapUserDn=<ldapuserdn> " +
            "ldapUserPw=<ldapuserpw> " +
            "ldapPropertiesBase=<ldappropertiesbase> " +
            "applicationUrl=<applicationurl> " +
             "javaHome=<javahome> " +
             "scInstall=true|false"
             );
        System.err.println( buffer );
        throw new Exception( "Invalid input parameters." );
    }


    /**
     * Exactly 11 arguments are required, one per name in usage. Only the count is checked, so a
     * repeated name can stand in for a missing one: the last value wins and the missing field
     * keeps its default, which is null for most.
     */
    public static void main(String[] params) throws Exception {
        ConfigLorviTec installer = new ConfigLorviTec();

       // check input parameters
       if( params.length != 11)
        usage();

        String arg = null;
        // Each argument is matched by prefix. An unmatched argument is echoed and then usage
        // throws.
        for ( int i = 0; i < params.length; i++) {
            arg = params[i];
            if (arg.startsWith( "loadPoint=" ) )
            {
                // Turns backslashes into forward slashes and drops one trailing slash, so C:\inst\
                // becomes C:/inst.
                installer.setLoadPoint( installer.normalizePath(arg.substring( "loadPoint=".length() ) ) );
            }
            else if (arg.startsWith( "hostName=" ))
            {
                installer.setHostName( arg.substring( "hostName=".length() ));
            }
            else if (arg.startsWith( "ldapHostName=" ))
            {
                installer.setLdapHostName( arg.substring( "ldapHostName=".length() ));
            }
             else if (arg.startsWith( "taskProcessorPort=" ))
            {
                installer.setTaskProcessorPort( arg.substring( "taskProcessorPort=".length() ) );
            }
            else if (arg.startsWith( "ldapServerPort=" ))
            {
                installer.setLdapServerPort( arg.substring( "ldapServerPort=".length() ) );
            }
            else if (arg.startsWith( "ldapUserDn=" ))
            {
                installer.setLdapUserDn( arg.substring( "ldapUserDn=".length() ) );
            }
            else if (arg.startsWith( "ldapUserPw=" ))
            {
                installer.setLdapUserPw( arg.substring( "ldapUserPw=".length() ) );
            }
            else if (arg.startsWith( "ldapPropertiesBase=" ))
            {
                installer.setLdapPropertiesBase( arg.substring( "ldapPropertiesBase=".length() ) );
            }
            else if (arg.startsWith( "applicationUrl=" ))
            {
                installer.setApplicationUrl( arg.substring( "applicationUrl=".length() ));
            }
             else if (arg.startsWith( "javaHome=" ))
            {
                installer.setJavaHome( arg.substring( "javaHome=".length() ));
            }
              else if (arg.startsWith( "scInstall=" ))
            {
                installer.setScInstall( arg.substring( "scInstall=".length() ));
            }
            else{
                System.err.println(params[i]);
                usage();
            }
        }

        // Do the real installation here
       installer.run();
    }

    private void setScInstall(String value) {
        // Only the exact lowercase string "true" enables it. "TRUE" or "yes" leave it false.
        scInstall = value.equals(Boolean.TRUE.toString());
    }

    /**
     * returns the hostName.
     */
    public String getHostName() {
        return hostName;
    }
    /**
     * sets the hostName.
     */
    public void setHostName(String name) {
        hostName = name;
    }


    /**
     * returns the ldapHostName.
     */
    public String getLdapHostName() {
        return ldapHostName;
    }
    /**
     * sets the ldapHostName.
     */
    public void setLdapHostName(String name) {
        ldapHostName = name;
    }


     /**
     * returns the loadPoint.
     */
    public String getLoadPoint() {
        return loadPoint;
    }
    /**
     * sets the loadPoint.
     */
    public void setLoadPoint(String loadPoint) {
        this.loadPoint = loadPoint;
    }


    /**
     * returns the taskProcessorPort.
     */
    public String getTaskProcessorPort() {
        return taskProcessorPort;
    }
    /**
     * sets the taskProcessorPort.
     */
    public void setTaskProcessorPort(String port) {
        taskProcessorPort = port;
    }

 /**
     * returns the LDAP server port.
     */
    public String getLdapServerPort() {
        return ldapServerPort;
    }
    /**
     * sets the LDAP server port.
     */
    public void setLdapServerPort(String port) {
        ldapServerPort = port;
    }

     /**
     * returns the ldapUserDn.
     */
    public String getLdapUserDn() {
        return ldapUserDn;
    }
    /**
     * sets the ldapUserDn.
     */
    public void setLdapUserDn(String dn) {
        ldapUserDn = dn;
    }

    /**
     * returns  the ldapUserPw.
     */
    public String getLdapUserPw() {
        return ldapUserPw;
    }
    /**
     * sets the ldapUserPw.
     */
    public void setLdapUserPw(String pw) {
        ldapUserPw = pw;
    }

    /**
     * returns the ldapPropertiesBase.
     */
    public String getLdapPropertiesBase() {
        return ldapPropertiesBase;
    }
    /**
     * sets the ldapPropertiesBase.
     */
    public void setLdapPropertiesBase(String propertiesBase) {
        ldapPropertiesBase = propertiesBase;
    }

    /**
     * returns the applicationUrl.
     */
    public String getApplicationUrl() {
        return applicationUrl;
    }
    /**
     * sets the applicationUrl.
     */
    public void setApplicationUrl(String applicationUrl) {
        this.applicationUrl = applicationUrl;
    }

    /**
     * returns the javaHome.
     */
    public String getJavaHome() {
        return javaHome;
    }
    /**
     * sets the javaHome.
     */
    public void setJavaHome(String javaHome) {
        this.javaHome = javaHome;
    }


    /**
     * main install routine
     */
    public void run() throws Exception
    {
        System.out.println("starting");

        // Order matters: the LDAP properties load comes first, and a failure there skips the file
        // steps.
        try
        {
            addProperties();
            if (! scInstall ){
                configWebInf();
            }
            
            configBin();
        }
        catch(Exception e)
        {
            System.out.println("ConfigLorvitec Exception: " + e);
            // Logged and rethrown, so main ends with the exception.
            throw e;
        }

        System.out.println("end - status ok");
    }

    /**
     * This method is used to reverse the domain name on the hostname in order
     * to obtain the LDAP syntax for the subtree branches.
     * If the input is null, the return value is null too.
     *
     * @param argInput  the domain name to reverse
     * @return          the reversed domain name or <code>null</code> if the <code>argInput</code>
     *                  is <code>null</code>
     */
    String reverseDomain( String argInput )
    {
        // Takes the tokens from last to first and puts a dot after each one except the final
        // token. For example, hostX.domain1.com gives [hostX, domain1, com], which becomes
        // com.domain1.hostX. An empty string gives "".
        if ( argInput == null )
            return ( argInput );

        StringBuffer ret = new StringBuffer();
        Vector token = domain2Vector( argInput );
        for ( int i = token.size()-1; i >= 0; i-- )
        {
            String dot = ( i != 0 ) ? "." : "";
            ret.append( token.elementAt( i ) + dot );
        }
        return ( ret.toString() );
    }

    /**
     * This method is used to create a Vector from a domain.
     * Just split the given domain at '.', so hostX.domain1.com is split
     * in the following components:   hostX, domain1, com
     *
     * @param argDomain the domain to be split
     * @return          the Vector containing all components or an empty Vector
     *                  if the <code>argDomain</code> is <code>null</code>
     */
    Vector domain2Vector( String argDomain )
    {
        if ( argDomain == null )
            return ( new Vector() );

        // StringTokenizer skips empty tokens, so a..b yields [a, b] and leading or trailing dots
        // disappear.
        StringTokenizer tokenizer = new StringTokenizer( argDomain, "." );
        Vector container = new Vector();
        while (tokenizer.hasMoreTokens())
        {
            container.addElement( tokenizer.nextToken() );
        }
        return ( container );
    }

    /**
     *	normalize path to have/use the forward/slash as a seperator
     */
    String normalizePath( String argPath ){
        // A null path throws a NullPointerException here. Only one trailing slash is removed, so
        // "/" becomes "".
        String ret = argPath.replace( '\\','/' );
        if (ret.endsWith("/"))
            ret = ret.substring( 0,ret.length() - 1 );
        return ret;
    }

    /**
     * install routine: addProperties
     */
    private void addProperties() throws ConfigException
    {
        System.out.println("addProperties: adding properties to ldap");
        // Every path is relative to loadPoint, which normalizePath has already turned into
        // forward-slash form with no trailing slash.
        String taskDir       = loadPoint + "/tasks";
        String templateDir   = loadPoint + "/templates";
        String web_inf_dir   = loadPoint + "/" + getCodebase() + "/WEB-INF";

        // build target files for master file, meta file, and output ldif file
        String masterFile = loadPoint + "/conf/lorvitec/ie.properties.base";
        String targetFile = loadPoint + "/conf/lorvitec/ie.properties.cfg";
        String outputFile = loadPoint + "/conf/lorvitec/ie.ldif";
        String metaFile   = loadPoint + "/conf/lorvitec/meta.ldif";

        // updates the ie.properties
        FileInstaller fi = new FileInstaller( masterFile,targetFile );
        // Placeholders in the master file are angle-bracketed tokens. Each value replaces its
        // token when fi.process runs.
        fi.setMod("<logDir>", 			loadPoint + "/logs");
        fi.setMod("<taskDir>",			taskDir);
        fi.setMod("<templatedir>",		templateDir);
        fi.setMod("<tempProcPort>",     tempProcPort);

        String port = getTaskProcessorPort();
        if (port != null)
            taskProcessorPort = port;
        fi.setMod("<taskProcPort>",     taskProcessorPort);
        fi.setMod("<appUrl>",			getApplicationUrl());
        fi.setMod("<web-infDir>",		web_inf_dir);


        // JNDI test
        LdapVerify lv = new LdapVerify(  getLdapHostName(),getLdapServerPort(),getLdapPropertiesBase());
        lv.setPrincipal( getLdapUserDn()  );
        lv.setSecret( getLdapUserPw() );
        lv.getLdapUri();
        // The provider URL obtained here is what the LDIF converter later uses to reach the
        // server.
        String propUrl = lv.getProviderUrl();

        // more updates for ie.properties
        fi.setMod("<verbose>", 		"false");
        String label = loadPoint;
        fi.setMod("<configEmail>", "#");
        fi.setMod("<loadPoint>", 		loadPoint);
        // ";" on Windows and ":" on most other systems.
        fi.setMod("<classPath-Separator>", 		System.getProperties().getProperty("path.separator"));


        // Writes the substituted ie.properties.cfg, which must exist as targetFile before the
        // converter below is given it.
        fi.process();

        // format the file into ldif and write into installation directory
        ieprop2ldif grinder = null;
        try
        {
            // Catches Throwable, so even an Error during construction becomes a ConfigException.
            grinder = new ieprop2ldif( getLdapPropertiesBase(),targetFile,getHostName() );
        }
        catch (Throwable t)
        {
            throw new ConfigException( t );
        }
        grinder.setProvider( propUrl );
        grinder.setPrincipal( getLdapUserDn() );
        grinder.setSecret( getLdapUserPw() );
        grinder.setMetaLdifFile( metaFile );
        grinder.setLeafOverWrite( true );
        grinder.setOutputFile( outputFile );

        // load the ldif to ldap server
        try
        {
            // Converts the properties to ie.ldif and loads them through the configured provider
            // and credentials.
            grinder.process();
        }
        catch(Throwable t)
        {
            System.out.println( "Error adding properties to LDAP" );
            // varification of causes
            Throwable root = t;
            // Follows IEException nesting down to the deepest cause, which alone picks the
            // message. The thrown ConfigException still wraps the original t. For example, an
            // IEException wrapping a NoPermissionException produces the insufficient-privileges
            // message.
            while( true ) {
                Throwable cause = null;
                if(root instanceof IEException) cause = ((IEException) root).getNestedThrowable();
                if ( cause != null ) root = cause;
                else 
				{
                    String errorMessage = null;
                    if( root instanceof NoPermissionException )
                    	errorMessage = "The specified LDAP manager DN: \"" + getLdapUserDn() + "\" does not have sufficient privileges to modify the LDAP directory";
                    else if( root instanceof SchemaViolationException )
                        errorMessage = "The LDAP Directory does not have the correct schema declarations for this version of Lorvitec. Either install the correct version of LDAP or upgrade the schema definitions.";
                    else
                        errorMessage = "Unexpected LDAP exception";
                    
                    throw new ConfigException(t, errorMessage);
                }
            }
        }
        
        // end
        System.out.println("addProperties: end ok");
    }


    /**
     * install routine: configures ie bin dir
     */
    private void configBin() throws ConfigException {

        System.out.println("configBin: install Lorvitec bin files");

        // builds source and target bin directory paths
        String lorviTec = loadPoint;
        // Templates are read from conf/lorvitec/bin, and the filled scripts are written to
        // bin/lorvitec.
        String binDir = lorviTec + "/conf/lorvitec/bin";
        String targetBinDir = lorviTec + "/bin/lorvitec";

        FileInstaller fi = new FileInstaller();

        // JNDI test
        LdapVerify lv = new LdapVerify(  getLdapHostName(),  getLdapServerPort(),  getLdapPropertiesBase());
        lv.setPrincipal( getLdapUserDn()  );
        lv.setSecret( getLdapUserPw()  );
        lv.lookupObject();
        String propUrl = lorviTec + "/" + getCodebase() + "/WEB-INF/ie.properties";

        // The same placeholders are filled in either script, and only the file extension differs.
        if (msWindows)
        {
            // startjndi script
            fi.setSourceFile( binDir + "/startjndi.bat" );
            fi.setDestinationFile( targetBinDir + "/startjndi.bat" );
        }
        else
        {
            // startjndi script
            fi.setSourceFile( binDir + "/startjndi.sh" );
            fi.setDestinationFile( targetBinDir + "/startjndi.sh" );
        }

        fi.setMod("<JavaHome>",		getJavaHome());
        // hostX.domain1.com becomes com.domain1.hostX.
        fi.setMod("<domain>",		reverseDomain(getHostName()));
        fi.setMod("<webAppHome>",	lorviTec);

        fi.process();

        System.out.println("configBin: end ok");
    }


    /**
     * install routine: configures web.xml
     */
    private void configWebInf() throws ConfigException
    {
        System.out.println("configWebXml: configuring web.xml");

        // builds source, target, and properties file path
        LdapVerify lv = new LdapVerify(  getLdapHostName(),  getLdapServerPort(),  getLdapPropertiesBase());
        lv.setPrincipal( getLdapUserDn()  );
        lv.setSecret( getLdapUserPw() );
        lv.lookupObject();
        String bookstore = loadPoint;
        String propUrl = lv.getLdapUri();

        // The getLdapUri value is replaced here, so web.xml receives the file path of
        // WEB-INF/ie.properties under the chosen codebase.
        propUrl = bookstore + "/" + getCodebase() + "/WEB-INF/ie.properties";

        FileInstaller fi = new FileInstaller();

        String source = bookstore + "/conf/lorvitec/web.xml";
        String destination = bookstore + "/" + getCodebase() + "/WEB-INF/web.xml";

        fi.setSourceFile( source );
        fi.setDestinationFile( destination );
        // Here the tokens are bare names rather than angle-bracketed placeholders.
        fi.setMod("Lorvitec-defaultPropUrl", propUrl );
        fi.setMod("Lorvitec-defaultDomain", reverseDomain(getHostName()) );
        fi.setMod("Lorvitec-webAppName", getApplicationUrl() );


        fi.process();

        System.out.println("configWebXml: end ok");
    }

    /**
     * install routine: configures the bookstore example init script
     */
    private void configBookstore() throws ConfigException
    {
        System.out.println("configBookstore: configuring Bookstore example");

        String bookstore = loadPoint;
        String propUrl = bookstore + "/" + getCodebase() + "/WEB-INF/ie.properties";


        FileInstaller fi = new FileInstaller();

        // Fills the .rel template into the runnable init script for the current platform.
        if (msWindows)
        {
            fi.setSourceFile( bookstore + "/prog_examples/bookstore/init.bat.rel" );
            fi.setDestinationFile( bookstore + "/prog_examples/bookstore/init.bat" );
        }
        else
        {
            fi.setSourceFile( bookstore + "/prog_examples/bookstore/init.sh.rel" );
            fi.setDestinationFile( bookstore + "/prog_examples/bookstore/init.sh" );
        }

        fi.setMod("<propUrl>",		propUrl);
        fi.setMod("<javaHome>",		getJavaHome());
        fi.setMod("<domain>",		reverseDomain(getHostName()));
        fi.setMod("<webAppHome>",	bookstore );

        fi.process();

        System.out.println("configBookstore: end ok");
    }

    /**
     * install routine
     */
    private void testExistingLdap(    String propertiesBase  )  throws Exception
     {
         System.out.println("testExistingLdap: check ldap access");

         // Uses the propertiesBase argument instead of the ldapPropertiesBase field. A lookup
         // failure is reported with host and port and then rethrown wrapped in a plain Exception.
         LdapVerify lv = new LdapVerify(  getLdapHostName(),  getLdapServerPort(),  propertiesBase);
         lv.setPrincipal( getLdapUserDn()  );
         lv.setSecret( getLdapUserPw() );
         try
         {
            lv.lookupObject();
         }
         catch(Exception e)
         {
            System.out.println("Error contacting LDAP server, host = " +  getLdapHostName() + " port = " + getLdapServerPort());
            throw new Exception( e );
         }
         lv.getLdapUri();

         System.out.println("testExistingLdap: end ok");
     }
}
