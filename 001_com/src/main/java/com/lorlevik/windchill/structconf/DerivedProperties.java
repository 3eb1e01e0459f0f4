/*
 * Renders one properties file from a set of PropertyInfo entries, in one of two layouts chosen
 * once at construction. For a declared file the output is built only from the managed entries,
 * framed by fixed comment blocks. For an undeclared file the constructor first reads the current
 * target and keeps every line outside the magic start and end separators; write() then emits those
 * lines followed by the managed entries, each generated block wrapped in the separators. That
 * wrapping lets the next run strip the generated text and keep only the hand-written lines.
 * Entries are registered with add() before the inherited write() calls
 * write(BufferedOutputStream).
 */
package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.properties.PropertiesClone;
import com.lorlevik.windchill.structconf.xconf.XconfUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * The properties variant of a DerivedFile.
 */
public class DerivedProperties extends DerivedFile {



    /** Log4j logger. */
    private static final Logger log = Logger.getLogger( DerivedProperties.class );


    /**
     * Marks where a generated block begins; readContentToPreserve matches lines against it by
     * exact equality, so any change here stops older generated blocks from being recognised and
     * stripped.
     */
    private static final String MAGIC_START_SEPARATOR =
        "#-*- XCONF CONTENT START -*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-";


    /**
     * Closes a generated block; it is matched by exact equality just like the start marker.
     */
    private static final String MAGIC_END_SEPARATOR =
        "#-*- XCONF CONTENT END -!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-";


    private static final String NOT_SO_MAGIC_SEPARATOR =
        "#-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-";

    /**
     * The file this object reads its preserved lines from and later overwrites; set once and never
     * null.
     */
    private File file_;
    
    
    /**
     * Flag which indicates whether this prop file is declared to be
     * managed by xconf or not.  This determines what warning message
     * will be writted to the output file when the write() method
     * of this object is called.
     */
    private boolean isDeclared_;
    
    
    /**
     * Member data for holding PropertyInfo objects keyed by property names.
     */
    private HashMap propertyInfos_;
    
    
    /**
     * Member data for storing the lines from the target file that must
     * be preserved.
     */
    private ArrayList contentToPreserve_ = null;
    
    
    /**
     * Member data for holding properties loaded from the preserved
     * content of the target file.
     */
    private Properties unmanagedProperties_ = null;
    


    /**
     * Constructor that stores the target file and, for undeclared files,
     * reads the content of the target file that must be preserved.
     *
     * @param file the target file that this class will manage.  Must be non-null.
     * 
     * @param isDeclared flag which indicates whether this properties file is managed by
     *     xconf or not (false means undeclared, meaning un-managed by xconf).
     */
    public DerivedProperties( File file, boolean isDeclared ) throws IOException {

        // Rejecting null here keeps getTargetFile non-null, which the base class needs in order to
        // resolve the parent directory.
        if ( file == null ) {
            throw new IllegalArgumentException( "The file parameter cannot be null." );
        }
        
        file_ = file;
        
        isDeclared_ = isDeclared;
        
        // Holds only entries passed to add(); a second add with the same property name replaces
        // the earlier entry.
        propertyInfos_ = new HashMap();
        
        // Only undeclared files are read back; for declared files contentToPreserve_ and
        // unmanagedProperties_ stay null and the target's current content is discarded on write.
        if ( !isDeclared_ ) {
            this.readContentToPreserve();
        }

    }
    
    
    /**
     * Read all of the lines of the target file that are on the outside of the
     * magic comment strings and save them in an ArrayList.
     */
    private void readContentToPreserve() throws IOException {
        
        // Both collections are created before the existence check, so a missing target leaves them
        // empty rather than null, which write and writeTopUndeclaredWarningBlock depend on.
        contentToPreserve_ = new ArrayList();
        
        unmanagedProperties_ = new Properties();
        
        if ( file_.exists() == false ) {
            return;
        }
        
        boolean inRestrictedBlock = false;
        
        FileInputStream fis = null;
        fis = new FileInputStream( file_ );
       
        // ISO 8859-1 is the encoding Properties.load and the writer in write() use, so preserved
        // lines survive the round trip byte for byte.
        BufferedReader br = new BufferedReader( new java.io.InputStreamReader( fis, "8859_1" ) );
        
        while ( true ) {
            
            String line = br.readLine();
            
            if ( line == null ) {
                break;
            }
            
            // Separator lines themselves are never kept; a start marker with no matching end drops
            // every line after it.
            if ( line.equals( MAGIC_START_SEPARATOR ) ) {
                inRestrictedBlock = true;
                continue;
            }
            
            if ( line.equals( MAGIC_END_SEPARATOR ) ) {
                inRestrictedBlock = false;
                continue;
            }
            
            // For example, a file holding "a=1", the start marker, "b=2" and the end marker keeps
            // only "a=1".
            if ( inRestrictedBlock == false ) {
                contentToPreserve_.add( line );
            }
            
        }
        
        br.close();
        
        // Take the content to preserve and load it into a Properties object.
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        // The kept lines are turned back into bytes so Properties.load can parse them, including
        // escapes and continuation lines.
        OutputStreamWriter writer = new OutputStreamWriter( baos, "8859_1" );
        
        BufferedWriter bw = new BufferedWriter( writer );
        
        for ( Iterator ii = contentToPreserve_.iterator(); ii.hasNext(); ) {
            bw.write( (String) ii.next() );
            bw.newLine();
        }
        
        bw.flush();
        
        ByteArrayInputStream bais = new ByteArrayInputStream( baos.toByteArray() );
            
        // unmanagedProperties_ therefore holds only user-written keys, never keys from earlier
        // generated blocks.
        this.unmanagedProperties_.load( bais );

    }
    
    
    /**
     * Add the given PropertyInfo to the collection of xconf managed
     * properties handled by this object.
     */
    public void add( PropertyInfo propertyInfo ) {
        
        // The key is the entry's own name, which writeXconfContent later uses to fetch it back.
        propertyInfos_.put( propertyInfo.getPropertyName(), propertyInfo );
        
    }



