package com.lorlevik.core.meta.common.impl;

import com.lorlevik.core.meta.common.Identifier;
import com.lorlevik.core.meta.common.IdentifierFactory;
import com.lorlevik.core.meta.common.IllegalFormatException;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.commonResource;
import com.lorvitec.object.IeAttributeTypeIdentifier;
import com.lorvitec.object.IeInstanceIdentifier;
import com.lorvitec.object.IeTypeIdentifier;
import com.lorvitec.object.IeTypeInstanceIdentifier;

import wt.util.WTException;

/**
 * The identifier factory of the program, registered in service.properties for the selectors
 * "default" and "logical". It reads the external forms that the object model's identifiers
 * write, and makes the identifier of an attribute from its name in the context of a type.
 */
public class StandardIdentifierFactory implements IdentifierFactory {
    private static final String RESOURCE = "com.lorlevik.core.meta.common.commonResource";

    /**
     * Reads "ENUM|enumeration|key" (an enumeration entry), "CONSTRAINT|rule|rule~~instance" (a
     * constraint), "type~~instance" (a type instance), "type~PROTOCOL|name" (an attribute type),
     * "IE|id" (an instance) and "PROTOCOL|name" (a type), e.g. "IETYPE|Part~IEA|weight".
     * @exception IllegalFormatException when the text is none of these forms
     */
    public Identifier get(String externalForm) throws WTException {
        if (externalForm != null) {
            int instance = externalForm.indexOf("~~");
            int tilde = externalForm.lastIndexOf('~');
            int bar = externalForm.lastIndexOf('|');
            try {
                if (externalForm.startsWith(ModeledEnumerationEntryIdentifier.PROTOCOL + "|")) {
                    return new ModeledEnumerationEntryIdentifier(externalForm);
                } else if (externalForm.startsWith(StandardConstraintIdentifier.PROTOCOL + "|")) {
                    return new StandardConstraintIdentifier(externalForm);
                }
            } catch (IllegalArgumentException e) {
                throw new IllegalFormatException(RESOURCE, commonResource.ILLEGAL_EXTERNAL_FORM, new Object[] { externalForm });
            }
            if (instance >= 0) {
                if (externalForm.lastIndexOf('~', instance - 1) < 0) {
                    return new IeTypeInstanceIdentifier(externalForm);
                }
            } else if (tilde >= 0) {
                if (bar > tilde) {
                    return new IeAttributeTypeIdentifier(externalForm);
                }
            } else if (externalForm.startsWith(IeInstanceIdentifier.PROTOCOL + "|")) {
                return new IeInstanceIdentifier(externalForm);
            } else if (bar > 0) {
                return new IeTypeIdentifier(externalForm);
            }
        }
        throw new IllegalFormatException(RESOURCE, commonResource.ILLEGAL_EXTERNAL_FORM, new Object[] { externalForm });
    }

    /**
     * The attribute of that name in the context of the type (of any type, for a null context).
     */
    public Identifier get(String name, TypeIdentifier context) throws WTException {
        return new IeAttributeTypeIdentifier(name, context);
    }
}
