package com.lorlevik.core.meta.container.common;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import wt.util.WTException;

/**
 * Gives the attribute type summaries (constraints, display texts) of attribute types.
 */
public interface AttributeTypeSummaryService {

    /**
     * @return attribute type identifier -> its AttributeTypeSummary
     */
    public Map getATS(Collection attributeTypeIdentifiers, Locale locale) throws WTException;
}
