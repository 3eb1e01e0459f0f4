package com.lorlevik.windchill.install;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * 
 * <p>Creates a jar diff-file from an original and a replacement jar.  The
 * diff-file contains a "META-INF/INDEX.JD" entry that lists every entry removed
 * from the original jar, followed by every entry that was added or changed in
 * the replacement jar.</p>
 *
 */
public class JarDiff implements Comparator{
    
    /**
     * Interface for log4j.
     */
    static final Logger log = 
        Logger.getLogger(JarDiff.class);

    
    /**
     * Name of the index entry inside the diff jar. Zip entry names use forward slashes on every
     * platform.
     */
    static final String META_INF_INDEX_JD = "META-INF/INDEX.JD";
            
    private File originalFile_;
    private File replacementFile_;
    private File jarDiffFile_;
    
    /**
     * Constructs a new instance that will compare the contents of the given two
     * files and create a diff (i.e, resulting diff-file) in the given third
     * file.
     *
     * @param original The file-path of the original jar.
     * @param replacement The file-path of the to-be-compared-to jar.
     * @param out The file-path of the jar_diff file.
     */
    public JarDiff(File original, File replacement, File out) {
        // Only null is rejected here. Whether the files exist is checked by main, or shows up
        // later as a ZipException or IOException from run.
        if (original == null) {
            throw new IllegalArgumentException(
                "The 'original' parameter cannot be null."
            );
        }
        if (replacement == null) {
            throw new IllegalArgumentException(
                "The 'replacement' parameter cannot be null."
            );
        }
        if (out == null) {
            throw new IllegalArgumentException(
                "The 'jar_diff' parameter cannot be null."
            );
        }
        
        this.originalFile_ = original;
        this.replacementFile_ = replacement;
        this.jarDiffFile_ = out;
    }
    
    /**
     * Runs the jar diff program;
     *
     * @throws java.util.zip.ZipException If the original jar file is invalid or
     * if there is a problem opening the replacement jar file.
     * @throws java.io.IOException Could be thrown by any number of IO-based
     * operations.
     */
    public void run() throws ZipException, IOException {
        
        //Open the original and new jars and create a set of all the original
        //entries.  We will remove them as we encounter them later.
        ZipFile original = new ZipFile(this.originalFile_);
        ZipFile replacement = null;
        try {
        replacement = new ZipFile(this.replacementFile_);
        // The next step changes this map: it removes every name found in the replacement jar, so
        // only the removed entries are left afterwards.
        HashMap remainingFiles = getAllOriginalEntries(original);
        
        //Compare the new set of files to the original set and determine which
        //files are new or changed.
        Set entriesToAddToDiff = 
            identifyAddedChangedAndRemoved(remainingFiles, replacement);
        
        //Create the diff-file and write to it.
        File parentDir = this.jarDiffFile_.getParentFile();
        // getParentFile returns null for a bare file name, which means the current directory, so
        // there is nothing to create.
        if (parentDir != null) {
            parentDir.mkdirs();
        }
        ZipOutputStream diff_jar = new ZipOutputStream(
            new FileOutputStream(this.jarDiffFile_)
        );
        try {
        // The index is the first entry of the diff jar and is written before any copied entry.
        diff_jar.putNextEntry(
            new ZipEntry(META_INF_INDEX_JD) //Notice forward slashes.
        );
        
        OutputStreamWriter out = new OutputStreamWriter(diff_jar, "UTF-8");
        out.write(
            "version 1.0\n"
        );
        
        // HashMap iteration order is unspecified, so the remove lines are not sorted, unlike the
        // copied entries.
        for (Iterator files = remainingFiles.keySet().iterator(); 
                files.hasNext(); ) {
            String name = (String) files.next();
            log.debug("Removed:" + name);
            out.write(
                "remove ".concat(
                    name
                ).concat("\n")
            );
        }
        // The flush pushes the writer's buffered characters into this entry before it is closed.
        // The writer is not closed, because closing it would close the zip stream too.
        out.flush();
        diff_jar.closeEntry();
                
        // Entries are copied in name order because the set is a TreeSet ordered by compare.
        for (Iterator files = entriesToAddToDiff.iterator(); files.hasNext();) {
            ZipEntry ze = (ZipEntry) files.next();
            copy(replacement, ze, diff_jar);
        }
        } finally {
            diff_jar.close();
        }
        } finally {
            try {
                if (replacement != null) {
                    replacement.close();
                }
            } finally {
                original.close();
            }
        }
    }
    
    /**
     * Compares two zip entries by name for sorting purposes.
     */
    public int compare(Object o1, Object o2) {
        // Only the name is compared, so two entries with the same name count as one in the
        // TreeSet.
        if (o1 == o2) {
            return 0;
        }
        return ((ZipEntry) o1).getName().compareTo(((ZipEntry) o2).getName());
    }
    
