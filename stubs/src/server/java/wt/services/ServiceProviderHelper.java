/*
 * Stand-in for the application server's service lookup helper (wt.services): hands out the
 * implementation of a service interface for a selector, as configured in the local settings
 * (see DefaultServiceProvider).
 */
package wt.services;

import wt.services.applicationcontext.implementation.DefaultServiceProvider;

public class ServiceProviderHelper {

    private ServiceProviderHelper() {
    }

    /** The implementation of the service for the selector, or null when none is configured. */
    public static Object getService(Class<?> service, String selector) {
        return DefaultServiceProvider.getService(service, selector);
    }
}
