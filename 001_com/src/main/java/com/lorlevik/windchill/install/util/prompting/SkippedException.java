/*
 * Thrown by showPrompt when Skip is confirmed; process() logs its message.
 */
package com.lorlevik.windchill.install.util.prompting;

import org.apache.log4j.Logger;

public class SkippedException extends Exception {

    static final Logger log = Logger.getLogger(SkippedException.class);

    public SkippedException(String message) {
        super(message);
    }
}
