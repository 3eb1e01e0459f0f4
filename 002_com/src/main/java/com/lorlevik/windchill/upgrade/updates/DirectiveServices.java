package com.lorlevik.windchill.upgrade.updates;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * Services an upgrade directive is handed when it runs: here, its log.
 */
public class DirectiveServices {

    private static final Logger logger = LogR.getLogger(DirectiveServices.class.getName());

    /**
     * Writes a message to the upgrade log, at error level when <code>error</code> is set.
     */
    public void log(String message, boolean error) {
        if (error) {
            logger.error(message);
        } else {
            logger.info(message);
        }
    }
}
