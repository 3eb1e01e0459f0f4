package com.lorlevik.core.meta.container.common.impl;

import java.io.Serializable;

/**
 * A string value must be all upper case. Values that are not strings are not checked.
 */
public class UpperCaseConstraint extends ValueConstraintRule {

    protected boolean isValueValid(Object value, Serializable enforcementData) {
        return !(value instanceof String) || value.equals(((String) value).toUpperCase());
    }
}
