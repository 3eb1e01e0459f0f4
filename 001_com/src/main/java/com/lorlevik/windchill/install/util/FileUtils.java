package com.lorlevik.windchill.install.util;

import com.lorlevik.windchill.install.framework.Log;
import com.lorlevik.windchill.structconf.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * This is a utility class that contains a collection of static methods 
 * realated to files.
 */
public abstract class FileUtils {

	static final Logger log = Logger.getLogger(FileUtils.class) ;
	
	private static final int CLASS_ERRCODE = 2000;
	private static final Class RESOURCE = utilResource.class;
	
	/**
	 * A date format that is used to generate a date/time filename
	 * extension.  It is used by the backupFile(File) method.
	 */
	public static SimpleDateFormat TIMESTAMPT_FORMAT = null;
	
	/**
	 * Counter used by getTempFile to make each temporary file unique.
	 */
	private static int tempFileCounter = 0;
	
	
	/////////////////////////////////////////////////////////////////////////////////////
	//
	//  DIRECTORY METHODS
	//
	/////////////////////////////////////////////////////////////////////////////////////


	/**
	 * Create the directory specified if it does not exist.
	 * 
	 * @param directory The <code>File</code> object that represents the directory
	 * @return True if the directory was created by this call, false if it already existed.
	 */
	public static boolean makeDirectory(File directory) throws UtilsError {
		if (!directory.exists()) {
			if (!directory.mkdirs()) {
				// The error* helpers always throw, so the return that follows runs only when
				// mkdirs succeeded. If directory exists but is a file, 2211 is raised.
				errorCantCreateDirectory(directory, 2200);
			}
			return true;
		}
		
		if (!directory.isDirectory()) {
			errorNotDirectory(directory, 2211);
		}
		
		return false;
	}
	
	/**
	 * Delete the directory specified, all directories below and all
	 * files in those directories recursively.
	 * 
	 * @param dir The <code>File</code> object that represents the directory.
	 *      This directory is deleted as well. 
	 * @throws UtilsError If a file or directory could not be deleted.
	 */
	private static void deleteDirectoryRecursive(File dir) throws UtilsError {
		// Children are removed before dir itself because a non-empty directory cannot be deleted.
		// The first failure stops everything, and whatever was already deleted stays deleted.
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];
			
