/*
 * Builds one attribute set from the configured values and writes it to the properties directory
 * through LdapUtilities.getContext. The entry is created, or, when it already exists, its
 * attributes are replaced. All setters must run before createService. windchillHostname and
 * adapterName are needed whenever fullAdapterName is null or empty.
 */
package com.lorvitec.ieinstall;

import com.lorvitec.util.IEException;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Writes the service entry of a JNDI adapter to a user directory into the properties directory:
 * <code>ptcServiceName=&lt;service&gt;,&lt;properties base&gt;</code> with the directory's provider URL
 * and search base and the attribute mappings as <code>ptcProperty</code> values. The service is
 * named by the full adapter name, else by the application host's domain reversed (without the host
 * label) and the adapter name, e.g. <code>com.example.Ldap</code> for host
 * <code>host.example.com</code>.
 */
public class WindchillLdapService
{
    private String ldapHostname = "localhost";
    private String ldapPort = "389";
    private String ldapUser;
    private String ldapPassword;
    private String propertiesBaseDn;
    private String userDirectoryHostName;
    private String userDirectoryPort;
    private String userDirectoryBaseDn;
    private String windchillHostname;
    private String adapterName;
    private String fullAdapterName;
    /**
     * Starts empty, so createService works without setAttributeMappings. Each key and value is
     * turned into text by concatenation. Passing null to the setter makes createService fail when
     * it enumerates the keys.
     */
    private Hashtable attributeMappings = new Hashtable();

    public WindchillLdapService()
    {
    }

    public void setLdapHostname(String ldapHostname) { this.ldapHostname = ldapHostname; }
    public void setLdapPort(String ldapPort) { this.ldapPort = ldapPort; }
    public void setLdapUser(String ldapUser) { this.ldapUser = ldapUser; }
    public void setLdapPassword(String ldapPassword) { this.ldapPassword = ldapPassword; }
    public void setPropertiesBaseDn(String propertiesBaseDn) { this.propertiesBaseDn = propertiesBaseDn; }
    public void setUserDirectoryHostName(String host) { this.userDirectoryHostName = host; }
    public void setUserDirectoryPort(String port) { this.userDirectoryPort = port; }
    public void setUserDirectoryBaseDn(String baseDn) { this.userDirectoryBaseDn = baseDn; }
    public void setWindchillHostname(String windchillHostname) { this.windchillHostname = windchillHostname; }
    public void setAdapterName(String adapterName) { this.adapterName = adapterName; }
    public void setFullAdapterName(String fullAdapterName) { this.fullAdapterName = fullAdapterName; }
    public void setAttributeMappings(Hashtable attributeMappings) { this.attributeMappings = attributeMappings; }

    /**
     * Creates the service entry; an existing one gets the new values.
     */
    public void createService() throws IEException
    {
        String service = getServiceName();
        // Case-insensitive attribute IDs, the same as in LdapUtilities.
        Attributes attrs = new BasicAttributes(true);
        BasicAttribute oc = new BasicAttribute("objectClass", "top");
        oc.add("ptcApplicationProperties");
        oc.add("ptcApplicationService");
        oc.add("ptcLorviTecAdapter");
        attrs.put(oc);
        // ptcServiceName is also the naming attribute of the DN built below, so the entry's RDN
        // value and this attribute agree.
        attrs.put("ptcServiceName", service);
        attrs.put("ptcRuntimeServiceName", service);
        attrs.put("ptcMetaType", "JNDI Adapter");
        attrs.put("ptcServiceClassName", "com.lorvitec.jndi.JNDIAdapterImpl");
        BasicAttribute props = new BasicAttribute("ptcProperty");
        props.add(service + ".java.naming.provider.url=ldap://" + userDirectoryHostName + ":" + userDirectoryPort);
        props.add(service + ".searchBase=" + userDirectoryBaseDn);
        // Each mapping becomes <service>.<key>=<value> in the multi-valued ptcProperty attribute.
        // Hashtable order is unspecified, and LDAP values carry no order.
        for (Enumeration e = attributeMappings.keys(); e.hasMoreElements(); ) {
            Object key = e.nextElement();
            props.add(service + "." + key + "=" + attributeMappings.get(key));
        }
        attrs.put(props);
        try {
            LdapName dn = new LdapName(propertiesBaseDn);
            // Appended as the leftmost RDN, which gives ptcServiceName=<service>,<properties base
            // DN>. Rdn takes care of special characters in the value.
            dn.add(new Rdn("ptcServiceName", service));
            DirContext ctx = LdapUtilities.getContext(ldapHostname, ldapPort, ldapUser, ldapPassword);
            try {
                try {
                    ctx.createSubcontext(dn, attrs).close();
                }
                catch (NameAlreadyBoundException exists) {
                    // getAll yields exactly attrs.size() attributes, so the array is filled
                    // completely.
                    ModificationItem[] mods = new ModificationItem[attrs.size()];
                    Enumeration all = attrs.getAll();
                    for (int i = 0; i < mods.length; i++)
                        mods[i] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, (Attribute) all.nextElement());
                    ctx.modifyAttributes(dn, mods);
                }
            }
            finally {
                ctx.close();
            }
        }
        catch (NamingException e) {
            throw new IEException(e);
        }
    }

    private String getServiceName()
    {
        // A non-empty full adapter name is used unchanged.
        if (fullAdapterName != null && fullAdapterName.length() > 0)
            return fullAdapterName;
        // Splits on literal dots. The loop runs from the last label down to index 1, so the host
        // label at index 0 is skipped. For host.example.com the labels are host, example and com,
        // which gives com.example.Ldap with adapter name Ldap. A host name without dots gives just
        // the adapter name.
        String[] labels = windchillHostname.split("\\.");
        StringBuilder sb = new StringBuilder();
        for (int i = labels.length - 1; i > 0; i--)
            sb.append(labels[i]).append('.');
        return sb.append(adapterName).toString();
    }
}
