package com.lorvitec.administration;

import com.lorvitec.au.DirectoryService;
import com.lorvitec.object.factory.Att;
import com.lorvitec.object.factory.Element;
import com.lorvitec.object.factory.Group;
import com.lorvitec.util.IEException;
import com.lorvitec.util.Url;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import javax.naming.InvalidNameException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * Turns a properties file into LDIF and loads it into an LDAP directory. The meta LDIF file names
 * the service entries (<code>dn: ptcServiceName=&lt;service&gt;</code> with their object classes and
 * attributes); each property <code>&lt;service&gt;.&lt;name&gt;=&lt;value&gt;</code> becomes a
 * <code>ptcProperty</code> value of that service's entry. The entries are placed below
 * <code>dc=&lt;host&gt;,...,dc=&lt;top level domain&gt;,&lt;properties base&gt;</code> (the host name's
 * labels), and each service is named after the host name reversed, e.g.
 * <code>com.example.host.servlet</code> for host <code>host.example.com</code>. The text
 * <code>&lt;ldapPropertiesBase&gt;</code> in a property value stands for the properties base.
 */
public class ieprop2ldif {

    private static final Logger LOG = LogR.getLogger( ieprop2ldif.class.getName() );

    private static final String BASE_TOKEN = "<ldapPropertiesBase>";

    private final String propertiesBase;
    private final String propFile;
    private final String hostName;
    private String provider;
    private String principal;
    private String secret;
    private String metaLdifFile;
    private boolean leafOverWrite;
    private String outputFile;

    public ieprop2ldif( String propertiesBase, String propFile, String hostName ) {
        this.propertiesBase = propertiesBase;
        this.propFile = propFile;
        this.hostName = hostName;
    }

    /** The LDAP URL (<code>ldap://host:port</code>) of the directory to load into; none writes the LDIF only. */
    public void setProvider( String provider ) {
        this.provider = provider;
    }

    public void setPrincipal( String principal ) {
        this.principal = principal;
    }

    public void setSecret( String secret ) {
        this.secret = secret;
    }

    public void setMetaLdifFile( String metaLdifFile ) {
        this.metaLdifFile = metaLdifFile;
    }

    /** Whether service entries that exist already get the new attribute values. */
    public void setLeafOverWrite( boolean leafOverWrite ) {
        this.leafOverWrite = leafOverWrite;
    }

    public void setOutputFile( String outputFile ) {
        this.outputFile = outputFile;
    }

    /**
     * Writes the LDIF to the output file and loads it into the directory.
     */
    public void process() throws IEException {
        Properties props = new Properties();
        Group meta;
        try {
            InputStream in = new FileInputStream( propFile );
            try {
                props.load( in );
            }
            finally {
                in.close();
            }
            meta = ldifUtil.ldifstring2group(
                new String( Files.readAllBytes( Paths.get( metaLdifFile ) ), StandardCharsets.UTF_8 ) );
        }
        catch ( IOException e ) {
            throw new IEException( e );
        }

        // the domain entries of the host, top level domain first
        String[] labels = hostName.split( "\\." );
        List<String> domains = new ArrayList<String>();
        String base = propertiesBase;
        String serviceBase = "";
        for ( int i = labels.length - 1; i >= 0; i-- ) {
            base = "dc=" + labels[i] + "," + base;
            domains.add( base );
            serviceBase += ( serviceBase.length() > 0 ? "." : "" ) + labels[i];
        }

        StringBuilder ldif = new StringBuilder();
        for ( int i = 0; i < domains.size(); i++ ) {
            ldif.append( "dn: " ).append( domains.get( i ) ).append( "\n" );
            ldif.append( "objectClass: top\nobjectClass: domain\n" );
            ldif.append( "dc: " ).append( labels[labels.length - 1 - i] ).append( "\n\n" );
        }
        TreeSet<String> unused = new TreeSet<String>( props.stringPropertyNames() );
        for ( Enumeration e = meta.getElements(); e.hasMoreElements(); ) {
            Element element = (Element) e.nextElement();
            String shortName;
            try {
                Rdn rdn = new LdapName( String.valueOf( element.getValue( "dn" ) ) ).getRdn( 0 );
                if ( !rdn.getType().equalsIgnoreCase( "ptcServiceName" ) )
                    throw new InvalidNameException( "not named by ptcServiceName" );
                shortName = rdn.getValue().toString();
            }
            catch ( InvalidNameException ex ) {
                throw new IEException( ex, "meta LDIF entry " + element.getValue( "dn" ) );
            }
            String service = serviceBase + "." + shortName;
            ldif.append( "dn: ptcServiceName=" ).append( service ).append( "," ).append( base ).append( "\n" );
            for ( Enumeration atts = element.getAtts(); atts.hasMoreElements(); ) {
                Att att = (Att) atts.nextElement();
                if ( att.getName().equalsIgnoreCase( "dn" ) || att.getName().equalsIgnoreCase( "ptcServiceName" ) )
                    continue;
                for ( Enumeration v = att.getValues(); v.hasMoreElements(); )
                    ldif.append( att.getName() ).append( ": " ).append( v.nextElement() ).append( "\n" );
            }
            ldif.append( "ptcServiceName: " ).append( service ).append( "\n" );
            for ( String name : new TreeSet<String>( props.stringPropertyNames() ) ) {
                if ( name.startsWith( shortName + "." ) ) {
                    String value = props.getProperty( name ).replace( BASE_TOKEN, propertiesBase );
                    ldif.append( "ptcProperty: " ).append( service ).append( name.substring( shortName.length() ) )
                        .append( "=" ).append( value ).append( "\n" );
                    unused.remove( name );
                }
            }
            ldif.append( "\n" );
        }
        for ( String name : unused )
            LOG.warn( "property " + name + " belongs to no service of " + metaLdifFile + "; not loaded" );

        if ( outputFile != null ) {
            try {
                PrintWriter out = new PrintWriter( new OutputStreamWriter( new FileOutputStream( outputFile ), StandardCharsets.UTF_8 ) );
                out.print( ldif );
                out.close();
                if ( out.checkError() )
                    throw new IOException( "could not write " + outputFile );
            }
            catch ( IOException e ) {
                throw new IEException( e );
            }
        }
        if ( provider != null )
            load( ldifUtil.ldifstring2group( ldif.toString() ), domains.size() );
    }

    /**
     * Adds the entries; of those that exist, only service entries (the leaves, after the first
     * <code>domainCount</code>) are overwritten, and only when asked to.
     */
    private void load( Group entries, int domainCount ) throws IEException {
        Url url = new Url( provider );
        url.setPrincipal( principal );
        url.setSecret( secret );
        DirectoryService ds = new DirectoryService();
        for ( int i = 0; i < entries.getElementCount(); i++ ) {
            Group one = new Group();
            one.addElement( entries.getElementAt( i ) );
            try {
                ds.createObjects( url.toString(), one );
            }
            catch ( IEException e ) {
                if ( !( e.getNestedThrowable() instanceof NameAlreadyBoundException ) )
                    throw e;
                if ( i >= domainCount && leafOverWrite )
                    ds.updateObjects( url.toString(), one, "replace" );
            }
        }
    }
}
