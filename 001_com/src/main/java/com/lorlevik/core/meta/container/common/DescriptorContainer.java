package com.lorlevik.core.meta.container.common;

import java.util.HashMap;

import com.lorlevik.core.meta.common.DefinitionIdentifier;
import com.lorlevik.core.meta.descriptor.common.DefinitionDescriptor;

/**
 * The descriptors (display texts) of the definitions of a container's content.
 */
public interface DescriptorContainer {

    public DefinitionDescriptor getDescriptor(DefinitionIdentifier definitionIdentifier);

    public DefinitionIdentifier[] getDefinitionIdentifiers();

    public void removeDescriptor(DefinitionIdentifier definitionIdentifier);

    public void merge(DescriptorContainer container);

    /**
     * @param map old identifier -> new identifier
     */
    public DescriptorContainer cloneWithNewAttributeIdentifier(HashMap map);

    public Object clone();
}
