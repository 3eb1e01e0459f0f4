/*
 * Records a position found during parsing: a source id and a line number, plus whether it was a
 * declaration. Locators sort by id, then line number; equals defers to compareTo and hashCode
 * hashes "id:line", so the declaration flag never affects equality or hashing.
 */
package com.lorlevik.windchill.structconf.xconf;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.log4j.Logger;

public final class ParseLocator  implements Comparable {

	static final Logger log = Logger.getLogger(ParseLocator.class);
	private final String id_;
	private final int lineNumber_;
	private final boolean isDeclaration_;

	ParseLocator(String id, int lineNumber, boolean isDeclaration) {
		this.id_ = id;
		this.lineNumber_ = lineNumber;
		this.isDeclaration_ = isDeclaration;
	}

	public final String getId() {
		return id_;
	}

	public final int getLineNumber() {
		return lineNumber_;
	}

	public final boolean isDeclaration() {
		return isDeclaration_;
	}

	public String toString() {
		return LocaleUtilities.localize(
				xconfResource.class, "3",
				new Object[]{id_, new Integer(lineNumber_)});
	}


	public int hashCode() {
		return (id_ + ":" + lineNumber_).hashCode();
	}


	public boolean equals(Object obj) {
		return compareTo(obj) == 0;
	}


	/**
	 * Any object that is not a ParseLocator, null included, compares as smaller (-1), so equals
	 * with it is false.
	 */
	public int compareTo(Object obj) {
		if (obj == this) {
			return 0;
		}
		if (!(obj instanceof ParseLocator))

			return -1;
		else {
			ParseLocator thatSpec = (ParseLocator)obj;
			int diff = id_.compareTo(thatSpec.id_);
			if (diff == 0) {
				diff = lineNumber_ - thatSpec.lineNumber_;
			}
			return diff;
		}
	}

	/**
	 * Turns a file: URL into a plain path; for example, file:/tmp/my%20dir/a.xconf gives /tmp/my
	 * dir/a.xconf. A non-file URL, or an id that is not a URL, is returned unchanged.
	 */
	public String getPathWithoutFileProtocol() {
		try {
			URL u = new URL(id_);
			if (!u.getProtocol().equals("file")) { //$NON-NLS-1$
				return id_;
			}
			else {
				return new File(decodePath(u.getFile())).toString();
			}
		}
		catch (MalformedURLException e) {
			return id_;
		}
	}

	private static String decodePath(String path) {
		try {
			URI p = new URI(path);
			// The scheme-specific part of a scheme-less URI is the percent-decoded path; text that
			// parses with a scheme, or does not parse at all, is returned as given.
			return p.getScheme() == null ? p.getSchemeSpecificPart() : path;
		}
		catch (URISyntaxException e) {
			return path;
		}
	}
}
