package com.lorlevik.windchill.instassm;

/**
 * A release identifier that cannot be parsed or built.
 */
public class ReleaseIdException extends IAException {
    private static final long serialVersionUID = 1L;

    public ReleaseIdException(String message) {
        super(message);
    }

    public ReleaseIdException(Throwable cause, String message) {
        super(cause, message);
    }
}
