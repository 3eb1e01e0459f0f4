// Stand-in for the installer runtime (com.zerog.ia), which is commercial and not available here:
// the base of a rule the runtime evaluates to decide whether an action or panel runs.
package com.zerog.ia.api.pub;

public abstract class CustomCodeRule {

    /** The proxy of the rule being evaluated; set by the host before it calls evaluateRule. */
    protected static CustomCodeRuleProxy ruleProxy;

    public static void setCustomCodeRuleProxy(CustomCodeRuleProxy proxy) {
        ruleProxy = proxy;
    }

    public abstract boolean evaluateRule();
}
