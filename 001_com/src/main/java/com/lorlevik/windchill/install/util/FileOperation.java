package com.lorlevik.windchill.install.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * File Operations
 * 
 */
public class FileOperation {
	
    /**
     * Logger for this class
     */
    static final Logger log = Logger.getLogger(FileOperation.class);

    /**
     * Copy a file
     * 
     * @param fileName
     *            file name to be copied
     * @param sourceDirName
     *            source directory
     * @param destDir
     *            destination directory
     * @exception IOException --
     *                IO Error when copying file
     * @return true/false(boolean) --
     *                copy was successful or not
     */
    public boolean copyFile(String fileName, String sourceDirName,
            String destDir) throws IOException {
        return copyFile(fileName, null, sourceDirName, destDir);
    }

    /**
     * Copy a file
     * 
     * Note: this is only useful if the source and the destination are drastically
     * different. The Java.io.File CAN do this rename of files.
     * 
     * @param fileName
     *            file name to be copied
     * @param destFile
     *            destination file name
     * @param sourceDirName
     *            source directory
     * @param destDir
     *            destination directory
     * @exception IOException --
     *                IO Error when copying file
     * @return true/false(boolean) --
     *                copy was successful or not
     */
    public boolean copyFile(String fileName, String destFile,
            String sourceDirName, String destDir) throws IOException {
        // The source path is built by joining the directory and the file name with the platform
        // separator.
        File srcFileVar = new File(sourceDirName + File.separator + fileName);

        if (!srcFileVar.exists())
            return (false);

        File dstDir = new File(destDir);

        // The destination directory must already exist. This method does not create it.
        if (!dstDir.exists() || !dstDir.isDirectory())
            return (false);

        FileInputStream fis = null;
        BufferedInputStream bis = null;

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        
        File dstFile = null;

        try {
            fis = new FileInputStream(srcFileVar);
            bis = new BufferedInputStream(fis);

            // Without destFile the copy keeps the source name. Any existing file at the
            // destination is overwritten.
            if (destFile != null)
                dstFile = new File(destDir + File.separator + destFile);
            else
                dstFile = new File(destDir + File.separator + fileName);

            fos = new FileOutputStream(dstFile);
            bos = new BufferedOutputStream(fos);

            byte[] b = new byte[4096];
            int i = 0;

            while ((i = bis.read(b)) != -1) {
                bos.write(b, 0, i);
            }
        } finally {
            // Both streams are closed even when the copy fails. The IOException still propagates
            // to the caller.
            if (bis != null)
                bis.close();
            if (bos != null)
                bos.close();
        }
        
        // Give the copy the last modified date of the source file
        dstFile.setLastModified(srcFileVar.lastModified());
        
        return (true);
    }

    /**
     * Copy all files and subdirectories
     * 
     * @param aFrom
     *            from directory
     * @param aTo
     *            to directory
     * @exception IOException --
     *                Exception while copying file
     * @return true/false(boolean) --
     *                copy was successful or not
     */
    public boolean copyAll(String aFrom, String aTo) throws IOException {
        String sep = File.separator;
        File fromDir = new File(aFrom);
        if (!fromDir.exists() || !fromDir.isDirectory())
            return (false);

        File destDir = new File(aTo);
        if (!destDir.exists() || !destDir.isDirectory())
            return (false);

        String[] list = fromDir.list();
        int l = list.length;

        for (int i = 0; i < l; i++) {
            // Subdirectories are created before the recursive call, because copyAll returns false
            // when the target directory is missing.
            if ((new File(aFrom, list[i])).isDirectory()) {
                (new File(aTo + sep + list[i])).mkdirs();
                if (!copyAll((aFrom + sep + list[i]), (aTo + sep + list[i]))) {
                    return (false);
                }
            } else {
                // Copying stops at the first file that fails. Files copied before it stay in
                // place.
                if (!copyFile(list[i], aFrom, aTo)) {
                    return (false);
                }
            }
        }
        return (true);
    }

    /**
     * Delete a directory with its contents
     * 
     * @param aStr
     *            to file name
     * @return true/false(boolean) --
     *                deletion was successful of not
     */
    public boolean deleteAll(String aStr) throws IOException {
        File dirToDelete = new File(aStr);

        // A plain file or a missing path is not deleted and gives false.
        if ((!dirToDelete.isDirectory()) || (!dirToDelete.exists()))
            return (false);

        String[] list = dirToDelete.list();
        int l = (list == null) ? 0 : list.length;

        // Contents are removed depth-first, because a directory is deleted only once it is empty.
        for (int i = 0; i < l; i++) {
            File file = new File(aStr, list[i]);
            if ((file).isDirectory()) {
                deleteAll(aStr + File.separator + list[i]);
            } else {
                // A failed delete throws with a localized message naming the file. Files removed
                // earlier stay removed.
                if (!(file).delete())
                    throw new java.io.IOException(LocaleUtilities.localize(
                            utilResource.class, "0", new Object[] { file }));
            }
        }

        if (!dirToDelete.delete())
            throw new java.io.IOException(LocaleUtilities.localize(
                    utilResource.class, "1", new Object[] { dirToDelete }));

        return (true);
    }

    /**
     * Creates a string of date and time to be used as extension in file names
     * 
     * @return String of date and time which can be appended to a file name.
     */
    public String getDateTimeExtension() {
        // The 14-digit timestamp sorts in time order, to the second. Two calls within the same
        // second give the same value.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        return (sdf.format(new Date()));
    }

    /**
     * Method to get information of the default temporary folder of the system
     * 
     * @return File =temporary folder 
     * @throws IOException
     */
    public static File getTempDir() throws IOException {
        // The temporary directory is found through the parent of a newly created temp file.
        File temp = File.createTempFile("000", null);
        temp.delete();

        return temp.getParentFile();
    }

    /**
     * Method to check if the given path can be converted to a directory
     * 
     * @param path =path to check whether a directory can be created
     * @return true if given path can be converted to a directory
     */
    public static boolean canCreateDirectory(File path) {
        LocaleUtilities.localize(utilResource.class, "1020",
                new Object[] { path.getAbsolutePath() });

        // The walk goes up through the parents until one is writable. At the filesystem root, that
        // root's writability decides.
        if (path.getParent() == null)
            return path.canWrite();
        else if (path.canWrite())
            return true;
        else
            return canCreateDirectory(new File(path.getParent()));
    }

    /**
     * This method makes sure that the path is converted to be specific to the
     * operating system. For example, the path to a resource within a JAR may be
     * given as: "com/lorlevik/windchill/dir/resource.properties", but what we really
     * want is "com\ptc\windchill\dir\resource.properties" on windows and
     * "com/lorlevik/windchill/dir/resource.properties" on UNIX.
     * 
     * @param aPath = path to be verified and corrected for OS
     *            
     * @return String = OS Specific Path
     */
    public String getOsSpecificPath(String aPath) {
        String path = aPath;
        // On systems whose separator is already '/', the path is returned unchanged. A null path
        // is also returned as is.
        if (File.separatorChar != '/') {
            // Convert the "/" character to the file separator character
            if (aPath != null)
                path = path.replace('/', File.separatorChar);
        }
        return path;
    }
}
