package com.lorlevik.windchill.instassm;

/**
 * A failure while reading, writing or rebuilding the installation registry.
 */
public class IAException extends Exception {
    private static final long serialVersionUID = 1L;

    public IAException(String message) {
        super(message);
    }

    public IAException(Throwable cause, String message) {
        super(message, cause);
    }
}
