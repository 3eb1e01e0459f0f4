package com.lorlevik.windchill.install.tpatch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class provides methods to create a concatenated file and a backup of
 * it.
 */
public class ListManager {

	/**
	 * Creates a new empty file in the output directory if the file does not
	 * exist. If the file already exists, it deletes the existing output file
	 * and then creates a new output file.
	 * 
	 * @param outputFile
	 *            the file to be updated.
	 * @throws IOException
	 *             indicating a failure to delete the existing output file or
	 *             failure to create the new output file
	 */
	protected void createEmptyFile(File outputFile) throws IOException {
		// Parent directories are made first so the file can be created. Deleting before creating
		// leaves it empty.
		File parent = outputFile.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		outputFile.delete();
		outputFile.createNewFile();
	}

	/**
	 * Creates a backup of the concatenated list
	 * 
	 * @param concatenatedList
	 *            the concatenated list
	 * @param concatenatedListBackup
	 *            the backup of the concatenated list
	 * @throws IOException
	 */
	public void createConcatenatedListBackup(File concatenatedList,
			File concatenatedListBackup) throws IOException {

		try {
			// The exception thrown here is caught below and only printed. The caller sees no
			// error, and no backup is made.
			if (concatenatedList.exists() != true) {
				throw new FileNotFoundException("Concatnated list "+concatenatedList.getAbsolutePath()+" does not exist. No back-up created at "+concatenatedListBackup.getAbsolutePath()+".");	
			}
			else {
				// The backup is emptied before the copy, so no content from an earlier backup is
				// kept by this step.
				createEmptyFile(concatenatedListBackup);
				TpUtil.getInstance().copyFile(concatenatedList, concatenatedListBackup);
			}
		} catch (java.io.FileNotFoundException fnfe) {
			System.out.println(fnfe);
		}

	}

	/**
	 * Creates a brand new consolidated list by consolidating the list of file
	 * entries passed in input list files.
	 * 
	 * @return the reference to the consolidated list file.
	 * @throws IOException
	 *             if any exception occurs during consolidation of the input
	 *             list files to the consolidated list file.
	 */
	protected File getConcatenatedList(File[] inputFiles,
			File concatenatedList) throws IOException {
		// Constructed with deleteInputFile false, so the input list files are kept after
		// concatenation.
		ListConcatenators lc = new ListConcatenators();
		lc.concatenate(inputFiles, concatenatedList);
		return concatenatedList;
	}

	/**
	 * Creates the consolidated list by consolidating the list of file entries
	 * passed in input list files, then creates a back up of it.
	 * 
	 * @param  inputFiles the input list files
	 * @param  concatenatedList the concatenated list
	 *  @param  concatenatedListBackup the back up of the concatenated list
	 *
	 * @return the reference to the consolidated list file.
	 * @throws IOException
	 *             if any exception occurs during consolidation of the input
	 *             list files to the consolidated list file.
	 */
	public File backupAndCreateConcatenatedList(File[] inputFiles, File concatenatedList, File concatenatedListBackup) throws IOException {

		// The backup is taken after concatenation, so it copies the freshly built list.
		File cf = getConcatenatedList(inputFiles, concatenatedList);
		createConcatenatedListBackup(cf, concatenatedListBackup);
		return cf;

	}


}
