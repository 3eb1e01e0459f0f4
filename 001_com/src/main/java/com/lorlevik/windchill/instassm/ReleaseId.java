package com.lorlevik.windchill.instassm;

/**
 * The release identifier of an assembly or component, written
 * <code>assemblyId.major.minor[.[cps.]servicePack[.build]]</code> with the parts separated by
 * {@link #getVersionSeparator()}, e.g. <code>ie.10.2.20.05</code> (service pack 20, build 5) or
 * <code>ie.10.2.3.20.05</code> (CPS 3, service pack 20, build 5), as version.xml's reader builds
 * it. Without the CPS part, the CPS is the service pack's thousands (<code>ie.10.2.3020.05</code>:
 * CPS 3, service pack 3020). Parts left out are 0. Ids order by assembly id, then major, minor,
 * service pack, CPS and build.
 */
public final class ReleaseId implements Comparable<ReleaseId> {

    private static final String SEPARATOR = ".";

    private final String assemblyId;
    private final int major;
    private final int minor;
    private final int servicePack;
    private final int cps;
    private final int build;

    public ReleaseId(String assemblyId, Integer major, Integer minor, Integer cps, Integer servicePack,
                     Integer build) {
        this.assemblyId = assemblyId;
        this.major = major.intValue();
        this.minor = minor.intValue();
        this.servicePack = servicePack.intValue();
        this.cps = cps.intValue();
        this.build = build.intValue();
    }

    /**
     * Parses the written form (see the class comment).
     * @throws ReleaseIdException when the id has fewer than three or more than six parts or a
     *         version part is not a number
     */
    public static ReleaseId createFrom(String releaseId) throws ReleaseIdException {
        if (releaseId == null) {
            throw new ReleaseIdException("A release id is required.");
        }
        String[] parts = releaseId.trim().split("\\" + SEPARATOR);
        if (parts.length < 3 || parts.length > 6 || parts[0].length() == 0) {
            throw new ReleaseIdException("Invalid release id '" + releaseId
                    + "', expected assemblyId.major.minor[.[cps.]servicePack[.build]].");
        }
        int[] v = new int[5]; // major, minor, cps, service pack, build
        try {
            v[0] = Integer.parseInt(parts[1]);
            v[1] = Integer.parseInt(parts[2]);
            if (parts.length == 6) {
                v[2] = Integer.parseInt(parts[3]);
                v[3] = Integer.parseInt(parts[4]);
                v[4] = Integer.parseInt(parts[5]);
            } else if (parts.length >= 4) {
                v[3] = Integer.parseInt(parts[3]);
                v[2] = v[3] / 1000;
                if (parts.length == 5) {
                    v[4] = Integer.parseInt(parts[4]);
                }
            }
        } catch (NumberFormatException e) {
            throw new ReleaseIdException(e, "Invalid release id '" + releaseId + "': " + e.getMessage());
        }
        return new ReleaseId(parts[0], Integer.valueOf(v[0]), Integer.valueOf(v[1]), Integer.valueOf(v[2]),
                Integer.valueOf(v[3]), Integer.valueOf(v[4]));
    }

    public static String getVersionSeparator() {
        return SEPARATOR;
    }

    public String getAssemblyId() {
        return assemblyId;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getServicePack() {
        return servicePack;
    }

    public int getCps() {
        return cps;
    }

    /** e.g. "10.2" */
    public String getTwoPartVersionString() {
        return major + SEPARATOR + minor;
    }

    /** e.g. "10.2.20" */
    public String getThreePartVersionString() {
        return getTwoPartVersionString() + SEPARATOR + servicePack;
    }

    /** The version part of the id, without the assembly id, e.g. "10.2.20.05" or "10.2.3.20.05". */
    public String getReleaseIdComponent() {
        return getTwoPartVersionString() + (cps != servicePack / 1000 ? SEPARATOR + cps : "") + SEPARATOR
                + servicePack + SEPARATOR + (build < 10 ? "0" + build : String.valueOf(build));
    }

    public int compareTo(ReleaseId other) {
        int c = assemblyId.compareTo(other.assemblyId);
        if (c == 0) c = Integer.compare(major, other.major);
        if (c == 0) c = Integer.compare(minor, other.minor);
        if (c == 0) c = Integer.compare(servicePack, other.servicePack);
        if (c == 0) c = Integer.compare(cps, other.cps);
        if (c == 0) c = Integer.compare(build, other.build);
        return c;
    }

    public boolean equals(Object o) {
        return o instanceof ReleaseId && compareTo((ReleaseId) o) == 0;
    }

    public int hashCode() {
        return toString().hashCode();
    }

    /** The written form, e.g. "ie.10.2.20.05"; createFrom reads it back. */
    public String toString() {
        return assemblyId + SEPARATOR + getReleaseIdComponent();
    }
}
