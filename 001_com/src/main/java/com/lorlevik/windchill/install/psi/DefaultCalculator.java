package com.lorlevik.windchill.install.psi;

/**
 * The returned string is the computed default. Inputs may come only through the context.
 */
public interface DefaultCalculator {

    /**
     * Calculates a default value based upon the value of certain
     * fields.  Note that only the fields supplied in the group
     * of fields serving as input to the calculator may be used
     * for calculation purposes.
     */
    public String calculate(DefaultCalculatorContext context);
    
}
