package com.lorlevik.core.meta.common;

/**
 * A datatype whose value takes part in calculations (formulas) through its calculatable value.
 * Implementations have a public no-argument constructor.
 */
public interface CalculatableDatatype {

    public Object getCalculatableValue();

    public String toExternalForm();

    /**
     * @param externalForm the whole external form, "DATA|class|form"
     */
    public Object fromExternalForm(String externalForm);

    public Object valueOf(String value);
}
