/*
 * Validation failure type for PSI validators, built on WTException; each constructor forwards its
 * message, resource arguments or wrapped exception unchanged to the matching superclass
 * constructor.
 */
package com.lorlevik.windchill.install.psi;

import org.apache.log4j.Logger;

import wt.util.WTException;

public class PsiValidationException extends WTException {

    static final Logger log = Logger.getLogger(PsiValidationException.class);
    
    public PsiValidationException(String message) {
        super(message);
    }
    public PsiValidationException(String detail, String resource, Object args[]) {
        super(detail, resource, args);
    }
    public PsiValidationException(Exception e) {
        super(e);
    }
    public PsiValidationException(Exception e, String detail) {
        super(e, detail);
    }
    public PsiValidationException(Exception e, String detail, String resource, Object args[]) {
        super(e, detail, resource, args);
    }
    
}
