package com.lorlevik.core.meta.common;

import wt.util.WTException;

/**
 * Makes identifiers from their external form, or from a name in the context of a type. Implementations
 * are registered as services ("default" reads external forms, "logical" also resolves logical names).
 */
public interface IdentifierFactory {

    public Identifier get(String externalForm) throws WTException;

    public Identifier get(String name, TypeIdentifier context) throws WTException;
}