    /**
     * Returns the target file this file is intended to write.
     */
    public final File getTargetFile() { return file_; }




    /**
     * Creates a properties clone and loads it using the properties in propertyInfos_ and then saves it to the output stream.
     *
     */
    public void write( BufferedOutputStream out ) throws IOException {
        
        // The same byte stream is reached by two paths: text through this writer and property
        // entries written straight to out by writeXconfContent, so each helper flushes the writer
        // before out is used directly.
        OutputStreamWriter streamWriter = new OutputStreamWriter( out, "8859_1" );
        
        try ( BufferedWriter writer = new BufferedWriter( streamWriter ) ) {
        
            if ( isDeclared_ ) {
                this.writeCopyright( writer );
                writer.newLine();
                this.writeDeclaredWarningBlock( writer );
                writer.newLine();
                this.writeXconfContent( writer, out );
                writer.newLine();
                this.writeDeclaredWarningBlock( writer );
            } 
            
            else {
                this.writeTopUndeclaredWarningBlock( writer );
                // Adds a separating blank line only when the first preserved line has text; the ""
                // + concatenation keeps the trim call away from null elements.
                if ( ( contentToPreserve_.size() > 0 ) && ( ( "" + contentToPreserve_.get( 0 ) ).trim().length() > 0 ) ) {
                    writer.newLine(); 
                }
                this.writePreservedContent( writer );
                // With no managed entries the undeclared file holds just the top block and the
                // preserved lines.
                if ( propertyInfos_.size() > 0 ) {
                    this.writeUndeclaredWarningStartBlock( writer );
                    this.writeXconfContent( writer, out );
                    writer.newLine();
                    this.writeUndeclaredWarningEndBlock( writer );                
                }
            }
        
        }

    }
    
    
    /**
     * Write our controlled properties in propertyInfos_.
     */
    private void writeXconfContent( BufferedWriter writer, BufferedOutputStream out ) throws IOException {
        
        // One clone is cleared and reused per entry, so each store call writes exactly one key.
        PropertiesClone clone = new PropertiesClone();
        
        // Sorting by base then numeric suffix puts, for example, x.2 before x.10, which a plain
        // string sort would reverse.
        Collection sortedNames = this.asAnalyzedPropertyNamesSorted( propertyInfos_.keySet() );
        
        for ( Iterator ii = sortedNames.iterator(); ii.hasNext(); ) {
      
            AnalyzedPropertyName apn = (AnalyzedPropertyName) ii.next();
            
            String propertyName = apn.getPropertyName();
            
            PropertyInfo propertyInfo = (PropertyInfo) propertyInfos_.get( propertyName );
            
            String [] values = propertyInfo.getValues();
            
            // A null values array means the property was undefined; it is written as a comment so
            // the key disappears from the loaded file yet stays visible to readers.
            if ( values == null ) {
                writer.write( "# " + propertyName + "=<HAS BEEN UNDEFINED>" );
                writer.newLine();
                writer.flush();
            } else {
                    
                // Flushing before building the value ensures the writer's pending text reaches out
                // before the clone writes there directly.
                writer.flush();
                
                StringBuffer buf = new StringBuffer();
                
                // Multi-valued entries join every value with the declared delimiter, for example
                // {"a","b"} with ";" gives "a;b".
                if ( propertyInfo.isDeclaredAsMultiValued() ) {
                    
                    String separator = propertyInfo.getMultiValuedDelimiter();
                    
                    for ( int vi = 0; vi < values.length; vi++ ) {
                        if ( vi > 0 ) {
                            buf.append( separator );
                        }
                        buf.append( values[ vi ] );
                    }
                
                } else {
                    
                    // Single-valued entries keep only the last value, so {"x","y"} gives "y"; an
                    // empty array gives an empty value.
                    if ( values.length > 0 ) {
                        buf.append( values[ values.length - 1 ] );
                    }
                    
                }
                
                clone.clear();
                
                clone.setProperty( propertyName, buf.toString() );
                
                // The clone writes through the raw stream rather than the writer, so escaping is
                // left to its store method.
                clone.store( out, null );
                
                // Flushing here lets the writer's next text follow this entry in order.
                out.flush();
                
            }
            
        }
        
    }
    
    
    /**
     * Write the content that we are told to preserve.
     */
    private void writePreservedContent( BufferedWriter writer ) throws IOException {

        for ( Iterator ii = contentToPreserve_.iterator(); ii.hasNext(); ) {
            String line = (String) ii.next();
            writer.write( line );
            writer.newLine();
        }
        
        // Ensures a blank line after the preserved text whenever its last line has content, so the
        // generated block that follows does not touch user lines.
        if ( contentToPreserve_.size() > 0 ) {
            if ( ( (String) contentToPreserve_.get( contentToPreserve_.size() - 1 ) ).trim().length() > 0 ) {
                writer.newLine();
            }
        }
        
    }


