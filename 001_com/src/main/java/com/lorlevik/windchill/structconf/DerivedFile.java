package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Models a "derived" file, i.e., one whose content must be derived or
 * synthesized from other data (e.g., a properties file that is derived
 * from .xconf files).
 * <P>
 * To write a derived file:
 * <PRE>
 * class MyDerivedFile extends DerivedFile {
 *     ...
 *     public File getTargetFile() { return this.myFile; }
 *     public void write( BufferedOutputStream out ) throws IOException {
 *         out.write( this.getDerivedContent() );
 *     }
 * }
 *      ...
 * DerivedFile df = new MyDerivedFile();
 * long crc = df.write();
 * </PRE>
 */
public abstract class DerivedFile {

    /** Log4j logger. */
    private static final Logger log = Logger.getLogger( DerivedFile.class );



    /**
     * Retrieve the target file that will be written/overwritten when the
     * write() method for this file is involked.  This method must return
     * non-null.
     */
    public abstract File getTargetFile();    


    /**
     * Write the full contents of the file.
     *
     * @param out  the OutputStream to which the file's content must be written.
     */
    public abstract void write( BufferedOutputStream out ) throws IOException;



    /**
     * Writes the content to a temporary file and then moves it to the target
     * file.  The target file will be overwritten if it existed before this
     * method was called.
     *
     * @return the CRC32 value for the written file
     */
    final long write() throws IOException {

        // Obtain the  target file that will be written.  Also, make sure its
        // parent directory exists.  If the parent directory does not exist,
        // try to create it.

        File target = this.getTargetFile();

        // The target must name a parent directory; if mkdirs fails, createTempFile below throws
        // instead.
        if ( target.getParentFile().exists() == false ) {
            log.info(  LocaleUtilities.localize( structconfResource.class, "94", 
		        	new Object[] { target } ) );
            target.getParentFile().mkdirs();
        }

        log.info(  LocaleUtilities.localize( structconfResource.class, "95", 
	        	new Object[] { target } ) );
	        
		// Every byte the subclass writes passes through the CheckedOutputStream, so the CRC is
		// computed from the written data and the target is not read back.
		CRC32 crc = new CRC32();
	    
        // The temp file is created beside the target so the move below can be a rename within one
        // file system, which ATOMIC_MOVE needs.
        File tmpFile = File.createTempFile(target.getName() + "-xconf-", ".tmp", target.getParentFile());
        try {
            // The streams are closed before any move, so every buffered byte is on disk and the
            // CRC covers the whole file.
            try (
	            final FileOutputStream fos = new FileOutputStream(tmpFile);
	            final CheckedOutputStream cos = new CheckedOutputStream(fos, crc);
	            final BufferedOutputStream stream = new BufferedOutputStream(cos, 8192);
            ) {
	            this.write(stream);
            }
            // Fallbacks go from strongest to weakest: atomic rename, replacing rename, Files.copy,
            // stream copy. Only the first guarantees that readers never see a partly written
            // target.
            try {
                // Attempt to atomically move temporary file to target location.
                Files.move(tmpFile.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e1) {
                if (log.isEnabledFor(Level.WARN)) {
                    log.warn("Atomic move of " + tmpFile + " to " + target + " failed; attempting non-atomic move now", e1);
                }
                
                try {
                    // Attempt to move temporary file to target location.
                    Files.move(tmpFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e2) {
                    if (log.isEnabledFor(Level.WARN)) {
                        log.warn("Non-atomic move of " + tmpFile + " to " + target + " failed; attempting Files.copy now", e2);
                    }
                    
                    try {
                        // Attempt to copy temporary file to target location.
                        Files.copy(tmpFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } catch (IOException e3) {
                        if (log.isEnabledFor(Level.WARN)) {
                            log.warn("Files.copy of " + tmpFile + " to " + target + " failed; attempting stream copy now", e3);
                        }
                        
                        // Finally, attempt to copy data from temporary file to target location via file streams.
                        copyFile(tmpFile, target);
                    }
                    
                    // Cleanup leftover temporary file from last fallback attempt.
                    deleteTemporaryFile(tmpFile);
                }
            }
            // After a successful move the temp file no longer exists, so the extra delete only
            // happens on the copy paths.
            return crc.getValue();
        } catch (Throwable e) {
            // Any failure, Errors included, removes the temp file and rethrows the original
            // throwable unchanged.
            deleteTemporaryFile(tmpFile);
            throw e;
        }
    }
    
    /**
     * Attempts to delete the given temporary file logging any failures.
     *
     * @param tmp the temporary file to delete
     */
    private static void deleteTemporaryFile(File tmp) {
        // A failed delete is only logged, so cleanup can never replace the exception that is
        // already propagating.
        if (!tmp.delete()) {
            if (log.isEnabledFor(Level.WARN)) {
                log.warn("Failed to delete temporary file: " + tmp);
            }
        }
    }
    
    /**
     * This method copys a file from {@code src} to {@code dest} using file streams.
     *
     * @param  src An existing file from which will be copied.
     * @param  dest The target file location to where the contents of {@code src} will be copied.
     * @throws IOException If an I/O error occurs
     */
    private static void copyFile(File src, File dest) throws IOException  {
        byte[] buffer = new byte[16384];
        
        int len = -1;
       
        try (
            final FileInputStream fis = new FileInputStream(src);
            final FileOutputStream fos = new FileOutputStream(dest);
        ) {
            while ((len = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        }
    }
}
