package com.lorlevik.core.businessfield.server.businessObject;

/**
 * What a business algorithm may know of the call it runs in (the object whose formula is
 * evaluated, ...). The server puts it into the method context under "businessAlgorithmContext".
 */
public interface BusinessAlgorithmContext {
}
