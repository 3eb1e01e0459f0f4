package com.lorlevik.core.meta.common;

/**
 * Identifies a constraint placed on an attribute.
 */
public interface ConstraintIdentifier extends ElementIdentifier {

    /**
     * @return the class name of the rule that enforces the constraint
     */
    public String getEnforcementRuleClassname();

    /**
     * @return the class name of the rule that says which values the constraint applies to
     */
    public String getBindingRuleClassname();

    /**
     * @return the application the constraint applies in
     */
    public ApplicationIdentifier getContext();
}
