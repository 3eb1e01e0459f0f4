package com.lorlevik.windchill.install.framework;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

/**
 *
 * PlatformType determines the OS of the client and assigns it to 'osName' and 'osType'. It is assumed that a 
 * given machine will only run a single OS at a time. 
 **/
public class PlatformType  {
	/**
	 * Created lazily by the first getInstance() call and then shared by every caller in the JVM.
	 */
	protected static PlatformType instance = null;
		
	//Various supported linux versions
	private static final String REDHAT = "RED HAT";
	private static final String CENTOS = "CENTOS";
    public static final String REDHAT7 = "REDHAT7";
    public static final String CENTOS7 = "CENTOS7";
	public static final String REDHAT6 = "REDHAT6";
	public static final String CENTOS6 = "CENTOS6";
	public static final String REDHAT5 = "REDHAT5";
	
	public static final String SOLARIS_VER10 = "SOLARIS 10";
	public static final String SOLARIS_VER11 = "SOLARIS 11";
	public static final String SOLARIS10 = "SOLARIS10";
	public static final String SOLARIS11 = "SOLARIS11";
	
	
	public enum OS{ LINUX, AIX, HPUX, SOLARIS, IRIX, 
					WINDOWS_2000, WINDOWS_2003, 
					WINDOWS_2008, WINDOWS_2008_R2, 
					WINDOWS_2012, WINDOWS_2012_R2, WINDOWS_7, WINDOWS_8, WINDOWS_8_1, 
					WINDOWS_VISTA,WINDOWS_NT, WINDOWS_XP, UNKNOWN };
	public enum TYPE{ UNIX, WINDOWS, UNKNOWN };
	public enum ARCH{ HPUX_ITANIUM, HPUX_RISK, SOLARIS_SPARC, SOLARIS_i386, WIN_AMD64, WIN_ITANIUM64, UNKNOWN };
	
	// raw values read from the system properties
	private String currentOS;
	private String osVersion;
	private String currentArch;
	
	// Windows specific
	private String sun_cpu_isalist;
	private String proc_identifier;
	private String proc_arch;
	
	// default values
	private OS osName = OS.UNKNOWN;
	private TYPE osType = TYPE.UNKNOWN;
	private ARCH osArch = ARCH.UNKNOWN;
	
	
	/**
	 * Private, so the only way to obtain an instance is getInstance(); init() runs here so every
	 * field is filled before the instance is returned.
	 */
	private PlatformType () {
		init();
	}
	
	/**
	 * Get the shared PlatformType instance, creating it on first use.
	 * @return PlatformType
	 */
	public static PlatformType getInstance() {
		if ( instance == null ) {
			instance = new PlatformType();
		}
		return instance;
	}
	

    /**
     * Get the shared PlatformType instance.
     * The supplied system properties and environment variables are currently ignored.
     * @param sysProps
     * @param envVars
     * @return PlatformType
     */
    protected static PlatformType getInstance(Map<String,String> sysProps, Map<String,String> envVars) {
        // Both maps are ignored, so the result always reflects the real JVM properties and
        // environment.
        return getInstance();
    }
	
    /**
     * This is protected and only makes sure that the determineOS is initialized before
     * the instance is accessed.
     */
    protected void init() {
        // Order matters: the raw strings must be loaded first, determineType() reads osName
        // through isOS(), determineArch() needs both osName and osType, and determineOsVersion()
        // starts from the raw os.version.
        loadSystemProperties();
        determineOS();
        determineType();
        determineArch();
        determineOsVersion();
    }
    
    /**
     * Test that the platform is accurate
     * @param args
     */
    public static void main (String[] args) {
		PlatformType type = getInstance();
		// Runs init() a second time on the already initialized instance, re-reading properties and
		// release files; nothing is printed.
		type.init();
	}

    @Override
    public String toString() {
        StringBuffer strBuf = new StringBuffer();

        strBuf.append( "PlatformType initialized with the following variables:\n");
        strBuf.append ( "CurrentOS: " + currentOS + "\n" );
        strBuf.append ( "OS Version: " + osVersion + "\n" );
        strBuf.append ( "OS Architecture: " + currentArch + "\n" );
        strBuf.append ( "Processor Identifier: " + proc_identifier + "\n" );
        strBuf.append ( "Processor Architecture: " + proc_arch + "\n" );
        strBuf.append ( "OS: " + getOS() + "\n" );
        strBuf.append ( "ARCH: " + getArch() + "\n" );
        strBuf.append ( "TYPE: " + getType() + "\n" );

        return strBuf.toString();
    }
    
