package com.lorlevik.core.meta.common.impl;

import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

/**
 * The kind of type instance identifier that identifies a stored object of the application
 * (attribute datatypes name it). Concrete identifiers extend it.
 */
public abstract class WCTypeInstanceIdentifier implements TypeInstanceIdentifier {

    private static final long serialVersionUID = 1L;
}
