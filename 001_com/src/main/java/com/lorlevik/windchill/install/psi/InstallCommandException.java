/*
 * Checked exception thrown by install command start and stop; each of its four constructors passes
 * its arguments straight to the matching Exception constructor.
 */
package com.lorlevik.windchill.install.psi;

import org.apache.log4j.Logger;

public class InstallCommandException extends Exception {

    static final Logger log = Logger.getLogger(InstallCommandException.class);
    
    public InstallCommandException() {
    }
    public InstallCommandException(String message) {
        super(message);
    }
    public InstallCommandException(String message, Throwable cause) { 
        super(message, cause);
    }
    public InstallCommandException(Throwable cause) {
        super(cause);
    }
    
}