    /**
	 * Read the relevant system properties and environment variables.
	 */
	protected void loadSystemProperties() {
        // Missing properties become "", so the equalsIgnoreCase/toUpperCase calls below never see
        // null.
        currentOS = getSysProp( "os.name" );
        osVersion = getSysProp( "os.version");
        currentArch = getSysProp( "os.arch" );
        
        
		sun_cpu_isalist = getSysProp("sun.cpu.isalist");
		// Unset environment variables also become "", so their contains() checks in
		// determineArch() simply fail.
		proc_identifier = getEnvVar("PROCESSOR_IDENTIFIER");
		proc_arch = getEnvVar("PROCESSOR_ARCHITECTURE");
	}
    
    /**
     * @return Value of system property, or an empty string if the property is not defined
     *          as a system property.
     */
	private String getSysProp(String propName) {
        String propVal = this.getSysPropAllowNull(propName);
        if( null == propVal ) {
            propVal = new String("");
        }
        return propVal;
    }
    
    /**
     * @param propName Name of the system property being retrieved.
     * @return Value of the system property, or null if the system property is
     *          not set.
     */
	private String getSysPropAllowNull(String propName) {
        return System.getProperty( propName );
    }

	/**
     * @param envVar The name of the environment variable being retrieved.
     * @return Value of the environment variable, or an empty string if the environment
     *          variable is not defined.
     */
	private String getEnvVar(String envVar) {
        String propVal = this.getEnvVarAllowNull(envVar);
        if( null == propVal ) {
            propVal = new String("");
        }
        return propVal;
    }

	/**
     * @param envVar The name of the environment variable being retrieved.
     * @return Value of the environment variable, or null if the environment
     *          variable is not defined.
     */
	private String getEnvVarAllowNull(String envVar) {
        return System.getenv( envVar );
    }
    
    /**
     * Takes the value for currentOS and converts it into the 
     * established values for PlatformType, stored in osName. 
     * If {@link OS#UNKNOWN} is set then the isOS() function 
     * will return false for all other values. 
     * 
     */
    private void determineOS(){
		// Windows specific
		if ( currentOS.equalsIgnoreCase( "Windows 7" ) ) {
			osName = OS.WINDOWS_7;
		} else if ( currentOS.equalsIgnoreCase( "Windows 8" ) ) {
			osName = OS.WINDOWS_8;
		} else if ( currentOS.equalsIgnoreCase( "Windows 8.1" ) ) {
			osName = OS.WINDOWS_8_1;
		} else if( currentOS.equalsIgnoreCase( "Windows Vista" ) ) {
			osName = OS.WINDOWS_VISTA;
		} else if( currentOS.equalsIgnoreCase( "Windows Server 2008" ) ) {
			osName = OS.WINDOWS_2008;
		} else if( currentOS.equalsIgnoreCase( "Windows Server 2008 R2" ) ) {
			osName = OS.WINDOWS_2008_R2;
		} else if( currentOS.equalsIgnoreCase( "Windows Server 2012" ) ) {
			osName = OS.WINDOWS_2012;
		} else if( currentOS.equalsIgnoreCase( "Windows Server 2012 R2" ) ) {
			osName = OS.WINDOWS_2012_R2;
		} else if( currentOS.equalsIgnoreCase( "Windows 2003" ) ) {
			osName = OS.WINDOWS_2003;
		} else if( currentOS.equalsIgnoreCase( "Windows 2000" ) ) {
			osName = OS.WINDOWS_2000;
		} else if( currentOS.equalsIgnoreCase( "Windows XP" ) ) {
			osName = OS.WINDOWS_XP;
		} else if( currentOS.equalsIgnoreCase( "Windows NT" ) ) {
			osName = OS.WINDOWS_NT;
		} else if( currentOS.equalsIgnoreCase( "Linux" ) ) {
			osName = OS.LINUX;
		} else if( currentOS.equalsIgnoreCase( "AIX" ) ) {
			osName = OS.AIX;
		} else if( currentOS.equalsIgnoreCase( "HP-UX" ) ) {
			osName = OS.HPUX;
		} else if( currentOS.equalsIgnoreCase( "SunOS" ) ) {
			osName = OS.SOLARIS;
		} else if( currentOS.equalsIgnoreCase( "Irix" ) ) {
			osName = OS.IRIX;
		} else {
			osName = OS.UNKNOWN;
		}
	}
	
	/**
	 * Determines the general OS type for the machine. If the OS is of an 
	 * unknown type, {@link TYPE#UNKNOWN} is set. If the machine 
	 * is running any of the MS Windows OS' then {@link TYPE#WINDOWS} 
	 * is set. For all other supported platforms the Unix value is set. 
	 *  
	 */