    /**
     * Write the xconf copyright block near the beginning.
     */
    private void writeCopyright( BufferedWriter writer ) throws IOException {

        writer.write( "#-------------------------------------------------------------------------------" );
        writer.newLine();
        writer.write( "# bcwti" );
        writer.newLine();
        writer.write( "# Copyright (c) " );
        // The year is taken from the current date each time the file is written.
        writer.write( new java.text.SimpleDateFormat( "yyyy" ).format( new java.util.Date() ) );
        writer.write( " Example Vendor Inc., all rights reserved." );
        writer.newLine();
        writer.write( "# ecwti" );
        writer.newLine();
        writer.write( "#-------------------------------------------------------------------------------" );
        writer.newLine();
        writer.flush();
        
    }


    /**
     * Write the warning block placed around the properties that
     * are derived from xconf.
     */
    private void writeDeclaredWarningBlock( BufferedWriter writer ) throws IOException {
        // This block is not wrapped in the magic separators; declared files are never read back,
        // so it does not need to be.
        writer.write( "#-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-" );
        writer.newLine();
        writer.write( "# WARNING:" );
        writer.newLine();
        writer.write( "#    YOU SHOULD NEVER EDIT THIS FILE DIRECTLY!" );
        writer.newLine();
        writer.write( "#" );
        writer.newLine();
        writer.write( "#    This file is derived from .xconf files." );
        writer.newLine();
        writer.write( "#" );
        writer.newLine();
        writer.write( "#    If you are trying to configure this installation, edit your site-" );
        writer.newLine();
        writer.write( "#    specific xconf configuration file:" );
        writer.newLine();
        // The path comes from XconfUtil at write time, so the message points to the current site
        // xconf.
        writer.write( "#       " + XconfUtil.getSiteRootXconfFile() );
        writer.newLine();
        writer.write( "#    using the xconfmanager tool located in $(wt.home)\\bin.  You may" );
        writer.newLine();
        writer.write( "#    run the command \"xconfmanager -h\" to obtain a usage statement for" );
        writer.newLine();
        writer.write( "#    this tool." );
        writer.newLine();
        writer.write( "#" );
        writer.newLine();
        writer.write( "#    If you are a developer who owns responsibility for maintaining settings in" );
        writer.newLine();
        writer.write( "#    this file and you want to make a change that all Example Vendor internal and external" );
        writer.newLine();
        writer.write( "#    customers must receive, then you should the set or change the default" );
        writer.newLine();
        writer.write( "#    value for a setting by locating the appropriate declaring xconf file using" );
        writer.newLine();
        writer.write( "#    the command 'xconfmanager --describe <propname>' and changing that xconf" );
        writer.newLine();
        writer.write( "#    file." );
        writer.newLine();
        writer.write( "#-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-!-*-" );
        writer.newLine();
        writer.flush();
    }


