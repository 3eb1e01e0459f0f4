/*
 * Checks an LDAP directory for a base distinguished name, set either from command-line flags or
 * through the setters. Each public check first copies the host, port, base, principal and secret
 * fields into the shared Url through setUrl. It then opens a JNDI directory context from that Url
 * with getInitialContext, runs its lookup and closes the context in a finally block. validateDn
 * reports whether the name already exists and, when it does not, checks that every component of
 * the name is supported by the LdapEntry mapping. Failures of the public checks reach callers as
 * ConfigException.
 */
package com.lorvitec.ieinstall;

import com.lorvitec.exception.fatal.IEMalformedLdapDnException;
import com.lorvitec.object.factory.Element;
import com.lorvitec.util.IEException;
import com.lorvitec.util.LdapDn;
import com.lorvitec.util.LdapDnNameComponent;
import com.lorvitec.util.LdapEntry;
import com.lorvitec.util.Url;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class LdapVerify
{
    /**
     * Result codes of validateDn; main prints "exists" only for LDAP_ALREADY_EXISTS.
     */
    public static final int DOES_NOT_EXIST = 0;
    public static final int LDAP_ALREADY_EXISTS = 1;
    private String hostName = "localhost";
    private String port = "389";
    private String base = "";
    private String principal = "";
    private String secret = "";
    /**
     * Shared by all checks and refilled from the fields by each setUrl call, so getProviderUrl and
     * toDisplayString show the values from the most recent check or getLdapUri call.
     */
    private Url ldapUri = new Url();

    /**
     * Reads flag/value pairs in any order, and a repeated flag overwrites the earlier value. A
     * flag given as the last argument has no value and is skipped, keeping its default. Any other
     * word raises ConfigException, e.g. for "-host h extra".
     */
    public LdapVerify(String[] args) throws ConfigException
    {
        int i = 0;
        while (i < args.length)
        {
            if (args[i].equals("-host"))
            {
                if (i < args.length - 1)
                {
                    hostName = args[++i];
                }
            }
            else if (args[i].equals("-port"))
            {
                if (i < args.length - 1)
                {
                    port = args[++i];
                }
            }
            else if (args[i].equals("-base"))
            {
                if (i < args.length - 1)
                {
                    base = args[++i];
                }
            }
            else if (args[i].equals("-principal"))
            {
                if (i < args.length - 1)
                {
                    principal = args[++i];
                }
            }
            else if (args[i].equals("-secret"))
            {
                if (i < args.length - 1)
                {
                    secret = args[++i];
                }
            }
            else
            {
                throw new ConfigException("unexpected parameter \"" + args[i] + "\"");
            }
            // Steps past the flag, or past its value when ++i already consumed the flag.
            i++;
        }
    }

    public LdapVerify(String hostName, String port, String base)
    {
        this.hostName = hostName;
        this.port = port;
        this.base = base;
    }

    /**
     * Succeeds only if the base DN can be looked up; the object returned by the lookup is
     * discarded.
     */
    public void lookupObject() throws ConfigException
    {
        try
        {
            setUrl();
            DirContext ctx = (DirContext) getInitialContext(ldapUri);
            try
            {
                lookupObject(ctx, ldapUri);
            }
            finally
            {
                // Closed even when the lookup throws, so a failed check does not leave the context
                // open.
                ctx.close();
            }
        }
        catch (Exception ex)
        {
            // ConfigException from the helpers passes through unchanged. Anything else is wrapped,
            // such as NumberFormatException from a non-numeric port in setUrl.
            if (ex instanceof ConfigException)
            {
                throw (ConfigException) ex;
            }
            throw new ConfigException(ex);
        }
    }

    public int validateDn() throws ConfigException
    {
        try
        {
            setUrl();
            DirContext ctx = (DirContext) getInitialContext(ldapUri);
            int r;
            try
            {
                r = validateDn(ctx, ldapUri);
            }
            finally
            {
                ctx.close();
            }
            return r;
        }
        catch (Exception ex)
        {
            if (ex instanceof ConfigException)
            {
                throw (ConfigException) ex;
            }
            throw new ConfigException(ex);
        }
    }

    /**
     * Only opens and closes a context, so it succeeds when the server at host and port accepts the
     * connection and credentials; no entry is looked up.
     */
    public void testSchema() throws ConfigException
    {
        try
        {
            setUrl();
            DirContext ctx = (DirContext) getInitialContext(ldapUri);
            ctx.close();
        }
        catch (Exception ex)
        {
            throw new ConfigException(ex);
        }
    }

    /**
     * Must run before getInitialContext; Integer.parseInt throws NumberFormatException for a port
     * such as "38a" or an empty string.
     */
    private void setUrl()
    {
        ldapUri.setScheme("ldap");
        ldapUri.setDn(base);
        ldapUri.setHost(hostName);
        ldapUri.setPort(Integer.parseInt(port));
        ldapUri.setPrincipal(principal);
        ldapUri.setSecret(secret);
    }

    /**
     * A missing name and any other naming error both become ConfigException, so callers cannot
     * tell them apart by type.
     */
    private Object lookupObject(Context context, Url ldapUri) throws ConfigException
    {
        Object o = null;
        try
        {
            o = context.lookup(ldapUri.getDn());
        }
        catch (NameNotFoundException ex)
        {
            throw new ConfigException(ex);
        }
        catch (NamingException ex1)
        {
            throw new ConfigException(ex1);
        }
        return o;
    }

    /**
     * Decides existence by lookup. A found entry returns LDAP_ALREADY_EXISTS at once, while
     * NameNotFoundException leads to the component check and DOES_NOT_EXIST. Any other lookup
     * failure, such as a refused bind, becomes a ConfigException.
     */
    private int validateDn(DirContext ctx, Url ldapUri) throws ConfigException
    {
        Object o = null;
        String dn = ldapUri.getDn();
        boolean parentContextExists = false;
        try
        {
            o = ctx.lookup(dn);
        }
        catch (NameNotFoundException notfoundEx)
        {
            parentContextExists = true;
        }
        catch (Exception ex)
        {
            throw new ConfigException(ex);
        }

        if (parentContextExists)
        {
            LdapDn ldapDn = null;
            try
            {
                ldapDn = new LdapDn(dn);
            }
            catch (IEMalformedLdapDnException mfex)
            {
                throw new ConfigException(new IEMalformedLdapDnException("Syntax error in ldap distinguished name: " + dn), "Ldap distinguished name error");
            }
            catch (Exception ex)
            {
                throw new ConfigException(ex);
            }
            // Every component's string form must map to an element; the first unsupported one ends
            // the check with an error.
            for (int i = 0; i < ldapDn.size(); i++)
            {
                LdapDnNameComponent component = ldapDn.getNameComponentAt(i);
                // Validate component against the supported set
                Element elem = null;
                String s = component.toString();
                try
                {
                    elem = LdapEntry.dn2element(s);
                }
                catch (IEException ex)
                {
                    throw new ConfigException(ex);
                }
                if (elem == null)
                {
                    throw new ConfigException(new IEMalformedLdapDnException("Unsupported distinguished name component: " + s), "Ldap distinguished name error");
                }
            }
        }
        else
        {
            return LDAP_ALREADY_EXISTS;
        }
        return DOES_NOT_EXIST;
    }

    /**
     * Builds the JNDI environment for the JDK's LDAP context factory with simple authentication
     * and LDAP protocol version 3.
     */
    private static Context getInitialContext(Url uri) throws ConfigException
    {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        // Without a DN no provider URL is set, leaving JNDI to its own default.
        if (uri.getDn() != null)
        {
            env.put(Context.PROVIDER_URL, uri.getProviderUrl());
        }
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        // Credentials are added only when both are non-null; with only one set, neither is passed.
        if (uri.getPrincipal() != null && uri.getSecret() != null)
        {
            env.put(Context.SECURITY_PRINCIPAL, uri.getPrincipal());
            env.put(Context.SECURITY_CREDENTIALS, uri.getSecret());
        }
        env.put("java.naming.ldap.version", "3"); // try for Version 3
        try
        {
            return new InitialDirContext(env);
        }
        catch (NamingException ex)
        {
            throw new ConfigException(ex);
        }
    }

    /**
     * Prints whether the base DN exists. Failures show as the exception text followed by the
     * usage, which exits with status 1.
     */
    public static void main(String[] args)
    {
        try
        {
            LdapVerify lv = new LdapVerify(args);
            // validateDn runs before println, so a failure prints nothing to standard output and
            // goes to usage.
            System.out.println(lv.getBase() + (lv.validateDn() == LDAP_ALREADY_EXISTS ? ": exists" : ": does not exist"));
        }
        catch (Exception ex)
        {
            System.err.println(ex);
            usage();
        }

    }

    public static void usage()
    {
        System.err.println("java com.lorvitec.ieinstall.LdapVerify");
        System.err.println("\t-host <host name> - localhost");
        System.err.println("\t-port <port> - default 389");
        System.err.println("\t-base <base dn to verify>");
        System.err.println("\t-principal <dn of principal>");
        System.err.println("\t-secret <credential of user");
        System.exit(1);
    }

    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    public String getHostName()
    {
        return hostName;
    }

    public void setPort(String port)
    {
        this.port = port;
    }

    public String getPort()
    {
        return port;
    }

    public void setBase(String base)
    {
        this.base = base;
    }

    public String getBase()
    {
        return base;
    }

    public void setPrincipal(String principal)
    {
        this.principal = principal;
    }

    public String getPrincipal()
    {
        return principal;
    }

    public void setSecret(String secret)
    {
        this.secret = secret;
    }

    public String getSecret()
    {
        return secret;
    }

    /**
     * Unlike getProviderUrl and toDisplayString, this refreshes the Url from the fields first, so
     * it reflects setters called since the last check. A non-numeric port throws
     * NumberFormatException here without wrapping.
     */
    public String getLdapUri()
    {
        setUrl();
        return ldapUri.toString();
    }

    /**
     * Reads the Url as last filled by setUrl; before any check or getLdapUri call it reflects the
     * Url's initial state.
     */
    public String getProviderUrl()
    {
        return ldapUri.getProviderUrl();
    }

    public String toDisplayString()
    {
        return ldapUri.toDisplayString();
    }
}