	private void determineType(){	
		// Uses a prefix of the raw os.name rather than osName, so a Windows name absent from
		// determineOS(), e.g. "Windows 10", still gets TYPE.WINDOWS while osName stays UNKNOWN.
		if ( currentOS.toUpperCase().startsWith( "WINDOWS" )) {
			osType = TYPE.WINDOWS;
		} else if ( isOS( OS.AIX ) ||
					isOS( OS.HPUX ) ||
					isOS( OS.LINUX ) ||
					isOS( OS.SOLARIS ) ||
					isOS( OS.IRIX )
			) {
				osType = TYPE.UNIX;
			} else {
				osType = TYPE.UNKNOWN;
		}
	}
	
	/**
	 * HP-UX is ITANIUM only when os.arch starts with "IA64"; any other HP-UX arch is RISK. Solaris
	 * is SPARC only for "sparc"/"sparcv9" exactly, anything else i386. Linux, AIX and IRIX always
	 * get UNKNOWN.
	 */
	private void determineArch(){
		if ( isOS( OS.HPUX ) && currentArch.toUpperCase().startsWith( "IA64" ) ) {
			osArch = ARCH.HPUX_ITANIUM;
		} else if( isOS( OS.HPUX) ) {
			osArch = ARCH.HPUX_RISK;
		} else if ( isOS(OS.SOLARIS) &&
			(currentArch.toUpperCase().equals("SPARC") ||
			 currentArch.toUpperCase().equals("SPARCV9"))) {
			osArch = ARCH.SOLARIS_SPARC;
		} else if ( isOS(OS.SOLARIS) ) {
			osArch = ARCH.SOLARIS_i386;
		} else if( isTYPE( TYPE.WINDOWS ) ) {
			// amd64-style markers are tested before ia64, so a value containing both is classed
			// WIN_AMD64.
			if( (currentArch.toLowerCase().contains( "amd64" )) ||
					(sun_cpu_isalist.toLowerCase().contains( "amd64" )) ||
					(proc_identifier.toLowerCase().contains( "amd64" )) ||
					(proc_identifier.toLowerCase().contains( "em64t" )) ||
					(proc_identifier.toLowerCase().contains( "intel64" )) ||
					(proc_arch.toLowerCase().contains( "amd64" )) ) {
				osArch = ARCH.WIN_AMD64;
			} else if( (currentArch.toLowerCase().contains( "ia64" )) ||
					(sun_cpu_isalist.toLowerCase().contains( "ia64" )) ||
					(proc_identifier.toLowerCase().contains( "ia64" )) ||
					(proc_arch.toLowerCase().contains( "ia64" )) ) {
				osArch = ARCH.WIN_ITANIUM64;
			} else {
				osArch = ARCH.UNKNOWN;
			}
		} else {
			osArch = ARCH.UNKNOWN;
		}
	}

	
	/**
     * Get the OS name as a normalized value.
     * @return OS
     */
    public OS getOS(){
    	return osName;
    }
    
    /**
	 * Helper method to check if the OS is of a certain value.
	 * @param OS
	 * @return true if it is the same, otherwise false
	 */ 
	public boolean isOS(OS os){
		// osName is never null: it has a default and every branch of determineOS() assigns it.
		return this.osName.equals(os);
	}
    
    /**
     * Get the general OS type as a normalized value. 
     * @return TYPE  
     */
    public TYPE getType(){
    	return osType;
    }
    
    /**
	 * Helper method to check if the OSType is of a certain value.
	 * @param OSType
	 * @return true if it is the same, otherwise false
	 */ 
	public boolean isTYPE(TYPE type){
		return this.osType.equals(type);
	}
    
    /**
     * Get the architecture value normalized for what PlatformType 
     * supports. 
     * @return {@link ARCH}
     */
    public ARCH getArch(){
    	return osArch;
    }
    
  /**
	 * Helper method to check if the OSArch values are the same.
	 * @param ARCH
	 * @return true if it is the same, otherwise false
	 */ 
	public boolean isARCH(ARCH arch){
		return this.osArch.equals(arch);
	}
	
    /**
     * Gets the version of the OS. Normalized for RHEL, CentOS and Solaris.
     */
    public String getVersion() {
    	return osVersion;
    }