    /**
     * Write the text block used when the properties file is not declared to be
     * xconf managed.
     */
    private void writeTopUndeclaredWarningBlock( BufferedWriter writer ) throws IOException {

        // Starting with the magic start marker means the whole top block is discarded when the
        // file is next read for preservation.
        writer.write( MAGIC_START_SEPARATOR );
        writer.newLine();
        
        ArrayList specifiedProps = new ArrayList();
        
        ArrayList specifiedUndeclaredProps = new ArrayList();
        
        // Lists the managed names in the same sorted order the properties themselves are written.
        Collection sortedNames = this.asAnalyzedPropertyNamesSorted( propertyInfos_.keySet() );
        
        for ( Iterator ii = sortedNames.iterator(); ii.hasNext(); ) {
            String pn = ( (AnalyzedPropertyName) ii.next() ).getPropertyName();
            specifiedProps.add( pn );
        }
        
        // Collects the user-written keys that are also managed by xconf; the list is filled here
        // but not written to the block.
        sortedNames = this.asAnalyzedPropertyNamesSorted( unmanagedProperties_.keySet() );
        
        for ( Iterator ii = sortedNames.iterator(); ii.hasNext(); ) {
            String pn = ( (AnalyzedPropertyName) ii.next() ).getPropertyName();
            if ( propertyInfos_.keySet().contains( pn ) == true ) {
                specifiedUndeclaredProps.add( pn );
            }
        }

        writer.write( "# WARNING:" );
        writer.newLine();
        writer.write( "#" );
        writer.newLine();
        writer.write( "#    This file has been updated by the xconfmanager tool located in," );
        writer.newLine();
        writer.write( "#    $(wt.home)\\bin but this file is not declared by Example Vendor as being managed" );
        writer.newLine();
        writer.write( "#    via xconf." );
        writer.newLine();
        writer.write( "#" );
        writer.newLine();
        writer.write( "#    To ensure that your settings will be preserved the next time the " );
        writer.newLine();
        writer.write( "#    xconfmanager is run or an installer is used to install a new product or" );
        writer.newLine();
        writer.write( "#    a maintenance update to the currently installed products:" );
        writer.newLine();
        writer.write( "#" );
        writer.newLine();
        writer.write( "#     ****    DO NOT MODIFY THE CONTENTS OF THIS FILE DIRECTLY!    ****" );
        writer.newLine();
        writer.write( "#" );
        writer.newLine();
        writer.write( "#    If you are configuring this installation and you wish to change a value" );
        writer.newLine();
        writer.write( "#    from its default,  edit your site-specific xconf configuration file:" );
        writer.newLine();
        writer.write( "#       " + XconfUtil.getSiteRootXconfFile() );
        writer.newLine();
        writer.write( "#    using the xconfmanager tool located in $(wt.home)"
        	+ System.getProperty("file.separator") + "bin.  You may run the" );
        writer.newLine();
        writer.write( "#    command 'xconfmanager -h' to obtain a usage statement for this tool." );
        writer.newLine();
        writer.newLine();
        // The heading and list appear only when at least one managed property exists.
        if ( specifiedProps.size() > 0 ) {
            writer.write( "#    The following properties are specified in xconfs:" );
            writer.newLine();
            for ( Iterator ii = specifiedProps.iterator(); ii.hasNext(); ) {
                String propName = (String) ii.next();
                writer.write( "#      - " + propName );
                writer.newLine();
            }
        }
        writer.write( "#" );
        writer.newLine();
        // Closing with the end marker means the preserved lines that follow are again kept on the
        // next read.
        writer.write( MAGIC_END_SEPARATOR );
        writer.newLine();
        writer.flush();
    
    }


