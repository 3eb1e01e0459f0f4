/*
 * Copies selected properties from a source type definition onto a target type write view, and,
 * when the target is the source's synchronized attribute type, also carries attribute definitions
 * and layouts across. synchronize() runs the property step first, then the attribute step, then
 * the layout step, and each of the last two can be switched off through
 * FlexTypeSynchronizerHelper. Each matching attribute or layout pair, matched by name, goes to its
 * own synchronizer with this object as parent, and the result is set back on the target. Before
 * layouts are synchronized, every pair is checked with canSynch, and one failure makes all target
 * layouts get duplicated first.
 */
package com.calrinor.wc.flextype.synchronize;

import com.calrinor.wc.flextype.AttributeDefinitionHelper;
import com.calrinor.wc.flextype.TypeDefinitionHelper;
import com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView;
import com.lorlevik.core.lwc.common.view.AttributeDefinitionWriteView;
import com.lorlevik.core.lwc.common.view.LayoutDefinitionReadView;
import com.lorlevik.core.lwc.common.view.LayoutDefinitionWriteView;
import com.lorlevik.core.lwc.common.view.PropertyValueReadView;
import com.lorlevik.core.lwc.common.view.TypeDefinitionReadView;
import com.lorlevik.core.lwc.common.view.TypeDefinitionWriteView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.apache.log4j.Logger;

import wt.fc.ObjectIdentifier;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTProperties;

public class TypeDefinitionSynchronizer extends PropertyHolderSynchronizer<TypeDefinitionReadView, TypeDefinitionWriteView> {

    private static final Logger logger = LogR.getLogger(TypeDefinitionSynchronizer.class.getName());

    /**
     * Subtypes (non-modeled types) synchronize both the display name and the instantiable flag.
     */
    private static final String[] propertiesNameToSynchForSubType = {"displayName", "instantiable"};
    /**
     * Modeled types synchronize only the instantiable flag, so their display name is left as the
     * target has it.
     */
    private static final String[] propertiesNameToSynchForModeled = {"instantiable"};
    /**
     * Server property key read by isLayoutSynchronizationEnabled.
     */
    private static final String ENABLE_LAYOUT_SYNCHRONIZATION_PROP_NAME = "com.calrinor.wc.flextype.synchronize.SynchronizeLayout";

    protected TypeDefinitionSynchronizer(TypeDefinitionReadView source, TypeDefinitionWriteView target) {
        // No parent synchronizer is passed here, unlike the attribute and layout synchronizers
        // created below, which receive this object as parent.
        super(source, target, null);
        // Logs the toString form, for example "Types : source->target".
        logger.debug(this);
    }

    @Override
    protected ObjectIdentifier getSourceContextId() {
        return getSource().getOid();
    }

    @Override
    protected ObjectIdentifier getTargetContextId() throws WTException {
        return getTarget().getOid();
    }


    @Override
    protected Collection<PropertyValueReadView> getPropertiesToSynchronize(TypeDefinitionReadView typeDefinition) {
        // The choice depends on the type passed in, but the values are always read from
        // getSource() by the helper below.
        if (!typeDefinition.isModeled()) {
            return getPropertiesToSynchronize(propertiesNameToSynchForSubType);
        } else {
            return getPropertiesToSynchronize(propertiesNameToSynchForModeled);
        }
    }

    private Collection<PropertyValueReadView> getPropertiesToSynchronize(String[] propertiesNameToSynch) {
        Collection<PropertyValueReadView> propertiesToSynch = new ArrayList<PropertyValueReadView>();
        for (String propertyName : propertiesNameToSynch) {
            // A property the source does not hold is skipped, so the result may be empty or
            // shorter than the name list.
            PropertyValueReadView propertyValueReadView = getSource().getPropertyValueByName(propertyName);
            if (propertyValueReadView != null) {
                propertiesToSynch.add(propertyValueReadView);
            }
        }

        return propertiesToSynch;
    }

    /**
     * Synchronizes properties, then attributes and layouts when the target is
     * the synchronized attribute type of the source.
     */
    @Override
    public TypeDefinitionWriteView synchronize() throws WTException {
        synchronizeProperties();

        // Attributes and layouts are touched only when the target is the source's synchronized
        // attribute type; otherwise only properties change.
        if (isSynchronizedAttribute(getSource(), getTarget())) {
            synchronizedAttributeDefinitions();
            synchronizeLayouts();
        }

        return getTarget();
    }

