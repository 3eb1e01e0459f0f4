package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;
import com.lorlevik.windchill.structconf.xconf.UpdateXconf;
import com.lorlevik.windchill.structconf.xconf.XconfException;

import org.apache.log4j.Logger;

/**
 * Add an <include> to the xconf file
 * 
 */
public class IncludeXconfFile extends StructConfManagerCommand {

	private static final Logger log = Logger.getLogger(IncludeXconfFile.class);

	// path of xconf to include
	private String xconfFilePath_;

	// whether xconf is declarative
	private boolean declarative_;

	/**
	 * Constructor
	 * 
	 * @param xconfFilePath
	 *            path of xconf to include
	 * @param declarative
	 *            is the xconf declarative
	 */
	public IncludeXconfFile(String xconfFilePath, boolean declarative) {

		xconfFilePath_ = xconfFilePath;
		declarative_ = declarative;

		// save mappings after execution of this command
		setRequiresSaveImmediatelyAfter(true);
	}

	void execute() throws StructConfManagerException {

		// The declarative flag is passed as 1.0 or 0.0, the same encoding the error message below
		// uses.
		if (log.isDebugEnabled())
			log.debug(LocaleUtilities.localize(structconfResource.class, "79",
					new Object[] { new Double(declarative_ ? 1.0 : 0.0), xconfFilePath_ }));

		try {

			// Any XconfException from either updater is rethrown as StructConfManagerException
			// carrying the flag and the path.
			UpdateXconf updater = null;
			if (declarative_)
				updater = getDeclarativeUpdater();
			else
				updater = getSiteUpdater();
			updater.addInclude(xconfFilePath_);

		} catch (XconfException e) {
			throw new StructConfManagerException(LocaleUtilities.localize(structconfResource.class,
					"80",
					new Object[] { new Double(declarative_ ? 1.0 : 0.0), xconfFilePath_ }), e);
		}
	}
}
