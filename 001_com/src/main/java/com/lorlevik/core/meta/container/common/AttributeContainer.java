/*
 * Declares the operations on a store of attribute values keyed by AttributeIdentifier. These cover
 * reading with or without calculating functions, and writing and removing against a given
 * ConstraintContainer. They also list identifiers by attribute type, association, type instance or
 * state, and merge, extract, clone and purge content. The store also keeps a table of identifier
 * replacements and a set of change listeners. Values can be read per attribute type, since one
 * type may have several attribute identifiers and values in the container.
 */
package com.lorlevik.core.meta.container.common;

import java.util.HashMap;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.ElementIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

/**
 * The attribute values of a type instance (and of the instances it is associated with), each
 * under its attribute identifier, with the state of each value, and the constraints and
 * descriptors that apply to them.
 */
public interface AttributeContainer {

    /**
     * Typed as ElementIdentifier, so callers cannot assume the container's own identifier is a
     * TypeInstanceIdentifier.
     */
    public ElementIdentifier getIdentifier();

    /**
     * @return the value; a function value is calculated on this container
     */
    public Object get(AttributeIdentifier attributeIdentifier);

    /**
     * @return the value of the attribute, or an array of its values when it has several
     */
    public Object get(AttributeTypeIdentifier attributeTypeIdentifier);

    /**
     * @return the value as held (a function is not calculated)
     */
    public Object getInternal(AttributeIdentifier attributeIdentifier);

    /**
     * The constraints to check are passed in by the caller, and a rejected write surfaces as
     * IllegalContentException or ConstraintException, both checked.
     */
    public AttributeIdentifier put(AttributeIdentifier attributeIdentifier, Object content, ConstraintContainer constraints)
            throws IllegalContentException, ConstraintException;

    public void remove(AttributeIdentifier attributeIdentifier, ConstraintContainer constraints) throws ConstraintException;

    /**
     * Takes an attribute type, which per get(AttributeTypeIdentifier) can have several values in
     * the container.
     */
    public void remove(AttributeTypeIdentifier attributeTypeIdentifier, ConstraintContainer constraints) throws ConstraintException;

    public AttributeIdentifier[] getAttributeIdentifiers();

    /**
     * Returns an array because one attribute type can have several attribute identifiers in the
     * container.
     */
    public AttributeIdentifier[] getAttributeIdentifiers(AttributeTypeIdentifier attributeTypeIdentifier);

    /**
     * @param aiIsMerged whether the attribute type identifier already includes the association
     */
    public AttributeIdentifier[] getAttributeIdentifiers(AssociationIdentifier association, AttributeTypeIdentifier attributeTypeIdentifier,
            boolean aiIsMerged);

    public AttributeIdentifier[] getAttributeIdentifiers(TypeInstanceIdentifier typeInstance);

    public AttributeIdentifier[] getAttributeIdentifiers(TypeInstanceIdentifier typeInstance, State state);

    public AttributeTypeIdentifier[] getAttributeTypeIdentifiers();

    /**
     * The container can hold attributes of several type instances, the instance and those
     * associated with it, so this asks whether the given one is among them.
     */
    public boolean containsTii(TypeInstanceIdentifier typeInstance);

    public State getState(AttributeIdentifier attributeIdentifier);

    public void setState(AttributeIdentifier attributeIdentifier, State state);

    public boolean isContentOfState(AttributeIdentifier attributeIdentifier, State state);

    /**
     * These overloads take constraints and descriptors from the caller. getConstraintContainer and
     * getDescriptorContainer expose the container's own.
     */
    public AttributeTypeSummary getAttributeTypeSummary(AttributeTypeIdentifier attributeTypeIdentifier, ConstraintContainer constraints,
            DescriptorContainer descriptors);

    public AttributeTypeSummary getAttributeTypeSummary(AssociationIdentifier association, AttributeTypeIdentifier attributeTypeIdentifier,
            boolean aiIsMerged);

    public AttributeTypeSummary getAttributeTypeSummary(AssociationIdentifier association, AttributeTypeIdentifier attributeTypeIdentifier,
            boolean aiIsMerged, ConstraintContainer constraints, DescriptorContainer descriptors);

    public ConstraintContainer getConstraintContainer();

    public DescriptorContainer getDescriptorContainer();

    /**
     * The merge overloads add the overwrite flag and then ignoreState, each with and without an
     * association whose aiIsMerged flag has the meaning given above. The values the shorter forms
     * assume for the missing flags are up to each implementation.
     */
    public void merge(AttributeContainer container);

    public void merge(AttributeContainer container, boolean overwrite);

    public void merge(AttributeContainer container, boolean overwrite, boolean ignoreState);

    public void merge(AttributeContainer container, AssociationIdentifier association, boolean aiIsMerged);

    public void merge(AttributeContainer container, AssociationIdentifier association, boolean aiIsMerged, boolean overwrite);

    public void merge(AttributeContainer container, AssociationIdentifier association, boolean aiIsMerged, boolean overwrite,
            boolean ignoreState);

    public AttributeContainer extract(TypeInstanceIdentifier typeInstance, boolean strip);

    /**
     * Returns an array, unlike the form that takes a type instance, because several instances of
     * one type can be held in one container.
     */
    public AttributeContainer[] extract(TypeIdentifier type, boolean strip);

    public AttributeContainer extractCopy(TypeInstanceIdentifier typeInstance, boolean direction, boolean direction2);

    public AttributeContainer extractCopy(TypeInstanceIdentifier typeInstance, AttributeTypeIdentifier[] attributeTypeIdentifiers, boolean strip);

    public AttributeContainer clone(AttributeTypeIdentifier[] attributeTypeIdentifiers, boolean purge);

    public AttributeContainer cloneWithNewUninitializedIdentifiers(HashMap map);

    public void purge(AttributeTypeIdentifier attributeTypeIdentifier);

    public void purge(AttributeIdentifier[] attributeIdentifiers);

    public void purge(TypeInstanceIdentifier[] typeInstances);

    public void purgeDefaultContent();

    public void purgeNonDirtyContent();

    public void purgeDuplicateContent();

    /**
     * Each replacement pairs an old element identifier with a new one. getReplacements hands them
     * out as a HashMap, and clearReplacements drops them.
     */
    public void addReplacement(ElementIdentifier oldIdentifier, ElementIdentifier newIdentifier);

    public void clearReplacements();

    public HashMap getReplacements();

    public void addContentChangedListener(ContentChangedListener listener);

    public void removeContentChangedListener(ContentChangedListener listener);
}
