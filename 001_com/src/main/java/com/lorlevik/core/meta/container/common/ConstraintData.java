package com.lorlevik.core.meta.container.common;

import java.io.Serializable;

/**
 * The data of a constraint: what its enforcement rule checks against (e.g. a value set) and what
 * its binding rule selects the values by.
 */
public class ConstraintData implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private Serializable enforcementRuleData;
    private Serializable bindingRuleData;

    public ConstraintData(Serializable enforcementRuleData, Serializable bindingRuleData) {
        this.enforcementRuleData = enforcementRuleData;
        this.bindingRuleData = bindingRuleData;
    }

    public Serializable getEnforcementRuleData() {
        return enforcementRuleData;
    }

    public Serializable getBindingRuleData() {
        return bindingRuleData;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
