package com.lorvitec.util;

import com.lorvitec.au.IEProperties;
import com.lorlevik.windchill.keystore.WTKeyStore;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.tools.ant.Project;

import wt.log4j.LogR;

public class Url implements Serializable {

	private static final Logger LOG = LogR.getLogger(Url.class.getName());

	private String principal = null;

	private String secret = null;

	private String attributes = null;

	private String scope = null;

	private String filter = null;

	private String extensions = null;

	private String dn = null;

	/**
	 * Parallel arrays: the scheme at index i has default port defaultPorts[i], and setScheme and
	 * isDefaultPort index both together, so they must keep the same length and order; isLdap and
	 * isLdaps rely on ldap and ldaps sitting at indexes 0 and 1.
	 */
	private String[] schemes = { "ldap", "ldaps", "ftp", "http", "file" };

	private int[] defaultPorts = { 389, 636, 21, 80, 0 };

	public String toString() {
		return toString(null);
	}

	public String toString(String prod_home) {
		StringBuffer urlBuff = new StringBuffer();
		// scheme
		urlBuff.append(getScheme() + "://");
		// principal
		if (principal != null) {
			urlBuff.append(principal);
		}
		// secret
		String dSecret = null;
		if (secret != null) {
			if (prod_home != null) {// decrypt when the arg is not null
				dSecret = getSecret(prod_home);
				urlBuff.append(":" + dSecret);
			} else {
				dSecret = getSecret();
				urlBuff.append(":" + dSecret);
			}
		}
		if (principal != null || secret != null)
			urlBuff.append("@");
		// uri part
		// host/port
		urlBuff.append(getHost());
		// skip the port when it is the scheme's default
		// ( like for port 80 and scheme http )
		if (!isDefaultPort()) {
			urlBuff.append(":" + getPort());
		}
		// Each '?' is written only when its slot or a later one is set, so trailing empty slots
		// vanish while inner empty ones keep their separators.
		if (dn != null || attributes != null || scope != null || filter != null
				|| extensions != null) {
			urlBuff.append("/");
			if (dn != null) {
				urlBuff.append(dn);
			}
			if (attributes != null || scope != null || filter != null
					|| extensions != null) {
				urlBuff.append("?");
				if (attributes != null)
					urlBuff.append(attributes);
				if (scope != null || filter != null || extensions != null) {
					urlBuff.append("?");
					if (scope != null)
						urlBuff.append(scope);
					if (filter != null || extensions != null) {
						urlBuff.append("?");
						if (filter != null)
							urlBuff.append(filter);
						if (extensions != null)
							urlBuff.append("?" + extensions);
					}
				}
			}
		}
		if (alternateProviderUrlList != null) {
			urlBuff.append(getAlternateProviderUrl());
		}

		// Only the logged copy has ":secret@" replaced by ":****@"; the returned string keeps the
		// resolved secret.
		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("toString(wt_home) returning: %s",
					(dSecret != null ? urlBuff.toString().replace(
							":" + dSecret + "@", ":****@") : urlBuff
							.toString())));
		}
		return urlBuff.toString();
	}

	/**
	 * Same layout as toString(String); a secret marked "encrypted." stays in that keyed form,
	 * since no keystore is opened.
	 */
	public String toStringEncrypted() {
		StringBuffer urlBuff = new StringBuffer();
		// scheme
		urlBuff.append(getScheme() + "://");
		// principal
		if (principal != null) {
			urlBuff.append(principal);
		}
		// secret
		// the secret is written as stored, without decrypting
		if (secret != null) {
			urlBuff.append(":" + secret);
		}
		if (principal != null || secret != null)
			urlBuff.append("@");
		// uri part
		// host/port
		urlBuff.append(getHost());
		// skip the port when it is the scheme's default
		// ( like for port 80 and scheme http )
		if (!isDefaultPort()) {
			urlBuff.append(":" + getPort());
		}
		if (dn != null || attributes != null || scope != null || filter != null
				|| extensions != null) {
			urlBuff.append("/");
			if (dn != null) {
				urlBuff.append(dn);
			}
			if (attributes != null || scope != null || filter != null
					|| extensions != null) {
				urlBuff.append("?");
				if (attributes != null)
					urlBuff.append(attributes);
				if (scope != null || filter != null || extensions != null) {
					urlBuff.append("?");
					if (scope != null)
						urlBuff.append(scope);
					if (filter != null || extensions != null) {
						urlBuff.append("?");
						if (filter != null)
							urlBuff.append(filter);
						if (extensions != null)
							urlBuff.append("?" + extensions);
					}
				}
			}
		}
		if (alternateProviderUrlList != null) {
			urlBuff.append(getAlternateProviderUrl());
		}

		if (LOG.isTraceEnabled()) {
			LOG.trace("toStringEncrypted returning: "
					+ (secret != null ? urlBuff.toString().replace(
							":" + secret + "@", ":****@") : urlBuff
							.toString()));
		}
		return urlBuff.toString();
	}

	/**
	 * Works on a clone so this object's credentials stay set; clone() resolves the secret, but it
	 * is nulled before printing, leaving scheme, host, port, query slots and alternates.
	 */
	public String toDisplayString() {
		Url copy = (Url) clone();
		copy.setPrincipal(null);
		copy.setSecret(null);
		return copy.toString();
	}

	/**
	 * Gives the target its own list of fresh ProviderUrl copies, so later changes to either Url's
	 * alternates don't reach the other; the caller must check that this list is non-null.
	 */
	private void copyAlternateProviderUrlList(Url url) {
		url.alternateProviderUrlList = new ArrayList<ProviderUrl>();
		Iterator<ProviderUrl> i = alternateProviderUrlList.iterator();
		while (i.hasNext()) {
			url.alternateProviderUrlList.add(i.next().copyProviderUrl());
		}
	}

	/**
	 * Copies every field but stores the secret as resolved through the keystore under prod_home,
	 * so the copy holds plain text when the lookup succeeds. setScheme runs before setPort because
	 * it overwrites the port with the scheme default.
	 */
	public Object clone(String prod_home) {
		Url u = new Url();
		u.setScheme(getScheme());
		u.setAttributes(getAttributes());
		u.setDn(getDn());
		u.setExtensions(getExtensions());
		u.setFilter(getFilter());
		u.setHost(getHost());
		u.setPort(getPort());
		u.setPrincipal(getPrincipal());
		u.setScope(getScope());
		u.setSecret(getSecret(prod_home));
		if (alternateProviderUrlList != null) {
			copyAlternateProviderUrlList(u);
		}
		return u;
	}

	/**
	 * Like clone(String), but the secret is resolved through getSecret(), that is against the
	 * product root.
	 */
	public Object clone() {
		Url u = new Url();
		u.setScheme(getScheme());
		u.setAttributes(getAttributes());
		u.setDn(getDn());
		u.setExtensions(getExtensions());
		u.setFilter(getFilter());
		u.setHost(getHost());
		u.setPort(getPort());
		u.setPrincipal(getPrincipal());
		u.setScope(getScope());
		u.setSecret(getSecret());
		if (alternateProviderUrlList != null) {
			copyAlternateProviderUrlList(u);
		}
		return u;
	}

	/**
	 * ProviderUrl.setScheme also overwrites the port with the scheme's default and ignores schemes
	 * not in the schemes array.
	 */
	public void setScheme(String scheme) {
		providerUrl.setScheme(scheme);
	}

	public String getScheme() {
		return providerUrl.getScheme();
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public String getPrincipal() {
		return this.principal;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getSecret(String prod_home) {
		// Only a secret starting with "encrypted." is looked up, with the stored text itself as
		// the keystore key. If the keystore can't be opened or holds no entry, the stored text
		// comes back, so callers can't tell a failed lookup from a plain secret.
		if ((secret != null) && (secret.indexOf("encrypted.") == 0)) {
			// that secret could be encrypted, so need to decrypt it
			WTKeyStore keystore = null;
			try {
				keystore = new WTKeyStore(prod_home);
			} catch (IOException ife) {
				// do nothing ..
			}
			if (keystore != null) {
				String val = keystore.get(secret);
				if (val != null) {
					return val;
				}
			}
		}
		return secret;
	}

	/**
	 * Decrypts the secret using the keystore under the product root.
	 */
	public String getSecret() {
		// This test accepts "encrypted." anywhere, while getSecret(String) looks up only when it
		// is the prefix, so a secret with the marker in the middle is returned as stored.
		if ((secret != null) && (secret.indexOf("encrypted.") != -1)) {
			// that secret could be encrypted, so need to decrypt it
			return getSecret(IEProperties.getProductRoot());
		} else
			return secret;
	}

	public void setAttributes(String attr) {
		attributes = attr;
	}

	public String getAttributes() {
		return attributes;
	}

	public void setHost(String host) {
		providerUrl.setHost(host);
	}

	public String getHost() {
		return providerUrl.getHost();
	}

	public void setPort(int port) {
		providerUrl.setPort(port);
	}

	public int getPort() {
		return providerUrl.getPort();
	}

	public void setScope(String scope) {
		// A blank or whitespace-only value becomes null so toString drops the slot; other values
		// are kept untrimmed. setFilter, setExtensions and setDn do the same, setAttributes does
		// not.
		if (scope != null && scope.trim().equals("")) {
			this.scope = null;
		} else {
			this.scope = scope;
		}
	}

	public String getScope() {
		return this.scope;
	}

	public void setFilter(String filter) {
		if (filter != null && filter.trim().equals("")) {
			this.filter = null;
		} else {
			this.filter = filter;
		}
	}

	public String getFilter() {
		return this.filter;
	}

	public void setExtensions(String extensions) {
		if (extensions != null && extensions.trim().equals("")) {
			this.extensions = null;
		} else {
			this.extensions = extensions;
		}
	}

	public String getExtensions() {
		return this.extensions;
	}

	public void setDn(String dn) {
		if (dn != null && dn.trim().equals("")) {
			this.dn = null;
		} else {
			this.dn = dn;
		}
	}

	public String getDn() {
		return this.dn;
	}

	public boolean isDefaultPort() {
		return providerUrl.isDefaultPort();
	}

	private boolean isLdap() {
		return schemes[0].equalsIgnoreCase(getScheme());
	}

	private boolean isLdaps() {
		return schemes[1].equalsIgnoreCase(getScheme());
	}

	/**
	 * Null until the first alternate is added; toString prints nothing for it in that case.
	 */
	private List<ProviderUrl> alternateProviderUrlList = null;

	public String getAlternateProviderUrl() {
		if (alternateProviderUrlList == null)
			return "";
		String s = "";
		Iterator<ProviderUrl> iter = alternateProviderUrlList.iterator();
		while (iter.hasNext()) {
			s += " " + iter.next().toString();
		}
		return s;
	}

	public String getProviderUrl() {
		return providerUrl.toString() + getAlternateProviderUrl();
	}

	/**
	 * Credentials and host/port as in toStringEncrypted, secret as stored, then the alternates; dn
	 * and query slots are left out. Host and port are read from providerUrl's fields directly.
	 */
	public String getAuthProviderUrl() {
		StringBuffer urlBuff = new StringBuffer();
		// scheme
		urlBuff.append(getScheme() + "://");
		// principal
		if (principal != null) {
			urlBuff.append(principal);
		}
		// secret
		// the secret is written as stored, without decrypting
		if (secret != null) {
			urlBuff.append(":" + secret);
		}
		if (principal != null || secret != null)
			urlBuff.append("@");
		// uri part
		// host/port
		urlBuff
				.append(providerUrl.host
						+ ((isDefaultPort()) ? "" : (":" + providerUrl.port))
						+ getAlternateProviderUrl());
		return urlBuff.toString();
	}

	/**
	 * Fills only fields that are still null, so this Url's own values win. The secret comes
	 * through alternate.getSecret(), so a marked secret is resolved against the product root
	 * before it is stored. Host and port are never copied; the alternate's providers join the list
	 * instead.
	 */
	public void appendAlternateUrl(Url alternate) {
		if (principal == null) {
			principal = alternate.getPrincipal();
		}
		if (secret == null) {
			secret = alternate.getSecret();
		}

		if (dn == null) {
			dn = alternate.getDn();
		}
		if (attributes == null) {
			attributes = alternate.getAttributes();
		}
		if (scope == null) {
			scope = alternate.getScope();
		}
		if (filter == null) {
			filter = alternate.getFilter();
		}
		if (extensions == null) {
			extensions = alternate.getExtensions();
		}
		appendAlternateProviderUrlList(alternate);
	}

	/**
	 * Skips pu when it equals the primary or any listed alternate under ProviderUrl.equals (same
	 * port, host and scheme ignoring case), so the list keeps one entry per provider.
	 */
	private void appendProviderUrl(ProviderUrl pu) {
		if (providerUrl.equals(pu)) {
			return;
		}
		if (alternateProviderUrlList != null) {
			Iterator<ProviderUrl> iter = alternateProviderUrlList.iterator();
			while (iter.hasNext()) {
				if ((iter.next()).equals(pu)) {
					return;
				}
			}
		} else {
			alternateProviderUrlList = new ArrayList<ProviderUrl>();
		}
		alternateProviderUrlList.add(pu);
	}

	/**
	 * The alternate's primary is checked only against this primary, not against the list; its own
	 * alternates go through appendProviderUrl, which skips duplicates. The ProviderUrl objects are
	 * shared, not copied.
	 */
	private void appendAlternateProviderUrlList(Url u) {
		if (!u.providerUrl.equals(providerUrl)) {
			if (alternateProviderUrlList == null) {
				alternateProviderUrlList = new ArrayList<ProviderUrl>();
			}
			alternateProviderUrlList.add(u.providerUrl);
		}
		if (u.alternateProviderUrlList != null) {
			Iterator<ProviderUrl> iter = u.alternateProviderUrlList.iterator();
			while (iter.hasNext()) {
				// Append each one for uniqueness
				appendProviderUrl(iter.next());
			}
		}
	}

	/**
	 * Inner rather than static because setScheme and isDefaultPort read the outer schemes and
	 * defaultPorts arrays.
	 */
	private class ProviderUrl implements Serializable {
		private String host;

		private int port;

		private String scheme;

		/**
		 * Port stays 0 until setScheme or setPort runs; 0 is not ldap's 389, so a Url from the
		 * no-arg constructor prints ":0" until a scheme is set.
		 */
		ProviderUrl() {
			host = "localhost"; // localhost as default
			scheme = "ldap"; // ldap as default
		}

		public String toString() {
			return scheme + "://" + host
					+ ((isDefaultPort()) ? "" : (":" + port));
		}

		private void setHost(String host) {
			this.host = host;
		}

		private void setPort(int port) {
			// Out-of-range values are ignored and the previous port is kept.
			if (port < 0 || port > 65535) {
				return;
			}
			this.port = port;
		}

		private String getHost() {
			return this.host;
		}

		private int getPort() {
			return this.port;
		}

		private String getScheme() {
			return this.scheme;
		}

		public int hashCode() {
			return toString().toLowerCase().hashCode();
		}

		public boolean equals(Object pu) {
			return (pu instanceof ProviderUrl) && (port == ((ProviderUrl) pu).port)
					&& (host.compareToIgnoreCase(((ProviderUrl) pu).host) == 0)
					&& (scheme.compareToIgnoreCase(((ProviderUrl) pu).scheme) == 0);
		}

		/**
		 * Scheme goes first because setScheme overwrites the port; setPort then restores the
		 * copied value.
		 */
		private ProviderUrl copyProviderUrl() {
			ProviderUrl pu = new ProviderUrl();
			pu.setScheme(scheme);
			pu.setPort(port);
			pu.setHost(host);
			return pu;
		}

		/**
		 * set scheme and its default port
		 * 
		 * @param scheme
		 */
		private void setScheme(String scheme) {
			// A case-insensitive match stores the lower-case spelling from schemes and resets port
			// to that scheme's default; an unmatched scheme changes nothing, and a null scheme
			// throws NullPointerException.
			for (int i = 0; i < schemes.length; i++) {
				if (scheme.equalsIgnoreCase(schemes[i])) {
					this.scheme = schemes[i];
					port = defaultPorts[i];
				}
			}
		}

		// these are the schemes that we support that we know what their default
		// ports are
		public boolean isDefaultPort() {
			// Example: ldaps on 636 is default and omitted from output; ldaps on 389 is not.
			for (int i = 0; i < schemes.length; i++) {
				if (scheme.equalsIgnoreCase(schemes[i])) {
					return (port == defaultPorts[i]);
				}
			}
			return false;
		}
	}

	private ProviderUrl providerUrl = new ProviderUrl();

	public Url() {
		// Ignore
	}

	/**
	 * Runs in three stages: split off alternates, read the authority (userinfo and host:port),
	 * then split the rest on '?' into dn, attributes, scope, filter and extensions. Without "://",
	 * scheme, host and port keep their defaults and the whole string is read as dn and query.
	 */
	public Url(String url) {

		String alternates = null;

		int cur = 0;
		int fnd = url.indexOf("://");
		if (fnd != -1) {
			// set scheme
			String scheme = url.substring(cur, fnd);
			// Must precede port parsing, since it resets the port; that default stays when the URL
			// gives no port.
			setScheme(scheme);

			// need to check alternate protocols
			if ((isLdap() || isLdaps())
					&& // LDAP* ONLY
					url.indexOf("://", schemes[0].length() + "://".length()) != -1) {
				int first = -1;
				int ndx = -1;
				String tmp = url.toLowerCase();
				// check LDAP
				ndx = tmp.indexOf(" " + schemes[0] + "://");
				if (ndx == -1) {
					first = tmp.indexOf(" " + schemes[1] + "://"); // see if LDAPS
																	// somewhere
																	// later
																	// (maybe)
				} else {
					// take whichever of ldap and ldaps comes first
					first = tmp.indexOf(" " + schemes[1] + "://");
					if (first != -1 && ndx > first)
						first = first;
					else
						first = ndx;
				}

				if (first != -1) {
					alternates = url.substring(first).trim();
					url = url.substring(0, first).trim();
				}
			}

			cur = fnd + "://".length();

			// check if there is an authority field
			fnd = url.indexOf('/', cur);
			boolean append = true;
			if (fnd == -1) {
				fnd = url.indexOf('?', cur);
				append = false;
			}

			String authority;
			if (fnd == -1) {
				authority = url.substring(cur);
				cur = url.length();
			} else
				// there is a authority
				{
				authority = url.substring(cur, fnd);
				cur = (append) ? fnd + 1 : fnd; // Get past '/'
			}

			// Userinfo ends at the first '@'; without one the authority is host[:port]. A
			// non-numeric port prints a stack trace and keeps the default set by setScheme.
			fnd = authority.indexOf('@');
			if (fnd == -1) {
				// probably doesn't have user info.
				int colon = authority.indexOf(':');
				if (colon == -1)
					setHost(decodeUrl(authority));
				else {
					setHost(decodeUrl(authority.substring(0, colon)));
					try {
						setPort(Integer.parseInt(authority
								.substring(colon + 1)));
					} catch (NumberFormatException e) {
						e.printStackTrace(System.err);
					}
				}
			} else {
				// Parse for host/port
				String tmp = authority.substring(fnd + 1);
				int colon = tmp.indexOf(':');
				if (colon == -1)
					setHost(decodeUrl(tmp));
				else {
					setHost(decodeUrl(tmp.substring(0, colon)));
					try {
						setPort(Integer.parseInt(tmp
								.substring(colon + 1)));
					} catch (NumberFormatException e) {
						e.printStackTrace(System.err);
					}
				}

				tmp = authority.substring(0, fnd);
				// Splitting at the last ':' lets a principal hold colons but not a secret:
				// "cn=a:b:pw" gives principal "cn=a:b" and secret "pw".
				colon = tmp.lastIndexOf(':');
				if (colon == -1) {
					setPrincipal(decodeUrl(tmp));
				} else {
					setPrincipal(decodeUrl(tmp.substring(0, colon)));
					setSecret(decodeUrl(tmp.substring(colon + 1)));
				}
			}
		}

		// Parse the remaining way
		fnd = url.indexOf('?', cur);
		// Each later '?' moves to the next slot; scope is the only slot not percent-decoded, and
		// text after a fifth '?' is dropped.
		if (fnd == -1) { // that all we have
			setDn(decodeUrl(url.substring(cur)));
		} else {
			setDn(decodeUrl(url.substring(cur, fnd)));
			cur = fnd + 1; // Get past '?'
			fnd = url.indexOf('?', cur);
			if (fnd == -1) { // that's all we have
				setAttributes(decodeUrl(url.substring(cur)));
			} else {
				setAttributes(decodeUrl(url.substring(cur, fnd)));
				cur = fnd + 1; // Get past '?'
				fnd = url.indexOf('?', cur);
				if (fnd == -1) {
					// no filter
					setScope(url.substring(cur));
				} else {
					setScope(url.substring(cur, fnd));

					cur = fnd + 1; // Get past '?'
					fnd = url.indexOf('?', cur);
					if (fnd == -1) {
						// no extension
						setFilter(decodeUrl(url.substring(cur)));
					} else {
						setFilter(decodeUrl(url.substring(cur, fnd)));
						cur = fnd + 1; // Get past '?'
						fnd = url.indexOf('?', cur);
						if (fnd == -1) {
							setExtensions(decodeUrl((url.substring(cur))));
						} else {
							setExtensions(decodeUrl((url.substring(cur, fnd))));
						}
					}
				}
			}
		}
		// The alternates string is parsed as its own Url, which splits off further alternates the
		// same way, then merged so that only this Url's null fields are filled.
		if (alternates != null)
			appendAlternateUrl(new Url(alternates));
	}

	/**
	 * Returns null for null. Decoding works per char, not per UTF-8 byte, so "%C3%A9" gives two
	 * chars.
	 */
	public static String decodeUrl(String s) {
		if (s == null) {
			return null;
		}

		StringBuffer output = new StringBuffer();
		for (int i = 0, l = s.length(); i < l;) {
			char ch = s.charAt(i++);
			// A '%' needs two following hex digits to be decoded. Each escape becomes one char, so
			// "%20" gives a space; a '+' stays a '+'. A short or invalid escape stays as a literal '%'.
			if (ch == '%' && i + 1 < l) {
				int h = Character.digit(s.charAt(i), 16);
				int t = Character.digit(s.charAt(i + 1), 16);
				if (h != -1 && t != -1) {
					ch = (char) (h * 16 + t);
					i += 2;
				} else {
					ch = '%';
				}
			}
			output.append(ch);
		}
		return output.toString();
	}

	/** Ant version of this class contruct a url from properties */
	public static class AntImpl extends org.apache.tools.ant.Task {

		protected com.lorvitec.util.Url url = null;

		protected String prefix = "url";

		protected Project proj = null;

		public AntImpl() {
			super();
			url = new com.lorvitec.util.Url("ldap://localhost/"); // Always
																	// have
																	// something.
		}

		public void setUrl(String url) {
			this.url = new com.lorvitec.util.Url(url);
		}

		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}

		public void setDn(String value) {
			url.setDn(_antAttValue(value));
		}

		public void setAttributes(String value) {
			url.setAttributes(_antAttValue(value));
		}

		public void setExtensions(String value) {
			url.setExtensions(_antAttValue(value));
		}

		public void setFilter(String value) {
			url.setFilter(_antAttValue(value));
		}

		public void setHost(String value) {
			url.setHost(_antAttValue(value));
		}

		public void setPort(String value) {
			// The scheme's default port is used when the port is unset, an unresolved ${...},
			// or not a number.
			url.setScheme(url.getScheme());
			// getPort now reads the default just restored by re-setting the scheme, which serves
			// as the fallback; for ldaps with "${port}" the port becomes 636.
			int port = url.getPort();
			String tmp = _antAttValue(value);
			if (tmp != null) {
				try {
					port = Integer.parseInt(tmp);
				} catch (NumberFormatException ignored) {
					/* If it not an int, then use default. */
				}
			}
			url.setPort(port);
		}

		public void setPrincipal(String value) {
			url.setPrincipal(_antAttValue(value));
		}

		public void setSecret(String value) {
			url.setSecret(_antAttValue(value));
		}

		public void setScope(String value) {
			url.setScope(_antAttValue(value));
		}

		/**
		 * prefix.url comes from toString(), and prefix.secret from getSecret(), so both carry the
		 * secret resolved against the product root. Null values write nothing, while port is
		 * always written.
		 */
		public void execute() throws org.apache.tools.ant.BuildException {

			if (prefix == null) {
				throw new org.apache.tools.ant.BuildException(
						"missing prefix.");
			}

			// proj is assigned here and used by setProperty, so setProperty only works once
			// execute has reached this point.
			proj = getOwningTarget().getProject();

			setProperty(prefix + ".url", url.toString());

			setProperty(prefix + ".scheme", url.getScheme());

			setProperty(prefix + ".attributes", url.getAttributes());

			setProperty(prefix + ".dn", url.getDn());

			setProperty(prefix + ".extensions", url.getExtensions());

			setProperty(prefix + ".filter", url.getFilter());

			setProperty(prefix + ".host", url.getHost());

			setProperty(prefix + ".port", "" + url.getPort());

			setProperty(prefix + ".principal", url.getPrincipal());

			setProperty(prefix + ".scope", url.getScope());

			setProperty(prefix + ".secret", url.getSecret());

			setProperty(prefix + ".providerUrl", url.getProviderUrl());

		} // exec

		private void setProperty(String aNodeName, String aText) {
			if (aText == null) {
				return;
			}
			proj.setProperty(aNodeName, aText);
		}

		/**
		 * Maps null, "" and an unexpanded "${...}" reference to null, so the Url setters treat an
		 * unset Ant property as absent.
		 */
		private String _antAttValue(String aText) {
			if (aText == null) {
				return null;
			}
			if (aText.startsWith("${") && aText.endsWith("}")) {
				return null; // ant variable wasn't set by user
			}
			return ("".equals(aText) ? null : aText);
		}

	}

}
