/*
 * Reads the releaseIdentifier attribute of each compatible Version element and turns each value
 * into a ReleaseId for the given base install id. Each constructor loads the XML, from the
 * classpath or from an explicit path, and fills the list; the getters then expose the list and the
 * generic-patch flag. A value must be the base id followed by four dot-separated one- or two-digit
 * numbers. A value whose third field is the literal XX also passes, is stored with 00 in that
 * field, and marks the whole set as generic.
 */
package com.lorlevik.windchill.install.version;

import com.lorlevik.windchill.install.util.versioning.CompatibleReleaseIds;
import com.lorlevik.windchill.instassm.ReleaseId;
import com.lorlevik.windchill.instassm.ReleaseIdException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used for listing supported ReleaseIds of an installed assembly. It also contains methods for managing and retrieving of supported ReleaseIds.
 *
 */
public class SupportedReleaseIds implements CompatibleReleaseIds {

	private String baseInstallId = null;
	private ArrayList<ReleaseId> CompatibleReleaseIds;
	private String _releaseIdentifier = "releaseIdentifier";
	/**
	 * Only ever set to true, so once one generic identifier is seen it stays true for this object.
	 */
	private boolean isGenericTempPatch = false;
	/**
	 * Null when the classpath constructor is used.
	 */
	private String compatibleVersionsXML;
	public static String newline = System.getProperty("line.separator");

	public SupportedReleaseIds(String baseInstallId) throws Exception {

		this.baseInstallId = baseInstallId;
		this.CompatibleReleaseIds = null;
		this.compatibleVersionsXML = null;
		this.setSupportedReleaseIds();

	}

	public SupportedReleaseIds(String baseInstallId, String compatibleVersionsXMLPath) throws Exception {

		this.baseInstallId = baseInstallId;
		this.CompatibleReleaseIds = null;
		this.compatibleVersionsXML = compatibleVersionsXMLPath;
		this.setSupportedReleaseIds(this.compatibleVersionsXML);
	}

	@Override
	public void setSupportedReleaseIds() throws Exception {
		CompatibleVersionsVersionElement Versions = new CompatibleVersionsVersionElement();
		// Example: releaseIdentifier values "ie.9.0.20.01" and "ie.9.0.XX.01" with base id "ie"
		// yield two ReleaseIds, the second built from "ie.9.0.00.01".
		this.CompatibleReleaseIds = compatibleReleaseIds(Versions.CompatibleVersionsVersionElementsAttributeValues(this._releaseIdentifier));
	}

	@Override
	public void setSupportedReleaseIds(String compatibleVersionsXML) throws Exception {
		CompatibleVersionsVersionElement Versions = new CompatibleVersionsVersionElement(compatibleVersionsXML);
		this.CompatibleReleaseIds = compatibleReleaseIds(Versions.CompatibleVersionsVersionElementsAttributeValues(this._releaseIdentifier));
	}

	/**
	 * Get SupportedReleaseIds of an installed assembly.
	 * 
	 * @return CompatibleReleaseIds
	 */
	public ArrayList<ReleaseId> getSupportedReleaseIds() {
		return this.CompatibleReleaseIds;
	}
	
	public boolean getIsGenericTempPatch() {
		return this.isGenericTempPatch;
	}

