package com.lorlevik.core.meta.container.common.impl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.container.common.AttributeTypeSummary;
import com.lorlevik.core.meta.container.common.AttributeTypeSummaryService;
import com.lorlevik.core.meta.descriptor.common.DefinitionDescriptor;
import com.lorlevik.core.meta.descriptor.common.DefinitionDescriptorFactory;
import com.lorvitec.object.IeAttributeTypeSummary;

import wt.services.ServiceProviderHelper;
import wt.util.WTException;

/**
 * The attribute type summary service of the program, registered in service.properties for the
 * selector "default". A summary holds the attribute's descriptor and labels from the "default"
 * definition descriptor factory; constraints (such as a legal value set) are known only to an
 * attribute container, so these summaries name none.
 */
public class StandardAttributeTypeSummaryService implements AttributeTypeSummaryService {

    public Map getATS(Collection attributeTypeIdentifiers, Locale locale) throws WTException {
        DefinitionDescriptorFactory descriptors = (DefinitionDescriptorFactory)ServiceProviderHelper.getService(DefinitionDescriptorFactory.class, "default");
        Map summaries = new HashMap();
        for (Iterator it = attributeTypeIdentifiers.iterator(); it.hasNext();) {
            AttributeTypeIdentifier identifier = (AttributeTypeIdentifier)it.next();
            AttributeTypeSummary summary = new IeAttributeTypeSummary();
            summary.setAttributeTypeIdentifier(identifier);
            DefinitionDescriptor descriptor = descriptors.get(identifier, null, locale);
            summary.put(AttributeTypeSummary.DESCRIPTOR, descriptor);
            summary.put(AttributeTypeSummary.LABEL, descriptor.getFullDisplay());
            summary.put(AttributeTypeSummary.CONTEXTUAL_LABEL, descriptor.getDisplay());
            summaries.put(identifier, summary);
        }
        return summaries;
    }
}
