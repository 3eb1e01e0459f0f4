package com.lorlevik.core.meta.container.common;

import wt.services.ServiceProviderHelper;

/**
 * Access to the attribute type summary service (service selector "default").
 */
public class AttributeTypeSummaryHelper {

    public static final AttributeTypeSummaryService SERVICE = (AttributeTypeSummaryService)ServiceProviderHelper
            .getService(AttributeTypeSummaryService.class, "default");
}
