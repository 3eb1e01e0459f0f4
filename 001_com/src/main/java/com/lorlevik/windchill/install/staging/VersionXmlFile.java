package com.lorlevik.windchill.install.staging;

import com.lorlevik.windchill.instassm.ReleaseId;
import com.lorlevik.windchill.instassm.ReleaseIdException;

import java.io.IOException;

/**
 * Class that holds the release id, installer sequence and location of a version.xml file.
 * 
 */
public class VersionXmlFile implements Comparable
{

	/**
	 *  Ordering results used by the compare methods.
	 */
	final int BEFORE = -1;
	final int EQUAL = 0;
	final int AFTER = 1;
	

	/**
	 * contains the Installer.Sequence value
	 */
	private int installerSequence;
	
	/**
	 * The LoadOrder in which the file was discovered 
	 */
	private int loadOrder;
	
	private String displayName;
	private String supportDateCode;
	private String supportReleaseNumber;
	private String versionCode;
	
	/**
	 * Keeps track of the last load number used when creating an CD Version File.
	 */
	private static int lastLoadNumber = 0;
	
	private ReleaseId releaseId;
	
	/**
	 * The full path to this version.xml file
	 */
	private String fullVerFilePath;
	
	/**
	 * The full path to the version.zip containing this version.xml file or null if this is a loose 
	 * version.xml file
	 */
	private String fullZipPath;
	
	
    /**
     * @param releaseIdStr - The releaseId of this version.xml file
     * @param verXmlFileFullPath - The path to the version.xml file on the file system
     * @param installerSequence - The value specified in the Installer.Sequence tag in the version.xml file
     * @throws IOException 
     * @throws ReleaseIdException 
     */
    public VersionXmlFile(String releaseIdStr, String verXmlFileFullPath, int installerSequence) throws ReleaseIdException, IOException {
        this.fullVerFilePath = verXmlFileFullPath;
        // A null zip path marks a loose version.xml. isContainedInZip and the compare order both
        // rely on it.
        this.fullZipPath = null;
		setReleaseIdStr(releaseIdStr);
		setInstallerSequence(installerSequence);       
        init();
    }

    


	/**
	 * @param releaseIdStr
	 * @param verZipFileFullPath
	 * @param verXmlFileFullPath
	 * @param installerSequence
	 * @throws ReleaseIdException
	 * @throws IOException
	 */
	public VersionXmlFile(String releaseIdStr, String verZipFileFullPath, String verXmlFileFullPath, int installerSequence) throws ReleaseIdException, IOException {
		this.fullVerFilePath = verXmlFileFullPath;
        this.fullZipPath = verZipFileFullPath;
		// createFrom runs before init(), so a release id it rejects throws before the load counter
		// is incremented.
		setReleaseIdStr(releaseIdStr);
		setInstallerSequence(installerSequence);       
        init();
	}
	
	/**
	 * Each new instance takes the next value of a static counter shared by all instances, so load
	 * order follows construction order across the JVM, starting at 1. The update is not
	 * synchronized.
	 */
	private void init() {
		lastLoadNumber++;
        loadOrder = lastLoadNumber;
        
        displayName ="";
        // A service pack of 0 always gives the code "F000", whatever the CPS value turns out to
        // be.
        if(getReleaseId().getServicePack() == 0)
        {
        	supportDateCode = "F000";
        }
        else
        {
        	// The service pack is zero-padded to three digits, for example 10 gives "M010". Values
        	// over 999 are not cut, so 1234 gives "M1234".
        	supportDateCode = String.format("M%03d",getReleaseId().getServicePack());
        }
        // A non-zero CPS is appended with two-digit padding, for example service pack 10 and CPS 3
        // give "M010-CPS03".
        if ( getReleaseId().getCps() != 0 ) {
        	supportDateCode = supportDateCode + String.format("-CPS%02d",getReleaseId().getCps());
        }
      
        // For example, major 11 and minor 0 give "11.0".
        supportReleaseNumber =String.valueOf(this.getReleaseId().getMajor()) + "." + String.valueOf(this.getReleaseId().getMinor());  
        
        // The display name and version code start empty and change only through their setters.
        versionCode="";
        
	}
	

	/**
	 * Prints a sample support date code.
	 * @throws IOException 
	 */
	public static void main(String[] args) throws IOException {		
		// Prints "M010".
		System.out.println(String.format("M%03d",10) );		
	}
	
	
	
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    
    public boolean equals(Object obj) {
        if (this == obj) { return true; }
        if (!(obj instanceof VersionXmlFile)) { return false; }
        VersionXmlFile cdVersionFile = (VersionXmlFile) obj;
        
        // Equality looks only at the release id. Two files with the same id but a different
        // sequence, zip state or load order are equal here, although compareTo does not return 0
        // for them.
        return this.getReleaseId().equals(cdVersionFile.getReleaseId());

    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return this.getReleaseId().hashCode();
    }


