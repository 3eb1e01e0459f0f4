/*
 * Checks a service configuration kept in an LDAP directory for common mistakes and logs each one
 * as a numbered warning instead of failing. Callers, directly or through the nested Ant task, set
 * the directory URL and service names, then call troubleshoot. It checks the naming service entry,
 * then each entry of the named VM service, then every repository's type, adapter and task
 * processor links, and finally all property entries for clashing service names. Every check
 * reports through warn, which bumps a counter shared by the whole instance; isMultiMSConfiguration
 * reads that counter to tell whether its own checks raised anything.
 */
package com.lorvitec.util;

import com.lorvitec.administration.delegate.DelegateDirectory;
import com.lorvitec.administration.delegate.Repository;
import com.lorvitec.administration.property.PropertyDirectory;
import com.lorvitec.administration.property.PropertyEntry;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 *  Performs a number of sanity checks against an Info*Engine configuration
 *  maintained in Directory ServerTM.  It is only designed to catch common
 *  errors as opposed to all possible errors.
 */
public class IeConfigTroubleShooter
{
    /**
     * Never reset, so a second troubleshoot call on the same instance keeps numbering from where
     * the last stopped, and its final total includes earlier warnings.
     */
    private int warns = 0;
    /**
     * All four must be set before troubleshoot, or it throws IEException.
     */
    private String ldap, wthome, vmName, nsName;
    /**
     * When non-null, isLocal matches host names against this list instead of asking NetUtils.
     */
    private String[] debugLocalAddresses = null;
    private Logger log;

    public IeConfigTroubleShooter()
    {
        log = Logger.getLogger(IeConfigTroubleShooter.class);
    }

    public void setLdap(String ldap)    { this.ldap = ldap; }
    public void setWthome(String wthome) { this.wthome = wthome; }
    public void setVmName(String vmName) { this.vmName = vmName; }
    public void setNsName(String nsName) { this.nsName = nsName; }

    public void setDebugLocalAddrs(String lAddr)
    {
        // A null or blank value, or an unresolved Ant property such as "${addrs}", leaves any
        // earlier list in place.
        if ( lAddr == null ||
               lAddr.trim().equals("") ||
               lAddr.startsWith("${") ) return;

        // Tokens are not trimmed, so "h1, h2" yields " h2", which must then match a host exactly.
        // Example: "h1,h2" gives two entries.
        StringTokenizer st = new StringTokenizer(lAddr, ",");
        List l = new ArrayList();
        while (st.hasMoreTokens())
            l.add(st.nextToken());

        // StringTokenizer drops empty tokens, so a value such as ",," yields nothing and the
        // earlier list stays.
        if (l.size() > 0) {
            String[] replacement = new String[l.size()];
            l.toArray(replacement);
            debugLocalAddresses = replacement;
        }
    }

    public Logger getLogger() { return log; }