  /**
	 * Determines the version for Linux and Solaris machines; other
	 * platforms keep the os.version value.
	 */
    private void determineOsVersion(){
    	// Starts from os.version and keeps it unless a release-file line matches below.
    	String version = getVersion();
    	BufferedReader reader = null;
    	
		//For RHEL or CentOS
		if(this.isOS( OS.LINUX ) ) {   			
    		// The first matching rule on the first matching line wins; RHEL 7 is tested before
    		// CentOS 7, then 6, then RHEL 5.
    		File redHatReleaseFile=new File("/etc/issue");	    			
	    			try {
	    			
	    				reader = new BufferedReader(new FileReader(redHatReleaseFile));
	    			
	    				String line;
						while((line = reader.readLine()) != null) {
							// The pattern matches a line containing "release 7" anywhere, e.g.
							// "Red Hat Enterprise Linux Server release 7.9 (Maipo)" gives REDHAT7.
							if (line.toUpperCase().contains(REDHAT) && (line.matches("(?i).*release 7.*"))) {
	    				    	version = REDHAT7;
	    				    	break;
	    				    }
							// Re-reads /etc/redhat-release once per /etc/issue line until a match,
							// and only while /etc/issue yields lines; release 6 and 5 are taken
							// from /etc/issue alone.
							if (osReleaseFound(REDHAT, "(?i).*release 7.*")) { //RHEL7
								version = REDHAT7;				     		
				     			break;
				    	    }
							
	    				    if (line.toUpperCase().contains(CENTOS) && (line.matches("(?i).*release 7.*"))) {
	    				    	version = CENTOS7;
	    				    	break;
	    				    }
							if (osReleaseFound(CENTOS, "(?i).*release 7.*")) { //CentOS7
	    				    	version = CENTOS7;				     		
				     			break;
				    	    }
							
				    	    
				    	    if (line.toUpperCase().contains(REDHAT) && (line.matches("(?i).*release 6.*"))) {
	    				    	version = REDHAT6;
	    				    	break;
	    				    }
				    	    
	    				    if (line.toUpperCase().contains(CENTOS) && (line.matches("(?i).*release 6.*"))) {
	    				    	version = CENTOS6;
	    				    	break;
	    				    }	

	    				    if (line.toUpperCase().contains(REDHAT) && (line.matches("(?i).*release 5.*"))) {
	    				    	version = REDHAT5;
	    				    	break;
	    				    }	    				 
	    				} //End of while loop	    				    
	    			} 
	    			catch (Exception e) {
	    				e.printStackTrace();
	    			}
	    			finally {
	    				if (reader != null) {
	    					try {
	    						reader.close();
	    					} catch (IOException e) {
	    						e.printStackTrace();
	    					}
	    				}
	    			}				        				
	    		}
    	
    	// Solaris specific
    	if ( this.isOS( OS.SOLARIS ) ) {
    		// The first line containing "SOLARIS 10" or "SOLARIS 11" (compared upper-case) decides
    		// the version.
    		File solarisReleaseFile=new File("/etc/release");    			
    		try {
    		
    			reader = new BufferedReader(new FileReader(solarisReleaseFile));
    		
    			String line;
    		while((line = reader.readLine()) != null) {
    	    	if (line.toUpperCase().contains(SOLARIS_VER10)) {
    	    		version = SOLARIS10;
    			    break;
    			}
    	    	if (line.toUpperCase().contains(SOLARIS_VER11)) {
    			    version = SOLARIS11;
    			    break;
    			}
    				
    		} //End of while loop            	
    				    				
    		} 
    		catch (Exception e) {
    			e.printStackTrace();
    		}
    		finally {
    				if (reader != null) {
    				try {
    					reader.close();
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
    				}
    	    	}
            				
    	} //end of isOS(OS.SOLARIS)	
    	    	
	    			// Written once, so getVersion() returns either a normalized constant or the
	    			// raw os.version.
	    			osVersion = version;
   }

	/**
	* Check for a given string /etc/redhat-release file
	* @param searchString    String to be searched in /etc/redhat-release 
	* @param regExp    Pattern to be matched in the input file 
	* @return true or false
	*/
   private boolean osReleaseFound(String searchString, String regExp) {
	    	// searchString must be upper-case, because it is compared against the upper-cased
	    	// line; returns false when the file is missing or unreadable.
	    	BufferedReader reader = null;
			Boolean found = false;
	    	File redHatReleaseFile=new File("/etc/redhat-release");	    			
			try {
				reader = new BufferedReader(new FileReader(redHatReleaseFile));
			
				String line;
				while((line = reader.readLine()) != null) {
					if ((line.toUpperCase().contains(searchString)) && (line.matches(regExp))) {
						found = true;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	    
			return found;	    	
	    }
  
}
