/*
 * Describes a service endpoint (host, port, class name, DN, runtime name, content type) together
 * with an absolute expiry time that the cache uses to judge freshness. setTimeToLive turns the TTL
 * in minutes into that expiry, and stillFresh, makeStale and hasFailed read it, with 0 meaning it
 * never expires and -1 meaning it failed. Equality and hashing use the runtime name, the host
 * (ignoring case) with its port, and the class name; DN, content type, TTL and expiry are ignored.
 */
package com.lorvitec.object;

public class ObjectDestination {
	private String className = null;
	private String dn = null;
	/**
	 * Absolute time in milliseconds; 0 never expires and -1 marks failure; the argument
	 * constructors leave it at 0, so fresh, until setTimeToLive runs.
	 */
	private long expireTime;
	private String host = null;
	private int port;
	private String runtimeName = null;
	/**
	 * TTL in minutes; setTimeToLive turns it into expireTime.
	 */
	private int timeToLive;
	private String contentType = null;
	private boolean redundant = false;

	public ObjectDestination() {
		this.host = null;
		this.port = 0;
		this.timeToLive = 1;
		// An expiry of 1 ms is long past, so a destination made this way is stale until
		// setTimeToLive is called.
		this.expireTime = 1L;
	}

	public ObjectDestination(String host, int port,
			String className, int timeToLive) {
		this.className = className;
		this.dn = null;
		this.host = host;
		this.port = port;
		this.runtimeName = null;
		this.timeToLive = timeToLive;
		this.contentType = null;
	}

	public ObjectDestination(String host, int port,
			String className, String dn, int timeToLive,
			String contentType) {
		this.className = className;
		this.dn = dn;
		this.host = host;
		this.port = port;
		this.runtimeName = null;
		this.timeToLive = timeToLive;
		this.contentType = contentType;
	}

	public ObjectDestination(String host, int port,
			String className, String dn, String runtimeName,
			int timeToLive) {
		this.className = className;
		this.dn = dn;
		this.host = host;
		this.port = port;
		this.runtimeName = runtimeName;
		this.timeToLive = timeToLive;
		this.contentType = null;
	}

	public ObjectDestination(String host, int port,
			String className, String dn, String runtimeName,
			int timeToLive, String contentType) {
		this.className = className;
		this.dn = dn;
		this.host = host;
		this.port = port;
		this.runtimeName = runtimeName;
		this.timeToLive = timeToLive;
		this.contentType = contentType;
	}

	public boolean isRedundant() {
		return this.redundant;
	}

	public void setRedundant(boolean b) {
		this.redundant = b;
	}

	public String getClassName() {
		return this.className;
	}

	public String getDn() {
		return this.dn;
	}

	public String getRuntimeName() {
		return this.runtimeName;
	}

	public String getHost() {
		return this.host;
	}

	public int getPort() {
		return this.port;
	}

	public String getContentType() {
		return this.contentType;
	}

	public void setTimeToLive() {
		if (this.timeToLive != 0) {
			// A TTL of 5 gives 300000 ms after the current time; a TTL of 0 means the destination
			// never expires.
			long timeToClose = this.timeToLive * 60000L;
			this.expireTime = (System.currentTimeMillis() + timeToClose);
		} else {
			this.expireTime = 0L;
		}
	}

	/**
	 * Returns the absolute expiry time, not the TTL in minutes.
	 */
	public long getTimeToLive() {
		return this.expireTime;
	}

	public boolean stillFresh() {
		// 0 is checked first because it means never expire, even though it is numerically in the
		// past.
		if ((this.expireTime == 0L)
				|| (this.expireTime > System.currentTimeMillis()))
			return true;
		return false;
	}

	public void makeStale() {
		// -1 is in the past, so stillFresh fails, while hasFailed can tell this apart from plain
		// expiry.
		this.expireTime = -1L;
	}

	public boolean hasFailed() {
		return this.expireTime == -1L;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ObjectDestination)) {
			return false;
		}
		ObjectDestination other = (ObjectDestination) obj;

		// Runtime names must both be null or be equal.
		if (this.runtimeName != null) {
			if (!this.runtimeName.equals(other.runtimeName))
				return false;
		} else if (other.runtimeName != null) {
			return false;
		}

		// Hosts are matched ignoring case, and ports are compared only when a host is set.
		if (this.host != null) {
			if ((!this.host.equalsIgnoreCase(other.host))
					|| (this.port != other.port))
				return false;
		} else if (other.host != null) {
			return false;
		}

		if (this.className != null)
			return this.className.equals(other.className);
		return other.className == null;
	}

	public int hashCode() {
		StringBuffer b = new StringBuffer();
		if (this.runtimeName != null) {
			b.append(this.runtimeName);
		}
		if (this.host != null) {
			// Folding the case keeps the hash equal for hosts that equals treats as the same.
			b.append(foldCase(this.host)).append(this.port);
		}
		if (this.className != null) {
			b.append(this.className);
		}
		return b.toString().hashCode();
	}

	private static String foldCase(String s) {
		StringBuffer f = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
			f.append(Character.toLowerCase(Character.toUpperCase(s.charAt(i))));
		return f.toString();
	}

	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("ObjectDestination Host=");
		b.append(this.host);
		b.append(", Port=");
		b.append(this.port);
		b.append(", ClassName=");
		b.append(this.className);
		b.append(", DN=[");
		b.append(this.dn);
		b.append("], RuntimeName=");
		b.append(this.runtimeName);
		// Content type is only printed when a host is set.
		if (this.host != null) {
			b.append(", ContentType=");
			b.append(this.contentType);
		}
		b.append(", TTL=");
		b.append(this.timeToLive);
		b.append(", Expire=");
		b.append(this.expireTime);
		b.append(", Now=");
		b.append(System.currentTimeMillis());
		return b.toString();
	}
}