    private boolean isLayoutSynchronizationEnabled() {
        boolean tmpSynchronizeLayoutEnabled = false;

        try {
            WTProperties wtProps=WTProperties.getServerProperties();
            // Reads a boolean server property, defaulting to false when it is not set.
            tmpSynchronizeLayoutEnabled = wtProps.getProperty(ENABLE_LAYOUT_SYNCHRONIZATION_PROP_NAME, tmpSynchronizeLayoutEnabled);
        } catch (IOException ioe){
            final String errorMsg = "Error retrieving " + ENABLE_LAYOUT_SYNCHRONIZATION_PROP_NAME + " property.";
            // A failure to load the server properties is logged and the method falls back to
            // false.
            logger.error(errorMsg,ioe);
        }

        return tmpSynchronizeLayoutEnabled;
    }

    private boolean isSynchronizedAttribute(TypeDefinitionReadView source, TypeDefinitionWriteView target) throws WTException {
        // A null target yields false without calling the helper.
        return target == null ? false : target.equals(TypeDefinitionHelper.getSynchronizedAttributeType(source));
    }

    /**
     * Each source attribute definition which is not deleted and is synchronized
     * is synchronized into the target attribute with the same name, if one exists.
     *
     * @throws WTException
     */
    private void synchronizedAttributeDefinitions() throws WTException {
        // The whole attribute step is skipped when the attribute synchronizer is disabled.
        if(!new FlexTypeSynchronizerHelper().isSynchronizerEnable(AttributeDefinitionSynchronizer.class)) {
            return;
        }
        Collection<AttributeDefinitionReadView> attributeDefinitions =
                TypeDefinitionHelper.getAllValidAttributes(getSource());
        for (AttributeDefinitionReadView sourceAttributeDefinition : attributeDefinitions) {
            // Deleted and non-synchronized source attributes are never pushed to the target.
            if (sourceAttributeDefinition.isDeleted()) {
                continue;
            }
            AttributeDefinitionHelper helper = new AttributeDefinitionHelper(sourceAttributeDefinition);
            if (!helper.isSynchronized()) {
                continue;
            }

            // Retrieve target attribute with the same name
            AttributeDefinitionReadView targetAttributeDefinition =
                    getTarget().getAttributeByName(sourceAttributeDefinition.getName());

            // A source attribute with no same-named target attribute is ignored; no attribute is
            // created on the target.
            if (targetAttributeDefinition == null) {
                continue;
            }

            // Synchronize source attribute with target attribute
            AttributeDefinitionWriteView targetAttributeDefinitionWriteView= targetAttributeDefinition.getWritableView();
            AttributeDefinitionSynchronizer ads = new AttributeDefinitionSynchronizer(sourceAttributeDefinition, targetAttributeDefinitionWriteView, this);

            targetAttributeDefinitionWriteView = ads.synchronize();
            // A null result from the attribute synchronizer leaves the target's attribute as it
            // was.
            if (targetAttributeDefinitionWriteView != null) {
                getTarget().setAttribute(targetAttributeDefinitionWriteView);
            }
        }
    }

    private void synchronizeLayouts() throws WTException {
        if(!new FlexTypeSynchronizerHelper().isSynchronizerEnable(LayoutDefinitionSynchronizer.class)) {
            return;
        }
        // duplicate target layouts if they cannot all be synchronized
        if (!canSynchLayouts()) {
            // Duplication runs before the per-layout loop, so name lookups in that loop see the
            // duplicated target layouts.
            duplicateTargetLayouts();
        }

        for (LayoutDefinitionReadView layoutDefinition : getSource().getAllLayouts()) {

            // Retrieve target layout with the same name
            LayoutDefinitionReadView targetLayoutDefinition = getLayoutDefinitionByName(getTarget(),
                    layoutDefinition.getName());

            if (targetLayoutDefinition == null) {
                continue;
            }

            // Synchronize source layout with target layout
            LayoutDefinitionWriteView targetLayoutDefinitionWriteView = null;
            // A target layout that is already a write view, for example one just set by
            // duplication, is used directly instead of asking it for a new writable view.
            if (targetLayoutDefinition instanceof LayoutDefinitionWriteView) {
                targetLayoutDefinitionWriteView = (LayoutDefinitionWriteView) targetLayoutDefinition;
            } else {
                targetLayoutDefinitionWriteView = targetLayoutDefinition.getWritableView();
            }
            LayoutDefinitionSynchronizer lds = new LayoutDefinitionSynchronizer(layoutDefinition, targetLayoutDefinitionWriteView, this);

            targetLayoutDefinitionWriteView = lds.synchronize();
            getTarget().setLayout(targetLayoutDefinitionWriteView);
        }
    }