			if (file.isDirectory()) {
				deleteDirectoryRecursive(file);
			}
			else {
				//(Technically, there can be entries that are not a directory - not a file - but can that
				//really happen if they came from the listFile() method?  Doesn't matter for our purposes
				//either way.)
				if ( !file.delete() ) {
					errorCantDeleteFile(file, 2381);
				}
			}
		}
		
		if ( !dir.delete() ) {
			errorCantDeleteDirectory(dir, 2391);
		}
	}
	
	/**
	 * Delete the contents of the directory specified. If the directory does
	 * not exist, this method has no effect.  Files directly in the directory
	 * are always deleted; subdirectories are deleted recursively only if
	 * <code>includeSubdirectories</code> is true, otherwise they are left alone.
	 * If the function is not able to delete the directory or any of
	 * its contents, an exception is thrown.
	 * 
	 * 
	 * @param directory The <code>File</code> object that represents the directory.
	 * @param includeSubdirectories true if the sub directories will be deleted
	 * @param deleteDirectoryItself If true, the passed in directory itself is
	 *     removed as well, otherwise it's not.
	 *       
	 * @throws UtilsError The File object is not a directory.
	 * @throws UtilsError The method was unable to delete the directory or one of the files.
	 */
	public static void deleteDirectory(File directory, boolean includeSubdirectories, boolean deleteDirectoryItself) throws UtilsError {
		//If the directory does not exist it can't be deleted - just return.
		if ( !directory.exists() ) {
			return;
		}
		
		if ( !directory.isDirectory() ) {
			//If the File object passed in is not directory - there's nothing to delete.
			errorNotDirectory(directory, 0);
		}
		
		File files[] = directory.listFiles();
		if ( files != null ) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				
				if (file.isDirectory()) {
					/* If it's a directory and the includeSubdirectories flag is set - recursively delete
					 * it and its contents. */
					if (includeSubdirectories) {
						deleteDirectoryRecursive(file);
					}
				}
				else {
					//(Technically, there can be entries that are not a directory - not a file - but can that
					//really happen if they came from the listFile() method?  Doesn't matter for our purposes
					//either way.)
					if ( !file.delete() ) {
						errorCantDeleteFile(file, 2382);
					}
				}
			}
		}
		
		// With includeSubdirectories false, any remaining subdirectory makes this delete fail with
		// code 2392.
		if ( deleteDirectoryItself ) {
			if ( !directory.delete() ) {
				errorCantDeleteDirectory(directory, 2392);
			}
		}
	}	
	

	/**
	 * Returns true if the specified directory does not exist or is empty.
	 * Throws an exception if <code>directory</code> exists but does not
	 * refer to a directory.
	 */
	public static boolean directoryDoesNotExistOrEmpty(File directory) throws UtilsError {
		if ( !directory.exists() ) {
			return true;
		}
		
		if ( !directory.isDirectory() ) {
			errorNotDirectory(directory, 2212);
		}
		
		String[] names = directory.list();
		// A null list, which File.list returns on an I/O error, is treated as empty.
		return names == null || names.length == 0 ? true : false;
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////////
	//
	//  FILE METHODS
	//
	/////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Deletes an existing file (NOT a directory) and returns true if the
	 * file to be deleted was deleted.  Returns false if the file does not
	 * exist and the <code>throwIfFileDoesNotExist</code> parameter is false.
	 * 
	 * @param file The <code>File</code> object that represents the file
	 * @param throwIfFileDoesNotExist If true, an exception is thrown for
	 *   a non-existent file.
	 * @return false if the file does not exist and 
	 *      <code>throwIfFileDoesNotExist</code> is false.
	 * @throws UtilsError If the file is null, does not exist (when requested) or could not be deleted.
	 */
	public static boolean deleteFile(File file, boolean throwIfFileDoesNotExist) throws UtilsError, Exception {
		if (file == null) {
			UtilsError.errorInvalidArgument(FileUtils.class, "deleteFile", 1);
		}
		
		if ( !file.exists() ) {
			if ( throwIfFileDoesNotExist ) {
				errorFileNotFound(file, 2231);
			}
			return false;
		}
		
		// File.delete also removes an empty directory, so one passed here is deleted and true is
		// returned.
		if ( !file.delete() ) {
			errorCantDeleteFile(file, 2383);
		}
		return true;
	}
	
	public static boolean deleteFile(File file) throws UtilsError, Exception {
		return deleteFile(file, false);
	}


	/**
	 * Renames the specified file to the specified new name and 
	 * returns a file reference for the renamed file.  The parent
	 * directory of the renamed file is unchanged (only its name is
	 * changed).
	 */
	public static File renameFile(File file, String newName) throws UtilsError {
		if ( !file.exists() ) {
			errorFileNotFound(file, 2232);
		}
		
		// newName is resolved against the original parent; a bare relative file has no parent, and
		// the result is then relative as well.
		File newFile = new File(file.getParentFile(), newName);
		if ( !file.renameTo(newFile) ) {
			errorCantRenameFile(file, newName, 2371);
		}
		
		return newFile;
	}
	
	
	/**
	 * Renames the specified file by appending the specified extension to its name.
	 * Returns the new file, or null if the file does not exist.
	 */
	public static File backupFile(File file, String extention) throws UtilsError {
		if ( !file.exists() )
			return null;
		
		String newName = file.getName() + extention;
		File newFile = new File(file.getParentFile(), newName);
		if ( !file.renameTo(newFile) ) {
			errorCantRenameFile(file, newName, 2372);
		}
		
		return newFile;
	}
	
	
	/**
	 * Backups up the specifies file.  The backup will be created in
	 * the same directory in which the original file was loacated.
	 * If the original file's name is as follows:
	 *     filename.ext
	 * the backup of that file will be:
	 *     filename.ext.<date stamp>
	 *     
	 * The format of the date stamp is specified by the TIMESTAMPT_FORMAT
	 * field.
	 */
	public static File backupFile(File file) throws UtilsError {
		if ( !file.exists() )
			return null;
		
		String newName = file.getName() + getDateTimeExtension();
		File newFile = new File(file.getParentFile(), newName);
		if ( !file.renameTo(newFile) ) {
			errorCantRenameFile(file, newName, 2373);
		}
		
		return newFile;
	}

	/**
	 * Makes a sequentially numbered backup of the file, keeping the
	 * original modification time on the backup.
	 * 
	 * @param file The file to back up.
	 * @throws Exception If the file could not be backed up.
	 */
	public static void backupFileSequentially(File file) throws Exception{
		try {
			if (file.exists()) {
				// The time is read before backing up so that the backup ends up carrying the
				// original file's timestamp. A missing file is ignored.
				long modDate = file.lastModified();
				FileUtil.FileInfo info =  FileUtil.backup(file, null, -1, new int[1]);
				info.getFile().setLastModified(modDate);
				Log.logNonLocalizedDebugMessage(MessageFormat.format("Backed up {0} to {1}.", file, info.getFile()));
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Only IOException is converted to a localized message (key "33"); other exceptions
			// pass through unchanged.
			throw new Exception(LocaleUtilities.localize(utilResource.class, "33", new Object[]{file}));
		}
	}
	
	
	/**
	 * Returns a <code>File</code> reference for a temporary file.  The
	 * file will be uniquely named.   The name consists of a prefix
	 * plus a unique suffice.   The file name is always unique.
	 * 
	 * @param prefix An optional prefix that is placed at the beginning
	 * of the file name.  If both this parameter and <code>suffix</code>
	 * are null, a default prefix consisting of the build tools core
	 * package name is used.
	 * 
	 * @param suffix An optional suffix.  The default is ".tmp".
	 * 
	 * @param directory The directory in which the temporary file is to
	 * be placed.  If null, null is returned.
	 * 
	 * @return A file reference for the temporary file.  Note that the
	 * file is not created by this method.
	 */
	public static File getTempFile(String prefix, String suffix, File directory) {
		// The default prefix is applied only when suffix is also null. With a suffix but no
		// prefix, the name starts with the time. Names look like prefix + millis + "." + counter +
		// suffix, for example "abc." + "123" + ".1" + ".tmp".
		if (suffix == null) {
			suffix = ".tmp";
			if (prefix == null) {
				prefix = SystemHelper.class.getPackage().getName() + ".";
			}
		}
		
		if (directory == null) {
			return null;
		}
		
		long time = System.currentTimeMillis();
		StringBuffer buffer = new StringBuffer();
		File tempFile = null;
		// Each attempt increments the shared counter, so the loop ends at the first name that does
		// not exist yet. The file is not created, so the name is free only as of this check.
		do {
			buffer.setLength(0);
			if (prefix != null) {
				buffer.append(prefix);
			}
			buffer.append(Long.toString(time));
			buffer.append('.');
			buffer.append(Integer.toString(++tempFileCounter));
			if (suffix != null) {
				buffer.append(suffix);
			}
			tempFile = new File(directory, buffer.toString());
		} while (tempFile.exists());
		
		return tempFile;
	}
	

    /////////////////////////////////////////////////////////////////////////////////////
    //
    //  FILE CONTENT METHODS
    //
    /////////////////////////////////////////////////////////////////////////////////////


	/**
	 * Gets the complete content of a file.
	 * 
	 * @param file The <code>File</code> object that represents the file
	 * @return a byte[] containg the content of the file
	 */
	public static byte[] getFileContent(File file) throws UtilsError {
		if ( !file.exists() ) {
			errorFileNotFound(file, 2231);
		}
		
		// The length is read once. A file that grows afterwards is returned cut to this length.
		// The int cast limits the buffer to Integer.MAX_VALUE bytes.
		int length = (int) file.length();
		if (length == 0) {
			return new byte[0];
		}
		
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(file);
			
			byte[] buffer = new byte[length];
			int index = 0;
			int count = length;

			// Read the complete file into the buffer.
			do {
				//Will read <count> of bytes unless fewer are available in
				//which case all available are return.
				int n = stream.read(buffer, index, count);
				// This EOF error is itself caught by the catch below, so callers see code 2252
				// with the 2461 error as its cause.
				if (n < 0) {
					//The number reads were exhausted early.  We counted
					//on the length to be correct.
					errorUnexpectedEOF(file, 2461);
				}
				index += n;
				count -= n;
			} while (count > 0);
			
			return buffer;
		}
		
		catch (Throwable e) {
			errorIoOnFile(file, e, 2252);
			return null;  //Make compiler happy.
		}
		
		finally {
			if (stream != null) {
				try { stream.close(); } catch (Throwable e2) { /* ignore */ } finally { stream = null; }
			}
		}
	}
	
	/**
	 * Gets the complete content of a stream and returns then as a byte[].
	 */
	public static byte[] getStreamContent(InputStream stream, String filename) throws UtilsError {
		// The stream passed in is always closed in the finally block, even on success. filename is
		// used only in the error message.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try {
			byte[] buffer = new byte[4096];
			
			while (true) {
				int n =stream.read(buffer, 0, buffer.length);
				if (n < 0) {
					break;
				}
				else if (n != 0) {
					baos.write(buffer, 0, n);
				}
			}
			
			return baos.toByteArray();
		}
		
		catch (Throwable e) {
			errorIoOnFile(filename, e, 2251);
			return null;  //Make compiler happy.
		}
		
		finally {
			if (stream != null) {
				try { stream.close(); } catch (Throwable e2) { /* ignore */ } finally { stream = null; }
			}
		}
	}
	
	/**
	 * Copies the contents of the specified file to the specified stream.
	 */
	public static void copyFileToStream(OutputStream out, File source) throws UtilsError {
		if ( !source.exists() ) {
			errorFileNotFound(source, 2233);
		}
		if ( !source.isFile() ) {
			errorNotFile(source, 2281);
		}
		
		FileInputStream in = null;
		try {
			in = new FileInputStream(source);
			byte[] buffer = new byte[8192];
			int count;
			// read(byte[]) on a non-empty buffer returns at least 1 or -1, so the loop ends only
			// at end of file. out is never closed here; zipFile and doCopyFile rely on that.
			do {
				count = in.read(buffer);
				if (count > 0) {
					out.write(buffer, 0, count);
				}
			} while (count > 0);
		}
		catch (Throwable e) {
			errorIoOnFile(source, e, 2253);
		}
		
		finally {
			
			if (in != null) {
				try {
					in.close();
				}
				
				catch (Throwable e2) {
					//Ignore - Just want to free the file here.
				}
				finally {
					in = null ;
				}
			}
		}
	}
	
	
	public static void copyStreamToFile(InputStream in, File target, boolean overwrite) throws UtilsError {
		copyStreamToFile(in, target, null, overwrite);
	}
	
	public static boolean copyStreamToFile(InputStream in, File target, Event cancelEvent, boolean overwrite) throws UtilsError {
		OutputStream out = null;

		try {
			if ( target.exists() ) {
				if ( !overwrite ) {
					errorFileAlreadyExists(target, 2351);
				}
				if ( !target.canWrite() ) {
					errorCantWriteToFile(target, null, 2440);
				}
			}
			
			File targetDir = target.getParentFile();
			makeDirectory(targetDir);
			if ( !targetDir.canWrite() ) {
				throw new UtilsError(RESOURCE, "22", new Object[]{ targetDir.getAbsolutePath()}, 2220);
			}
			
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int count;
			do {
				if ( cancelEvent != null ) {
					if ( cancelEvent.isSet()) {
						return false;
					}
				}
				
				// in is read but never closed here; the caller owns it. unzipStream depends on
				// this because it passes its ZipInputStream and reads further entries after each
				// file.
				count = in.read(buffer);
				if (count > 0) {
					out.write(buffer, 0, count);
				}
			} while (count > 0);
			out.close();
			out = null;
		}
		
		catch (Throwable e) {
			// Every failure in the try block is reported under code 2254 with the original as its
			// cause. This includes the UtilsErrors raised above for an existing file, a read-only
			// file or an unwritable directory.
			throw new UtilsError(RESOURCE, "25", new Object[]{ target.getAbsolutePath()}, e, 2254);
		}
		
		finally {
			// out is still non-null only when the loop did not finish: an exception was thrown or
			// cancelEvent was set. In both cases the partly written target is closed and deleted.
			// A failure before the stream is opened leaves an existing target untouched.
			if (out != null) {
				try {
					out.close();
					//Delete incomplete target file.
					target.delete();
				}
				
				catch (Throwable e2) {
					//Ignore - Just want throw the original exception.
				}
				finally {
					out = null ;
				}
			}
		}
		
		return true;
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////////
	//
	//  COPY methods
	//
	/////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Copies the files from one directory to another, optionally
	 * recursing into subdirectories.
	 * 
	 * @param sourceDir The directory from which the files will be copied
	 * to the target directory.
	 * @param targetDir The directory into which the files are copied.  If
	 * necessary this directory is created (including all parent directories).   
	 * If files with the same name in the source directory already exist in the
	 * target directory, they files in the target directory are overwritten.
	 * @param doRecursive If true, subdirectories are copied as well.
	 * @return The number of files copied.
	 * @throws UtilsError If anything goes wrong.
	 */
	public static int copyDirectory(File sourceDir, File targetDir, boolean doRecursive) throws UtilsError {
		return copyDirectory(sourceDir, targetDir, doRecursive, (FilenameFilter)null);
	}
	
	
	public static int copyDirectory(File sourceDir, File targetDir, boolean doRecursive, String[] includeFiles, String[] excludeFiles) throws UtilsError {
		FilenameFilter fileFilter = (includeFiles == null && excludeFiles == null) ? (FilenameFilter)null : new GenericFilenameFilter(null, includeFiles, excludeFiles);
		return copyDirectory(sourceDir, targetDir, doRecursive, fileFilter);
	}
	
	
	public static int copyDirectory(File sourceDir, File targetDir, boolean doRecursive, FilenameFilter fileFilter) throws UtilsError {
                  
		if ( !sourceDir.exists() ) {
			errorDirectoryDoesNotExist(sourceDir, 2275);
		}
		
		if ( !sourceDir.isDirectory() ) {
			errorNotDirectory(sourceDir, 2213);
		}    
		
		return doCopyDirectory(sourceDir, targetDir, "", fileFilter, doRecursive);
	}
	
	
	private static int doCopyDirectory(File sourceDir, File targetDir, String relativePath, FilenameFilter fileFilter, boolean doRecursive) throws UtilsError {
		makeDirectory(targetDir);
		GenericFilenameFilter genericFilter = null;
		if ( fileFilter != null ) {
			if ( fileFilter instanceof GenericFilenameFilter ) {
				genericFilter = (GenericFilenameFilter)fileFilter;
				// A single GenericFilenameFilter instance is shared across the whole recursion.
				// Its current path must be set here, before list() runs, because accept() prefixes
				// each name with it. In "" then "lib/", the file "a.jar" is matched as
				// "lib/a.jar".
				genericFilter.setCurrentRelativePath(relativePath);
			}
		}
		
		// The filter is applied to directories as well as files, so with include patterns a
		// subdirectory is only recursed into when its relative path matches. The name list is
		// taken before the loop, so recursive calls that change the shared filter's current path
		// do not affect it.
		String[] names = sourceDir.list(fileFilter);        						
		
		if ( names == null || names.length == 0 ) {
			return 0;
		}
		
		int count = 0;
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			
			String nextRelativePath;
			if ( relativePath == null ) {
				nextRelativePath = name;
			}
			else {
				nextRelativePath = relativePath + name;
			}
			File source = new File(sourceDir, name);
			File target = new File(targetDir, name);
			
			if ( source.isDirectory() ) {
				if ( doRecursive && ( genericFilter == null ? true : genericFilter.acceptDirectory(source, nextRelativePath)) ) {
					// Relative paths passed downward always end in '/', so names can be appended
					// without a separator.
					count += doCopyDirectory(source, target, nextRelativePath + '/', fileFilter, true);
				}
			}
			else if ( source.isFile() ) {
				if ( genericFilter == null ? true : genericFilter.acceptFile(source, nextRelativePath)) {
					// doCopyFile truncates any existing target, so files in targetDir with the
					// same name are overwritten without a check. Only copied files are counted,
					// not directories.
					doCopyFile(source, target);
					count++;
				}
			}
		}

		return count;
	}


	/**
	 * Copies the specified file into the specified directory.
	 * 
	 * @param sourceFile The <code>File</code> object that refrences the file
	 *      to be copied.
	 * @param targetDir The directory into which the source file is to be 
	 *     copied.  If this directory does not already exist, it is created.
	 * @param overwriteIfTargetFileExists If true, and a file name as the
	 *     name in the source file name exists in the target directory,
	 *     this target file will be overwritten
	 * @throws UtilsError if ...
	 * @see copyFileToFile()
	 */
	public static void copyFileToDirectory(File sourceFile, File targetDir, boolean overwriteIfTargetFileExists) throws UtilsError {
		if ( !sourceFile.exists() ) {
			errorFileNotFound(sourceFile, 2234);
		}
		if ( !sourceFile.isFile() ) {
			errorNotFile(sourceFile, 2283);
		}

		makeDirectory(targetDir);
		if ( !targetDir.canWrite() ) {
			errorCantWriteToDirectory(targetDir, null, 2222);
		}
		
		File targetFile = new File(targetDir, sourceFile.getName());
		if ( !overwriteIfTargetFileExists && targetFile.exists() ) {
			errorFileAlreadyExists(targetFile, 2352);
		}
		
		doCopyFile(sourceFile, targetFile);
	}
	
	
	/**
	 * Copies the specified file to the specified target file.
	 * 
	 * @param sourceFile The <code>File</code> object that refrences the file
	 *      to be copied.
	 * @param targetFile  The <code>File</code> object that refrences the file
	 *      into which the source file is to be copied.  If the parent directory
	 *      if this file does not exist already, it is created.
	 * @param overwriteIfTargetFileExists If true, the target file is overwritten.
	 * @throws UtilsError if ...
	 */
	public static void copyFileToFile(File sourceFile, File targetFile, boolean overwriteIfTargetFileExists) throws UtilsError {
		if ( !sourceFile.exists() ) {
			errorFileNotFound(sourceFile, 2235);
		}
		if ( !sourceFile.isFile() ) {
			errorNotFile(sourceFile, 2284);
		}

		File targetDir = targetFile.getParentFile();
		if ( targetDir != null ) {
			makeDirectory(targetDir);
			if ( !targetDir.canWrite() ) {
				errorCantWriteToDirectory(targetDir, null, 2223);
			}
		}
		
		if ( !overwriteIfTargetFileExists && targetFile.exists() ) {
			errorFileAlreadyExists(targetFile, 2353);
		}
		
		doCopyFile(sourceFile, targetFile);
	}
	
	
	/**
	 * Actually copies the file (does the work).
	 */
	private static void doCopyFile(File sourceFile, File targetFile) throws UtilsError {
		FileOutputStream target = null;

		try {
			target = new FileOutputStream(targetFile);
			copyFileToStream(target, sourceFile);
			target.close();
			target = null;
		}
		catch (UtilsError e) {
			throw e;
		}
		
		catch (Throwable e) {
			errorIoOnFile(targetFile, e, 2255);
		}
		
		finally {
			// target is still non-null only when the copy or the first close failed. The
			// incomplete target file is then deleted.
			if (target != null) {
				try {
					target.close();
					//Delete incompete target file.
					targetFile.delete();
				} catch (Throwable e2) { /* ignore */ } finally { target = null; }
			}
		}
	}

	
	/////////////////////////////////////////////////////////////////////////////////////
	//
	//  ZIP methods
	//
	/////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Zips the content of a directory, optionally recursing into
	 * sub directories, and writes the result to the given stream.
	 *   
	 * @param directory The directory to be zipped.  Cannot be null!
	 * @param pathPrefix The path prefix to be used for each zip entry,
	 * can be null.
	 * @param out A OutputStream onto which the zip file is to be written.
	 * This object is closed when the method returns 
	 * regaurdless of whether or not the method comnpletes normaly.
	 * @param doRecurseSubdirectories If true, all files in <code>directory</code>
	 * and in all sub-directories are zipped.
	 * @return The number of entries written.
	 */
	public static int zipDirectory(File directory, String pathPrefix, OutputStream out, boolean doRecurseSubdirectories) throws UtilsError {
		return zipDirectory(directory, pathPrefix, out, doRecurseSubdirectories, (String[])null, (String[])null);
	}

	
	public static int zipDirectory(File directory, String filePrefix, OutputStream out, boolean doRecurseSubdirectories, String[] includePatterns, String[] excludePatterns) throws UtilsError {
		if ( !directory.exists()){
			errorDirectoryDoesNotExist(directory, 2271);
		}
		
		if ( !directory.isDirectory() ) {
			errorNotDirectory(directory, 2214);
		}
		
		FilenameFilter filenameFilter;
		if ( includePatterns == null && excludePatterns == null ) {
			filenameFilter = null;
		}
		else {
			filenameFilter = new GenericFilenameFilter(filePrefix, includePatterns, excludePatterns);
		}

		ZipOutputStream zos = new ZipOutputStream(out);
		try {
			// Both branches give the same normalized prefix; the filter constructor has already
			// normalized filePrefix.
			String pathPrefix = filenameFilter == null ? normalizeRelativePath(filePrefix) : ((GenericFilenameFilter)filenameFilter).getCurrentRelativePath();
			return doZipDirectory(directory, pathPrefix, zos, filenameFilter, doRecurseSubdirectories);
		}
		
		finally {
			// Closing writes the zip's central directory and also closes out. It runs even when
			// zipping fails, and a close failure is reported as a pack error with code 2343.
			try { zos.close(); } catch (Throwable e) { errorOnPack(directory, e, 2343);} finally { zos = null; }
		}
	}

	
	/**
	 * The overloads that take a ZipOutputStream leave it open, so the caller can add more entries
	 * and must close it.
	 */
	public static int zipDirectory(File directory, String pathPrefix, ZipOutputStream zos, boolean doRecurseSubdirectories) throws UtilsError {
		if ( !directory.exists()){
			errorDirectoryDoesNotExist(directory, 2272);
		}
		if ( !directory.isDirectory() ) {
			errorNotDirectory(directory, 2215);
		}
		
		return doZipDirectory(directory, normalizeRelativePath(pathPrefix), zos, null, doRecurseSubdirectories);
	}


	public static int zipDirectory(File directory, String filePrefix, ZipOutputStream zos, boolean doRecurseSubdirectories, String[] includePatterns, String[] excludePatterns) throws UtilsError {
		if ( !directory.exists()){
			errorDirectoryDoesNotExist(directory, 2273);
		}
		
		if ( !directory.isDirectory() ) {
			errorNotDirectory(directory, 2214);
		}
		
		FilenameFilter filenameFilter;
		if ( includePatterns == null && excludePatterns == null ) {
			filenameFilter = null;
		}
		else {
			filenameFilter = new GenericFilenameFilter(filePrefix, includePatterns, excludePatterns);
		}

		String pathPrefix = filenameFilter == null ? normalizeRelativePath(filePrefix) : ((GenericFilenameFilter)filenameFilter).getCurrentRelativePath();
		return doZipDirectory(directory, pathPrefix, zos, filenameFilter, doRecurseSubdirectories);
	}

	
	public static int zipDirectory(File directory, String pathPrefix, ZipOutputStream out, FilenameFilter filenameFilter, boolean doRecurseSubdirectories) throws UtilsError {
		if ( !directory.exists()){
			errorDirectoryDoesNotExist(directory, 2274);
		}
		if ( !directory.isDirectory() ) {
			errorNotDirectory(directory, 2215);
		}
		
		return doZipDirectory(directory, normalizeRelativePath(pathPrefix), out, filenameFilter, doRecurseSubdirectories);
	}


	protected static String normalizeRelativePath(String relativePath) {
		if ( relativePath == null || relativePath.length() == 0 ) {
			return "";
		}
		else {
			// Only one leading '/' is removed and a trailing '/' is ensured. null, "" and "/" give
			// ""; "/a/b" gives "a/b/"; "a" gives "a/"; "//a" gives "/a/".
			if ( relativePath.charAt(0) == '/' ) {
				if ( relativePath.length() == 1 ) {
					return "";
				}
				else {
					relativePath = relativePath.substring(1);
				}
			}
			
			if ( relativePath.charAt(relativePath.length() - 1) != '/' ) {
				relativePath = relativePath + '/';
			}
			
			return relativePath;
		}
	}
	

	private static int doZipDirectory(File directory, String pathPrefix, ZipOutputStream out, FilenameFilter filenameFilter, boolean doRecurseSubdirectories) throws UtilsError {
		GenericFilenameFilter genericFilter = null;
		if ( filenameFilter != null ) {
			if ( filenameFilter instanceof GenericFilenameFilter ) {
				genericFilter = (GenericFilenameFilter)filenameFilter;
				genericFilter.setCurrentRelativePath(pathPrefix);
			}
		}
		
		String[] names = directory.list(filenameFilter);
		if ( names == null || names.length == 0 ) {
			return 0;
		}
		
		int count = 0;
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			String path = pathPrefix + name;
			File file = new File(directory, name);
			if ( file.isDirectory() ) {
				if ( doRecurseSubdirectories && (genericFilter == null ? true : genericFilter.acceptDirectory(file, path)) ) {
					count += doZipSubdirectory(file, path + '/', out, filenameFilter);
				}
			}
			else if ( file.isFile()) {
				if ( (genericFilter == null ? true : genericFilter.acceptFile(file, path))) {
					zipFile(file, path, out);
					count++;
				}
			}
		}
		
		return count;
	}
	
	private static int doZipSubdirectory(File directory, String pathPrefix, ZipOutputStream out, FilenameFilter filenameFilter) throws UtilsError {
		int count = doZipDirectory(directory, pathPrefix, out, filenameFilter, true);
		// A subdirectory that yields no entries, either empty or with everything filtered out,
		// still gets a "name/" directory entry so it is recreated on extraction. It also counts as
		// 1 in the parent's total.
		if ( count == 0 ) {
			//Create an empty directory entry.
			ZipEntry ze = new ZipEntry(pathPrefix);
			try {
				out.putNextEntry(ze);
				out.closeEntry();
			}
			catch (Throwable e) {
				errorOnPack(directory, e, 2341);
			}
			count = 1;
		}
		
		return count;
	}
	

	/**
	 * Adds a file to the specified zip output stream.  The entry name
	 * is determined by the value of the <code>pathPrefix</code>
	 * parameter.
	 * @param file The file to be zipped.  This parameter cannot be null
	 * and this file must exist.
	 * @param pathPrefix The path for which the zip entry is to
	 * be entered in the ZipOutputStream.  If this parmeter is null/empty,
	 * the resulting zip entry is placed in the zip file with only the
	 * name of the file to be zipped.  If <code>pathPrefix</code>
	 * ends with a '/', the name of the file is appended to it.  Otherwise
	 * <code>pathPrefix</code> is used as the full zip entry name.
	 * @param zos The zip output stream to which the zip entry is sent.
	 * This parameter must not be null.
	 */
	public static void zipFile(File file, String pathPrefix, ZipOutputStream zos) throws UtilsError {
		if ( !file.exists() ) {
			errorFileNotFound(file, 2236);
		}
		if ( !file.isFile() ) {
			errorNotFile(file, 2282);
		}
		// For example, with file "app.xml", a prefix of "conf/" gives entry "conf/app.xml", while
		// a prefix of "conf/x.xml" is used unchanged.
		if ( pathPrefix == null || pathPrefix.length() == 0 ) {
			pathPrefix = file.getName();
		}
		else if ( pathPrefix.charAt(pathPrefix.length() - 1) == '/' ) {
			pathPrefix = pathPrefix + file.getName();
		}
		
		ZipEntry ze = new ZipEntry(pathPrefix);
		// The declared size must equal the bytes copied; ZipOutputStream fails on closeEntry if
		// the file changes length while it is being zipped.
		ze.setSize(file.length());
		ze.setTime(file.lastModified());
		
		try {
			zos.putNextEntry(ze);
			// copyFileToStream does not close zos, which has to stay open for later entries.
			copyFileToStream(zos, file);
			zos.closeEntry();
		}
		
		catch (UtilsError e) {
			throw e;
		}
		
		catch (Throwable e) {
			errorOnPack(file, e, 2342);
		}
	}
	

	public static boolean unzipStream(InputStream stream, File targetDir, UnzipFileFilter fileFilter, Event cancelEvent, boolean overwrite) throws UtilsError, IOException {
		ZipInputStream zis = new ZipInputStream(stream);
		
		ZipEntry zipEntry = zis.getNextEntry();
		while ( zipEntry != null ) {
			String path = zipEntry.getName();
			File target = new File(targetDir, path);
			// The resolved target must stay under targetDir before anything is written. An entry
			// name such as "../x" or an absolute path would otherwise place a file outside the
			// extraction root. The check throws and ends the whole extraction, so entries already
			// written stay on disk.
			if ( !isInsideDirectory(targetDir, target) ) {
				throw new IOException("Zip entry is outside of the target directory: " + path);
			}
			if ( zipEntry.isDirectory()) {
				if ( fileFilter == null ? true : (fileFilter.acceptDirectory(path)) ) {
					// A failed mkdirs is not reported. File entries do not depend on it, because
					// copyStreamToFile creates missing parent directories itself.
					if ( !target.exists() ) {
						//Should work - if not, ignore for now.
						target.mkdirs();
					}
				}
			}
			else {
				if ( fileFilter != null ) {
					if ( !fileFilter.acceptFile(path) ) {
						//No - not a match.
						zipEntry = zis.getNextEntry();
						continue;
					}
					
					// Files are also filtered by the directory part of their entry name, up to the
					// last '/'. For "lib/ext/a.jar" that is "lib/ext". Names without a '/' (n ==
					// -1) skip this check, and n == 0 (a leading '/') skips it too.
					int n = path.lastIndexOf('/');
					if ( n > 0 ) {
						if ( !fileFilter.acceptDirectory(path.substring(0, n)) ) {
							//No - in a subdirectory that does not match.
							zipEntry = zis.getNextEntry();
							continue;
						}
					}
				}
				
				// A false result means cancelEvent was set. Extraction stops at once and keeps
				// every entry written before the current one.
				if ( !copyStreamToFile(zis, target, cancelEvent, overwrite) ) {
					return false;
				}
			}
			zipEntry = zis.getNextEntry();
		}
		
		return true;
	}
	
	
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		// The directory itself counts as inside, so an entry that resolves to targetDir is
		// accepted.
		if ( path.equals(base) ) {
			return true;
		}
		// A separator is appended before the prefix test so that a sibling with a longer name is
		// not counted as inside. With base "/data/out", the path "/data/out2/x" does not start
		// with "/data/out/" and is rejected. Canonical paths have "." and ".." resolved, so
		// "/data/out/../x" is compared as "/data/x".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}
	
	
	public static void unzip(File zipFile, File targetDir, boolean overwrite) throws UtilsError, Exception {
		unzip(zipFile, targetDir, null, null, overwrite);
	}
	

	public static boolean unzip(File zipFile, File targetDir, UnzipFileFilter fileFilter, Event cancelEvent, boolean overwrite) throws UtilsError, Exception {
		if (zipFile == null) {
			UtilsError.errorInvalidArgument(FileUtils.class, "unzip()", 0);
		}
		if (targetDir == null) {
			UtilsError.errorInvalidArgument(FileUtils.class, "unzip()", 1);
		}

		InputStream is = null;
		try {
			is = new FileInputStream(zipFile);
		}
		catch (Throwable e) {
			throw new UtilsError(RESOURCE, "23", new Object[]{ zipFile.getAbsolutePath()}, e, 2237);
		}
		
		try {
			return unzipStream(is, targetDir, fileFilter, cancelEvent, overwrite);
		}
		catch (Throwable e) {
			// Any failure during extraction, including the outside-of-target IOException, is
			// reported as code 2240. The input stream is closed in every case.
			throw new UtilsError(RESOURCE, "24", new Object[]{ zipFile.getAbsolutePath()}, e, 2240);
		}
		finally {
			if ( is != null ) {
				try { is.close(); } catch (Throwable e) { /* ignore */} finally { is = null; };
			}
		}
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////////
	//
	//  UNZIP methods
	//
	/////////////////////////////////////////////////////////////////////////////////////
	
	
	public static boolean untarzStream(InputStream in, File targetDir) throws UtilsError {
		// This pipeline reads the archive from standard input and needs csh, uncompress and tar at
		// these fixed /bin paths. -f skips csh startup files. The process runs with targetDir as
		// its working directory, which is why that directory is created first.
		String[] cmd = new String[]{"/bin/csh" , "-fc", "/bin/uncompress -c - | /bin/tar xfo -"};
		makeDirectory(targetDir);
		ShellProcess.Results results = ShellProcess.execute(cmd, null, targetDir, in);
		int retcode = results.getRetcode();
		if ( retcode == 0 ) {
			return true;
		}
		
		// The command output is only logged, at debug level, and only for a non-zero exit code.
		log.debug("Return code " + retcode);
		String line;
		while ( (line = results.readLine()) != null ) {
			log.debug(line);
		}
		return false;
	}
	

	public static boolean untargzStream(InputStream in, File targetDir) throws UtilsError {
		String[] cmd = new String[]{"/bin/csh" , "-fc", "/bin/gzip -d -c - | /bin/tar xfo -"};
		makeDirectory(targetDir);
		ShellProcess.Results results = ShellProcess.execute(cmd, null, targetDir, in);
		int retcode = results.getRetcode();
		if ( retcode == 0 ) {
			return true;
		}
		
		log.debug("Return code " + retcode);
		String line;
		while ( (line = results.readLine()) != null ) {
			log.debug(line);
		}
		return false;
	}

	
	public static void unpack(File packedFile, File targetDir) throws UtilsError, Exception {
		if (packedFile == null) {
			UtilsError.errorInvalidArgument(FileUtils.class, "unpack()", 0);
		}
		if (targetDir == null) {
			UtilsError.errorInvalidArgument(FileUtils.class, "unpack()", 1);
		}

		int type;
		String name = packedFile.getName().toLowerCase();
		// The name is lower-cased first, so ".tar.Z" matches ".tar.z". Any other extension fails
		// with code 2241 before the file is opened.
		if (name.endsWith(".zip") || name.endsWith(".jar")) {
			type = 0;
		}
		else if (name.endsWith(".tar.z")) {
			type = 2;
		}
		else if (name.endsWith(".tar.gz") || name.endsWith(".tgz") || name.endsWith(".tar.gzip")) {
			type = 1;
		}
		else {
			throw new UtilsError(RESOURCE, "24", new Object[]{ packedFile.getAbsolutePath()}, 2241);
		}

		InputStream is = null;
		try {
			is = new FileInputStream(packedFile);
		}
		catch (Throwable e) {
			throw new UtilsError(RESOURCE, "23", new Object[]{ packedFile.getAbsolutePath()}, e, 2238);
		}
		
		try {
			switch (type) {
				case 0:
					// Zip content is always extracted with overwrite set to true and without a
					// filter or cancel event.
					unzipStream(is, targetDir, null, null, true);
					break;
					
				case 1:
					if ( !untargzStream(is, targetDir) ) {
						errorOnUnpack(packedFile, null, 2242);
					}
					break;
					
				case 2:
					if ( !untarzStream(is, targetDir) ) {
						errorOnUnpack(packedFile, null, 2242);
					}
					break;
			}
		}
		catch (Throwable e) {
			throw new UtilsError(RESOURCE, "24", new Object[]{ packedFile.getAbsolutePath()}, e, 2242);
		}
		finally {
			if ( is != null ) {
				try { is.close(); } catch (Throwable e) { /* ignore */} finally { is = null; };
			}
		}
	}
	
	
	/**
	 * Returns true if the specified path is considered to be absolute.
	 * How this is determined depends on the current platform.
	 */
	public static boolean isPathAbsolute(String path) {
		if ( path == null ) {
			return false;
		}

		int length = path.length();
		if ( length == 0 ) {
			return false;
		}
		
		char c0 = path.charAt(0);
		if ( Global.isWindows ) {
			//On Windows absoluate paths begin with one of the following:
			//    drive-letter : / ...
			//    drive-letter : \ ...
			//    \\ ...
			if ( length < 3 ) {
				return false;
			}
			
			if ( path.startsWith("\\\\") ) {
				return true;
			}
			
			if ( path.charAt(1) != ':' ) {
				return false;
			}
			
			char c2 = path.charAt(2);
			if ( c2 == '/' || c2 == '\\' ) {
				return true;
			}
			
			return false;
		}
		
		else {
			//On UNIX absoluate paths begin with '/'
			return c0 == '/';
		}
	}
	
	
    /**
     * Returns a relative path from the root, through each intermediate element, up to and including
     * the name of the new file.  This method assumes that lexically adjacent file paths share a common root, so on Windows,
     * C:\temp\my\dir.zip and D:\my\other\dir.zip will share a common root despite being on different disks.
     * @param root The file the returned path is relative to.
     * @param newFile The file to compute the path for.
     * @return The relative path, the absolute path of <code>newFile</code> if
     * nothing is shared, or null if either argument is null.
     */
    public static String getRelativePath(File root, File newFile) {
    	
    	if ((root == null) || (newFile == null))
    	{
    		return null;
    	}
    	
    	String[] rootDirs = splitPath(root);
    	String[] newFileDirs = splitPath(newFile);
    	
    	boolean windowsFilesystem = Global.isWindows;
    	int l1 = rootDirs.length;
    	int l2 = newFileDirs.length;
    	int commonParts = l1<l2?l1:l2;
    	
    	// For example, root "/a/b/c" and newFile "/a/b/d/e.txt" split to ["", a, b, c] and ["", a,
    	// b, d, e.txt]. They diverge at index 3, no "../" is emitted, and the result is "d/e.txt".
    	int divergeIndex = l1;  //we will not have a match unless we find out different strings at some point
    	
    	for (int i=0; i<commonParts; ++i){
    		String a = rootDirs[i];
    		// On Windows, segments are compared ignoring case.
    		if ((windowsFilesystem)?(!a.equalsIgnoreCase(newFileDirs[i])):(!a.equals(newFileDirs[i]))){
    			//We have a difference
    			divergeIndex = i;
    			break;
    		}
    	}
    	
    	//Nothing in common - return the absolute path.  We DO NOT want to appear to relativize absolute paths
    	if (divergeIndex == 0)
    	{
    		return newFile.getAbsolutePath();
    	}
    	
    	StringBuffer pathBuffer = new StringBuffer();
    	for (int i=l1-1; i>divergeIndex; --i){
    		pathBuffer.append("../");
    	}
    	
    	if (divergeIndex < l2){
    		pathBuffer.append(newFileDirs[divergeIndex]); //get the diverging path element; will read OK with no slash for trailing name element
    	}
    	
    	for (int i=divergeIndex+1; i<l2; ++i){
    		String s = newFileDirs[i];
    		pathBuffer.append('/');
    		pathBuffer.append(s);
    	}
        return pathBuffer.toString();
	}

	/**
	 * Returns the path of the specified File as an array of Strings, one for each component
	 * @param f The file whose path is split.
	 * @return The path components from the root down, or null if <code>f</code> is null.
	 */
	public static String[] splitPath(File f){
    	if (f == null) {
    		return null;
    	}

		ArrayList lst = new ArrayList();
		File fx = f;
		while (fx != null)
		{
			// Names are collected leaf first and reversed below. "/a/b" becomes ["", "a", "b"],
			// where the root contributes an empty name, and "a/b" becomes ["a", "b"].
			lst.add(fx.getName());
			fx = fx.getParentFile();
		}
		String[] segments = new String[lst.size()];
		int n = segments.length -1;
		for (int i=0; i<segments.length; ++i) {
			segments[n-i] = (String)lst.get(i);
		}
		return segments;
	}
	
	
    public static String getFilenameWithoutExtention(File file){
    	String filename = (file == null) ? null : file.getName();
    	if (filename == null || filename.length() == 0){
    		return null;
    	}
		int n = filename.lastIndexOf('.');
		// n <= 0 covers names without a '.' and names whose only '.' is first. ".profile" is
		// returned whole, and "a.tar.gz" gives "a.tar".
		if (n <= 0){
			return filename;  //Not really invalid - but no suffix.
		}
		return filename.substring(0, n);
    }

    
    public static String getFilenameExtention(File file){
    	String filename = (file == null) ? null : file.getName();
    	if (filename == null || filename.length() == 0){
    		return null;
    	}
		int n = filename.lastIndexOf('.');
		// The extension is returned with its dot: "a.tar.gz" gives ".gz", and ".profile" gives
		// null.
		if (n <= 0){
			return null;  //Not really invalid - but no suffix.
		}
		return filename.substring(n);
    }
	

	/**
	 * Verifies a file's lock status by trying to delete it.
	 * Returns <tt>true</tt> only if the file exists and could not be
	 * deleted.  Note that a file that is not locked is deleted by this call.
	 * Returns <tt>false</tt> for null, a non-existent file, a successful
	 * delete or an exception.
	 * @param objFile The file to check.
	 * @return <tt>true</tt> if the file exists and could not be deleted
	 */
	public static boolean checkFileLock(File objFile) {
		boolean result = false;
		try {
			if (objFile != null) {
				if (objFile.exists()) {
					// A file that is not locked is deleted as a side effect, so this must only be
					// used on files that may be removed.
					if (!objFile.delete())
						result = true;
					else
						result = false;
				}
			}
		}
		catch (Throwable t) {
			result = false;
		}
		return result;
	}
	
	

	/////////////////////////////////////////////////////////////////////////////////////
	//
	//  Misc Methods
	//
	/////////////////////////////////////////////////////////////////////////////////////

	public static String getDateTimeExtension() {
		// The field is public and is created only when still null, so a format assigned beforehand
		// replaces this one. The default adds 14 digits: year, month, day, hour (0-23), minute and
		// second. Two backups of one file within the same second get the same name.
		if (TIMESTAMPT_FORMAT == null) {
			TIMESTAMPT_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
		}
		return "." + TIMESTAMPT_FORMAT.format(new Date());
	}
 

	/////////////////////////////////////////////////////////////////////////////////////
	//
	//  ERROR METHODS
	//
	/////////////////////////////////////////////////////////////////////////////////////
	
	public static void errorFileNotFound(File file) throws UtilsError {
		errorFileNotFound(file, 2230);
	}
	public static void errorFileNotFound(File file, int errorCode) throws UtilsError {
		errorFileNotFound(file.getAbsolutePath(), errorCode);
	}
	public static void errorFileNotFound(String name, int errorCode) throws UtilsError {
		// Every error helper throws and never returns. An errorCode of 0 selects the helper's
		// default: 2230 here, 2210 for errorNotDirectory and for errorNotFileOrDirectory.
		throw new UtilsError(RESOURCE, "23", new Object[]{ name}, (errorCode == 0) ? 2230 : errorCode);
	}
	public static void errorFileAlreadyExists(File file, int errorCode) throws UtilsError {
		throw new UtilsError(RESOURCE, "35", new Object[]{ file.getAbsolutePath()}, (errorCode == 0) ? 2350 : errorCode);
	}
	public static void errorDirectoryDoesNotExist(File file, int errorCode) throws UtilsError {
		throw new UtilsError(RESOURCE, "27", new Object[]{ file.getAbsolutePath()}, (errorCode == 0) ? 2270 : errorCode);
	}

	public static void errorIoOnFile(String name, Throwable cause, int errorCode) throws UtilsError {
		throw new UtilsError(RESOURCE, "25", new Object[]{ name }, cause, (errorCode == 0) ? 2250 : errorCode);
	}
	public static void errorIoOnFile(File file, Throwable cause, int errorCode) throws UtilsError {
		errorIoOnFile(file.getAbsolutePath(), cause, errorCode);
	}
	
	public static void errorCantCreateDirectory(File file, int errorCode) throws UtilsError {
		throw new UtilsError(RESOURCE, "20", new Object[]{ file.getAbsolutePath()}, (errorCode == 0) ? 2200 : errorCode);
	}
	
	public static void errorCantOpenFile(File file, Throwable cause, int errorCode) throws UtilsError {
		throw new UtilsError(RESOURCE, "40", new Object[]{ file.getAbsolutePath()}, cause, (errorCode == 0) ? 2400 : errorCode);
	}

	public static void errorCantCreateFile(File file, Throwable cause, int errorCode) throws UtilsError {
		throw new UtilsError(RESOURCE, "32", new Object[]{ file.getAbsolutePath()}, cause, (errorCode == 0) ? 2320 : errorCode);
	}
	
	public static void errorCantCreateTempFileInDirectory(File file, Throwable cause, int errorCode) throws UtilsError {
		throw new UtilsError(RESOURCE, "36", new Object[]{ file.getAbsolutePath()}, cause, (errorCode == 0) ? 2360 : errorCode);
	}
	
	public static void errorNotFile(File file, int errorCode) throws UtilsError {
		throw new UtilsError(RESOURCE, "28", new Object[]{ file.getAbsolutePath()}, (errorCode == 0) ? 2280 : errorCode);
	}
	
	public static void errorNotDirectory(File file, int errorCode) throws UtilsError {
		throw new UtilsError(RESOURCE, "21", new Object[]{ file.getAbsolutePath()}, (errorCode == 0) ? 2210 : errorCode);
	}
	public static void errorNotFileOrDirectory(File file, int errorCode) throws UtilsError {
		throw new UtilsError(RESOURCE, "29", new Object[]{ file.getAbsolutePath()}, (errorCode == 0) ? 2210 : errorCode);
	}
	
	public static void errorCantWriteToDirectory(File file, Throwable cause, int errorCode) throws UtilsError {
		throw new UtilsError(RESOURCE, "22", new Object[]{ file.getAbsolutePath()}, cause, (errorCode == 0) ? 2220 : errorCode);
	}

	public static void errorCantWriteToFile(File file, Throwable cause, int errorCode) throws UtilsError {
		throw new UtilsError(RESOURCE, "44", new Object[]{ file.getAbsolutePath()}, cause, (errorCode == 0) ? 2440 : errorCode);
	}
	
	public static void errorWritingToFile(File file, Throwable cause, int errorCode) throws UtilsError {
		throw new UtilsError(RESOURCE, "31", new Object[]{ file.getAbsolutePath()}, cause, (errorCode == 0) ? 2310 : errorCode);
	}
	
	public static void errorOnUnpack(File file, Throwable cause, int errorCode) throws UtilsError {
		throw new UtilsError(RESOURCE, "24", new Object[]{ file.getAbsolutePath()}, cause, (errorCode == 0) ? 2240 : errorCode);
	}
	
	public static void errorOnPack(File file, Throwable cause, int errorCode) throws UtilsError {
		throw new UtilsError(RESOURCE, "26", new Object[]{ file.getAbsolutePath()}, cause, (errorCode == 0) ? 2260 : errorCode);
	}
	
	public static void errorUnexpectedEOF(File file, int errorCode) throws UtilsError {
		throw new UtilsError(RESOURCE, "46", new Object[]{ file.getAbsolutePath()}, (errorCode == 0) ? 2460 : errorCode);
	}
	
	public static void errorCantDeleteDirectory(File file, int errorCode) throws UtilsError {
		throw new CantDeleteDirectoryError(file, errorCode);
	}
	public static void errorCantDeleteFile(File file, int errorCode) throws UtilsError {
		throw new CantDeleteFileError(file, errorCode);
	}

	/**
	 * The same as the super-class except for differences in the first two parameters of the constructor.
	 * Delete of file failed super class  
	 *
	 */
	public static class CantDeleteFileError extends UtilsError {
		/**
		 * The file whose deletion failed, kept so that callers can inspect it.
		 */
		public File file;
		
		public CantDeleteFileError(File file, int errorCode){
			super(RESOURCE, "0", new Object[]{ file.getAbsolutePath()}, (errorCode == 0) ? 2380 : errorCode);
			this.file = file;
		}
		
		/**
		 * For sub-classes to implement their own error key
		 */
		protected CantDeleteFileError(String errorKey, File file, int errorCode){
			super(RESOURCE, errorKey, new Object[]{ file.getAbsolutePath()}, (errorCode == 0) ? 2380 : errorCode);
			this.file = file;
		}
	}
	
	/**
	 * The same as the super-class except for differences in the first two parameters of the constructor.
	 * Delete of directory failed. 
	 *
	 */
	public static class CantDeleteDirectoryError extends CantDeleteFileError {
		public CantDeleteDirectoryError(File file, int errorCode){
			// The directory default 2390 is applied here, before the superclass would substitute
			// 2380 for 0.
			super("39", file, (errorCode == 0) ? 2390 : errorCode);
		}
	}
	
	
	public static void errorCantRenameFile(File file, String newName, int errorCode) throws UtilsError {
		throw new CantRenameFileError(file, newName, errorCode);
	}
	
	/**
	 * The same as the super-class except for differences in the first three parameters of the constructor.
	 *
	 */
	public static class CantRenameFileError extends UtilsError {
		public File file;
		
		public CantRenameFileError(File file, String  newName, int errorCode){
			super(RESOURCE, "37", new Object[]{ file.getAbsolutePath(), newName }, (errorCode == 0) ? 2370 : errorCode);
			this.file = file;
		}
		
		/**
		 * For sub-classes to implement their own error key
		 */
		protected CantRenameFileError(String errorKey, File file, String  newName, int errorCode){
			super(RESOURCE, errorKey, new Object[]{ file.getAbsolutePath(), newName }, (errorCode == 0) ? 2370 : errorCode);
			this.file = file;
		}
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////////
	//
	//  Inner Classes
	//
	/////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Filename filter that matches relative paths against include and exclude patterns.
	 */
	public static class GenericFilenameFilter implements FilenameFilter {
		protected RegexHelper.Patterns includeFiles;
		protected RegexHelper.Patterns excludeFiles;
		private String currentRelativePath;
		
		public GenericFilenameFilter() {
			currentRelativePath = "";
		}
		
		public GenericFilenameFilter(String path){
			super();
			currentRelativePath = normalizeRelativePath(path);
		}
	
		public GenericFilenameFilter(String path, RegexHelper.Patterns includeFiles, RegexHelper.Patterns excludeFiles) {
			super();
			this.includeFiles = includeFiles;
			this.excludeFiles = excludeFiles;
			this.currentRelativePath = normalizeRelativePath(path);
		}

		//can throw
		public GenericFilenameFilter(String path, String[] includeFiles, String[] excludeFiles) throws RegexHelper.RegexException {
			super();
			// The flag passed to compilePatterns is true everywhere except on Windows. An invalid
			// pattern throws here rather than during matching.
			this.includeFiles = (includeFiles == null ) ? null : RegexHelper.Patterns.compilePatterns(includeFiles, !Global.isWindows);
			this.excludeFiles = (excludeFiles == null ) ? null : RegexHelper.Patterns.compilePatterns(excludeFiles, !Global.isWindows);
			this.currentRelativePath = normalizeRelativePath(path);
		}
		
		
		/**
		 * @see FilenameFilter#accept(File, String)
		 */
		public boolean accept(File dir, String name) {
			String path = currentRelativePath + name;
			try {
				// Patterns are matched against the relative path plus the name, not the bare name.
				// A file is accepted when it matches some include pattern (or none are set) and no
				// exclude pattern. A regex failure rejects the entry.
				return ((includeFiles == null || includeFiles.isMatchSomePattern(path)) && (excludeFiles==null || !excludeFiles.isMatchSomePattern(path)));
			} catch (RegexHelper.RegexException e) {
				return false;
			}
		}

		
		/**
		 * Both hooks accept everything; subclasses override them to decide on the full relative
		 * path once an entry has passed accept().
		 */
		public boolean acceptFile(File file, String path) {
			return true;
		}

		
		public boolean acceptDirectory(File dir, String path) {
			return true;
		}
		
		
		public String getCurrentRelativePath() {
			return currentRelativePath;
		}
		
		public void setCurrentRelativePath(String path) {
			this.currentRelativePath = normalizeRelativePath(path);
		}
		
		public void setExcludeFiles(RegexHelper.Patterns excludeFiles) {
			this.excludeFiles = excludeFiles;
		}
		
		//can throw
		public void setExcludeFiles(String[] excludePatterns) throws RegexHelper.RegexException {
			this.excludeFiles = (excludePatterns==null) ? null :
				RegexHelper.Patterns.compilePatterns(excludePatterns, !Global.isWindows);
		}
		
		public void setIncludeFiles(RegexHelper.Patterns includeFiles) {
			this.includeFiles = includeFiles;
		}
		
		//can throw
		public void setIncludeFiles(String[] includePatterns) throws RegexHelper.RegexException {
			this.includeFiles = (includePatterns==null) ? null : 
				RegexHelper.Patterns.compilePatterns(includePatterns, !Global.isWindows);
		}

		
		/**
		 * Only the patterns are cleared; the current relative path is kept.
		 */
		public void reset() {
			includeFiles = null;
			excludeFiles = null;
		}
	}

	
	/**
	 * Paths are zip entry names using '/' as separator. Directory names are passed without the
	 * trailing '/' when they come from a file's path.
	 */
	public interface UnzipFileFilter {
		boolean acceptFile(String path);
		boolean acceptDirectory(String path);
	}
	
	
	public static class SkipMetaInfoFilter implements UnzipFileFilter {
		public boolean acceptFile(String path) {
			// Only the exact top-level prefix "META-INF/" and the directory "META-INF" (with its
			// subdirectories) are rejected; any other name passes.
			return !path.startsWith("META-INF/");
		}
		public boolean acceptDirectory(String path) {
			return !path.equals("META-INF") && !path.startsWith("META-INF/");
		}
	}
	
	
}