    /*
     *  Performs the trouble shooting of the LDAP configuration.
     *  Unfortunately, there is no possible way to totally trouble-shoot the
     *  configuration.  The nature of an open system means that almost
     *  anything is possible.  We will simply try to catch some of the common
     *  bad configurations.
     */
    public void troubleshoot()
        throws IEException
    {
        if (ldap == null || wthome == null || vmName == null ||
                nsName == null)
            throw new IEException("Missing required input.");

        // Two views of the same directory: one for repository listing and lookups, the other for
        // service property entries.
        DelegateDirectory directory = new DelegateDirectory(ldap);
        PropertyDirectory pDir = new PropertyDirectory(ldap);

        // Zero matches gives one warning; several matches gives a different one and skips the base
        // check; only a single entry has its search base compared.
        PropertyEntry[] ns = pDir.getPropertyEntries(nsName);
        if ( ns == null || ns.length == 0)
            warn("Naming Service '" + nsName + "' not found.");
        if (ns != null && ns.length > 0) {
            if (ns.length > 1)
                warn("Multiple Naming Services with the name '" + nsName +
                        "' found.");
            else {
                String base = ns[0].getProperty("<service>.serviceSearchBase");
                if (base == null)
                    warn("Naming Service '" + nsName +
                        "' does not have a configured search base.");
                else {
                    // check to see if it matches our configured base
                    Url u = new Url(ldap);
                    // Both DNs go through LdapDn before a case-insensitive comparison, so the base
                    // in the directory URL is compared with the one the naming service carries.
                    String ldapBase = new LdapDn(u.getDn()).toString();
                    if (!ldapBase.equalsIgnoreCase(new LdapDn(base).toString()))
                        warn("Non-standard search base configuration for " +
                                "NamingService '" + nsName +
                                "' with search base '" +
                                base + "'.  The remainder of the " +
                                "troubleshooting results may be suspect.");
                }
            }
        }

        PropertyEntry[] s = pDir.getPropertyEntries(vmName);
        // Stays 0 when no service is found, so any repository of the two checked types that lists
        // adapters or task processors will then be reported as mismatched.
        int methodServerCount = 0;
        if ( s == null || s.length == 0 )
            warn( "No service(s) named '" + vmName + "' found." );

        if (s != null) {
            methodServerCount = s.length;
            for(int i=0; i<s.length; i++)
                examineVmService(s[i]);

            // Only entered with more than one entry; the helper may add its own warnings, which
            // also make it return false.
            if (s.length > 1 && !isMultiMSConfiguration(s))
                warn("Multiple services found for '" + vmName + "' but the " +
                        "configuration doesn't appear to be an " +
                        "auto-registered multiple MethodServer environment.");
        }

        Repository[] r = directory.listRepositories();
        if(r == null || r.length == 0) {
            warn("Found no Info*Engine repositories configured in the system?");
        }
        else {
            for(int i=0; i<r.length; i++) {
                String type = r[i].getRepositoryType();
                // A missing type entry is reported, but the link checks below still run for this
                // repository.
                if ( r[i].getRepositoryTypeEntry() == null )
                    warn( "Repository '" + r[i].getDn() + "' is configured " +
                        "with a non-existent repository type '" + type + "'");

                // check to see links to a) supporting adapters are valid
                //                        b) task processor are valid
                String[] sa =
                    r[i].getAttributeValues("ptcSupportingAdapter");
                // The null test sits in the loop condition, so an attribute absent from the entry
                // just skips the loop.
                for (int a=0; sa != null && a<sa.length; a++) {
                    if (directory.lookup(sa[a]) == null)
                        warn("Repository '" + r[i].getDn() + "' is " +
                                "configured with a non-existent supporting " +
                                "adapter '" + sa[a] + "'.");
                }

                String[] tp =
                    r[i].getAttributeValues("ptcTaskProcessor");
                for (int a=0; tp != null && a<tp.length; a++) {
                    if (directory.lookup(tp[a]) == null)
                        warn("Repository '" + r[i].getDn() + "' is " +
                                "configured with a non-existent task " +
                                "processor '" + tp[a] + "'.");
                }

                // if this is a supported repository, make sure the supporting
                // adapters and task processors match the services
                if ("com.lorlevik.windchill".equals(type) ||
                        "com.lorlevik.windchill-ldap".equals(type)) {
                    // number of adapters should = number of services
                    if (methodServerCount != (sa == null ? 0 : sa.length))
                        warn("Windchill supported repository '" +
                                r[i].getDn() + "' has a mis-match between " +
                                "existing services and supporting adapters " +
                                "configured.");

                    // number of task processors should = number of services
                    if (methodServerCount != (tp == null ? 0 : tp.length))
                        warn("Windchill supported repository '" +
                                r[i].getDn() + "' has a mis-match between " +
                                "existing services and task processors " +
                                "configured.");

                }
            }
        }

        // Runs over every property entry in the directory, not only the ones named above.
        PropertyEntry[] pe = pDir.listAllPropertyEntries();
        examineServiceAndAdapterConfig(pe);

        log.info("Trouble shooting complete.  Generated " + warns +
                " warnings.");
    }

    /**
     * Returns true only when each secondary entry with one service name has exactly one address
     * with a host before the colon, exactly one primary exists, and no warning was raised during
     * this call, which is tested by comparing the counter with its value on entry. A secondary is
     * expected to be named vmName plus the ":port" part of its address: vmName "svc" with address
     * "host1:7001" expects "svc:7001".
     */
    private boolean isMultiMSConfiguration(PropertyEntry[] pe)
    {
        int origCount = warns;
        boolean isMulti = true;
        int primaryCount = 0;

        for ( int i = 0; i < pe.length; i++ )
        {
            String[] s = pe[i].getAttributeValues("ptcServiceName");

            // Several names are reported, and that warning alone makes the result false through
            // the counter check.
            if ( s.length > 1 )
                warn( "Service '" + pe[i].getDn() + "' has multiple "+
                    "ptcServiceNames configured." );

            if (isPrimaryService(pe[i]))
                primaryCount++;
            else {
                // Entries with no ptcServiceName value skip the address check and leave isMulti as
                // it was.
                if (s.length == 1) {
                    String[] addresses = pe[i].getServiceAddresses();
                    if (addresses != null && addresses.length == 1) {
                        // Uses the first colon, so the suffix kept is everything from it onward,
                        // port included.
                        int idx = addresses[0].indexOf(':');

                        if (idx > 0) {
                            String generatedName =
                                vmName + addresses[0].substring(idx);
                            String name = vmName + addresses[0].substring(idx);
                            if (!s[0].equals(name))
                                warn("Service '" + pe[i].getDn() + "' doesn't " +
                                        "appear to been created by " +
                                        "auto-registration.  Expected a " +
                                        "ptcServiceName of '" +
                                        generatedName + "'.");
                        }
                        else
                            isMulti = false;
                    }
                    else
                        isMulti = false;
                }
            }
        }

        // Both of these warnings also make the result false through the counter check.
        if (primaryCount == 0)
            warn("Did not find the primary adapter configuration.");
        else
            if (primaryCount > 1)
                warn("There appear to be more than one primary Windchill " +
                        "Adapter configured by the name '" + vmName + "'");

        return ( isMulti && origCount == warns );
    }

