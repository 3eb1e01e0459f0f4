package com.lorlevik.windchill.install.rules;

import com.lorlevik.windchill.install.framework.InstallRule;

import org.apache.log4j.Logger;

public class ItemInListRule extends InstallRule
{
    static final Logger log = Logger.getLogger(ItemInListRule.class);
    private String listVariableName_;
    private String value_;
    private boolean caseSensitive_;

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
        return variableArrayContains(listVariableName_, value_, caseSensitive_);
    }
}