    /**
     * This method writes the top section of the warning text block that
     * surrounds the xconf managed properties of an undeclared file.
     */
    private void writeUndeclaredWarningStartBlock( BufferedWriter writer ) throws IOException {

        // The managed section is wrapped in the same markers as the top block, so a rewrite
        // replaces it instead of copying it into the preserved content.
        writer.write( MAGIC_START_SEPARATOR );
        writer.newLine();
        writer.write( "#" );
        writer.newLine();
        writer.write( "#     ****    DO NOT MODIFY THE CONTENTS OF THIS FILE DIRECTLY!    ****" );
        writer.newLine();
        writer.write( "#     ****            SEE COMMENT AT TOP FOR DETAILS               ****" );
        writer.newLine();
        writer.write( "#" );
        writer.newLine();
        writer.flush();
    
    }


    /**
     * This method writes the bottom section of the warning text block used
     * when the properties file is undeclared by xconf.
     */
    private void writeUndeclaredWarningEndBlock( BufferedWriter writer ) throws IOException {

        writer.write( "#" );
        writer.newLine();
        writer.write( "#     ****    DO NOT MODIFY THE CONTENTS OF THIS FILE DIRECTLY!    ****" );
        writer.newLine();
        writer.write( "#     ****            SEE COMMENT AT TOP FOR DETAILS               ****" );
        writer.newLine();
        writer.write( "#" );
        writer.newLine();
        // Without this end marker every line after the managed section would be dropped on the
        // next read.
        writer.write( MAGIC_END_SEPARATOR );
        writer.newLine();
        writer.flush();
    
    }


    /**
     * This method returns a collection that contains the given string
     * collection parsed and sorted.
     */
    private Collection asAnalyzedPropertyNamesSorted( Collection names ) {

        // A TreeSet orders by compareTo, so names that compare equal, such as a.b and a.b.0,
        // collapse into one entry.
        TreeSet set = new TreeSet();
        
        for ( Iterator ii = names.iterator(); ii.hasNext(); ) {
            String name = (String) ii.next();
            set.add( new AnalyzedPropertyName( name ) );
        }
        
        return set;
    
    }


    /**
     * A property name split into a base and an optional trailing numeric
     * suffix, so that names sort by base and then by number.
     */
    private class AnalyzedPropertyName implements Comparable {

        private String propertyName_;
        private String base_;
        private long number_ = 0L;

        AnalyzedPropertyName( String propertyName ) {
            propertyName_ = propertyName;
            // Splits a trailing numeric segment only when the name ends in a digit and has a dot;
            // for example "wt.foo.12" gives base "wt.foo" and number 12.
            if ( propertyName_.length() > 0 ) {
                char lastChar = propertyName_.charAt( propertyName_.length() - 1 );
                if ( java.lang.Character.isDigit( lastChar ) == true ) {
                    int dotIndex = propertyName_.lastIndexOf( '.' );
                    if ( dotIndex != -1 ) {
                        String remainder = propertyName_.substring( dotIndex + 1 );
                        try {
                            // A segment such as "x1" in "wt.x1" fails to parse, leaving base_ null
                            // so the full name becomes the base with number 0.
                            number_ = new Long( remainder ).longValue();
                            base_ = propertyName_.substring( 0, dotIndex );
                        } catch ( NumberFormatException ex ) {
                            // the parse of the trailing numeric piece failed, there's nothing to do here
                        }
                    }
                }
            }
            // Any name not split above, including an empty name, uses the whole name as its base.
            if ( base_ != null ) {
            } else {
                base_ = propertyName_;
            }
        }   
              
        public String getPropertyName() { return this.propertyName_; }

        public int compareTo( Object o ) {
        
            if ( this == o ) {
                return 0;
            }
        
            AnalyzedPropertyName rhs = (AnalyzedPropertyName) o;
            int retVal = 0;
            // Case-insensitive comparison groups names that differ only in case; the
            // case-sensitive comparison after it orders such names consistently.
            retVal = this.base_.compareToIgnoreCase( rhs.base_ );
            if ( retVal == 0 ) {
                retVal = this.base_.compareTo( rhs.base_ );
            }
            if ( retVal == 0 ) {
                // Numbers break ties between equal bases, for example 2 minus 10 gives -8, placing
                // x.2 before x.10.
                retVal = (int) ( this.number_ - rhs.number_ );
            }
            return retVal;
        
        }

    }


}
