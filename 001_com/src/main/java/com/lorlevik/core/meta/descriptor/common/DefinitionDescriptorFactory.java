package com.lorlevik.core.meta.descriptor.common;

import java.util.Locale;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.DefinitionIdentifier;

import wt.util.WTException;

/**
 * Gives the descriptor of a definition (a service, selector "default").
 */
public interface DefinitionDescriptorFactory {

    /**
     * @return the descriptor in the locale of the current context
     */
    public DefinitionDescriptor get(DefinitionIdentifier definitionIdentifier) throws WTException;

    /**
     * @param association the association through which the definition is reached, or null
     */
    public DefinitionDescriptor get(DefinitionIdentifier definitionIdentifier, AssociationIdentifier association, Locale locale) throws WTException;
}
