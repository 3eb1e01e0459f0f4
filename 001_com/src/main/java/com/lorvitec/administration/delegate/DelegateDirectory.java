package com.lorvitec.administration.delegate;

import com.lorvitec.au.DirectoryService;
import com.lorvitec.util.Url;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * The repository definitions of an LDAP directory below a base DN, given as an LDAP URL. A
 * repository is named by the <code>dc</code> components of its DN below the base, read from
 * left to right: <code>dc=host,dc=example,dc=com,&lt;base&gt;</code> is the repository
 * <code>host.example.com</code>.
 */
public class DelegateDirectory {

    private static final Logger LOG = LogR.getLogger( DelegateDirectory.class.getName() );

    private static final String REPOSITORY_CLASS = "ptcRepositoryDefinition";

    private final Url url;

    public DelegateDirectory( String ldapUrl ) {
        url = new Url( ldapUrl );
    }

    /**
     * All repository definitions below the base.
     */
    public Repository[] listRepositories() {
        List<Repository> repositories = new ArrayList<Repository>();
        try {
            DirContext ctx = getContext();
            try {
                SearchControls sc = new SearchControls();
                sc.setSearchScope( SearchControls.SUBTREE_SCOPE );
                NamingEnumeration<SearchResult> results =
                    ctx.search( getBase(), "(objectClass=" + REPOSITORY_CLASS + ")", sc );
                while ( results.hasMore() ) {
                    SearchResult r = results.next();
                    repositories.add( new Repository( this, r.getNameInNamespace(), r.getAttributes() ) );
                }
            }
            finally {
                ctx.close();
            }
        }
        catch ( NamingException e ) {
            LOG.error( "Cannot list the repositories of " + url.toDisplayString(), e );
        }
        return repositories.toArray( new Repository[repositories.size()] );
    }

    /**
     * The repository of the given name, or null when there is none.
     */
    public Repository getRepository( String name ) {
        StringBuilder dn = new StringBuilder();
        for ( String label : name.split( "\\." ) )
            dn.append( dn.length() > 0 ? "," : "" ).append( "dc=" ).append( label );
        if ( getBase().length() > 0 )
            dn.append( ',' ).append( getBase() );
        Attributes attrs = (Attributes) lookup( dn.toString() );
        Attribute oc = attrs != null ? attrs.get( "objectClass" ) : null;
        try {
            for ( int i = 0; oc != null && i < oc.size(); i++ )
                if ( REPOSITORY_CLASS.equalsIgnoreCase( String.valueOf( oc.get( i ) ) ) )
                    return new Repository( this, dn.toString(), attrs );
        }
        catch ( NamingException e ) {
            LOG.error( "Cannot read repository " + dn, e );
        }
        return null;
    }

    /**
     * The attributes of the entry of the DN, or null when there is no such entry.
     */
    public Object lookup( String dn ) {
        try {
            DirContext ctx = getContext();
            try {
                return ctx.getAttributes( dn, null );
            }
            finally {
                ctx.close();
            }
        }
        catch ( NamingException e ) {
            if ( LOG.isDebugEnabled() )
                LOG.debug( "lookup of " + dn + " failed", e );
            return null;
        }
    }

    /**
     * The attributes of the entry defining a repository type: an entry below the base that
     * carries the type as <code>ptcRepositoryType</code> and is no repository itself.
     */
    Object findRepositoryType( String type ) {
        try {
            DirContext ctx = getContext();
            try {
                SearchControls sc = new SearchControls();
                sc.setSearchScope( SearchControls.SUBTREE_SCOPE );
                NamingEnumeration<SearchResult> results = ctx.search( getBase(),
                    "(&(ptcRepositoryType={0})(!(objectClass=" + REPOSITORY_CLASS + ")))", new Object[] { type }, sc );
                return results.hasMore() ? results.next().getAttributes() : null;
            }
            finally {
                ctx.close();
            }
        }
        catch ( NamingException e ) {
            LOG.error( "Cannot look up repository type " + type, e );
            return null;
        }
    }

    private String getBase() {
        return url.getDn() != null ? url.getDn() : "";
    }

    /**
     * A context bound to the directory server as the URL's principal.
     */
    DirContext getContext() throws NamingException {
        return DirectoryService.getContext( url );
    }
}
