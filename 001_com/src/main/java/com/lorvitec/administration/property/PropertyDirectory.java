package com.lorvitec.administration.property;

import com.lorvitec.au.DirectoryService;
import com.lorvitec.au.NamingService;
import com.lorvitec.util.Url;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * The service entries (<code>ptcServiceName</code>) of an LDAP directory below a base DN, given as
 * an LDAP URL <code>ldap://[principal:secret@]host:port/base</code>. Lookups that fail return null
 * or no entries; the failure is kept for {@link #getLastException}.
 */
public class PropertyDirectory {

    private static final Logger LOG = LogR.getLogger( PropertyDirectory.class.getName() );

    private final Url url;
    private Exception lastException;

    public PropertyDirectory( String ldapUrl ) {
        url = new Url( ldapUrl );
    }

    /**
     * The directory the naming service of this VM resolves services in.
     */
    public static PropertyDirectory defaultPropertyDirectory() {
        Url u = new Url( NamingService.getDirectoryProvider() );
        u.setDn( NamingService.getSearchBase() );
        return new PropertyDirectory( u.toString() );
    }

    /**
     * The failure of the last lookup, or null when it succeeded.
     */
    public Exception getLastException() {
        return lastException;
    }

    /**
     * The entry of the given DN; a DN relative to the base is completed with it, and a single
     * attribute=value not found as a DN is searched for below the base.
     */
    public PropertyEntry fetchPropertyEntry( String dn ) {
        lastException = null;
        try {
            DirContext ctx = getContext();
            try {
                try {
                    return new PropertyEntry( this, dn, ctx.getAttributes( dn, null ) );
                }
                catch ( NameNotFoundException e ) {
                    String base = getBase();
                    if ( base.length() > 0 && !new LdapName( dn ).startsWith( new LdapName( base ) ) ) {
                        try {
                            String full = dn + "," + base;
                            return new PropertyEntry( this, full, ctx.getAttributes( full, null ) );
                        }
                        catch ( NameNotFoundException e2 ) {
                            // searched for below
                        }
                    }
                    PropertyEntry[] found = search( ctx, "(" + dn + ")" );
                    if ( found.length > 0 )
                        return found[0];
                    throw e;
                }
            }
            finally {
                ctx.close();
            }
        }
        catch ( Exception e ) {
            fail( "fetch " + dn, e );
            return null;
        }
    }

    /**
     * The first entry of the service, or null.
     */
    public PropertyEntry getPropertyEntry( String serviceName ) {
        PropertyEntry[] entries = getPropertyEntries( serviceName );
        return entries.length > 0 ? entries[0] : null;
    }

    /**
     * The entries whose service name or runtime service name is the given one.
     */
    public PropertyEntry[] getPropertyEntries( String serviceName ) {
        return search( "(|(ptcServiceName=" + escape( serviceName ) + ")(ptcRuntimeServiceName=" +
                       escape( serviceName ) + "))" );
    }

    /**
     * All service entries below the base.
     */
    public PropertyEntry[] listAllPropertyEntries() {
        return search( "(ptcServiceName=*)" );
    }

    private PropertyEntry[] search( String filter ) {
        lastException = null;
        try {
            DirContext ctx = getContext();
            try {
                return search( ctx, filter );
            }
            finally {
                ctx.close();
            }
        }
        catch ( Exception e ) {
            fail( "search " + filter, e );
            return new PropertyEntry[0];
        }
    }

    private PropertyEntry[] search( DirContext ctx, String filter ) throws NamingException {
        SearchControls sc = new SearchControls();
        sc.setSearchScope( SearchControls.SUBTREE_SCOPE );
        List<PropertyEntry> entries = new ArrayList<PropertyEntry>();
        NamingEnumeration<SearchResult> results = ctx.search( getBase(), filter, sc );
        while ( results.hasMore() ) {
            SearchResult r = results.next();
            entries.add( new PropertyEntry( this, r.getNameInNamespace(), r.getAttributes() ) );
        }
        return entries.toArray( new PropertyEntry[entries.size()] );
    }

    private String getBase() {
        return url.getDn() != null ? url.getDn() : "";
    }

    private void fail( String what, Exception e ) {
        lastException = e;
        if ( LOG.isDebugEnabled() )
            LOG.debug( "PropertyDirectory " + url.toDisplayString() + ": " + what + " failed", e );
    }

    private static String escape( String value ) {
        return value.replace( "\\", "\\5c" ).replace( "*", "\\2a" ).replace( "(", "\\28" ).replace( ")", "\\29" );
    }

    /**
     * A context bound to the directory server as the URL's principal.
     */
    DirContext getContext() throws NamingException {
        return DirectoryService.getContext( url );
    }
}
