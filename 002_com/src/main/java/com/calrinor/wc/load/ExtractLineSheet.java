package com.calrinor.wc.load;

/**
 * Helpers of the extract tools for the files they write.
 */
public class ExtractLineSheet {

	private ExtractLineSheet() {
	}

	/**
	 * The name of an extract file: the given name, with the extension appended when it does not
	 * end with it already, e.g. ("SiteLevelGroups", ".xml") gives "SiteLevelGroups.xml".
	 */
	public static String getOutputFileName(String fileName, String extension) {
		if (fileName.toLowerCase().endsWith(extension.toLowerCase())) {
			return fileName;
		}
		return fileName + extension;
	}
}