    /**
     * An entry whose ptcMetaType is the adapter type must use the expected service class and
     * should have a single address. Every entry must have at least one address, and each must be
     * host:port with a host this machine counts as local.
     */
    private void examineVmService(PropertyEntry pe)
    {
        boolean mustMatch = false;

        String v = pe.getAttributeValue("ptcMetaType");
        if (v != null && v.equals("Windchill Adapter")) {
            mustMatch = true;
            String service = pe.getServiceClassName();
            if (service == null || !service.equals("wt.method.WTAdapterImpl"))
                warn("Service '" + pe.getDn() +
                 "' is not configured with the Windchill Adapter service " +
                 "class name.");
        }

        String[] addresses = pe.getServiceAddresses();
        if (addresses == null || addresses.length == 0) {
            warn("Service '" + pe.getDn() +
                 "' is not configured to listen for TCP requests.");
        }
        else {
            if (mustMatch && addresses.length != 1) {
                warn("Service '" + pe.getDn() +
                 "' has multiple host and ports configured, this is not " +
                 "suggested for a Windchill Adapter.");
            }

            for (int i=0; i<addresses.length; i++) {
                // idx > 0 demands a non-empty host: "host1:7001" passes, while ":7001" or "host1"
                // is reported as invalid.
                int idx = addresses[i].indexOf(':');

                if (idx > 0) {
                    String hostname = addresses[i].substring(0, idx);

                    if (!isLocal(hostname))
                        warn("Service '" + pe.getDn() +
                            "' is configured with a non-local hostname '" +
                            hostname + "'");
                }
                else
                    warn("Service '" + pe.getDn() +
                        "' contains an invalid service address '" +
                        addresses[i] + "'");
            }
        }
    }

    /*
     *  If debug local addresses are configured (e.g. when trouble shooting a
     *  configuration from a different host), only those count as local.
     *  An unknown host name is reported and treated as non-local.
     */
    private boolean isLocal(String hostname)
    {
        // The match is exact string equality; names are not resolved.
        if (debugLocalAddresses != null) {
            for (int i=0; i<debugLocalAddresses.length; i++) {
                if (hostname.equals(debugLocalAddresses[i]))
                    return true;
            }
            return false;
        }
        try {
            return NetUtils.isLocal(hostname);
        }
        catch (UnknownHostException e) {
            warn("Unknown host name '" + hostname + "'");
            return false;
        }
    }

    private void warn(String str)
    {
        // Pre-increment numbers the first warning 1, giving lines such as "WARNING:1: Naming
        // Service 'ns' not found.".
        log.warn("WARNING:" + (++warns) + ": " + str);
    }