    private void duplicateTargetLayouts() throws WTException {
        Collection<LayoutDefinitionWriteView> newLayouts = new ArrayList<LayoutDefinitionWriteView>();
        for (LayoutDefinitionReadView layoutDefinition : getTarget().getAllLayouts()) {
            // All duplicates are collected before any setLayout call, so the target only changes
            // after the loop over its layouts ends.
            newLayouts.add(new LayoutDefinitionDuplicator(layoutDefinition.getWritableView(), this).duplicate());
        }
        for (LayoutDefinitionWriteView targetLayoutDefinitionWriteView : newLayouts) {
            getTarget().setLayout(targetLayoutDefinitionWriteView);
        }

    }


    private boolean canSynchLayouts() throws WTException {
        // Returns false on the first name-matched pair whose synchronizer reports it cannot
        // synchronize; source layouts with no target match do not count.
        for (LayoutDefinitionReadView layoutDefinition : getSource().getAllLayouts()) {

            // Retrieve target layout with the same name
            LayoutDefinitionReadView targetLayoutDefinition = getLayoutDefinitionByName(getTarget(),
                    layoutDefinition.getName());

            if (targetLayoutDefinition == null) {
                continue;
            }

            // Check whether the source layout can be synchronized with the target layout
            LayoutDefinitionWriteView targetLayoutDefinitionWriteView = targetLayoutDefinition.getWritableView();

            LayoutDefinitionSynchronizer lds = new LayoutDefinitionSynchronizer(layoutDefinition, targetLayoutDefinitionWriteView, this);
            if (!lds.canSynch()) {
                return false;
            }
        }
        return true;
    }

    private LayoutDefinitionReadView getLayoutDefinitionByName(TypeDefinitionReadView typeDefinition,
                                                               String name) {
        //Iterate through the layout list to fill the hashmap
        HashMap<String, Collection<LayoutDefinitionReadView>> layoutMap = new HashMap<String, Collection<LayoutDefinitionReadView>>();

        // Builds a name-to-layouts map on every call, then keeps only the entry for the requested
        // name.
        for (LayoutDefinitionReadView layoutDefinition : typeDefinition.getAllLayouts()) {
            Collection<LayoutDefinitionReadView> layouts = layoutMap.get(layoutDefinition.getName());
            if (layouts == null) {
                layouts = new ArrayList<LayoutDefinitionReadView>();
                layoutMap.put(layoutDefinition.getName(), layouts);
            }
            layouts.add(layoutDefinition);
        }
        Collection<LayoutDefinitionReadView> layouts = layoutMap.get(name);
        // No layout with that name gives null.
        if (layouts == null || layouts.size() < 1) {
            return null;
        }

        LayoutDefinitionReadView layoutDefinitionToReturn = null;
        for (LayoutDefinitionReadView layoutDefinition : layouts) {
            // Among same-named layouts, deleted ones are skipped. A layout with no context or with
            // the type's own oid as context is returned at once; otherwise the last non-deleted
            // one seen is kept. Example: for name "A" with a deleted layout, a layout in another
            // context and one with null context, the null-context one is returned; if only the
            // other-context layout remained, it would be returned.
            if (layoutDefinition.isDeleted()) {
                continue;
            }
            layoutDefinitionToReturn = layoutDefinition;
            if ((layoutDefinition.getContextId() == null) || (layoutDefinition.getContextId().equals(typeDefinition.getOid()))) {
                return layoutDefinition;
            }

        }
        // Null when every same-named layout is deleted.
        return layoutDefinitionToReturn;
    }

    @Override
    public String toString() {
        try {
            return "Types : " + getSource().getName() + "->" + getTarget().getName();
        } catch (WTException e) {
            // toString never throws; a failure reading either name yields the exception message
            // instead.
            return e.getMessage();
        }
    }
}
