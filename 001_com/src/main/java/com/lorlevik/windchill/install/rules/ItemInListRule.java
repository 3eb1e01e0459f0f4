package com.lorlevik.windchill.install.rules;

import com.lorlevik.windchill.install.framework.InstallRule;

import org.apache.log4j.Logger;

public class ItemInListRule extends InstallRule
{
    static final Logger log = Logger.getLogger(ItemInListRule.class);
    private String listVariableName_;
    private String value_;
    private boolean caseSensitive_;

    /** Name of the variable naming the list variable, when the installer creates the rule. */
    public static final String LIST_VARIABLE_NAME_VAR_NAME = "WC.ItemInListRule.listVariableName";
    /** Name of the variable holding the value to look for, when the installer creates the rule. */
    public static final String VALUE_VAR_NAME = "WC.ItemInListRule.value";

    /**
     * For the installer, which creates rules without arguments: the list variable's name and the
     * value are read from LIST_VARIABLE_NAME_VAR_NAME and VALUE_VAR_NAME when the rule is
     * evaluated. Comparison is case sensitive.
     */
    public ItemInListRule()
    {
        this(null, null, true);
    }

    /*
     * Comparison is case sensitive by default.
     */
    public ItemInListRule(String listVariableName, String value)
    {
        this(listVariableName, value, true);
    }

    /**
     * Only the variable's name is stored, and it is handed to variableArrayContains with the flag
     * each time evaluate runs.
     */
    public ItemInListRule(String listVariableName, String value, boolean caseSensitive)
    {
        listVariableName_ = listVariableName;
        value_ = value;
        caseSensitive_ = caseSensitive;
    }
    
    /*
     * true only if the list variable contains the rule's value
     */
    public boolean evaluate()
    {
        if (listVariableName_ == null)
            return variableArrayContains(getVariable(LIST_VARIABLE_NAME_VAR_NAME), getVariable(VALUE_VAR_NAME), caseSensitive_);
        return variableArrayContains(listVariableName_, value_, caseSensitive_);
    }
}
