/*
 * Defines a logging contract with localized messages, chosen by resource key and optional class,
 * plus raw debug text and exceptions.
 */
package com.lorlevik.windchill.install.framework;

public interface LogAccess {
    void logMessage(
            String key,
            Object[] params);

    void logMessage(
            Class cls,
            String key,
            Object[] params);

    void logDebugMessage(
            String key,
            Object[] params);

    void logDebugMessage(
            Class cls,
            String key,
            Object[] params);

    void logNonLocalizedDebugMessage(String message);

    void logException(
            Throwable t);
}