    /**
     * Compares this CDVersionFile with the specified object for order.
     * 
     * @param o -
     *            The CDVersionFile that you want to compare
     * 
     * @return the ordering of the two files; -1 if the object is not a CDVersionFile.
     * 
     */
    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    
    public int compareTo(Object o) {
        // Any other type, including null, is always ordered before this one.
        if (o instanceof VersionXmlFile) { return compareTo((VersionXmlFile)o); }
        return BEFORE;
    }
    /**
     * Order is the release id, then installer sequence ascending, then files inside a zip before
     * loose files, then the higher load order first. A null argument fails when its release id is
     * read.
     */
    public int compareTo(VersionXmlFile cdVersionFile) {
        int order = BEFORE;
        if (this == cdVersionFile) { order = EQUAL; }
        else {
            order = getReleaseId().compareTo(cdVersionFile.getReleaseId());
            if(order == EQUAL) {
                order = compareIntValues(this.getInstallerSequence(), cdVersionFile.getInstallerSequence(), false);
                if(order == EQUAL) {
                    order = compareBoolValues(this.isContainedInZip(), cdVersionFile.isContainedInZip());
	                if(order == EQUAL) {
	                    order = compareIntValues(this.getLoadOrder(), cdVersionFile.getLoadOrder(), true);
	                }
                }
            }
        }
        return order;
    }
    /**
     * True sorts before false: (true, false) gives -1 and (false, true) gives 1.
     */
    private int compareBoolValues(boolean bool1, boolean bool2) {
        int order = AFTER;
        
        if(bool1 == bool2) {
            order = EQUAL;
        }
        else if (bool1 == false) {
            // bool1 is false and bool2 is true.  Return 1
            order = AFTER;
        } else {
            // bool1 is true and bool2 is false.  Return -1
            order = BEFORE;
        }
        return order;
    }
    private int compareIntValues(int val1, int val2, boolean reverseSort) {
        int order = AFTER;
        // Integer.compareTo returns only -1, 0 or 1, so negating it cannot overflow.
        order = Integer.valueOf(val1).compareTo(Integer.valueOf(val2));
        if ( reverseSort ) { order = order * -1; }
        return order;
    }
    public boolean isContainedInZip() {
        if(getFullZipPath() != null) {
            return true;
        }
        return false;
    }


	public String getReleaseIdStr() {
		return releaseIdStr;
	}


	private void setReleaseIdStr(String releaseIdStr) throws ReleaseIdException, IOException {
		this.releaseIdStr = releaseIdStr;
        this.releaseId = ReleaseId.createFrom(releaseIdStr);
	}
	
	
	private String releaseIdStr;

	public int getInstallerSequence() {
		return installerSequence;
	}
	
	private void setInstallerSequence(int installerSequence) {
		this.installerSequence = installerSequence;
	}


	public int getLoadOrder() {
		return loadOrder;
	}
	

	public String getFullZipPath() {
		return fullZipPath;
	}


	public String getFullVerFilePath() {
		return fullVerFilePath;
	}



	public String toString() {
        String s = "CDVersionFile - \n" +
                   "   ReleaseId              = '" + getReleaseIdStr() + "'\n" ;
               
        return s;
    }

	

	
    /**
     * @return the releaseId
     */
    public ReleaseId getReleaseId() {
        return releaseId;
    }
    /**
     * @param releaseId the releaseId to set
     */
    private void setReleaseId(ReleaseId releaseId) {
        this.releaseId = releaseId;
    }
    
    public static String getCSVHeader() {
    	return "Release ID Str, Release ID, Installer Sequence, Contained in Zip,Load Order, File Path,Zip Path,Display Name, Support Date Code, Support Release Number, Version Code";
    	
    }
    
    /**
     * Fields are written unquoted, in the header's order, separated by ", ". A null zip path
     * prints as "null", and a comma inside a path shifts the columns.
     */
    public String getCSVLine() {
    	StringBuffer sb = new StringBuffer();
    	
    	sb.append(this.getReleaseIdStr() + ", ");
    	sb.append(this.getReleaseId() + ", ");
    	sb.append(this.getInstallerSequence() + ", ");
    	sb.append(this.isContainedInZip() + ", ");
    	sb.append(this.getLoadOrder()+ ", ");
    	sb.append(this.getFullVerFilePath()+ ", ");
    	sb.append(this.getFullZipPath()+ ", ");
    	sb.append(this.getDisplayName()+ ", ");
    	sb.append(this.getSupportDateCode()+ ", ");
    	sb.append(this.getSupportReleaseNumber()+ ", ");
    	sb.append(this.getVersionCode());
    	
    	return sb.toString();
    }
	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}
	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	/**
	 * @return the supportDateCode
	 */
	public String getSupportDateCode() {
		return supportDateCode;
	}
	/**
	 * @param supportDateCode the supportDateCode to set
	 */
	public void setSupportDateCode(String supportDateCode) {
		this.supportDateCode = supportDateCode;
	}
	/**
	 * @return the supportReleaseNumber
	 */
	public String getSupportReleaseNumber() {
		return supportReleaseNumber;
	}
	/**
	 * @param supportReleaseNumber the supportReleaseNumber to set
	 */
	public void setSupportReleaseNumber(String supportReleaseNumber) {
		this.supportReleaseNumber = supportReleaseNumber;
	}
	/**
	 * @return the versionCode
	 */
	public String getVersionCode() {
		return versionCode;
	}
	/**
	 * @param versionCode the versionCode to set
	 */
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

}
