package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.xconf.DefaultXconfHandler;
import com.lorlevik.windchill.structconf.xconf.XconfException;
import com.lorlevik.windchill.structconf.xconf.XconfParser;
import com.lorlevik.windchill.structconf.xconf.XconfUtil;

import java.net.URL;
import java.util.HashSet;

import org.apache.log4j.Logger;

/**
 * StructConf Manager command - get included xconf files info
 * 
 */
public class GetIncludedXconfFiles extends StructConfManagerCommand {

	static final Logger log = Logger.getLogger(GetIncludedXconfFiles.class);

	/**
	 * Parse modes. Only SITE makes execute collect anything; the other modes leave the result
	 * null.
	 */
	public static final int DECLARATION = 1;

	public static final int SITE = 2;

	public static final int ALL = 3;

	private int parseMode_;

	// the result of this command execution
	private URL[] includedXconfUrls_ = null;

	public GetIncludedXconfFiles(int parseMode) {

		parseMode_ = parseMode;
	}

	/**
	 * Gets information about included xconf files
	 * 
	 * @return the URLs of the included xconf files
	 */
	public URL[] getIncludedXconfUrls() {

		return includedXconfUrls_;
	}

	void execute() throws StructConfManagerException {

		try {

			// An XconfException during the site scan is swallowed. The result then keeps whatever
			// it held before this call.
			if (parseMode_ == SITE)
				doSite();

		} catch (XconfException e) {

			// Ignore errors
		}
	}

	private void doSite() throws XconfException {

		// A set, so a URL reported more than once appears once in the result. The array order is
		// not defined.
		final HashSet includedXconfUrls = new HashSet();
		XconfUtil.processSiteXconfFiles(new DefaultXconfHandler() {

			public void startConfiguration(XconfParser xparser, URL xconfUrl) {

				includedXconfUrls.add(xconfUrl);
			}
		}, XconfParser.UNIX);
		includedXconfUrls_ = (URL[]) includedXconfUrls.toArray(new URL[includedXconfUrls.size()]);
	}

}
