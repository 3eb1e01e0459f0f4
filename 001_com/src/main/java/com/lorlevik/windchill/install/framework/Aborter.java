package com.lorlevik.windchill.install.framework;

/**
 * Provides support for aborting the application.
 */
public interface Aborter {
    /**
     * Abort the install with the given reason
     * @param exitCode exit code to abort the install with
     */
    void abortInstallation(int exitCode);

    /**
     * Abort the install with the given reason
     * @param packageObj the <code>package</code> or class to use to select the
     *   correct locale-specific ResourceBundle.
     * @param key the resource key to lookup.
     * @param arguments the array of arguments to format the message with.
     *   If <code>null</code>, then no formatting is performed.
     * @param exitCode exit code to abort the install with
     * @see #abortInstallation(int)
     */
    void abortInstallation(Object packageObj,
                           java.lang.String key,
                           java.lang.Object[] arguments,
		                   int exitCode);        

    /**
     * Abort the install with the given reason
     * @param packageObj the <code>package</code> or class to use to select the
     *   correct locale-specific ResourceBundle.
     * @param key the resource key to lookup.
     * @param arguments the array of arguments to format the message with.
     *   If <code>null</code>, then no formatting is performed.
     * @param t an associate throwable to log with the message.
     * @param exitCode exit code to abort the install with
     * @see #abortInstallation(int)
     */
    void abortInstallation(Object packageObj,
                           java.lang.String key,
			               java.lang.Object[] arguments,
			               java.lang.Throwable t,
			               int exitCode);				
}
