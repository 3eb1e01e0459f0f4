package com.lorlevik.windchill.install.util.versioning;

import com.lorlevik.windchill.instassm.ReleaseId;
import com.lorlevik.windchill.instassm.ReleaseIdException;

/**
 * This interface helps get Compatible ReleaseIds and create ReleaseId object from given string.
 *
 */
public interface CompatibleReleaseIds {
	/*
	 * This method is used to get all Compatible ReleaseIds attributes values and create ReleaseId objects using these attribute values.
	 * 
	 * Normally it will take compatibleVersions.xml from classpath.
	 */
	public  void setSupportedReleaseIds() throws Exception;

	/*
	 * This method is used to get all Compatible ReleaseIds attributes values and create ReleaseId objects using these attribute values.
	 * 
	 * Pass the absolute path of compatibleVersionsXML as argument.
	 */
	public  void setSupportedReleaseIds(String compatibleVersionsXmlPath) throws Exception;
	
	/**
	 * Creates ReleaseId object from given string.
	 * 
	 * @param releaseIdStr
	 * @return ReleaseId
	 * @throws ReleaseIdException
	 */
	public ReleaseId createReleaseIdFromStr(String releaseIdStr) throws ReleaseIdException;	

	/**
	 * Checks given string for validity of Compatible ReleaseIds format.
	 * 
	 * @param releaseIdStr
	 * @return boolean
	 * @throws ReleaseIdException
	 */
	public boolean checkCompatibleReleaseIdsStr(String releaseIdStr) throws ReleaseIdException;

}
