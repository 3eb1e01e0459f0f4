/*
 * Produces a destination file by streaming a source file line by line, replacing every occurrence
 * of each configured keyword with its value, then appending a list of extra lines. Callers
 * configure an instance either from command-line style arguments or through the setters, then call
 * process, which does all the I/O in one pass and closes both files. The keyword map and the
 * extra-line vector are instance state that persists across process calls until reset or replaced.
 * Failures are reported as ConfigFatalException, and main turns any exception into a usage message
 * and exit status 1.
 */
package com.lorvitec.ieinstall;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 *
 * Copies a source file to a destination file, replacing keywords
 * with values and appending extra lines at the end.
 *
 */
public class FileInstaller {

    // -------------------------------------------------------------------------

    private String sourceFile = null;
    private String destFile = null;
    /**
     * Maps each keyword to its replacement. A HashMap has no fixed order, so with several keys the
     * order of application is unspecified, and a value containing another key may or may not be
     * replaced again.
     */
    private HashMap mods = new HashMap();
    /**
     * Lines written after the source content, in Vector order.
     */
    private Vector addLines = new Vector();
    /**
     * Stays "\n" when the instance is built from arguments; the other constructors replace it with
     * the platform line.separator.
     */
    private String newLine = "\n";

    // -------------------------------------------------------------------------

    public FileInstaller( String[] args ) throws ConfigFatalException {
        // Options take one, two or three slots, which are consumed by advancing idx inside the
        // loop.
        for (int idx=0; idx<args.length; idx++) {
            if (args[idx].equals( "-src" )) {
                // A trailing -src or -dst with no path is ignored silently, leaving the field
                // null.
                if (idx < args.length-1)
                    sourceFile = args[++idx];
            } else if (args[idx].equals( "-dst" )) {
                if (idx < args.length-1)
                    destFile = args[++idx];
            } else if (args[idx].equals( "-key" )) {
                String k = null;
                String v = null;
                // If "-key @H@" are the last two arguments, k is read but v is not, so the
                // exception fires; a bare trailing "-key" also throws.
                if (idx < args.length-1)
                    k = args[++idx];
                if (idx < args.length-1)
                    v = args[++idx];
                else
                    throw new ConfigFatalException( "missing <value>" );
                mods.put( k, v );
            } else {
                // Anything else, including a stray value after a complete option, stops parsing.
                throw new ConfigFatalException( "unexpected parameter \""+args[idx]+"\"" );
            }
        }
    }

    // -------------------------------------------------------------------------

    /**
     * A constructor.
     */
    public FileInstaller( String source, String destination ) {
        newLine = System.getProperty( "line.separator", "\n" );
    	this.sourceFile = source;
        this.destFile = destination;
    }

    // -------------------------------------------------------------------------

    /**
     * A constructor.
     */
    public FileInstaller() {
        newLine = System.getProperty( "line.separator", "\n" );
    }

    // -------------------------------------------------------------------------

    /**
     * Process modifications on the source file.
     */
    public void process() throws ConfigException {
        BufferedReader rdr = null;
        FileOutputStream fos = null;
        try {
            // The destination is created or truncated before the source is checked, so a missing
            // source still leaves an empty destination file.
            fos = new FileOutputStream( destFile );
        } catch ( FileNotFoundException ex ) {
            throw new ConfigFatalException( ex );
        }
        // With no source file, only the added lines are written.
        if (sourceFile != null) {
            try {
                rdr = new BufferedReader( new FileReader( sourceFile ) );
            } catch ( FileNotFoundException ex ) {
                try {
                    fos.close();
                } catch ( IOException ioex ) {
                }
                throw new ConfigFatalException( "source file \""+sourceFile+"\" not found" );
            }
            try {
                Set keys = mods.keySet();
                String line = rdr.readLine();
                while (line != null) {
                    Iterator iter = keys.iterator();
                    while (iter.hasNext()) {
                        String key = (String)iter.next();
                        // Every occurrence of this key in the current line is replaced before the
                        // next key is tried.
                        int idx = line.indexOf( key );
                        while (idx != -1) {
                            String val = (String)mods.get( key );
                            // This local newLine shadows the separator field only inside the loop
                            // body; the write below still uses the field.
                            String newLine = line.substring( 0,idx )+val;
                            // The tail is appended only when text remains after the key; when the
                            // key ends the line, that tail would be empty anyway.
                            if (idx+key.length() <= line.length()-1) {
                                newLine += line.substring( idx+key.length() );
                            }
                            line = newLine;
                            // continue after the inserted value
                            idx = line.indexOf( key, idx+String.valueOf( val ).length() );
                        }
                    }
                    // Every output line ends with the separator, even if the source's last line
                    // had none; bytes use the platform default charset.
                    fos.write( (line+newLine).getBytes() );
                    line = rdr.readLine();
                }
            } catch ( IOException ex ) {
                // Both streams are closed and errors from closing are ignored, so the original
                // read or write failure is the one reported.
                try {
                    rdr.close();
                } catch ( IOException ioex ) {
                }
                try {
                    fos.close();
                } catch ( IOException ioex ) {
                }
                throw new ConfigFatalException( ex );
            }
        }
        // Extra lines come after the source content, each ending with the separator.
        if (addLines.size() != 0) {
            try {
                String indentStr = "";
                for (int idx=0; idx<addLines.size(); idx++) {
                    String val = (String)addLines.elementAt( idx );
                    fos.write( (val+newLine).getBytes() );
                }
            } catch ( IOException ex ) {
                try {
                    if (rdr!=null)
                        rdr.close();
                    fos.close();
                } catch ( IOException ioex ) {
                }
                throw new ConfigFatalException( ex );
            }
        }
        try {
            if (rdr!=null)
                rdr.close();
            if (fos!=null)
                fos.close();
        } catch ( IOException ioex ) {
        }
    }