    /*
     *  Examines the service configuration and adapter configurations to
     *  see whether several services sharing a service name carry
     *  conflicting property configuration.
     */
    private void examineServiceAndAdapterConfig(PropertyEntry[] pe)
    {
        // Collects each distinct name once, in first-seen order, taking the runtime service name
        // when an entry has one and its service name otherwise.
        List l = new ArrayList();
        for (int i=0; i<pe.length; i++) {
            String s = pe[i].getRuntimeServiceName();
            String name = s != null ? s : pe[i].getServiceName();
            if (!l.contains(name))
                l.add(name);
        }

        String[] serviceNames = (String[]) l.toArray(new String[l.size()]);

        for (int i=0; i<serviceNames.length; i++) {
            // A group can hold entries reached through a runtime name or through any
            // ptcServiceName value, so one entry may appear in several groups.
            PropertyEntry[] pe2 = findServices(serviceNames[i], pe);

            if (pe2.length == 1) {
                // it's nice and simple, nothing to do
            }
            else {
                // number of primary services should = 1
                // number of services containing property info should = 1

                int primaryCount = 0;
                PropertyEntry primary = null;
                for (int j=0; j<pe2.length; j++) {
                    if (isPrimaryService(pe2[j])) {
                        primaryCount++;
                        primary = pe2[j];
                    }
                }

                if (primaryCount == 1) {
                    // Cannot be null: isPrimaryService only returns true when the runtime name is
                    // set.
                    String pName = primary.getRuntimeServiceName();
                    for (int j=0; j<pe2.length; j++) {
                        if (pe2[j] == primary) continue;

                        // Only other entries carrying the same runtime name and a ptcProperty
                        // value are reported; entries matched only through ptcServiceName are not.
                        if (pName.equals(pe2[j].getRuntimeServiceName())) {
                            if(hasProperties(pe2[j]))
                                warn("Service '" + pe2[j].getDn() +
                                    "' shares a ptcRuntimeServiceName with '" +
                                    primary.getDn() +
                                    "' and contains property configuration." +
                                    "  This may be problematic.");
                        }
                    }
                }
                else if (primaryCount == 0 || primaryCount > 1) {
                    // we have multiple services with the same name, maybe they
                    // come from auto-registered services, maybe not.

                    int propCount = 0;
                    // With no single primary, the group is a problem only when more than one
                    // member carries ptcProperty; one or none is accepted.
                    for (int j=0; j<pe2.length; j++)
                        if(hasProperties(pe2[j])) propCount++;

                    if (propCount > 1) {
                        // more than one service contains property
                        // information.  It is unlikely that this is
                        // correct.

                        StringBuffer sb = new StringBuffer();
                        sb.append("Multiple services are configured as '").
                            append(serviceNames[i]).
                            append("' and contain configuration information.  " +
                                "This is almost certainly problematic.\n").
                            append("Please review the contents of the following " +
                                    "service definitions and delete any " +
                                    "unnecessary duplicates: ");
                        // Each DN goes on its own line, so the single warning names every member
                        // of the group, including ones without properties.
                        for (int j=0; j<pe2.length; j++) {
                            sb.append(pe2[j].getDn()).
                                append("\n");
                        }
                        warn(sb.toString());
                    }
                }
            }
        }
    }

    /**
     * An entry whose runtime name matches is added without checking its other names. Otherwise the
     * break adds it at most once, however many of its ptcServiceName values match. The result
     * keeps the order of pe.
     */
    private PropertyEntry[] findServices(String s, PropertyEntry[] pe)
    {
        List l = new ArrayList();
        for (int i=0; i<pe.length; i++) {
            if (s.equals(pe[i].getRuntimeServiceName())) {
                l.add(pe[i]);
            }
            else {
                String[] names =
                    pe[i].getAttributeValues("ptcServiceName");

                for (int j=0; j<names.length; j++) {
                    if (s.equals(names[j])) {
                        l.add(pe[i]);
                        break;
                    }
                }
            }
        }
        PropertyEntry[] a = new PropertyEntry[l.size()];
        l.toArray(a);
        return a;
    }

    /**
     * Returns the runtime name, when set, followed by every ptcServiceName value, so a name may
     * appear twice.
     */
    private List getServiceNames(PropertyEntry pe)
    {
        List l = new ArrayList();

        String s = pe.getRuntimeServiceName();
        if (s != null) l.add(s);

        String[] a =
            pe.getAttributeValues("ptcServiceName");

        for (int j=0; j<a.length; j++)
            l.add(a[j]);

        return l;
    }

    /**
     * An entry counts as primary when its runtime service name is also one of its ptcServiceName
     * values; an entry with no runtime name never does.
     */
    private boolean isPrimaryService(PropertyEntry pe)
    {
        String rtName = pe.getRuntimeServiceName();
        if (rtName == null)
            return false;

        return pe.hasAttributeValue("ptcServiceName",
                rtName, false);
    }

    private boolean hasProperties(PropertyEntry pe)
    {
        return pe.hasAttributeValue("ptcProperty");
    }

    /**
     * Ant task form: the build-file attributes ldap, vmName, nsName, wthome and debugLocalAddrs
     * reach the setters, and Ant calls execute after them.
     */
    public static class AntImpl extends Task
    {
        private IeConfigTroubleShooter shooter = new IeConfigTroubleShooter();

        public void setLdap(String ldap) { shooter.setLdap(ldap); }
        public void setVmName(String vmName) { shooter.setVmName(vmName); }
        public void setNsName(String nsName) { shooter.setNsName(nsName); }
        public void setWthome(String home) { shooter.setWthome(home); }
        public void setDebugLocalAddrs(String addrs)
            { shooter.setDebugLocalAddrs(addrs); }

        public void execute()
            throws BuildException
        {
            try {
                shooter.troubleshoot();
            }
            catch(IEException e) {
                // Wrapping turns missing input into a failed build with the original exception as
                // cause.
                throw new BuildException(e);
            }
        }
    }
}
