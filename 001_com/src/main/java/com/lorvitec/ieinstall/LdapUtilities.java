/*
 * Installer helper that talks to one LDAP directory server through JNDI, configured by the
 * setters, which must be called before the operations. Each public operation opens a fresh context
 * with getContext, bound as ldapUser or anonymously, does one create, read, search or write probe,
 * and closes the context in a finally block, even on failure. No connection is kept between calls.
 * A NamingException is wrapped in IEException, except for a few subtypes that mean an answer:
 * CommunicationException gives false in ldapServerActive, NoPermissionException gives false in
 * isWriteable, and NameNotFoundException gives null in getEntry.
 */
package com.lorvitec.ieinstall;

import com.lorvitec.jndi.DirContextWrapper;
import com.lorvitec.util.IEException;

import java.util.Hashtable;
import java.util.Locale;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Checks and entries of an LDAP directory for the installer: the base DN, the administrator and
 * user entries. Failures are thrown as <code>IEException</code> with the
 * <code>NamingException</code> nested.
 */
public class LdapUtilities
{
    /**
     * Defaults used when the setters are not called. The port stays a string because it is only
     * concatenated into the provider URL.
     */
    private String ldapHostname = "localhost";
    private String ldapPort = "389";
    private String ldapUser;
    private String ldapPassword;
    private String ldapBaseDn;
    private String wcadminDn;

    public LdapUtilities()
    {
    }

    public void setLdapHostname(String ldapHostname) { this.ldapHostname = ldapHostname; }
    public void setLdapPort(String ldapPort) { this.ldapPort = ldapPort; }
    public void setLdapUser(String ldapUser) { this.ldapUser = ldapUser; }
    public void setLdapPassword(String ldapPassword) { this.ldapPassword = ldapPassword; }
    public void setLdapBaseDn(String ldapBaseDn) { this.ldapBaseDn = ldapBaseDn; }
    public void setWcadminDn(String wcadminDn) { this.wcadminDn = wcadminDn; }

    /**
     * Creates the entry of the base DN, with the object class its naming attribute calls for.
     */
    public void createDn() throws IEException
    {
        try {
            // LdapName keeps RDNs right to left, so index size()-1 is the leftmost component. For
            // ou=People,dc=example,dc=com that is ou=People. The base DN needs at least one
            // component, or getRdn fails. A malformed DN throws InvalidNameException, which is
            // wrapped like any NamingException.
            LdapName name = new LdapName(ldapBaseDn);
            Rdn rdn = name.getRdn(name.size() - 1);
            // Lower-cased with Locale.ENGLISH so the comparisons below do not depend on the
            // default locale.
            String type = rdn.getType().toLowerCase(Locale.ENGLISH);
            // Chooses the structural class from the naming attribute. For dc=example,dc=com the
            // type is dc, so the class is domain. Any type not listed, such as ou or cn, falls
            // back to organizationalUnit.
            String objectClass = type.equals("dc") ? "domain"
                : type.equals("o") ? "organization"
                : type.equals("c") ? "country"
                : type.equals("l") ? "locality"
                : "organizationalUnit";
            // true makes attribute IDs case-insensitive, so a lookup such as get("cn") also
            // matches an ID stored as CN.
            Attributes attrs = new BasicAttributes(true);
            BasicAttribute oc = new BasicAttribute("objectClass", "top");
            oc.add(objectClass);
            attrs.put(oc);
            // The naming attribute must also be present in the entry, with the RDN's value.
            attrs.put(rdn.getType(), rdn.getValue().toString());
            DirContext ctx = getContext(ldapUser, ldapPassword);
            try {
                // The context returned for the new entry is closed at once. An existing entry
                // makes the call throw NameAlreadyBoundException, which is wrapped like other
                // errors.
                ctx.createSubcontext(name, attrs).close();
            }
            finally {
                ctx.close();
            }
        }
        catch (NamingException e) {
            throw new IEException(e);
        }
    }

    /**
     * Creates the entry of the site administrator.
     */
    public void createWcAdmin(String dn, String password) throws IEException
    {
        createUser(dn, password);
    }

    /**
     * Creates a person entry (<code>inetOrgPerson</code>) with the password, named by its
     * <code>uid</code> (or <code>cn</code>) component.
     */
    public void createUser(String dn, String password) throws IEException
    {
        try {
            LdapName name = new LdapName(dn);
            // The value of the leftmost RDN. For uid=jdoe,ou=People,dc=example,dc=com it is jdoe.
            // It becomes the naming attribute, sn, and cn unless the RDN is itself cn.
            String id = name.getRdn(name.size() - 1).getValue().toString();
            Attributes attrs = new BasicAttributes(true);
            BasicAttribute oc = new BasicAttribute("objectClass", "top");
            oc.add("person");
            oc.add("organizationalPerson");
            oc.add("inetOrgPerson");
            attrs.put(oc);
            attrs.put(name.getRdn(name.size() - 1).getType(), id);
            // cn and sn are required by the person class. cn is only added when the RDN did not
            // already supply it; the lookup matches regardless of case.
            if (attrs.get("cn") == null)
                attrs.put("cn", id);
            attrs.put("sn", id);
            attrs.put("userPassword", password);
            DirContext ctx = getContext(ldapUser, ldapPassword);
            try {
                ctx.createSubcontext(name, attrs).close();
            }
            finally {
                ctx.close();
            }
        }
        catch (NamingException e) {
            throw new IEException(e);
        }
    }

