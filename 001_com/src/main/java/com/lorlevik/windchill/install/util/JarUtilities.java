/*
 * Reads zip or jar data from an input stream to compute a CRC32 checksum, list entry names or
 * entries, or extract entries below a target directory. Each method wraps the given stream, reads
 * it through once and closes it, so the caller's stream cannot be reused afterwards.
 */
package com.lorlevik.windchill.install.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

/*
 * Common classes for Jar operations.
 *
 */

public class JarUtilities
{
    static final Logger log = Logger.getLogger( JarUtilities.class );

    /*
     * Get crc from an inputstream.
     *
     * @param stream
     *
     */
    public static long getCRCFromStream (InputStream stream)
	    throws IOException
	{
        // Closing this wrapper at the end also closes the caller's stream.
        BufferedInputStream	buffInStream = new BufferedInputStream (stream);
	    byte[] buf = new byte[64*1024];
	    int readLen;
		CRC32 crc = new CRC32();
		// Each chunk of up to 64 KB is folded into the running CRC, so the result covers every
		// byte up to the end of the stream.
		while ((readLen = buffInStream.read (buf)) > 0)
		{
			crc.update (buf, 0, readLen);
		}
		buffInStream.close();
		return crc.getValue();
	}

    /*
     * Get file list as a string array from an inputstream.
     *
     * @param stream
     * @return String[] fileList
     *
     */
	public static String[] getFileList (InputStream stream)
	    throws IOException
	{
        Stack fileList = new Stack();
        ZipInputStream jarInStream =
	        new ZipInputStream (stream);
	    ZipEntry zipEntry = jarInStream.getNextEntry();
	    while (zipEntry != null)
	    {
	        String name = zipEntry.getName();
	        // The next entry is fetched before the name is pushed. The Stack keeps push order, so
	        // toArray returns names in stream order, and an empty archive gives an empty array.
	        zipEntry = jarInStream.getNextEntry();
	        fileList.push (name);
	    }
		jarInStream.close();
		return (String[])fileList.toArray(new String[fileList.size()]);
	}

    /*
     * Get file entry list from the inputstream.
     *
     * @param stream
     *
     * @return ZipEntry[] entryList
     *
     */
	public static ZipEntry[] getEntryList (InputStream stream)
	    throws IOException
	{
        Stack fileList = new Stack();
        ZipInputStream jarInStream =
	        new ZipInputStream (stream);
	    ZipEntry zipEntry = jarInStream.getNextEntry();
	    while (zipEntry != null)
	    {
	        fileList.push (zipEntry);
	        zipEntry = jarInStream.getNextEntry();
	    }
		jarInStream.close();
		return (ZipEntry[])fileList.toArray(new ZipEntry[fileList.size()]);
	}

    /*
     * Extract files from the inputstream.
     *
     * @param stream
     * @param destDir
     *
     */
	public static void extractFiles (InputStream stream, File destDir)
	    throws IOException
	{
	    extractFiles (stream, destDir, false);
	}

    /*
     * Extract files from the inputstream.
     *
     * @param stream
     * @param destDir
     * @param notifyProgress
     *
     */
	public static void extractFiles (InputStream stream, File destDir,
	    boolean notifyProgress)
	    throws IOException
	{
        ZipInputStream jarInStream =
	        new ZipInputStream (stream);
	    try
	    {
	    ZipEntry zipEntry = jarInStream.getNextEntry();
	    int count = 0;
	    while (zipEntry != null)
	    {
	        File file = new File (destDir, zipEntry.getName());
	        // Both paths are made canonical so ".." segments resolve. An entry such as "../x" then
	        // lies outside destPath and ends extraction with an IOException, and any files already
	        // written stay in place. Only the directory itself or paths under it followed by a
	        // separator pass, so "/dest2" does not count as inside "/dest".
	        String destPath = destDir.getCanonicalPath();
	        String filePath = file.getCanonicalPath();
	        if (!filePath.equals(destPath) && !filePath.startsWith(
	            destPath.endsWith(File.separator) ? destPath : destPath + File.separator))
	            throw new IOException ("Entry is outside the target directory: " + zipEntry.getName());

	        // Parent directories are made for every entry, because an archive need not list a
	        // directory entry before its files.
	        File parentDir = new File (file.getParent());
	        if (!parentDir.exists())
	            parentDir.mkdirs();

	        if (zipEntry.isDirectory())
	            file.mkdir();
	        else
	        {
		        OutputStream fos = new FileOutputStream (file);
			    try
			    {
			    byte[] buf = new byte[64*1024];
			    int readLen;
			    // Reading a ZipInputStream stops at the end of the current entry, so this loop
			    // copies exactly one entry's data.
			    while ((readLen = jarInStream.read (buf)) > 0)
			    {
			        fos.write (buf, 0, readLen);
			    }
			    }
			    finally
			    {
			        fos.close();
			    }
			    if (notifyProgress)
			    {
				    // count counts only file entries and is tested before it is incremented, so
				    // the first dot prints as the 26th file is written, then at the 51st, and so
				    // on.
				    if (count > 0 && (count%25 == 0))
				        {System.out.print('.'); System.out.flush();}
				}
				count ++;
			}
	        zipEntry = jarInStream.getNextEntry();
	    }
	    }
	    finally
	    {
	        jarInStream.close();
	    }
	}
}