	/**
	 * Creates ReleaseId Objects from releaseIdentifier Array.
	 * 
	 * @param CompatibleReleaseIdentifier
	 * @return ReleaseId ArrayList
	 * @throws ReleaseIdException
	 */
	private ArrayList<ReleaseId> compatibleReleaseIds(ArrayList<String> CompatibleReleaseIdentifier) throws ReleaseIdException {
		// Each string is first tried against the strict pattern. That check returns true or
		// throws, so the if never sees false and every rejection lands in the catch. There the
		// generic check also returns true or throws; its exception is not caught here, so one
		// malformed value, such as "ie.9.0.A1.01", aborts the whole load. A ReleaseIdException
		// from createFrom on a strictly valid string also reaches the catch, and the generic check
		// then throws.
		Iterator<String> Compatible = CompatibleReleaseIdentifier.iterator();
		ArrayList<ReleaseId> CompatibleReleaseIds = new ArrayList<ReleaseId>();		
		while (Compatible.hasNext()) {
			String releaseIdStr = Compatible.next();
				
			try{
			if (checkCompatibleReleaseIdsStr(releaseIdStr)) {
				CompatibleReleaseIds.add(createReleaseIdFromStr(releaseIdStr));
			}
			} catch (ReleaseIdException e) {
				System.out.println(e);
				System.out.println("Checking for generic releaseIdentifier... ");
				if(checkGenericReleaseIdsStr(releaseIdStr)) {
					System.out.println("Found generic releaseIdentifier... ");
					System.out.println("Setting generic patch... ");
					isGenericTempPatch = true;
					// Only the first XX is replaced, turning the placeholder field into 00 so
					// ReleaseId.createFrom can parse it.
					CompatibleReleaseIds.add(createReleaseIdFromStr(releaseIdStr.replaceFirst("XX", "00")));						
				}
			}
		}
	return CompatibleReleaseIds;
	}

	/**
	 * Returns ReleaseId object
	 * 
	 * @param CompatibleReleaseIdStr
	 * @return
	 * @throws ReleaseIdException
	 */
	@Override
	public ReleaseId createReleaseIdFromStr(String CompatibleReleaseIdStr) throws ReleaseIdException {

		ReleaseId CompatibleReleaseId = ReleaseId.createFrom(CompatibleReleaseIdStr);
		return CompatibleReleaseId;
	}

	/**
	 * Checks given string is in valid format. if string not in valid format, ReleaseIdException is thrown
	 * 
	 * @param CompatibleReleaseIdStr
	 * @return boolean
	 * @throws ReleaseIdException
	 */
	@Override
	public boolean checkCompatibleReleaseIdsStr(String CompatibleReleaseIdStr) throws ReleaseIdException {
		boolean result = false;
		// matches() requires the whole string to fit. For example, "ie.10.2.22.05" passes, while
		// "ie.10.2.220.05" or a trailing extra field fails and throws.
		Pattern RELEASEID_PATTERN = Pattern.compile(this.baseInstallId + "\\.[0-9]{1,2}\\.[0-9]{1,2}\\.[0-9]{1,2}\\.[0-9]{1,2}");
		Matcher m = RELEASEID_PATTERN.matcher(CompatibleReleaseIdStr);
		if (m.matches())
			return true;
		else
			throw new ReleaseIdException("Invalid releaseIdentifier: " + CompatibleReleaseIdStr + newline + "Correct formats: " + newline + "Assebmly.Major.Minor.Dsu.Build. Eg: ie.9.0.20.01."+ newline +"Assebmly.Major.Minor.XX.Build for generic patch. Eg: ie.9.0.20.01.");
	}
	
	public boolean checkGenericReleaseIdsStr(String CompatibleReleaseIdStr) throws ReleaseIdException {
		boolean result = false;
		// Differs from the strict pattern only in requiring the literal XX as the third field.
		Pattern RELEASEID_PATTERN = Pattern.compile(this.baseInstallId + "\\.[0-9]{1,2}\\.[0-9]{1,2}\\.XX\\.[0-9]{1,2}");		
		Matcher m = RELEASEID_PATTERN.matcher(CompatibleReleaseIdStr);
		if (m.matches())
			return true;
		else
			throw new ReleaseIdException("Invalid releaseIdentifier: " + CompatibleReleaseIdStr + newline + "Correct format: Assebmly.Major.Minor.Dsu.Build for eg: ie.9.0.XX.01.");
	}

	/**
	 * Prints all compatible ReleaseIds.
	 */
	public void displayCompatibleReleaseIds() {
		Iterator<ReleaseId> CompatibleReleaseIds = this.CompatibleReleaseIds.iterator();
		while (CompatibleReleaseIds.hasNext()) {
			System.out.println(CompatibleReleaseIds.next());
		}
	}
	
	public void displayIsGenericTempPatch() {
		System.out.println("Generic Patch: " + this.isGenericTempPatch);
	}

}
