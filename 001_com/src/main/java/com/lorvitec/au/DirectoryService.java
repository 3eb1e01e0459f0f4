/*
 * Maps LDAP URLs onto JNDI searches, adds and modifications, turning search results into Group
 * elements and Group elements back into attribute sets. Each public operation parses the URL,
 * opens its own context through getContext, does its work and closes that context in a finally
 * block, so no connection is held between calls. The element attribute dn carries the entry's name
 * both ways: queryObjects writes it, getDn reads it back, and toAttributes leaves it out of what
 * is stored. Any NamingException is rethrown wrapped in an IEException.
 */
package com.lorvitec.au;

import com.lorvitec.jndi.DirContextWrapper;
import com.lorvitec.object.factory.Att;
import com.lorvitec.object.factory.Element;
import com.lorvitec.object.factory.Group;
import com.lorvitec.util.IEException;
import com.lorvitec.util.Url;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Reads and writes directory entries given by LDAP URLs
 * (<code>ldap://[principal:secret@]host:port/dn?attributes?scope?filter</code>) as groups: each
 * entry is an element whose attribute <code>dn</code> holds its distinguished name. A failure is
 * thrown as an <code>IEException</code> whose nested throwable is the <code>NamingException</code>.
 */
public class DirectoryService {

    /**
     * Element attribute reserved for the entry's distinguished name; toAttributes matches it
     * without regard to case.
     */
    private static final String DN = "dn";

    public DirectoryService() {
    }

    /**
     * The entries the URL selects: its DN searched with its scope (base when none), filter
     * (every entry when none) and attributes (all when none).
     */
    public Group queryObjects( String ldapUrl ) throws IEException {
        Url url = new Url( ldapUrl );
        SearchControls sc = new SearchControls();
        String scope = url.getScope();
        // Only sub and one, in any case, widen the search; a null or any other scope, such as base
        // or subtree, reads just the named entry.
        sc.setSearchScope( "sub".equalsIgnoreCase( scope ) ? SearchControls.SUBTREE_SCOPE
                           : "one".equalsIgnoreCase( scope ) ? SearchControls.ONELEVEL_SCOPE
                           : SearchControls.OBJECT_SCOPE );
        String attrs = url.getAttributes();
        // A list such as "cn , mail" yields {cn, mail}; a blank list leaves the returning
        // attributes unset, so all attributes come back.
        if ( attrs != null && attrs.trim().length() > 0 )
            sc.setReturningAttributes( attrs.trim().split( "\\s*,\\s*" ) );
        String filter = url.getFilter();
        if ( filter == null || filter.trim().length() == 0 )
            filter = "(objectClass=*)";
        Group group = new Group( "ldap" );
        try {
            DirContext ctx = getContext( url );
            try {
                NamingEnumeration<SearchResult> results =
                    ctx.search( url.getDn() != null ? url.getDn() : "", filter, sc );
                while ( results.hasMore() ) {
                    SearchResult r = results.next();
                    Element element = new Element();
                    // The full name from getNameInNamespace goes in first, ahead of the entry's
                    // own attributes, so later reads of dn find it.
                    element.addAtt( new Att( DN, r.getNameInNamespace() ) );
                    NamingEnumeration<? extends Attribute> e = r.getAttributes().getAll();
                    while ( e.hasMore() ) {
                        Attribute a = e.next();
                        Att att = new Att( a.getID() );
                        // Every value of a multivalued attribute is copied, in the order the
                        // server returned them.
                        for ( int i = 0; i < a.size(); i++ )
                            att.addValue( a.get( i ) );
                        element.addAtt( att );
                    }
                    group.addElement( element );
                }
            }
            finally {
                // Closing here also runs when the result enumeration throws partway, so a partly
                // read search still frees its context.
                ctx.close();
            }
        }
        catch ( NamingException e ) {
            throw new IEException( e );
        }
        return group;
    }

    /**
     * Adds an entry for each element of the group, named by its <code>dn</code> (else by the
     * URL's DN).
     */
    public void createObjects( String ldapUrl, Group group ) throws IEException {
        Url url = new Url( ldapUrl );
        try {
            DirContext ctx = getContext( url );
            try {
                for ( Enumeration e = group.getElements(); e.hasMoreElements(); ) {
                    Element element = (Element) e.nextElement();
                    // createSubcontext returns a context for the new entry, closed at once since
                    // only the entry is wanted. Entries are added in group order; a failure stops
                    // the loop and leaves earlier entries in place.
                    ctx.createSubcontext( new LdapName( getDn( element, url ) ), toAttributes( element ) ).close();
                }
            }
            finally {
                ctx.close();
            }
        }
        catch ( NamingException e ) {
            throw new IEException( e );
        }
    }

    /**
     * Changes the entries of the group's elements: mode <code>replace</code> replaces their
     * attributes' values, <code>add</code> adds the values, <code>delete</code> removes them.
     */
    public void updateObjects( String ldapUrl, Group group, String mode ) throws IEException {
        Url url = new Url( ldapUrl );
        // Any other mode, including null or a misspelling, falls back to replace.
        int op = "add".equalsIgnoreCase( mode ) ? DirContext.ADD_ATTRIBUTE
                 : "delete".equalsIgnoreCase( mode ) ? DirContext.REMOVE_ATTRIBUTE
                 : DirContext.REPLACE_ATTRIBUTE;
        try {
            DirContext ctx = getContext( url );
            try {
                for ( Enumeration e = group.getElements(); e.hasMoreElements(); ) {
                    Element element = (Element) e.nextElement();
                    List<ModificationItem> mods = new ArrayList<ModificationItem>();
                    // Each stored attribute of the element becomes one modification with the same
                    // operation; per JNDI, removing or replacing an attribute given with no values
                    // clears the whole attribute.
                    NamingEnumeration<? extends Attribute> attrs = toAttributes( element ).getAll();
                    while ( attrs.hasMore() )
                        mods.add( new ModificationItem( op, attrs.next() ) );
                    // All changes of one element go in a single call; an element without dn
                    // targets the URL's DN instead.
                    ctx.modifyAttributes( new LdapName( getDn( element, url ) ),
                                          mods.toArray( new ModificationItem[mods.size()] ) );
                }
            }
            finally {
                ctx.close();
            }
        }
        catch ( NamingException e ) {
            throw new IEException( e );
        }
    }

    /**
     * The DN in a normal form (no blanks around separators) for comparisons; a text that is no
     * DN is returned as it is.
     */
    public static String normalizeDN( String dn ) {
        if ( dn == null )
            return null;
        try {
            LdapName name = new LdapName( dn );
            StringBuilder sb = new StringBuilder();
            // LdapName indexes RDNs from the rightmost, so counting down rebuilds the usual
            // left-to-right order, e.g. "cn = a , o = b" becomes cn=a,o=b. Type case is kept, so
            // CN=a and cn=a still differ.
            for ( int i = name.size() - 1; i >= 0; i-- ) {
                Rdn rdn = name.getRdn( i );
                sb.append( rdn.getType() ).append( '=' ).append( Rdn.escapeValue( rdn.getValue() ) );
                if ( i > 0 )
                    sb.append( ',' );
            }
            return sb.toString();
        }
        catch ( Exception e ) {
            // A text LdapName cannot parse only loses its leading and trailing blanks.
            return dn.trim();
        }
    }

    private static String getDn( Element element, Url url ) {
        Object dn = element.getValue( DN );
        return dn != null ? dn.toString() : url.getDn();
    }

    private static Attributes toAttributes( Element element ) {
        // Attribute IDs ignore case here, so Mail and mail collapse into one and the later Att
        // wins.
        Attributes attrs = new BasicAttributes( true );
        for ( Enumeration e = element.getAtts(); e.hasMoreElements(); ) {
            Att att = (Att) e.nextElement();
            // The DN names the entry and is never written as an attribute of it.
            if ( DN.equalsIgnoreCase( att.getName() ) )
                continue;
            Attribute a = new BasicAttribute( att.getName() );
            for ( Enumeration v = att.getValues(); v.hasMoreElements(); )
                a.add( v.nextElement() );
            attrs.put( a );
        }
        return attrs;
    }

    /**
     * A context bound to the directory server as the URL's principal.
     */
    public static DirContext getContext( Url url ) throws NamingException {
        Hashtable<String, String> env = new Hashtable<String, String>();
        // The JDK's own LDAP provider serves every context.
        env.put( Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory" );
        env.put( Context.PROVIDER_URL, url.getProviderUrl() );
        // Credentials are set only when both principal and secret are present; otherwise none are
        // passed.
        if ( url.getPrincipal() != null && url.getSecret() != null ) {
            env.put( Context.SECURITY_PRINCIPAL, url.getPrincipal() );
            env.put( Context.SECURITY_CREDENTIALS, url.getSecret() );
        }
        // Each call yields a new context that the caller owns and must close, as every method here
        // does in a finally block.
        DirContextWrapper ctx = new DirContextWrapper( env );
        ctx.setService( url.getProviderUrl() );
        return ctx;
    }
}
