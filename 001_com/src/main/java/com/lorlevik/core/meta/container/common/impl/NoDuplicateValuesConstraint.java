/*
 * Refuses a non-null value on add, on update and on the general check when otherValues, for the
 * same container and identifier, already holds an equal value; removal keeps the inherited check.
 * modify records the rule in the constrainable.
 */
package com.lorlevik.core.meta.container.common.impl;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainer;
import com.lorlevik.core.meta.container.common.Constrainable;

import java.io.Serializable;

/**
 * The values of a multi-valued attribute must differ: a value is refused when the container holds
 * an equal value of the attribute under another identifier.
 */
public class NoDuplicateValuesConstraint extends ValueConstraintRule {

    public boolean isAddValid(AttributeContainer container, AttributeIdentifier attributeIdentifier, Object value, Serializable enforcementData) {
        // A null value always passes, so empty values are never counted as duplicates; the match
        // uses the collection's contains. For example, with "a" and "b" under other identifiers,
        // adding "b" is refused and "c" passes.
        return value == null || !otherValues(container, attributeIdentifier).contains(value);
    }

    public boolean isUpdateValid(AttributeContainer container, AttributeIdentifier attributeIdentifier, Object value, Serializable enforcementData) {
        return value == null || !otherValues(container, attributeIdentifier).contains(value);
    }

    public boolean isValid(AttributeContainer container, AttributeIdentifier attributeIdentifier, Object value, Serializable enforcementData) {
        // Uses the same test as add and update, so a stored value judged valid on add is judged
        // the same way when the whole container is checked.
        return value == null || !otherValues(container, attributeIdentifier).contains(value);
    }

    public void modify(Constrainable constrainable, AttributeContainer container, AssociationIdentifier association,
            AttributeTypeIdentifier attributeTypeIdentifier, Serializable enforcementData) {
        constrainable.constrainNoDuplicateValues();
    }
}