    /**
     * Iterates over the entries of the replacement file and returns a set of
     * all the entries that are new or have changed based on their name, size
     * and/or crc.  As a side effect, it removes every entry of the replacement
     * file from the given map, so that only removed entries remain in it.
     * @param originalSet The entries of the original jar, keyed by name.
     * @param replacement The replacement jar.
     * @return the added and changed entries, sorted by name.
     */
    private Set identifyAddedChangedAndRemoved(
            HashMap originalSet, ZipFile replacement) {
        TreeSet entriesToAddToDiff = new TreeSet(this);
        ZipEntry replacementEntry;
        for (Enumeration replacementFiles = replacement.entries(); 
             replacementFiles.hasMoreElements(); ) {
            replacementEntry = (ZipEntry) replacementFiles.nextElement();
            String name = replacementEntry.getName();
            // An entry counts as unchanged only when both size and CRC-32 match. Timestamps and
            // other metadata are ignored.
            ZipEntry originalEntry = (ZipEntry) originalSet.get(name);
            if (originalEntry == null) {
                log.debug("Added:" + name);
                entriesToAddToDiff.add(replacementEntry);
            } else if (
                        originalEntry.getSize() != replacementEntry.getSize()
                        ||
                        originalEntry.getCrc() != replacementEntry.getCrc()) {
                log.debug("Changed:" + name);
                entriesToAddToDiff.add(replacementEntry);

            }
            // Every replacement name is removed, whether it changed or not, so only names missing
            // from the replacement jar remain.
            originalSet.remove(name);
        }
        return entriesToAddToDiff;
    }
    
    /**
     * Returns a map of all the entries contained in the ZipFile file, keyed by
     * entry name.
     *
     * @param file   The zip file.
     * @return a map of all the entries contained in the ZipFile file.
     */
    private HashMap getAllOriginalEntries(ZipFile file) {
        HashMap result = new HashMap();
        for (Enumeration entries = file.entries(); entries.hasMoreElements();) {
            ZipEntry ze = (ZipEntry) entries.nextElement();
            result.put(ze.getName(), ze);
        }
        return result;
    }
    
    /**
     * Copies the given entry with the given name from the given input source
     * to the zip output stream.
     * @param zipFile  The input source.
     * @param ze  The entry from which the name will come.
     * @param zos The output stream to which the entry will be written.
     */
    static void copy(ZipFile zipFile, ZipEntry ze, ZipOutputStream zos)
            throws IOException{
        // new ZipEntry(ze) carries over the source entry's name, sizes, CRC, method, time and
        // extra data.
        copy(zipFile, ze, new ZipEntry(ze), zos);
    }
    
    /**
     * Shared copy buffer, allocated on first use by the synchronized copy
     * method.
     */
    private static byte[] copyBuffer__;
    
    /**
     * Copies the given zip entry from the zip file to the output stream.
     * @param zipFile  The zip file from which the entry's data is read.
     * @param ze       The entry from which data will be copied.
     * @param new_ze   The entry that will store the given data once copied.
     * @param zos      The output stream to which the new entry will be written.
     */
    static synchronized void copy(
            ZipFile zipFile, ZipEntry ze, ZipEntry new_ze, ZipOutputStream zos)
                throws IOException {
        // The output stream compresses the data again, so a compressed size carried over from the
        // source may not match. ZipOutputStream rejects a deflated entry whose compressed size is
        // wrong. Uncompressed size and CRC are kept, which a STORED entry needs.
        new_ze.setCompressedSize(-1);
        zos.putNextEntry(new_ze);
        InputStream fileInput = zipFile.getInputStream(ze);
        try {
        // The buffer is shared between calls, which is why this method is synchronized.
        if (copyBuffer__ == null) {
            copyBuffer__ = new byte[8196];
        }
        int numBytesRead;
        // read returns -1 only at end of data. A return of 0 just goes round the loop again.
        while (-1 != (numBytesRead = fileInput.read(copyBuffer__))) {
            zos.write(copyBuffer__, 0, numBytesRead);
        }
        zos.closeEntry();
        } finally {
            fileInput.close();
        }
    }
    
    public static void main(String[] argv) {
        wt.log4j.LogR.initProperties(); // usage and errors below go to the console
        try {
            // Exit codes: -2 for a wrong argument count, -3 for a missing original, -4 for a
            // missing replacement, and -1 for any other failure.
            if (argv.length != 3) {
                log.debug(
                    "Usage: java "
                    + JarDiff.class
                    + " original-file replacement-file diff-file"
                );
                System.exit(-2);
            }
            File original = new File(argv[0]);
            File replacement = new File(argv[1]);
            File jar_diff = new File(argv[2]);
            
            if (!original.exists()) {
                log.debug("File '" + original + "' doesn't exist.");
                System.exit(-3);
            }
            if (!replacement.exists()) {
                log.debug("File '" + replacement + "' doesn't exist.");
                System.exit(-4);
            }
            JarDiff diff = new JarDiff(original, replacement, jar_diff);
            diff.run();
            
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(-1);
        }
    }
}
