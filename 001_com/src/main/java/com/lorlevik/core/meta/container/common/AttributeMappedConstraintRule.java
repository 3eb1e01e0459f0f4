package com.lorlevik.core.meta.container.common;

import java.io.Serializable;
import java.util.HashMap;

import com.lorlevik.core.meta.common.AssociationIdentifier;

/**
 * A binding rule whose binding data names attributes, so that it must be mapped when attribute
 * identifiers change.
 */
public interface AttributeMappedConstraintRule extends ConstraintBindingRule {

    /**
     * @param map old attribute identifier -> new attribute identifier
     * @return the binding data with the identifiers replaced
     */
    public Serializable remapData(Serializable bindingData, HashMap map, AssociationIdentifier association);
}
