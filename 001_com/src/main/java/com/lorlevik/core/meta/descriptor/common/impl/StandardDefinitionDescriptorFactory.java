package com.lorlevik.core.meta.descriptor.common.impl;

import java.util.Hashtable;
import java.util.Locale;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.DefinitionIdentifier;
import com.lorlevik.core.meta.common.EnumerationEntryIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.descriptor.common.DefinitionDescriptor;
import com.lorlevik.core.meta.descriptor.common.DefinitionDescriptorFactory;
import com.lorvitec.object.IeDefinitionDescriptor;

import wt.meta.LocalizedValues;
import wt.util.WTException;

/**
 * The definition descriptor factory of the program, registered in service.properties for the
 * selector "default". The program keeps no translated texts of definitions, so a descriptor
 * displays the definition by its name in every locale: an attribute by its attribute name, an
 * enumeration entry by its key, a type by its type name.
 */
public class StandardDefinitionDescriptorFactory implements DefinitionDescriptorFactory {

    public DefinitionDescriptor get(DefinitionIdentifier definitionIdentifier) throws WTException {
        return get(definitionIdentifier, null, null);
    }

    public DefinitionDescriptor get(DefinitionIdentifier definitionIdentifier, AssociationIdentifier association, Locale locale) throws WTException {
        String name;
        if (definitionIdentifier instanceof AttributeTypeIdentifier) {
            name = ((AttributeTypeIdentifier)definitionIdentifier).getAttributeName();
        } else if (definitionIdentifier instanceof EnumerationEntryIdentifier) {
            name = ((EnumerationEntryIdentifier)definitionIdentifier).getKey();
        } else if (definitionIdentifier instanceof TypeIdentifier) {
            name = ((TypeIdentifier)definitionIdentifier).getTypename();
        } else {
            name = definitionIdentifier.toExternalForm();
        }
        Hashtable texts = new Hashtable();
        texts.put(LocalizedValues.DISPLAY, name);
        texts.put(LocalizedValues.FULL_DISPLAY, name);
        texts.put(LocalizedValues.ABBREVIATED_DISPLAY, name);
        return new IeDefinitionDescriptor(new LocalizedValues(texts), definitionIdentifier);
    }
}