    // -------------------------------------------------------------------------

    /**
     * Command-line entry point.
     */
    public static void main ( String[] args ) {
        // Any exception, including the NullPointerException raised when no -dst was given, is
        // printed and followed by usage.
        try {
            FileInstaller obj = new FileInstaller( args );
            obj.process();
        } catch ( Exception ex ) {
            System.err.println( ex );
            usage();
        }
    }

    // -------------------------------------------------------------------------

    /**
     * Help message for stand-alone usage.
     */
    public static void usage() {
        System.err.println( "java com.lorvitec.config.FileInstaller" );
        System.err.println( "\t-src <source file>" );
        System.err.println( "\t-dst <destination file>" );
        System.err.println( "\t-key <keyword to replace with value> <value>" );
        System.err.println( "\t-multiple key/value pairs may be specified" );
        // Always ends the JVM with status 1, so usage never returns to its caller.
        System.exit( 1 );
    }

    // -------------------------------------------------------------------------

    /**
    * Set the source file.
    * @param srcFile String - path to the source file
    */
    public void setSourceFile( String srcFile ) {
        sourceFile = srcFile;
    }

    // -------------------------------------------------------------------------

    /**
     * Get the source file.
     * @return String
     */
    public String getSourceFile() {
        return sourceFile;
    }

    // -------------------------------------------------------------------------

    /**
     * Set the destination file.
     * @param destFile String - path to the destination file
     */
    public void setDestinationFile( String destFile ) {
        this.destFile = destFile;
    }

    // -------------------------------------------------------------------------

    /**
     * Get the destination file.
     * @return String
     */
    public String getDestinationFile() {
        return destFile;
    }

    // -------------------------------------------------------------------------

    /**
     * Adds a key/value pair to the list of search strings and
     * the corresponding replacement strings.
     * @param key String - search string
     * @param value String - replacement string
     */
    public void setMod( String key, String value ) {
        // A later call with the same key replaces the earlier value.
        mods.put( key, value );
    }

    // -------------------------------------------------------------------------

    /**
     * Clear all modifications and add lines.
     */
    public void reset() {
        // New collections are created rather than clearing the old ones, so a map obtained from
        // getMods or a Vector passed to setAddLine keeps its contents.
        mods = new HashMap();
        addLines = new Vector();
    }

    // -------------------------------------------------------------------------

    /**
     * Get the modifications HashMap.
     * @return HashMap
     */
    public HashMap getMods() {
        // Returns the live map, so changes made through it affect the next process call.
        return mods;
    }

    // -------------------------------------------------------------------------

    /**
     * Clear all add lines.
     */
    public void setAddLine() {
        // Despite the setter name, this overload discards all pending added lines.
        addLines = new Vector();
    }

    // -------------------------------------------------------------------------

    /**
     * Set the add lines.
     * @param addLines Vector - lines to write to the end of the file
     */
    public void setAddLine( Vector addLines ) {
        // Stores the caller's Vector itself, so later setAddLine(String) calls append into that
        // same object.
        this.addLines = addLines;
    }

    // -------------------------------------------------------------------------

    /**
     * Set an add line.
     * @param addLine String - a line to write to the end of the file
     */
    public void setAddLine( String addLine ) {
        addLines.addElement( addLine );
    }

    // -------------------------------------------------------------------------

    /**
     * Get the add lines.
     * @return Vector
     */
    public Vector getAddLines() {
        // Returns the live Vector rather than a copy.
        return addLines;
    }

    // -------------------------------------------------------------------------

}
