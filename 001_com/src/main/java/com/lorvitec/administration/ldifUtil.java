package com.lorvitec.administration;

import com.lorvitec.object.factory.Att;
import com.lorvitec.object.factory.Element;
import com.lorvitec.object.factory.Group;
import com.lorvitec.util.IEException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Reads LDIF (entries of <code>attribute: value</code> lines, separated by blank lines) into
 * groups whose elements carry the entry's distinguished name as attribute <code>dn</code>.
 */
public class ldifUtil {

    public ldifUtil() {
    }

    /**
     * One element per entry of the LDIF text. Comment lines (<code>#</code>) are skipped, a line
     * beginning with a blank continues the one before, and <code>attribute:: value</code> is
     * base64.
     */
    public static Group ldifstring2group( String ldif ) throws IEException {
        Group group = new Group( "ldif" );
        Element element = null;
        try {
            for ( String line : unfold( ldif ) ) {
                if ( line.trim().length() == 0 ) {
                    element = null;
                    continue;
                }
                int colon = line.indexOf( ':' );
                if ( colon <= 0 )
                    throw new IEException( "LDIF line without attribute name: " + line );
                String name = line.substring( 0, colon ).trim();
                String value;
                if ( line.startsWith( "::", colon ) )
                    value = new String( Base64.getDecoder().decode( line.substring( colon + 2 ).trim() ),
                                        StandardCharsets.UTF_8 );
                else
                    value = line.substring( colon + 1 ).trim();
                if ( name.equalsIgnoreCase( "version" ) && element == null )
                    continue;
                if ( element == null ) {
                    if ( !name.equalsIgnoreCase( "dn" ) )
                        throw new IEException( "LDIF entry does not begin with dn: " + line );
                    element = new Element();
                    group.addElement( element );
                }
                Att att = element.getAtt( name );
                if ( att == null )
                    element.addAtt( new Att( name, value ) );
                else
                    att.addValue( value );
            }
        }
        catch ( IOException e ) {
            throw new IEException( e );
        }
        return group;
    }

    /**
     * The lines of the text, continuation lines joined and comments dropped.
     */
    private static List<String> unfold( String ldif ) throws IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader in = new BufferedReader( new StringReader( ldif ) );
        String line;
        while ( ( line = in.readLine() ) != null ) {
            if ( line.startsWith( "#" ) )
                continue;
            if ( line.startsWith( " " ) && !lines.isEmpty() && lines.get( lines.size() - 1 ).length() > 0 )
                lines.set( lines.size() - 1, lines.get( lines.size() - 1 ) + line.substring( 1 ) );
            else
                lines.add( line );
        }
        return lines;
    }
}
