package com.lorlevik.core.meta.type.common;

import com.lorlevik.core.meta.common.AssociationIdentifier;

/**
 * A view of a part of a master type instance: the part reached through its entry point.
 */
public interface ViewTypeInstance extends TypeInstance {

    public AssociationIdentifier getEntryPoint();

    public TypeInstance getMasterTypeInstance();
}