    /**
     * Whether the entry of the base DN exists.
     */
    public boolean dnExists() throws IEException
    {
        // Only a missing entry gives false; any other failure, such as bad credentials, is thrown.
        return getEntry(ldapBaseDn) != null;
    }

    /**
     * Whether the administrator DN names an existing person entry.
     */
    public boolean validWcadmin() throws IEException
    {
        Attributes attrs = getEntry(wcadminDn);
        // A missing entry or an entry without objectClass leaves oc null, so the loop does not run
        // and the result is false.
        Attribute oc = attrs != null ? attrs.get("objectClass") : null;
        try {
            // The values are compared case-insensitively, and the first value equal to person or
            // inetOrgPerson returns true. Reading a value can throw NamingException, which is why
            // the loop sits in a try.
            for (int i = 0; oc != null && i < oc.size(); i++)
                if ("person".equalsIgnoreCase(String.valueOf(oc.get(i))) || "inetOrgPerson".equalsIgnoreCase(String.valueOf(oc.get(i))))
                    return true;
        }
        catch (NamingException e) {
            throw new IEException(e);
        }
        return false;
    }

    /**
     * Whether the entry of the administrator DN has the attribute.
     */
    public boolean containsAttribute(String attribute) throws IEException
    {
        Attributes attrs = getEntry(wcadminDn);
        // Gives false both when the entry is missing and when the entry lacks the attribute.
        return attrs != null && attrs.get(attribute) != null;
    }

    /**
     * The number of entries below the base DN that match the administrator DN taken as a filter
     * (such as <code>uid=Administrator</code>).
     */
    public int matchingEntries() throws IEException
    {
        try {
            DirContext ctx = getContext(ldapUser, ldapPassword);
            try {
                SearchControls sc = new SearchControls();
                sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
                // An empty array asks for no attributes, so only the matches are transferred and
                // counted.
                sc.setReturningAttributes(new String[0]);
                int n = 0;
                // The administrator value is wrapped in parentheses to form the filter, so
                // uid=Administrator becomes (uid=Administrator). The search runs over the whole
                // subtree under the base DN.
                NamingEnumeration e = ctx.search(ldapBaseDn, "(" + wcadminDn + ")", sc);
                // hasMore can throw, for example when a server limit is hit; that error is wrapped
                // and no partial count is returned.
                while (e.hasMore()) {
                    e.next();
                    n++;
                }
                return n;
            }
            finally {
                ctx.close();
            }
        }
        catch (NamingException e) {
            throw new IEException(e);
        }
    }

    /**
     * Whether a directory server answers at the host and port.
     */
    public boolean ldapServerActive() throws IEException
    {
        try {
            // Uses an anonymous context, so the answer does not depend on the configured
            // credentials.
            getContext(null, null).close();
            return true;
        }
        catch (CommunicationException e) {
            // Only a CommunicationException counts as no server. Any other NamingException is
            // wrapped and thrown.
            return false;
        }
        catch (NamingException e) {
            throw new IEException(e);
        }
    }

    /**
     * Whether the user may write below the base DN: an entry is added there and removed again.
     */
    public boolean isWriteable() throws IEException
    {
        try {
            DirContext ctx = getContext(ldapUser, ldapPassword);
            try {
                LdapName probe = new LdapName(ldapBaseDn);
                // LdapName.add appends the RDN as the leftmost component, which gives
                // ou=write-check-<nanos>,<base DN>. The nanoTime suffix keeps repeated probes from
                // colliding with an entry left behind.
                probe.add(new Rdn("ou", "write-check-" + System.nanoTime()));
                Attributes attrs = new BasicAttributes(true);
                BasicAttribute oc = new BasicAttribute("objectClass", "top");
                oc.add("organizationalUnit");
                attrs.put(oc);
                attrs.put("ou", probe.getRdn(probe.size() - 1).getValue().toString());
                ctx.createSubcontext(probe, attrs).close();
                // The probe entry is removed straight away. If that removal fails, the error
                // propagates and the probe entry stays in the directory.
                ctx.destroySubcontext(probe);
                return true;
            }
            finally {
                ctx.close();
            }
        }
        catch (javax.naming.NoPermissionException e) {
            // NoPermissionException, from the create or the removal, means the user lacks write
            // rights. Other errors, such as a missing base DN, are thrown wrapped.
            return false;
        }
        catch (NamingException e) {
            throw new IEException(e);
        }
    }

    /** The attributes of the entry, or null when there is none. */
    private Attributes getEntry(String dn) throws IEException
    {
        try {
            DirContext ctx = getContext(ldapUser, ldapPassword);
            try {
                // A null attribute list asks for all attributes of the entry.
                return ctx.getAttributes(dn, null);
            }
            finally {
                ctx.close();
            }
        }
        catch (NameNotFoundException e) {
            return null;
        }
        catch (NamingException e) {
            throw new IEException(e);
        }
    }

    private DirContext getContext(String user, String password) throws NamingException
    {
        // Binds to the configured host and port.
        return getContext(ldapHostname, ldapPort, user, password);
    }

    /**
     * A context bound to the server as the user (anonymous when none).
     */
    static DirContext getContext(String host, String port, String user, String password) throws NamingException
    {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://" + host + ":" + port);
        // A null or empty user sets no security properties, which means an anonymous bind. A null
        // password with a user is sent as an empty string.
        if (user != null && user.length() > 0) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, user);
            env.put(Context.SECURITY_CREDENTIALS, password != null ? password : "");
        }
        DirContextWrapper ctx = new DirContextWrapper(env);
        ctx.setService("ldap://" + host + ":" + port);
        return ctx;
    }
}
