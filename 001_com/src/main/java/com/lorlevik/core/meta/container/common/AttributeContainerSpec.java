/*
 * Records which attribute content a caller wants from an attribute container. The spec keeps
 * explicit attribute entries and function entries keyed by attribute type, per-entry descriptor
 * and constraint flags, descriptor key strings, association instance entries, and a purged set
 * filled by purgeSubSpec. The filter methods derive explicit, implicit and function content from
 * these collections, and the satisfies and getMissing methods check those filters against a
 * container. Sub-specs for a type or an association are built either by copying or trimming the
 * matching entries, or through a lazily built, transient type map that inflate walks recursively.
 * The insert, handle and remove methods run the stored functions against containers, and
 * externalization writes a version long followed by the fields in a fixed order.
 */
package com.lorlevik.core.meta.container.common;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.DefinitionIdentifier;
import com.lorlevik.core.meta.common.ElementIdentifier;
import com.lorlevik.core.meta.common.IdentifierComparator;
import com.lorlevik.core.meta.common.IllegalFormatException;
import com.lorlevik.core.meta.common.OperationIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * Externalizable requires the public no-arg constructor below; deserialization runs it first, so
 * any field that readExternal does not read keeps the value that constructor gives it.
 */
public class AttributeContainerSpec implements Externalizable {

  private static final String CLASSNAME = AttributeContainerSpec.class.getName();

  /**
   * Used to log identifier merges that fail (at trace level) and function clones that fail (at
   * error level); neither failure is rethrown.
   */
  private static final Logger logger = LogR.getLogger(CLASSNAME);

  // ////////////////////////////////////////////////////////////////////////////
  //
  // Static Final Fields
  //
  // ////////////////////////////////////////////////////////////////////////////

  static final long serialVersionUID = 1L;

  /**
   * Written first by writeExternal; readVersion compares the leading long of the stream against
   * this value to pick the reader.
   */
  public static final long EXTERNALIZATION_VERSION_UID = -3955050313896369810L;
  /**
   * The only other stream version accepted. readOldVersion reads it with exactly the same field
   * layout; any other leading value makes readOldVersion throw InvalidClassException.
   */
  protected static final long OLD_FORMAT_VERSION_UID = 8057327772066986198L;

  // ////////////////////////////////////////////////////////////////////////////
  //
  // Non-Static Fields
  //
  // ////////////////////////////////////////////////////////////////////////////

  private HashSet attributes;

  /**
   * Maps each function entry's AttributeTypeIdentifier key to its AttributeContainerFunction. When
   * putEntry stores a function, it also removes the same key from attributes, so that key is then
   * listed here only.
   */
  private HashMap functions;

  /**
   * Holds the entries that want descriptors. These can be explicit attributes, function keys or,
   * when arguments are included, function arguments. The filters and sub-spec builders look
   * members up here by the original (untrimmed) key.
   */
  private HashSet descriptors;

  /**
   * Constraint counterpart of descriptors, filled and read in the same places and by the same
   * rules.
   */
  private HashSet constraints;

  /**
   * Defaults that the short putEntry overloads apply and that applyDescriptorAndConstraintDefaults
   * uses in bulk; every sub-spec builder and clone copies all three.
   */
  private boolean includeDescriptorsDefault = false;

  private boolean includeConstraintsDefault = false;

  private boolean includeArgumentsDefault = false;

  /**
   * Only stored, copied into sub-specs and clones, and serialized; no logic in this class reads
   * it.
   */
  private OperationIdentifier nextOperation;

  /**
   * Free-form strings returned by getDescriptorKeys; they are copied unchanged into every
   * sub-spec.
   */
  private HashSet descriptorKeys;

  /**
   * Stays null until the first instance entry is put or another spec's instances are copied in.
   * Each value is a single TypeInstanceIdentifier, a HashSet of them, or null (the array overload
   * stores null for a null array), so every reader type-checks the value before use.
   */
  private HashMap instances;

  // ////////////////////////////////////////////////////////////////////////////
  //
  // Transient Fields
  //
  // ////////////////////////////////////////////////////////////////////////////

  private transient HashMap map;

  /**
   * Collects keys removed by purgeSubSpec. Any later putEntry of the same key takes it out again,
   * and the content filters skip function arguments related to any member. writeExternal does not
   * write this set, so a deserialized spec starts with it empty.
   */
  private HashSet purged;

  // ////////////////////////////////////////////////////////////////////////////
  //
  // Constructors
  //
  // ////////////////////////////////////////////////////////////////////////////

  public AttributeContainerSpec(AttributeTypeIdentifier[] attributeIdentifiers) {
    // Every collection except instances is created eagerly so that other methods can use them
    // without null checks; instances stays null and map stays null until first use.
    this.attributes = new HashSet();
    this.functions = new HashMap();
    this.descriptors = new HashSet();
    this.constraints = new HashSet();
    this.descriptorKeys = new HashSet();
    this.purged = new HashSet();

    // Field initializers run before this body, so all three include defaults are still false here;
    // each identifier therefore becomes a plain explicit entry with no descriptor or constraint
    // flag.
    putEntries(attributeIdentifiers);
  }

  // ////////////////////////////////////////////////////////////////////////////
  public AttributeContainerSpec() {
    // Also used by readExternal, clone and every sub-spec builder, which then overwrite or fill
    // the fields directly.
    this.attributes = new HashSet();
    this.functions = new HashMap();
    this.descriptors = new HashSet();
    this.constraints = new HashSet();
    this.descriptorKeys = new HashSet();
    this.purged = new HashSet();
  }

  // ////////////////////////////////////////////////////////////////////////////
  //
  // Public Methods
  //
  // ////////////////////////////////////////////////////////////////////////////

  public boolean isIncludeDescriptorsDefault() {
    return includeDescriptorsDefault;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void setIncludeDescriptorsDefault(boolean includeDescriptorsDefault) {
    this.includeDescriptorsDefault = includeDescriptorsDefault;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public boolean isIncludeConstraintsDefault() {
    return includeConstraintsDefault;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void setIncludeConstraintsDefault(boolean includeConstraintsDefault) {
    this.includeConstraintsDefault = includeConstraintsDefault;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public boolean isIncludeArgumentsDefault() {
    return includeArgumentsDefault;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void setIncludeArgumentsDefault(boolean includeArgumentsDefault) {
    this.includeArgumentsDefault = includeArgumentsDefault;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public OperationIdentifier getNextOperation() {
    return nextOperation;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void setNextOperation(OperationIdentifier nextOperation) {
    this.nextOperation = nextOperation;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public AttributeTypeIdentifier[] getConstraintsFilter() {
    // Returns a new array on each call, in HashSet iteration order, so callers must not depend on
    // the order; an empty set gives a zero-length array, not null.
    AttributeTypeIdentifier[] cFilter = (AttributeTypeIdentifier[]) constraints
        .toArray(new AttributeTypeIdentifier[constraints.size()]);

    return cFilter;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public AttributeTypeIdentifier[] getDescriptorsFilter() {
    AttributeTypeIdentifier[] dFilter = (AttributeTypeIdentifier[]) descriptors
        .toArray(new AttributeTypeIdentifier[descriptors.size()]);

    return dFilter;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public AttributeTypeIdentifier[] getContentFilter() {
    // Builds the full content filter: every explicit attribute, the association context of each
    // external function whose key sits under an association, and every function variable that is
    // not itself a function key and not related to a purged entry. Function keys themselves are
    // left out; getFunctionContentFilter returns those.
    HashSet hashSet = new HashSet();

    hashSet.addAll(attributes);

    // A live key view, so later lookups see the current function keys without copying them.
    Set functionKeys = functions.keySet();

    Iterator mapIterator = functions.entrySet().iterator();

    while (mapIterator.hasNext()) {
      Map.Entry entry = (Map.Entry) mapIterator.next();
      AttributeTypeIdentifier key = (AttributeTypeIdentifier) entry.getKey();
      AttributeContainerFunction value = (AttributeContainerFunction) entry.getValue();

      // An external function keyed under an association also requests that association itself, so
      // the association's content is fetched and the function can work on it.
      if (value instanceof ExternalAttributeContainerFunction) {
        TypeIdentifier context = key.getContext();

        if (context instanceof AssociationTypeIdentifier) {
          hashSet.add(context);
        }
      }

      // getFunctionVariables also adds the key's own association context, so for such keys that
      // association is always a candidate here as well.
      AttributeTypeIdentifier[] vars = getFunctionVariables(key, value);

      for (int i = 0; i < vars.length; i++) {
        if (!functionKeys.contains(vars[i])) {
          // A variable is dropped if it is purged or related to a purged entry by isDescendedFrom
          // in either direction. For example, with purged holding association A, a variable nested
          // under A is skipped.
          boolean skip = purged.contains(vars[i]);

          if (!skip) {
            Iterator iterator = purged.iterator();

            while (iterator.hasNext() && !skip) {
              AttributeTypeIdentifier purgedKey = (AttributeTypeIdentifier) iterator.next();

              if (vars[i].isDescendedFrom(purgedKey) || purgedKey.isDescendedFrom(vars[i])) {
                skip = true;
              }
            }

            if (!skip) {
              hashSet.add(vars[i]);
            }
          }
        }
      }
    }

    AttributeTypeIdentifier[] result = (AttributeTypeIdentifier[]) hashSet
        .toArray(new AttributeTypeIdentifier[hashSet.size()]);

    return result;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public AttributeTypeIdentifier[] getExplicitContentFilter() {
    AttributeTypeIdentifier[] eFilter = (AttributeTypeIdentifier[]) attributes
        .toArray(new AttributeTypeIdentifier[attributes.size()]);

    return eFilter;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public AttributeTypeIdentifier[] getImplicitContentFilter() {
    // Like getContentFilter, but explicit attributes and the association contexts of external
    // functions are not added directly. Variables already listed as explicit attributes are
    // excluded, so only content that is requested indirectly through function arguments is
    // returned.
    HashSet hashSet = new HashSet();

    Set functionKeys = functions.keySet();

    // When purged is empty, the per-variable scan below is skipped and each remaining variable is
    // added directly.
    boolean purgedCheckRequired = purged.isEmpty() ? false : true;

    Iterator mapIterator = functions.entrySet().iterator();

    while (mapIterator.hasNext()) {
      Map.Entry entry = (Map.Entry) mapIterator.next();
      AttributeTypeIdentifier key = (AttributeTypeIdentifier) entry.getKey();
      AttributeContainerFunction value = (AttributeContainerFunction) entry.getValue();

      AttributeTypeIdentifier[] vars = getFunctionVariables(key, value);

      for (int i = 0; i < vars.length; i++) {
        if (!attributes.contains(vars[i]) && !functionKeys.contains(vars[i])) {
          if (purgedCheckRequired) {
            boolean skip = purged.contains(vars[i]);

            if (!skip) {
              Iterator iterator = purged.iterator();

              while (iterator.hasNext() && !skip) {
                AttributeTypeIdentifier purgedKey = (AttributeTypeIdentifier) iterator.next();

                if (vars[i].isDescendedFrom(purgedKey) || purgedKey.isDescendedFrom(vars[i])) {
                  skip = true;
                }
              }

              if (!skip) {
                hashSet.add(vars[i]);
              }
            }
          } else {
            hashSet.add(vars[i]);
          }
        }
      }
    }

    AttributeTypeIdentifier[] result = (AttributeTypeIdentifier[]) hashSet
        .toArray(new AttributeTypeIdentifier[hashSet.size()]);

    return result;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public AttributeTypeIdentifier[] getFunctionContentFilter() {
    // Returns only the function keys; their variables appear in the implicit and full content
    // filters instead.
    Set fSet = functions.keySet();

    AttributeTypeIdentifier[] fFilter = (AttributeTypeIdentifier[]) fSet
        .toArray(new AttributeTypeIdentifier[fSet.size()]);

    return fFilter;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public AttributeTypeIdentifier[] getMissingContentFilter(AttributeContainer attributeContainer) {
    // Each getMissing variant recomputes its filter on every call, so it reflects the entries
    // exactly as they stand at call time.
    return getMissing(getContentFilter(), attributeContainer);
  }

  // ////////////////////////////////////////////////////////////////////////////
  public AttributeTypeIdentifier[] getMissingExplicitContentFilter(
      AttributeContainer attributeContainer) {
    return getMissing(getExplicitContentFilter(), attributeContainer);
  }

  // ////////////////////////////////////////////////////////////////////////////
  public AttributeTypeIdentifier[] getMissingImplicitContentFilter(
      AttributeContainer attributeContainer) {
    return getMissing(getImplicitContentFilter(), attributeContainer);
  }

  // ////////////////////////////////////////////////////////////////////////////
  public AttributeTypeIdentifier[] getMissingFunctionContentFilter(
      AttributeContainer attributeContainer) {
    return getMissing(getFunctionContentFilter(), attributeContainer);
  }

  // ////////////////////////////////////////////////////////////////////////////
  public boolean satisfiesContentFilter(AttributeContainer attributeContainer) {
    // Needs, for each filter entry, at least one identifier that the container returns for that
    // exact type identifier; unlike getMissing, no related-type matching is done here.
    return satisfies(getContentFilter(), attributeContainer);
  }

  // ////////////////////////////////////////////////////////////////////////////
  public boolean satisfiesExplicitContentFilter(AttributeContainer attributeContainer) {
    return satisfies(getExplicitContentFilter(), attributeContainer);
  }

  // ////////////////////////////////////////////////////////////////////////////
  public boolean satisfiesImplicitContentFilter(AttributeContainer attributeContainer) {
    return satisfies(getImplicitContentFilter(), attributeContainer);
  }

  // ////////////////////////////////////////////////////////////////////////////
  public boolean satisfiesFunctionContentFilter(AttributeContainer attributeContainer) {
    return satisfies(getFunctionContentFilter(), attributeContainer);
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void putEntry(AttributeTypeIdentifier attributeIdentifier) {
    // Adds a plain explicit entry with the current default flags; no function is stored and no
    // arguments are added.
    putEntry(attributeIdentifier, null, false, includeConstraintsDefault,
        includeDescriptorsDefault);
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void putEntry(AttributeTypeIdentifier attributeIdentifier, boolean includeConstraints,
      boolean includeDescriptors) {
    putEntry(attributeIdentifier, null, false, includeConstraints, includeDescriptors);
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void putEntry(AttributeTypeIdentifier attributeIdentifier,
      AttributeContainerFunction attributeContainerFunction) {
    // Stores a function using all three defaults, including whether the function's variables
    // become explicit entries.
    putEntry(attributeIdentifier, attributeContainerFunction, includeArgumentsDefault,
        includeConstraintsDefault, includeDescriptorsDefault);
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void putEntry(AttributeTypeIdentifier attributeIdentifier,
      AttributeContainerFunction attributeContainerFunction, boolean includeArguments) {
    putEntry(attributeIdentifier, attributeContainerFunction, includeArguments,
        includeConstraintsDefault, includeDescriptorsDefault);
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void putEntry(AttributeTypeIdentifier attributeIdentifier,
      AttributeContainerFunction attributeContainerFunction, boolean includeArguments,
      boolean includeConstraints, boolean includeDescriptors) {
    // A null key is ignored, which lets putEntries pass arrays that contain null elements.
    if (attributeIdentifier == null) {
      return;
    }

    // Drops the cached type map so that getMap rebuilds it to include this entry.
    map = null;

    if (includeDescriptors) {
      descriptors.add(attributeIdentifier);
    }

    if (includeConstraints) {
      constraints.add(attributeIdentifier);
    }

    // Putting an entry again cancels an earlier purgeSubSpec of that exact key; related keys stay
    // purged.
    purged.remove(attributeIdentifier);

    if (attributeContainerFunction == null) {
      // A plain put of a key that already has a function keeps the function and does not add the
      // key as an explicit attribute; the flags set above still apply to it.
      if (!functions.containsKey(attributeIdentifier)) {
        attributes.add(attributeIdentifier);
      }
    } else {
      // Replaces any earlier function for this key and removes the key from the explicit
      // attributes, so the key is listed only as a function.
      functions.put(attributeIdentifier, attributeContainerFunction);
      attributes.remove(attributeIdentifier);

      // Each variable, including the key's own association context, gets the same flags, becomes
      // an explicit entry unless it is itself a function key, and is taken out of purged.
      if (includeArguments) {
        AttributeTypeIdentifier[] vars = getFunctionVariables(attributeIdentifier,
            attributeContainerFunction);

        for (int i = 0; i < vars.length; i++) {
          if (includeDescriptors) {
            descriptors.add(vars[i]);
          }

          if (includeConstraints) {
            constraints.add(vars[i]);
          }

          if (!functions.containsKey(vars[i])) {
            attributes.add(vars[i]);
          }

          purged.remove(vars[i]);
        }
      }
    }
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void putEntries(AttributeTypeIdentifier[] attrIds) {
    // A null array is ignored; null elements inside it are dropped by putEntry.
    if (attrIds == null) {
      return;
    }

    for (int i = 0; i < attrIds.length; i++) {
      putEntry(attrIds[i]);
    }
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void putEntries(AttributeTypeIdentifier[] attrIds, boolean includeConstraints,
      boolean includeDescriptors) {
    if (attrIds == null) {
      return;
    }

    for (int i = 0; i < attrIds.length; i++) {
      putEntry(attrIds[i], includeConstraints, includeDescriptors);
    }
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void putEntries(AttributeContainerSpec attributeContainerSpec) {
    // Merges another spec into this one. Explicit entries and flags are added, and the other
    // spec's functions overwrite ours for equal keys. Function arguments are only un-purged, not
    // added as entries. The other spec's defaults, descriptor keys and purged set are not copied.
    map = null;

    // These are added even when this spec already holds a function for the same key, so after the
    // merge a key can be in both attributes and functions.
    attributes.addAll(attributeContainerSpec.attributes);
    purged.removeAll(attributeContainerSpec.attributes);
    descriptors.addAll(attributeContainerSpec.descriptors);
    constraints.addAll(attributeContainerSpec.constraints);

    Iterator mapIterator = attributeContainerSpec.functions.entrySet().iterator();

    while (mapIterator.hasNext()) {
      Map.Entry entry = (Map.Entry) mapIterator.next();
      AttributeTypeIdentifier key = (AttributeTypeIdentifier) entry.getKey();
      purged.remove(key);

      AttributeContainerFunction value = (AttributeContainerFunction) entry.getValue();
      functions.put(key, value);

      AttributeTypeIdentifier[] vars = getFunctionVariables(key, value);

      for (int i = 0; i < vars.length; i++) {
        purged.remove(vars[i]);
      }
    }

    // Instances are copied only when this spec has none yet; if it already has an instances map,
    // that map is left unchanged.
    if (instances == null && attributeContainerSpec.instances != null) {
      instances = new HashMap();
      instances.putAll(attributeContainerSpec.instances);
    }
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void removeEntry(AttributeTypeIdentifier attributeIdentifier) {
    // Removes every entry related to the argument by isDescendedFrom in either direction, from
    // attributes, functions and instances. Keys are gathered first and removed afterwards, because
    // removing while iterating these collections would break the iterators.
    HashSet cleanupBuffer = new HashSet();

    Iterator iterator = attributes.iterator();

    while (iterator.hasNext()) {
      AttributeTypeIdentifier key = (AttributeTypeIdentifier) iterator.next();

      if (key.isDescendedFrom(attributeIdentifier)
          || attributeIdentifier.isDescendedFrom(key)) {
        cleanupBuffer.add(key);
      }
    }

    Iterator mapIterator = functions.entrySet().iterator();

    while (mapIterator.hasNext()) {
      Map.Entry entry = (Map.Entry) mapIterator.next();
      AttributeTypeIdentifier key = (AttributeTypeIdentifier) entry.getKey();

      if (key.isDescendedFrom(attributeIdentifier)
          || attributeIdentifier.isDescendedFrom(key)) {
        cleanupBuffer.add(key);
      }
    }

    if (instances != null) {
      mapIterator = instances.entrySet().iterator();

      while (mapIterator.hasNext()) {
        Map.Entry entry = (Map.Entry) mapIterator.next();
        AttributeTypeIdentifier key = (AttributeTypeIdentifier) entry.getKey();

        if (key.isDescendedFrom(attributeIdentifier)
            || attributeIdentifier.isDescendedFrom(key)) {
          cleanupBuffer.add(key);
        }
      }
    }

    // Invalidates the cached type map before anything is removed, so that getMap rebuilds it from
    // the reduced entries.
    map = null;

    iterator = cleanupBuffer.iterator();

    while (iterator.hasNext()) {
      AttributeTypeIdentifier key = (AttributeTypeIdentifier) iterator.next();
      // Only keys found in attributes, functions or instances are cleared from descriptors and
      // constraints, and purged is left as it is; a flag recorded only for a function argument
      // therefore remains.
      attributes.remove(key);
      functions.remove(key);

      if (instances != null) {
        instances.remove(key);
      }

      descriptors.remove(key);
      constraints.remove(key);
    }
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void putDescriptorKey(String descriptorKey) {
    descriptorKeys.add(descriptorKey);
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void removeDescriptorKey(String descriptorKey) {
    descriptorKeys.remove(descriptorKey);
  }

  // ////////////////////////////////////////////////////////////////////////////
  public String[] getDescriptorKeys() {
    // Returns null, not an empty array, when no keys are stored, so callers must check for null.
    String[] results = null;

    if (descriptorKeys.size() != 0) {
      results = (String[]) descriptorKeys.toArray(new String[descriptorKeys.size()]);
    }

    return results;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void insertFunctionsIntoAttributeContainer(AttributeContainer attributeContainer) {
    // Step 1: ExternalAttributeContainerFunctions calculate their values
    // directly onto the passed AttributeContainer.
    Iterator mapIterator = functions.entrySet().iterator();

    // The container's definition must be a TypeIdentifier, or this cast throws. Only Step 1 uses
    // it, to skip functions whose key's root context the container's type does not descend from.
    TypeIdentifier tid = (TypeIdentifier) attributeContainer.getIdentifier()
        .getDefinitionIdentifier();

    while (mapIterator.hasNext()) {
      Map.Entry entry = (Map.Entry) mapIterator.next();
      AttributeTypeIdentifier key = (AttributeTypeIdentifier) entry.getKey();

      if (!tid.isDescendedFrom(key.getRootContext())) {
        continue;
      }

      AttributeContainerFunction value = (AttributeContainerFunction) entry.getValue();

      // Server multi-container functions are run only by
      // handleServerAttributeMultiContainerFunctions, so they are excluded here even though they
      // are external.
      if ((value instanceof ExternalAttributeContainerFunction)
          && !(value instanceof ServerAttributeMultiContainerFunction)) {
        // An association function gets the sub-spec trimmed to its association key; if such a
        // function is keyed by a non-association identifier, it is not run at all.
        if (value instanceof AssociationAttributeContainerFunction) {
          if (key instanceof AssociationTypeIdentifier) {
            ((AssociationAttributeContainerFunction) value).calculate(attributeContainer,
                (AssociationTypeIdentifier) key, getSubSpec((AssociationTypeIdentifier) key));
          }
        } else {
          ((ExternalAttributeContainerFunction) value).calculate(attributeContainer, key, this);
        }
      }
    }

    // Step 2: The remaining functions are collected into a new
    // AttributeContainer which is then merged into the one that was passed in.
    HashMap values = new HashMap();
    // Records that every value inserted in Step 2 is in the UNCHANGED state, so the merge brings
    // the computed function values in as unchanged content.
    HashMap stateMap = new HashMap();

    mapIterator = functions.entrySet().iterator();

    while (mapIterator.hasNext()) {
      Map.Entry entry = (Map.Entry) mapIterator.next();
      AttributeTypeIdentifier key = (AttributeTypeIdentifier) entry.getKey();
      AttributeContainerFunction value = (AttributeContainerFunction) entry.getValue();

      // Non-external functions are not run here: each matching attribute identifier is mapped to
      // the function object itself. This step has no root-context check, but the fallback matching
      // in getAttributeIdentifiers returns nothing for an unrelated container type.
      if (!(value instanceof ExternalAttributeContainerFunction)) {
        AttributeIdentifier[] aids = getAttributeIdentifiers(key, attributeContainer);

        for (int i = 0; i < aids.length; i++) {
          values.put(aids[i], value);
          stateMap.put(aids[i], State.UNCHANGED);
        }
      }
    }

    // If no identifier matched, no container is created and the passed container is left untouched
    // by Step 2.
    if (!values.isEmpty()) {
      AttributeContainer clone = StandardMetaContainerFactory.getInstance()
          .newAttributeContainer(values, stateMap);

      attributeContainer.merge(clone);
    }
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void handleServerAttributeMultiContainerFunctions(
      AttributeContainer[] attributeContainers) {
    // Nothing is done for a null or empty array, so a multi-container function is never called
    // with no containers at all.
    if (attributeContainers == null || attributeContainers.length == 0) {
      return;
    }

    Iterator mapIterator = functions.entrySet().iterator();

    while (mapIterator.hasNext()) {
      Map.Entry entry = (Map.Entry) mapIterator.next();
      AttributeTypeIdentifier key = (AttributeTypeIdentifier) entry.getKey();

      // Only the containers whose type lies under the key's root context take part.
      List applicable = new ArrayList();

      // The applicable list is built for each function entry before its type is checked;
      // containers whose definition is not a TypeIdentifier make the cast throw.
      for (int i = 0; i < attributeContainers.length; i++) {
        TypeIdentifier tid = (TypeIdentifier) attributeContainers[i].getIdentifier()
            .getDefinitionIdentifier();

        if (tid.isDescendedFrom(key.getRootContext())) {
          applicable.add(attributeContainers[i]);
        }
      }

      AttributeContainerFunction value = (AttributeContainerFunction) entry.getValue();

      // Each multi-container function is called once with all applicable containers, even if that
      // list is empty; association functions again get the association sub-spec.
      if (value instanceof ServerAttributeMultiContainerFunction) {
        if (value instanceof AssociationAttributeContainerFunction) {
          if (key instanceof AssociationTypeIdentifier) {
            ((ServerAttributeMultiContainerFunction) value).calculate(applicable,
                (AssociationTypeIdentifier) key, getSubSpec((AssociationTypeIdentifier) key));
          }
        } else {
          ((ServerAttributeMultiContainerFunction) value).calculate(applicable, key, this);
        }
      }
    }
  }

  /**
   * Removes from the container the function arguments that are not requested by this spec, and
   * re-merges the values of the affected non-external functions as unchanged content.
   */
  public void removeImplicitContentFromAttributeContainer(AttributeContainer attributeContainer) {
    // purgeBuffer collects function arguments that are not requested by this spec; mergeBuffer
    // collects function keys whose current values are captured and then re-merged as unchanged.
    HashSet purgeBuffer = new HashSet();

    HashSet mergeBuffer = new HashSet();

    Set functionKeys = functions.keySet();

    Iterator mapIterator = functions.entrySet().iterator();

    while (mapIterator.hasNext()) {
      Map.Entry entry = (Map.Entry) mapIterator.next();
      AttributeTypeIdentifier key = (AttributeTypeIdentifier) entry.getKey();
      AttributeContainerFunction value = (AttributeContainerFunction) entry.getValue();

      // Server side functions that are not external always have their
      // values re-merged.
      if ((value instanceof ServerAttributeContainerFunction)
          && !(value instanceof ExternalAttributeContainerFunction)) {
        mergeBuffer.add(key);
      }

      // Raw variables leave out the key's own association context, so that association is never
      // considered for purging here.
      AttributeTypeIdentifier[] vars = getRawFunctionVariables(key, value);

      for (int i = 0; i < vars.length; i++) {
        // An argument is kept if it is related, by isDescendedFrom in either direction, to any
        // explicit attribute, any function key or any purged entry; only unrelated arguments are
        // purged.
        boolean skip = false;

        Iterator iterator = attributes.iterator();

        while (!skip && iterator.hasNext()) {
          AttributeTypeIdentifier attrKey = (AttributeTypeIdentifier) iterator.next();

          if (attrKey.isDescendedFrom(vars[i]) || vars[i].isDescendedFrom(attrKey)) {
            skip = true;
          }
        }

        if (!skip) {
          iterator = functionKeys.iterator();

          while (!skip && iterator.hasNext()) {
            AttributeTypeIdentifier funcKey = (AttributeTypeIdentifier) iterator.next();

            if (funcKey.isDescendedFrom(vars[i]) || vars[i].isDescendedFrom(funcKey)) {
              skip = true;
            }
          }
        }

        if (!skip) {
          iterator = purged.iterator();

          while (!skip && iterator.hasNext()) {
            AttributeTypeIdentifier purgeKey = (AttributeTypeIdentifier) iterator.next();

            if (purgeKey.isDescendedFrom(vars[i]) || vars[i].isDescendedFrom(purgeKey)) {
              skip = true;
            }
          }
        }

        if (!skip) {
          // The argument is not requested by this spec, so it is purged.
          purgeBuffer.add(vars[i]);

          // A non-external function that loses an argument has its own values re-merged, so those
          // values come back in the UNCHANGED state after the purge.
          if (!(value instanceof ExternalAttributeContainerFunction)) {
            mergeBuffer.add(key);
          }
        }
      }
    }

    HashMap values = new HashMap();
    HashMap stateMap = new HashMap();

    Iterator iterator = mergeBuffer.iterator();

    while (iterator.hasNext()) {
      AttributeTypeIdentifier key = (AttributeTypeIdentifier) iterator.next();
      // Current values are read before the purge below, since purging the key removes them from
      // the container; the order must stay read, then purge, then merge.
      AttributeIdentifier[] aids = getAttributeIdentifiers(key, attributeContainer);

      for (int i = 0; i < aids.length; i++) {
        values.put(aids[i], attributeContainer.get(aids[i]));
        stateMap.put(aids[i], State.UNCHANGED);
      }
    }

    // When no identifiers were found, the mergeBuffer keys are not purged at all, so those keys
    // keep whatever state they had.
    if (!values.isEmpty()) {
      iterator = mergeBuffer.iterator();

      while (iterator.hasNext()) {
        AttributeTypeIdentifier key = (AttributeTypeIdentifier) iterator.next();
        attributeContainer.purge(key);
      }

      AttributeContainer clone = StandardMetaContainerFactory.getInstance()
          .newAttributeContainer(values, stateMap);

      attributeContainer.merge(clone);
    }

    // Entries that hold any new content are not purged.

    iterator = purgeBuffer.iterator();

    while (iterator.hasNext()) {
      AttributeTypeIdentifier key = (AttributeTypeIdentifier) iterator.next();
      // An argument is skipped if any of its identifiers holds NEW content, so unsaved input is
      // never discarded; otherwise all content for that type is purged.
      AttributeIdentifier[] aids = attributeContainer.getAttributeIdentifiers(key);

      boolean bypassPurge = false;

      for (int i = 0; !bypassPurge && i < aids.length; i++) {
        if (attributeContainer.isContentOfState(
            aids[i], State.NEW)) {
          bypassPurge = true;
        }
      }

      if (!bypassPurge) {
        attributeContainer.purge(key);
      }
    }
  }

  // ////////////////////////////////////////////////////////////////////////////
  public AttributeContainerFunction getFunction(AttributeTypeIdentifier attributeIdentifier) {
    // Returns null when the key has no function, including keys that are only explicit attributes.
    return (AttributeContainerFunction) functions.get(attributeIdentifier);
  }

  // ////////////////////////////////////////////////////////////////////////////
  public AttributeContainerSpec getSubSpec(TypeIdentifier context) {
    // Keeps each explicit, purged, function and instance entry whose root context, reached by
    // climbing getContext while the identifier is an AttributeTypeIdentifier, is related to the
    // given type in either direction. Entries are copied untrimmed, and descriptor and constraint
    // flags come only with kept entries.
    AttributeContainerSpec subSpec = new AttributeContainerSpec();
    subSpec.includeDescriptorsDefault = this.includeDescriptorsDefault;
    subSpec.includeConstraintsDefault = this.includeConstraintsDefault;
    subSpec.includeArgumentsDefault = this.includeArgumentsDefault;
    subSpec.nextOperation = this.nextOperation;

    subSpec.descriptorKeys.addAll(descriptorKeys);

    Iterator iterator = attributes.iterator();

    while (iterator.hasNext()) {
      AttributeTypeIdentifier key = (AttributeTypeIdentifier) iterator.next();

      DefinitionIdentifier rootContext = key;

      while (rootContext instanceof AttributeTypeIdentifier) {
        rootContext = ((AttributeTypeIdentifier) rootContext).getContext();
      }

      // For example, an attribute whose context chain ends at type T is kept for context T, for a
      // type T descends from, or for a type that descends from T.
      if (rootContext.isDescendedFrom(context) || context.isDescendedFrom(rootContext)) {
        subSpec.attributes.add(key);

        if (descriptors.contains(key)) {
          subSpec.descriptors.add(key);
        }

        if (constraints.contains(key)) {
          subSpec.constraints.add(key);
        }
      }
    }

    iterator = purged.iterator();

    while (iterator.hasNext()) {
      AttributeTypeIdentifier key = (AttributeTypeIdentifier) iterator.next();

      DefinitionIdentifier rootContext = key;

      while (rootContext instanceof AttributeTypeIdentifier) {
        rootContext = ((AttributeTypeIdentifier) rootContext).getContext();
      }

      if (rootContext.isDescendedFrom(context) || context.isDescendedFrom(rootContext)) {
        subSpec.purged.add(key);
      }
    }

    Iterator mapIterator = functions.entrySet().iterator();

    while (mapIterator.hasNext()) {
      Map.Entry entry = (Map.Entry) mapIterator.next();
      DefinitionIdentifier key = (AttributeTypeIdentifier) entry.getKey();

      DefinitionIdentifier rootContext = key;

      while (rootContext instanceof AttributeTypeIdentifier) {
        rootContext = ((AttributeTypeIdentifier) rootContext).getContext();
      }

      if (rootContext.isDescendedFrom(context) || context.isDescendedFrom(rootContext)) {
        // The function object is shared with this spec, not cloned; its arguments are not added to
        // the sub-spec as entries.
        subSpec.functions.put(key, entry.getValue());

        if (descriptors.contains(key)) {
          subSpec.descriptors.add(key);
        }

        if (constraints.contains(key)) {
          subSpec.constraints.add(key);
        }
      }
    }

    if (instances != null) {
      mapIterator = instances.entrySet().iterator();

      while (mapIterator.hasNext()) {
        Map.Entry entry = (Map.Entry) mapIterator.next();
        DefinitionIdentifier key = (AttributeTypeIdentifier) entry.getKey();

        DefinitionIdentifier rootContext = key;

        while (rootContext instanceof AttributeTypeIdentifier) {
          rootContext = ((AttributeTypeIdentifier) rootContext).getContext();
        }

        if (rootContext.isDescendedFrom(context) || context.isDescendedFrom(rootContext)) {
          if (subSpec.instances == null) {
            subSpec.instances = new HashMap();
          }

          subSpec.instances.put(key, entry.getValue());
        }
      }
    }

    // NOTE: AttributeContainerFunction arguments are not taken into account
    // here; only the entries whose root context matches are copied.

    return subSpec;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public AttributeContainerSpec getSubSpec(TypeIdentifier context,
      AssociationTypeIdentifier[] excludeAssociations) {
    // Unlike the single-argument form, this builds the sub-spec through the type map: inflate
    // starts at the given type, adds what each related type reaches and follows association
    // entries into their data types, except the listed associations.
    AttributeContainerSpec subSpec = new AttributeContainerSpec();
    subSpec.includeDescriptorsDefault = this.includeDescriptorsDefault;
    subSpec.includeConstraintsDefault = this.includeConstraintsDefault;
    subSpec.includeArgumentsDefault = this.includeArgumentsDefault;
    subSpec.nextOperation = this.nextOperation;

    subSpec.descriptorKeys.addAll(descriptorKeys);

    HashSet excluded = new HashSet();

    // Null elements and a null array are ignored. Excluded associations are still added as
    // entries; they are only not followed into their data types.
    if (excludeAssociations != null) {
      for (int i = 0; i < excludeAssociations.length; i++) {
        if (excludeAssociations[i] != null) {
          excluded.add(excludeAssociations[i]);
        }
      }
    }

    inflate(getMap(), context, subSpec, null, null, excluded);

    // NOTE: AttributeContainerFunction arguments are not taken into account
    // here; only attribute and function entries are inflated.

    return subSpec;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public TypeIdentifier[] getTypeIdentifiers(boolean onlyAttributes) {
    // With onlyAttributes true, returns the root context of each explicit attribute and function
    // key. Otherwise it returns every key of the type map, which also includes the owning context
    // and association data type at each level of each entry's chain.
    HashSet buffer = new HashSet();

    if (onlyAttributes) {
      Iterator iterator = attributes.iterator();

      while (iterator.hasNext()) {
        DefinitionIdentifier definitionIdentifier = (DefinitionIdentifier) iterator.next();

        while (definitionIdentifier instanceof AttributeTypeIdentifier) {
          definitionIdentifier = ((AttributeTypeIdentifier) definitionIdentifier).getContext();
        }

        buffer.add(definitionIdentifier);
      }

      iterator = functions.keySet().iterator();

      while (iterator.hasNext()) {
        DefinitionIdentifier definitionIdentifier = (DefinitionIdentifier) iterator.next();

        while (definitionIdentifier instanceof AttributeTypeIdentifier) {
          definitionIdentifier = ((AttributeTypeIdentifier) definitionIdentifier).getContext();
        }

        buffer.add(definitionIdentifier);
      }
    } else {
      buffer.addAll(getMap().keySet());
    }

    TypeIdentifier[] result = (TypeIdentifier[]) buffer
        .toArray(new TypeIdentifier[buffer.size()]);

    return result;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public Object clone() {
    // The collections are shallow copies, so the identifiers and function objects are shared with
    // this spec. The transient map is left null, so the clone rebuilds it on first use.
    AttributeContainerSpec clone = new AttributeContainerSpec();
    clone.includeDescriptorsDefault = this.includeDescriptorsDefault;
    clone.includeConstraintsDefault = this.includeConstraintsDefault;
    clone.includeArgumentsDefault = this.includeArgumentsDefault;
    clone.nextOperation = this.nextOperation;
    clone.attributes = (HashSet) attributes.clone();
    clone.purged = (HashSet) purged.clone();
    clone.functions = (HashMap) functions.clone();
    clone.descriptors = (HashSet) descriptors.clone();
    clone.constraints = (HashSet) constraints.clone();
    clone.descriptorKeys = (HashSet) descriptorKeys.clone();
    clone.instances = (instances == null ? null : (HashMap) instances.clone());

    return clone;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public boolean containsEntry(AttributeTypeIdentifier attributeTypeIdentifier) {
    // Purged, descriptor and constraint entries do not count; only explicit attributes, function
    // keys and instance keys do.
    return (attributes.contains(attributeTypeIdentifier)
        || functions.containsKey(attributeTypeIdentifier) || (instances != null && instances
        .containsKey(attributeTypeIdentifier)));
  }

  // ////////////////////////////////////////////////////////////////////////////
  public TypeInstanceIdentifier[] getInstances(AssociationTypeIdentifier associationTypeIdentifier) {
    // Returns null when there is no instances map, no value for the key, a stored null value or an
    // empty set; a single stored identifier is wrapped in a one-element array.
    if (instances == null) {
      return null;
    }

    Object object = instances.get(associationTypeIdentifier);

    TypeInstanceIdentifier[] result = null;

    if (object instanceof TypeInstanceIdentifier) {
      result = new TypeInstanceIdentifier[1];
      result[0] = (TypeInstanceIdentifier) object;
    } else if (object instanceof HashSet) {
      HashSet buffer = (HashSet) object;

      if (buffer.size() != 0) {
        result = (TypeInstanceIdentifier[]) buffer
            .toArray(new TypeInstanceIdentifier[buffer.size()]);
      }
    }

    return result;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public AttributeContainerSpec getSubSpec(AssociationTypeIdentifier associationTypeIdentifier) {
    // For each explicit, purged and function entry, climbs its association context chain. At every
    // level related to the given association, it adds the entry trimmed at that level, so one
    // entry can yield several trimmed entries. Flags follow the untrimmed key.
    AttributeContainerSpec subSpec = new AttributeContainerSpec();
    subSpec.includeDescriptorsDefault = this.includeDescriptorsDefault;
    subSpec.includeConstraintsDefault = this.includeConstraintsDefault;
    subSpec.includeArgumentsDefault = this.includeArgumentsDefault;
    subSpec.nextOperation = this.nextOperation;

    subSpec.descriptorKeys.addAll(descriptorKeys);

    Iterator iterator = attributes.iterator();

    while (iterator.hasNext()) {
      AttributeTypeIdentifier key = (AttributeTypeIdentifier) iterator.next();

      TypeIdentifier context = key.getContext();

      while (context instanceof AssociationTypeIdentifier) {
        if (context.isDescendedFrom(associationTypeIdentifier)
            || associationTypeIdentifier.isDescendedFrom(context)) {
          AttributeTypeIdentifier trimmed = key
              .getWithTrimmedContext((AssociationTypeIdentifier) context);

          subSpec.attributes.add(trimmed);

          if (descriptors.contains(key)) {
            subSpec.descriptors.add(trimmed);
          }

          if (constraints.contains(key)) {
            subSpec.constraints.add(trimmed);
          }
        }

        context = ((AssociationTypeIdentifier) context).getContext();
      }
    }

    iterator = purged.iterator();

    while (iterator.hasNext()) {
      AttributeTypeIdentifier key = (AttributeTypeIdentifier) iterator.next();

      TypeIdentifier context = key.getContext();

      while (context instanceof AssociationTypeIdentifier) {
        if (context.isDescendedFrom(associationTypeIdentifier)
            || associationTypeIdentifier.isDescendedFrom(context)) {
          AttributeTypeIdentifier trimmed = key
              .getWithTrimmedContext((AssociationTypeIdentifier) context);

          subSpec.purged.add(trimmed);
        }

        context = ((AssociationTypeIdentifier) context).getContext();
      }
    }

    Iterator mapIterator = functions.entrySet().iterator();

    while (mapIterator.hasNext()) {
      Map.Entry entry = (Map.Entry) mapIterator.next();
      AttributeTypeIdentifier key = (AttributeTypeIdentifier) entry.getKey();

      TypeIdentifier context = key.getContext();

      while (context instanceof AssociationTypeIdentifier) {
        if (context.isDescendedFrom(associationTypeIdentifier)
            || associationTypeIdentifier.isDescendedFrom(context)) {
          AttributeTypeIdentifier trimmed = key
              .getWithTrimmedContext((AssociationTypeIdentifier) context);
          // Each function argument is trimmed against the given association, not against the
          // matching level, and the function is cloned with these replacements.
          AttributeContainerFunction function = (AttributeContainerFunction) entry.getValue();

          HashMap arguments = new HashMap();

          Object[] raw = function.getArgumentsRecursive();

          if (raw != null) {
            for (int i = 0; i < raw.length; i++) {
              if (raw[i] instanceof AttributeTypeIdentifier) {
                AttributeTypeIdentifier argument = ((AttributeTypeIdentifier) raw[i])
                    .getWithTrimmedContext(associationTypeIdentifier);

                arguments.put(raw[i], argument);
              }
            }
          }

          // If the clone fails, the error is logged and the original function, with its untrimmed
          // arguments, is stored under the trimmed key.
          try {
            function = function.cloneWithNewArguments(arguments);
          } catch (InvalidFunctionArgumentException e) {
            logger.error(e.getLocalizedMessage(), e);
          }

          subSpec.functions.put(trimmed, function);

          if (descriptors.contains(key)) {
            subSpec.descriptors.add(trimmed);
          }

          if (constraints.contains(key)) {
            subSpec.constraints.add(trimmed);
          }
        }

        context = ((AssociationTypeIdentifier) context).getContext();
      }
    }

    // A second pass adds function arguments whose association chain matches as explicit attributes
    // trimmed at that level, so the sub-spec also fetches what its functions read.
    mapIterator = functions.entrySet().iterator();

    while (mapIterator.hasNext()) {
      Map.Entry entry = (Map.Entry) mapIterator.next();
      AttributeContainerFunction function = (AttributeContainerFunction) entry.getValue();

      Object[] raw = function.getArgumentsRecursive();

      if (raw != null) {
        for (int index = 0; index < raw.length; index++) {
          if (raw[index] instanceof AttributeTypeIdentifier) {
            AttributeTypeIdentifier key = (AttributeTypeIdentifier) raw[index];

            TypeIdentifier context = key.getContext();

            while (context instanceof AssociationTypeIdentifier) {
              if (context.isDescendedFrom(associationTypeIdentifier)
                  || associationTypeIdentifier.isDescendedFrom(context)) {
                AttributeTypeIdentifier trimmed = key
                    .getWithTrimmedContext((AssociationTypeIdentifier) context);

                subSpec.attributes.add(trimmed);
              }

              context = ((AssociationTypeIdentifier) context).getContext();
            }
          }
        }
      }
    }

    if (instances != null) {
      mapIterator = instances.entrySet().iterator();

      while (mapIterator.hasNext()) {
        Map.Entry entry = (Map.Entry) mapIterator.next();
        AttributeTypeIdentifier key = (AttributeTypeIdentifier) entry.getKey();

        // The stored value is normalized to a set: a single identifier becomes a one-element set
        // and null becomes an empty set. originalValues keeps the raw value for the fallback path.
        Object originalValues = entry.getValue();
        Object value = null;

        HashSet inputSet;

        if (entry.getValue() instanceof TypeInstanceIdentifier) {
          inputSet = new HashSet();
          inputSet.add((TypeInstanceIdentifier) entry.getValue());
        } else {
          inputSet = (entry.getValue() == null) ? new HashSet() : (HashSet) entry.getValue();
        }

        // Trimming of the instance values happens only when the value is non-null and every
        // instance's definition descends from the key. An empty set still takes this path and
        // yields an empty trimmed set.
        boolean proceed = (originalValues != null);

        Iterator idIterator = inputSet.iterator();

        while (idIterator.hasNext()) {
          TypeInstanceIdentifier typeInstanceIdentifier = (TypeInstanceIdentifier) idIterator.next();

          if (!typeInstanceIdentifier.getDefinitionIdentifier().isDescendedFrom(key)) {
            proceed = false;
          }
        }

        TypeIdentifier context = key.getContext();

        List idContexts = new ArrayList();
        List ids = new ArrayList();

        if (proceed) {
          idIterator = inputSet.iterator();

          while (idIterator.hasNext()) {
            TypeInstanceIdentifier typeInstanceIdentifier = (TypeInstanceIdentifier) idIterator.next();

            // On this path, each instance must be an AssociationIdentifier, or the cast throws;
            // its direct context is where trimming starts.
            idContexts.add(((AssociationIdentifier) typeInstanceIdentifier).getContext());
            ids.add((AssociationIdentifier) typeInstanceIdentifier);
          }
        }

        while (context instanceof AssociationTypeIdentifier) {
          if (context.isDescendedFrom(associationTypeIdentifier)
              || associationTypeIdentifier.isDescendedFrom(context)) {
            AttributeTypeIdentifier trimmed = key
                .getWithTrimmedContext((AssociationTypeIdentifier) context);

            if (proceed) {
              HashSet trimmeds = new HashSet();

              for (int i = 0; i < idContexts.size(); i++) {
                AssociationIdentifier id = (AssociationIdentifier) ids.get(i);
                AssociationIdentifier idContext = (AssociationIdentifier) idContexts
                    .get(i);

                // Each instance is trimmed at the instance context that sits at the same depth as
                // the current type level, and that context moves up one step below every time the
                // type context moves up.
                trimmeds.add(id.getWithTrimmedContext(idContext));
              }

              value = trimmeds;

              // Keys whose trimming yields null are skipped, so the sub-spec has no null key.
              if (trimmed != null) {
                if (subSpec.instances == null) {
                  subSpec.instances = new HashMap();
                }

                subSpec.instances.put(trimmed, value);
              }
            } else {
              // If any instance does not descend from the key, the raw value is stored under the
              // trimmed key unchanged.
              if (trimmed != null) {
                if (subSpec.instances == null) {
                  subSpec.instances = new HashMap();
                }

                subSpec.instances.put(trimmed, originalValues);
              }
            }
          }

          context = ((AssociationTypeIdentifier) context).getContext();

          // idContexts are moved up one level in step with the type context, keeping the instance
          // and type chains aligned. For example, at the second type level each id is trimmed at
          // its context's context.
          if (proceed) {
            List newIdContexts = new ArrayList();

            for (int i = 0; i < idContexts.size(); i++) {
              AssociationIdentifier idContext = (AssociationIdentifier) idContexts.get(i);

              newIdContexts.add(idContext.getContext());
            }

            idContexts = newIdContexts;
          }
        }
      }
    }

    return subSpec;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void purgeSubSpec(AssociationTypeIdentifier associationTypeIdentifier) {
    // Purges every explicit, function and instance entry, and every function argument, for which
    // the key itself (if it is an association) or any association on its context chain is related
    // to the given association. Each one is then removed and recorded in purged.
    HashSet cleanupBuffer = new HashSet();

    Iterator iterator = attributes.iterator();

    while (iterator.hasNext()) {
      AttributeTypeIdentifier key = (AttributeTypeIdentifier) iterator.next();

      TypeIdentifier context;
      // An association key is tested starting from itself, so the given association itself is
      // purged, not only the content beneath it.
      if (key instanceof AssociationTypeIdentifier) {
        context = (TypeIdentifier) key;
      } else {
        context = key.getContext();
      }

      while (context instanceof AssociationTypeIdentifier) {
        if (context.isDescendedFrom(associationTypeIdentifier)
            || associationTypeIdentifier.isDescendedFrom(context)) {
          cleanupBuffer.add(key);
        }

        context = ((AssociationTypeIdentifier) context).getContext();
      }
    }

    Iterator mapIterator = functions.entrySet().iterator();

    while (mapIterator.hasNext()) {
      Map.Entry entry = (Map.Entry) mapIterator.next();
      AttributeTypeIdentifier key = (AttributeTypeIdentifier) entry.getKey();

      TypeIdentifier context;

      if (key instanceof AssociationTypeIdentifier) {
        context = (TypeIdentifier) key;
      } else {
        context = key.getContext();
      }

      while (context instanceof AssociationTypeIdentifier) {
        if (context.isDescendedFrom(associationTypeIdentifier)
            || associationTypeIdentifier.isDescendedFrom(context)) {
          cleanupBuffer.add(key);
        }

        context = ((AssociationTypeIdentifier) context).getContext();
      }
    }

    // Arguments are added to purged even when they are not entries. A function whose own key is
    // unrelated stays in place, while its related arguments are purged, so the content filters
    // then skip them.
    mapIterator = functions.entrySet().iterator();

    while (mapIterator.hasNext()) {
      Map.Entry entry = (Map.Entry) mapIterator.next();
      AttributeContainerFunction function = (AttributeContainerFunction) entry.getValue();

      Object[] arguments = function.getArgumentsRecursive();

      if (arguments != null) {
        for (int index = 0; index < arguments.length; index++) {
          if (arguments[index] instanceof AttributeTypeIdentifier) {
            AttributeTypeIdentifier key = (AttributeTypeIdentifier) arguments[index];

            TypeIdentifier context;

            if (key instanceof AssociationTypeIdentifier) {
              context = (TypeIdentifier) key;
            } else {
              context = key.getContext();
            }

            while (context instanceof AssociationTypeIdentifier) {
              if (context.isDescendedFrom(associationTypeIdentifier)
                  || associationTypeIdentifier.isDescendedFrom(context)) {
                cleanupBuffer.add(key);
              }

              context = ((AssociationTypeIdentifier) context).getContext();
            }
          }
        }
      }
    }

    if (instances != null) {
      mapIterator = instances.entrySet().iterator();

      while (mapIterator.hasNext()) {
        Map.Entry entry = (Map.Entry) mapIterator.next();
        AttributeTypeIdentifier key = (AttributeTypeIdentifier) entry.getKey();

        TypeIdentifier context;

        if (key instanceof AssociationTypeIdentifier) {
          context = (TypeIdentifier) key;
        } else {
          context = key.getContext();
        }

        while (context instanceof AssociationTypeIdentifier) {
          if (context.isDescendedFrom(associationTypeIdentifier)
              || associationTypeIdentifier.isDescendedFrom(context)) {
            cleanupBuffer.add(key);
          }

          context = ((AssociationTypeIdentifier) context).getContext();
        }
      }
    }

    // Invalidates the cached type map before the removal, so that getMap no longer sees the purged
    // entries.
    map = null;

    iterator = cleanupBuffer.iterator();

    while (iterator.hasNext()) {
      AttributeTypeIdentifier key = (AttributeTypeIdentifier) iterator.next();

      attributes.remove(key);
      functions.remove(key);

      if (instances != null) {
        instances.remove(key);
      }

      descriptors.remove(key);
      constraints.remove(key);

      purged.add(key);
    }
  }

  // ////////////////////////////////////////////////////////////////////////////
  public AssociationTypeIdentifier[] getInstanceEntries() {
    // Returns an empty array, not null, when there are no instances. Otherwise it returns only
    // outermost instance keys. For example, with keys A and B, where B's context is A, B is
    // dropped and A is kept, unless an association above A is itself a key or related to one.
    if (instances == null) {
      return new AssociationTypeIdentifier[0];
    }

    Set candidateKeys = instances.keySet();

    HashSet buffer = new HashSet();

    Iterator iterator = candidateKeys.iterator();

    while (iterator.hasNext()) {
      // For each instance key, climb its context. It is kept only if no
      // context above it is an instance key or related to one.

      AssociationTypeIdentifier candidate = (AssociationTypeIdentifier) iterator.next();

      TypeIdentifier context = candidate.getContext();

      boolean keep = true;

      while (keep && context instanceof AssociationTypeIdentifier) {
        // If a context is itself a key, the candidate is dropped without the related-key scan;
        // otherwise every key is tested against that context before the climb goes on.
        if (candidateKeys.contains(context)) {
          keep = false;
        } else {
          Iterator it = candidateKeys.iterator();

          while (keep && it.hasNext()) {
            AssociationTypeIdentifier otherCandidate = (AssociationTypeIdentifier) it.next();

            if (otherCandidate.isDescendedFrom(context)
                || context.isDescendedFrom(otherCandidate)) {
              keep = false;
            }
          }

          if (keep) {
            context = ((AssociationTypeIdentifier) context).getContext();
          }
        }
      }

      if (keep) {
        buffer.add(candidate);
      }
    }

    AssociationTypeIdentifier[] results = (AssociationTypeIdentifier[]) buffer
        .toArray(new AssociationTypeIdentifier[buffer.size()]);

    return results;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void putInstanceEntry(AssociationTypeIdentifier associationTypeIdentifier,
      TypeInstanceIdentifier typeInstanceIdentifier) {
    // A null association is ignored. A null instance is stored as a null value, and any earlier
    // value for the key is replaced, not merged.
    if (associationTypeIdentifier == null) {
      return;
    }

    if (instances == null) {
      instances = new HashMap();
    }

    // The identifier is trimmed so that its context depth matches the association type before it
    // is stored.
    typeInstanceIdentifier = fixInstanceEntry(associationTypeIdentifier, typeInstanceIdentifier);

    instances.put(associationTypeIdentifier, typeInstanceIdentifier);
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void putInstanceEntry(AssociationTypeIdentifier associationTypeIdentifier,
      TypeInstanceIdentifier[] typeInstanceIdentifiers) {
    if (associationTypeIdentifier == null) {
      return;
    }

    HashSet buffer = null;

    if (typeInstanceIdentifiers != null) {
      // Normalized identifiers that become equal collapse into a single member of the set; a null
      // array stores null, which getInstances then reports as null.
      buffer = new HashSet(typeInstanceIdentifiers.length);

      for (int i = 0; i < typeInstanceIdentifiers.length; i++) {
        buffer.add(fixInstanceEntry(associationTypeIdentifier, typeInstanceIdentifiers[i]));
      }
    }

    if (instances == null) {
      instances = new HashMap();
    }

    // NOTE: We place in the buffer even if it is null.
    instances.put(associationTypeIdentifier, buffer);
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void applyDescriptorAndConstraintDefaults() {
    // A true flag adds all current explicit and function keys; a false flag clears the whole set,
    // including flags that were set on individual entries or arguments.
    if (includeDescriptorsDefault) {
      descriptors.addAll(attributes);
      descriptors.addAll(functions.keySet());
    } else {
      descriptors.clear();
    }

    if (includeConstraintsDefault) {
      constraints.addAll(attributes);
      constraints.addAll(functions.keySet());
    } else {
      constraints.clear();
    }
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void writeExternal(ObjectOutput objectOutput) throws IOException {
    // The field order here must match both readers exactly. purged and the transient map are not
    // written.
    objectOutput.writeLong(EXTERNALIZATION_VERSION_UID);
    objectOutput.writeObject(attributes);
    objectOutput.writeObject(constraints);
    objectOutput.writeObject(descriptorKeys);
    objectOutput.writeObject(descriptors);
    objectOutput.writeObject(functions);
    objectOutput.writeBoolean(includeArgumentsDefault);
    objectOutput.writeBoolean(includeConstraintsDefault);
    objectOutput.writeBoolean(includeDescriptorsDefault);
    objectOutput.writeObject(instances);
    objectOutput.writeObject(nextOperation);
  }

  // ////////////////////////////////////////////////////////////////////////////
  protected boolean readVersion(AttributeContainerSpec attributeContainerSpec,
      ObjectInput objectInput, long externalizationVersionUID, boolean resolveImmediate,
      boolean supports) throws java.io.IOException, java.lang.ClassNotFoundException {
    // The stream is read into this instance; the spec, resolveImmediate and supports arguments are
    // only passed along, and the method returns true for either accepted version.
    boolean result = false;

    if (externalizationVersionUID == AttributeContainerSpec.EXTERNALIZATION_VERSION_UID) {
      result = readVersion_3955050313896369810L(objectInput, externalizationVersionUID, supports);
    } else {
      result = readOldVersion(objectInput, externalizationVersionUID, resolveImmediate, supports);
    }

    return result;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public void readExternal(ObjectInput objectInput) throws java.io.IOException,
      java.lang.ClassNotFoundException {
    // The version long must be read first, because it selects which reader parses the rest of the
    // stream.
    long externalizationVersionUID = objectInput.readLong();
    readVersion(this, objectInput, externalizationVersionUID, false, false);
  }

  // ////////////////////////////////////////////////////////////////////////////
  private boolean readVersion_3955050313896369810L(ObjectInput objectInput,
      long externalizationVersionUID, boolean supports) throws java.io.IOException,
      java.lang.ClassNotFoundException {
    // The order mirrors writeExternal. The transient map stays null from construction and purged
    // keeps the empty set that the no-arg constructor created.
    attributes = (HashSet) objectInput.readObject();
    constraints = (HashSet) objectInput.readObject();
    descriptorKeys = (HashSet) objectInput.readObject();
    descriptors = (HashSet) objectInput.readObject();
    functions = (HashMap) objectInput.readObject();
    includeArgumentsDefault = objectInput.readBoolean();
    includeConstraintsDefault = objectInput.readBoolean();
    includeDescriptorsDefault = objectInput.readBoolean();
    instances = (HashMap) objectInput.readObject();
    nextOperation = (OperationIdentifier) objectInput.readObject();

    return true;
  }

  // //////////////
  public boolean isEmpty() {
    // Instance entries, purged entries and descriptor keys are not counted, so a spec that holds
    // only instances reports empty.
    return (attributes.isEmpty() && functions.isEmpty());
  }

  // ////////////////////////////////////////////////////////////////////////////
  public AttributeContainerSpec getUnsatisfiedSpec(AttributeContainer attributeContainer) {
    // Explicit and function keys for which the container has no identifier become explicit
    // attributes of the result, functions included, so the result's function map stays empty. All
    // instance entries are copied as they are.
    AttributeContainerSpec subSpec = new AttributeContainerSpec();
    subSpec.includeDescriptorsDefault = this.includeDescriptorsDefault;
    subSpec.includeConstraintsDefault = this.includeConstraintsDefault;
    subSpec.includeArgumentsDefault = this.includeArgumentsDefault;
    subSpec.nextOperation = this.nextOperation;

    subSpec.descriptorKeys.addAll(descriptorKeys);

    Iterator iterator = attributes.iterator();

    while (iterator.hasNext()) {
      AttributeTypeIdentifier attrId = (AttributeTypeIdentifier) iterator.next();
      AttributeIdentifier[] aids = attributeContainer.getAttributeIdentifiers(attrId);

      if ((aids == null) || (aids.length == 0)) {
        subSpec.attributes.add(attrId);

        if (descriptors.contains(attrId)) {
          subSpec.descriptors.add(attrId);
        }

        if (constraints.contains(attrId)) {
          subSpec.constraints.add(attrId);
        }
      }
    }

    Iterator mapIterator = functions.entrySet().iterator();

    while (mapIterator.hasNext()) {
      Map.Entry entry = (Map.Entry) mapIterator.next();
      AttributeTypeIdentifier key = (AttributeTypeIdentifier) entry.getKey();

      AttributeIdentifier[] aids = attributeContainer.getAttributeIdentifiers(key);

      if ((aids == null) || (aids.length == 0)) {
        subSpec.attributes.add(key);

        if (descriptors.contains(key)) {
          subSpec.descriptors.add(key);
        }

        if (constraints.contains(key)) {
          subSpec.constraints.add(key);
        }
      }
    }

    HashSet missingInstances = new HashSet();

    if (instances != null) {
      mapIterator = instances.entrySet().iterator();

      while (mapIterator.hasNext()) {
        Map.Entry entry = (Map.Entry) mapIterator.next();
        AttributeTypeIdentifier key = (AttributeTypeIdentifier) entry.getKey();

        if (subSpec.instances == null) {
          subSpec.instances = new HashMap();
        }

        subSpec.instances.put(key, entry.getValue());

        missingInstances.add(key);
      }
    }

    // Because the result holds no functions, this test depends only on its attributes. Instance
    // keys without identifiers are added only when nothing else is missing.
    if (subSpec.attributes.isEmpty() && subSpec.functions.isEmpty()) {
      iterator = missingInstances.iterator();

      while (iterator.hasNext()) {
        AttributeTypeIdentifier instanceKey = (AttributeTypeIdentifier) iterator.next();
        AttributeIdentifier[] aids = attributeContainer.getAttributeIdentifiers(instanceKey);

        if ((aids == null) || (aids.length == 0)) {
          subSpec.attributes.add(instanceKey);
        }
      }
    }

    return subSpec;
  }

  // ////////////////////////////////////////////////////////////////////////////
  //
  // Private Methods
  //
  // ////////////////////////////////////////////////////////////////////////////

  private boolean readOldVersion(ObjectInput objectInput, long externalizationVersionUID,
      boolean resolveImmediate, boolean supports) throws IOException, ClassNotFoundException {
    boolean result = false;

    // The old format has the same layout as the current one, so reading it is identical; only the
    // leading version value differs.
    if (externalizationVersionUID == OLD_FORMAT_VERSION_UID) {
      result = true;
      attributes = (HashSet) objectInput.readObject();
      constraints = (HashSet) objectInput.readObject();
      descriptorKeys = (HashSet) objectInput.readObject();
      descriptors = (HashSet) objectInput.readObject();
      functions = (HashMap) objectInput.readObject();
      includeArgumentsDefault = objectInput.readBoolean();
      includeConstraintsDefault = objectInput.readBoolean();
      includeDescriptorsDefault = objectInput.readBoolean();
      instances = (HashMap) objectInput.readObject();
      nextOperation = (OperationIdentifier) objectInput.readObject();
    } else {
      throw new InvalidClassException(
          CLASSNAME,
          new StringBuilder()
              .append(
                  "Local class not compatible: stream classdesc externalizationVersionUID=")
              .append(externalizationVersionUID)
              .append(" local class externalizationVersionUID=")
              .append(EXTERNALIZATION_VERSION_UID).toString());
    }

    return result;
  }

  private AttributeTypeIdentifier[] getMissing(AttributeTypeIdentifier[] filter,
      AttributeContainer attributeContainer) {
    // With a null container, or one with no type identifiers, the filter array itself is returned
    // unchanged, so everything counts as missing.
    if (attributeContainer == null) {
      return filter;
    }

    HashSet hashSet = new HashSet();

    AttributeTypeIdentifier[] attributeIds = attributeContainer.getAttributeTypeIdentifiers();

    if ((attributeIds == null) || (attributeIds.length == 0)) {
      return filter;
    }

    HashSet attridSet = new HashSet(Arrays.asList(attributeIds));

    // An entry counts as present if the container holds its exact type identifier or one related
    // to it in either direction. For example, with the container holding type X, entries X, a
    // descendant of X and an ancestor of X are all present.
    for (int i = 0; i < filter.length; i++) {
      if (attridSet.contains(filter[i])) {
        continue;
      }

      boolean missing = true;

      for (int j = 0; j < attributeIds.length && missing; j++) {
        if (attributeIds[j].isDescendedFrom(filter[i])
            || filter[i].isDescendedFrom(attributeIds[j])) {
          missing = false;

          break;
        }
      }

      if (missing) {
        hashSet.add(filter[i]);
      }
    }

    AttributeTypeIdentifier[] result = (AttributeTypeIdentifier[]) hashSet
        .toArray(new AttributeTypeIdentifier[hashSet.size()]);

    return result;
  }

  // ////////////////////////////////////////////////////////////////////////////
  private boolean satisfies(AttributeTypeIdentifier[] filter,
      AttributeContainer attributeContainer) {
    // A null container never satisfies a filter; a non-null container satisfies an empty filter,
    // because the loop does not run.
    boolean result = (attributeContainer != null);

    for (int i = 0; result && i < filter.length; i++) {
      AttributeIdentifier[] aids = attributeContainer.getAttributeIdentifiers(filter[i]);

      if ((aids == null) || (aids.length == 0)) {
        result = false;
      }
    }

    return result;
  }

  // ////////////////////////////////////////////////////////////////////////////
  private AttributeIdentifier[] getAttributeIdentifiers(AttributeTypeIdentifier attributeTypeIdentifier, AttributeContainer attributeContainer) {
    // Exact lookup first; only when that finds nothing does it fall back to related-identifier
    // matching over all of the container's identifiers.
    AttributeIdentifier[] aids = attributeContainer.getAttributeIdentifiers(attributeTypeIdentifier);

    if ((aids == null) || (aids.length == 0)) {
      // No direct match; look for related attribute identifiers among all
      // of the container's attribute identifiers.

      ElementIdentifier[] instances = attributeContainer.getAttributeIdentifiers();

      HashSet buffer = getMatches(attributeTypeIdentifier, instances, (TypeInstanceIdentifier) attributeContainer.getIdentifier());

      aids = (AttributeIdentifier[]) buffer.toArray(new AttributeIdentifier[buffer.size()]);
    }

    return aids;
  }

  // ////////////////////////////////////////////////////////////////////////////
  private HashSet getMatches(AttributeTypeIdentifier attributeTypeIdentifier, ElementIdentifier[] instances, TypeInstanceIdentifier containerIdentifier) {
    HashSet buffer = new HashSet();

    // Nothing matches unless the container's type descends from the sought type's root context,
    // which stops functions from matching foreign containers.
    if (!((TypeIdentifier) containerIdentifier.getDefinitionIdentifier()).isDescendedFrom(attributeTypeIdentifier.getRootContext())) {
      return buffer;
    }

    DefinitionIdentifier definitionIdentifier = attributeTypeIdentifier;

    for (int i = 0; i < instances.length; i++) {
      ElementIdentifier identifier = instances[i];
      boolean selfSeek = true;

      // Each identifier is climbed through its AttributeIdentifier contexts until a level whose
      // definition equals or is related to the sought type; that level is added and the climb
      // stops.
      while (selfSeek && identifier instanceof AttributeIdentifier) {
        if (definitionIdentifier.equals(identifier.getDefinitionIdentifier())
            || definitionIdentifier.isDescendedFrom(identifier.getDefinitionIdentifier())
            || identifier.getDefinitionIdentifier().isDescendedFrom(definitionIdentifier)) {
          buffer.add(identifier);

          selfSeek = false;
        } else {
          identifier = ((AttributeIdentifier) identifier).getContext();
        }
      }
    }

    // A fallback is used only for non-association types with no match. Under an association
    // context it recursively matches the association and builds one identifier per association
    // instance found, re-contexted to that instance's type.
    if (buffer.isEmpty() && !(attributeTypeIdentifier instanceof AssociationTypeIdentifier)) {
      DefinitionIdentifier context = attributeTypeIdentifier.getContext();

      if (context instanceof AssociationTypeIdentifier) {
        HashSet instMatches = getMatches((AssociationTypeIdentifier) context, instances, containerIdentifier);

        Iterator iterator = instMatches.iterator();

        while (iterator.hasNext()) {
          TypeInstanceIdentifier instMatch = (TypeInstanceIdentifier) iterator.next();

          AttributeTypeIdentifier scratch = attributeTypeIdentifier.getWithNewContext((TypeIdentifier) instMatch.getDefinitionIdentifier());

          buffer.add(scratch.newAttributeIdentifier(instMatch));
        }
      } else {
        // Under a plain type context, the first identifier whose outermost context definition
        // relates to that type is used. If none does, an identifier is built on the container
        // itself, so this branch always returns at least one identifier.
        boolean selfSeek = true;

        for (int j = 0; selfSeek && j < instances.length; j++) {
          ElementIdentifier identifier = instances[j];

          while (identifier instanceof AttributeIdentifier) {
            identifier = ((AttributeIdentifier) identifier).getContext();
          }

          if (context.equals(identifier.getDefinitionIdentifier())
              || context.isDescendedFrom(identifier.getDefinitionIdentifier())
              || identifier.getDefinitionIdentifier().isDescendedFrom(context)) {
            AttributeTypeIdentifier scratch = attributeTypeIdentifier.getWithNewContext((TypeIdentifier) identifier.getDefinitionIdentifier());

            buffer.add(scratch.newAttributeIdentifier((TypeInstanceIdentifier) identifier));

            selfSeek = false;
          }
        }

        if (selfSeek) {
          buffer.add(attributeTypeIdentifier.newAttributeIdentifier(containerIdentifier));
        }
      }
    }

    return buffer;
  }

  // ////////////////////////////////////////////////////////////////////////////
  // Maps each type to the attributes reachable from it (trimmed form) and the
  // spec entries they stem from.
  private HashMap getMap() {
    // Rebuilt only after putEntry, putEntries, removeEntry or purgeSubSpec has cleared it. Each
    // key's context chain is walked. At every level, the owning type maps the key as trimmed at
    // that level; for an association context, the owning type is the association's data type.
    // Only the first level records the original spec entry as the value; higher levels record
    // null. Association keys also map their inverse under their data type, so inflate can follow
    // them back.
    if (map != null) {
      return map;
    }

    map = new HashMap();

    Iterator iterator = attributes.iterator();

    while (iterator.hasNext()) {
      DefinitionIdentifier definitionIdentifier = (DefinitionIdentifier) iterator.next();
      // isUltimate is true only for the first level of each entry, so that only that level records
      // the entry as its value. For example, for x under association a under plain type T, the
      // first level gives map(a's data type, x trimmed at a, x). The next level gives map(T, a,
      // null) and map(a's data type, a's inverse, null).
      boolean isUltimate = true;

      while (definitionIdentifier instanceof AttributeTypeIdentifier) {
        TypeIdentifier context = ((AttributeTypeIdentifier) definitionIdentifier).getContext();

        if (context instanceof AssociationTypeIdentifier) {
          AttributeTypeIdentifier trimmed = ((AttributeTypeIdentifier) definitionIdentifier)
              .getWithTrimmedContext((AssociationTypeIdentifier) context);

          map(map, ((AssociationTypeIdentifier) context).getDataType(), trimmed, (isUltimate ? definitionIdentifier
              : null));

          if (definitionIdentifier instanceof AssociationTypeIdentifier) {
            map(map, ((AssociationTypeIdentifier) trimmed).getDataType(),
                ((AssociationTypeIdentifier) trimmed).getInverse(), null);
          }
        } else {
          map(map, context, definitionIdentifier, (isUltimate ? definitionIdentifier : null));

          if (definitionIdentifier instanceof AssociationTypeIdentifier) {
            map(map, ((AssociationTypeIdentifier) definitionIdentifier).getDataType(),
                ((AssociationTypeIdentifier) definitionIdentifier).getInverse(), null);
          }
        }

        definitionIdentifier = context;

        isUltimate = false;
      }
    }

    iterator = functions.keySet().iterator();

    while (iterator.hasNext()) {
      DefinitionIdentifier definitionIdentifier = (DefinitionIdentifier) iterator.next();
      boolean isUltimate = true;

      while (definitionIdentifier instanceof AttributeTypeIdentifier) {
        TypeIdentifier context = ((AttributeTypeIdentifier) definitionIdentifier).getContext();

        if (context instanceof AssociationTypeIdentifier) {
          AttributeTypeIdentifier trimmed = ((AttributeTypeIdentifier) definitionIdentifier)
              .getWithTrimmedContext((AssociationTypeIdentifier) context);

          map(map, ((AssociationTypeIdentifier) context).getDataType(), trimmed, (isUltimate ? definitionIdentifier
              : null));

          if (definitionIdentifier instanceof AssociationTypeIdentifier) {
            map(map, ((AssociationTypeIdentifier) trimmed).getDataType(),
                ((AssociationTypeIdentifier) trimmed).getInverse(), null);
          }
        } else {
          map(map, context, definitionIdentifier, (isUltimate ? definitionIdentifier : null));

          if (definitionIdentifier instanceof AssociationTypeIdentifier) {
            map(map, ((AssociationTypeIdentifier) definitionIdentifier).getDataType(),
                ((AssociationTypeIdentifier) definitionIdentifier).getInverse(), null);
          }
        }

        definitionIdentifier = context;

        isUltimate = false;
      }
    }

    return map;
  }

  // ////////////////////////////////////////////////////////////////////////////
  private void map(HashMap map, TypeIdentifier instance, DefinitionIdentifier soughtAttribute,
      DefinitionIdentifier ultimateAttribute) {
    // The inner map is created on first use and stored in this.map, which getMap passes in as map.
    // A non-null entry always overwrites; a null entry is added only if the key is absent, so a
    // recorded original entry is never lost.
    HashMap typeAttributes = (HashMap) map.get(instance);

    if (typeAttributes == null) {
      typeAttributes = new HashMap();

      this.map.put(instance, typeAttributes);
    }

    if ((ultimateAttribute != null) || !typeAttributes.containsKey(soughtAttribute)) {
      typeAttributes.put(soughtAttribute, ultimateAttribute);
    }
  }

  // ////////////////////////////////////////////////////////////////////////////
  private void inflate(HashMap map, TypeIdentifier context, AttributeContainerSpec subSpec,
      AssociationTypeIdentifier passed, HashSet parentInstances, HashSet excluded) {
    // parentInstances is one set shared by the whole recursion; each type whose attributes led to
    // following an association is recorded, and the recursion never enters a data type already
    // recorded, which stops cycles through inverse associations.
    if (parentInstances == null) {
      parentInstances = new HashSet();
    }

    Iterator iterator = map.entrySet().iterator();

    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry) iterator.next();
      TypeIdentifier instance = (TypeIdentifier) entry.getKey();

      // Every type in the map that the requested context descends from contributes, so attributes
      // defined on supertypes are included.
      if (context.isDescendedFrom(instance)) {
        HashMap typeAttributes = (HashMap) entry.getValue();

        Iterator attributeIterator = typeAttributes.entrySet().iterator();

        while (attributeIterator.hasNext()) {
          Map.Entry attributeEntry = (Map.Entry) attributeIterator.next();
          AttributeTypeIdentifier trail = (AttributeTypeIdentifier) attributeEntry.getKey();
          AttributeTypeIdentifier ultimate = null;

          if (passed != null) {
            try {
              // The attribute is prefixed with the association path walked so far. If merging
              // fails, the failure is logged at trace level and the unmerged attribute is used.
              trail = passed.merge(trail);
            } catch (IllegalFormatException e) {
              logger.trace(e.getLocalizedMessage(), e);
            }
          }

          if (trail != null) {
            ultimate = (AttributeTypeIdentifier) attributeEntry.getValue();

            // A recorded original entry carries its flags and purged state over, and becomes a
            // function in the sub-spec if it was a function here; a null value means an
            // intermediate level and becomes a plain explicit attribute.
            if (ultimate != null) {
              if (descriptors.contains(ultimate)) {
                subSpec.descriptors.add(trail);
              }

              if (constraints.contains(ultimate)) {
                subSpec.constraints.add(trail);
              }

              if (purged.contains(ultimate)) {
                subSpec.purged.add(trail);
              }

              if (attributes.contains(ultimate)) {
                subSpec.attributes.add(trail);
              } else {
                if (functions.containsKey(ultimate)) {
                  subSpec.functions.put(trail, functions.get(ultimate));
                }
              }
            } else {
              subSpec.attributes.add(trail);
            }

            // Non-excluded associations are followed into their data type, with the merged path
            // passed as the new prefix.
            if ((trail instanceof AssociationTypeIdentifier) && !excluded.contains(trail)) {
              DefinitionIdentifier nextContext = ((AssociationTypeIdentifier) trail).getDataType();

              parentInstances.add(instance);

              if (!parentInstances.contains(nextContext)) {
                inflate(map, (TypeIdentifier) nextContext, subSpec, (AssociationTypeIdentifier) trail, parentInstances, excluded);
              }
            }
          }
        }
      }
    }
  }

  // ////////////////////////////////////////////////////////////////////////////
  private HashSet _getFunctionVariables(AttributeTypeIdentifier attributeTypeIdentifier,
      AttributeContainerFunction attributeContainerFunction) {
    // Collects the AttributeTypeIdentifier arguments of the function, searched recursively; other
    // argument kinds are ignored, and a null argument list gives an empty set.
    HashSet result = new HashSet();

    Object[] arguments = attributeContainerFunction.getArgumentsRecursive();

    if (arguments == null) {
      // Do nothing.
    } else {
      AssociationTypeIdentifier associationTypeIdentifier = null;

      // When the function's key sits under an association, every argument is resolved relative to
      // that association by merging it onto the association.
      if (attributeTypeIdentifier.getContext() instanceof AssociationTypeIdentifier) {
        associationTypeIdentifier = (AssociationTypeIdentifier) attributeTypeIdentifier.getContext();
      }

      for (int i = 0; i < arguments.length; i++) {
        if (arguments[i] instanceof AttributeTypeIdentifier) {
          AttributeTypeIdentifier key = ((AttributeTypeIdentifier) arguments[i]);

          AttributeTypeIdentifier attrId = key;

          try {
            if (associationTypeIdentifier != null) {
              // An argument not already rooted under the association is first re-rooted onto the
              // association's tail. For an argument under its own association, that association's
              // inverse has its tail replaced and is inverted back before re-rooting.
              if (!key.getRootContext().isDescendedFrom(associationTypeIdentifier)) {
                // Re-root the argument onto the tail of the function's
                // association context before merging.
                if (key.getContext() instanceof AssociationTypeIdentifier) {
                  key = key.getWithNewContext(((AssociationTypeIdentifier) key.getContext())
                      .getInverse().replaceTail(associationTypeIdentifier.getTail()).getInverse());
                } else {
                  key = key.getWithNewContext(associationTypeIdentifier.getTail());
                }
              }

              attrId = associationTypeIdentifier.merge(key);
            }
          } catch (IllegalFormatException e) {
            // An argument that cannot be merged is logged at trace level and left out of the
            // result.
            logger.trace(e.getLocalizedMessage(), e);

            attrId = null;
          }

          if (attrId != null) {
            result.add(attrId);
          }
        }
      }
    }

    return result;
  }

  // ////////////////////////////////////////////////////////////////////////////
  private AttributeTypeIdentifier[] getRawFunctionVariables(
      AttributeTypeIdentifier attributeTypeIdentifier,
      AttributeContainerFunction attributeContainerFunction) {
    // Unlike getFunctionVariables, this does not add the key's association context;
    // removeImplicitContentFromAttributeContainer uses it so that the association itself is never
    // purged.
    HashSet result = _getFunctionVariables(attributeTypeIdentifier, attributeContainerFunction);
    AttributeTypeIdentifier[] results = (AttributeTypeIdentifier[]) result.toArray(new AttributeTypeIdentifier[result.size()]);

    return results;
  }

  // ////////////////////////////////////////////////////////////////////////////
  private AttributeTypeIdentifier[] getFunctionVariables(AttributeTypeIdentifier attributeTypeIdentifier, AttributeContainerFunction attributeContainerFunction) {
    // Adds the key's own association context, so callers that fetch content also fetch the
    // association that the function reads through.
    HashSet result = _getFunctionVariables(attributeTypeIdentifier, attributeContainerFunction);

    TypeIdentifier context = attributeTypeIdentifier.getContext();

    if (context instanceof AssociationTypeIdentifier) {
      result.add(context);
    }

    AttributeTypeIdentifier[] results = (AttributeTypeIdentifier[]) result.toArray(new AttributeTypeIdentifier[result.size()]);

    return results;
  }

  // ////////////////////////////////////////////////////////////////////////////
  public String toString() {
    StringBuilder buffer = new StringBuilder();

    buffer.append("@@@ BEGIN ATTRIBUTE CONTAINER SPEC").append("\n");
    buffer.append("@@@").append("\n");
    buffer.append("@@@ INCLUDE DESCRIPTORS DEFAULT: ").append(includeDescriptorsDefault).append("\n");
    buffer.append("@@@ INCLUDE CONSTRAINTS DEFAULT: ").append(includeConstraintsDefault).append("\n");
    buffer.append("@@@   INCLUDE ARGUMENTS DEFAULT: ").append(includeArgumentsDefault).append("\n");
    buffer.append("@@@              NEXT OPERATION: ").append(nextOperation).append("\n");
    buffer.append("@@@             DESCRIPTOR KEYS: ").append(descriptorKeys).append("\n");

    IdentifierComparator comparator = new IdentifierComparator();
    // The function keys and the content filter are sorted together, because the content filter
    // leaves out function keys. Each identifier is printed once, even if both sources contain it.
    TreeSet sorted = new TreeSet(comparator);

    AttributeTypeIdentifier[] filter = getFunctionContentFilter();

    sorted.addAll(Arrays.asList(filter));

    filter = getContentFilter();

    sorted.addAll(Arrays.asList(filter));

    Iterator iterator = sorted.iterator();

    while (iterator.hasNext()) {
      AttributeTypeIdentifier attributeTypeIdentifier = (AttributeTypeIdentifier) iterator.next();

      buffer.append("@@@").append("\n");
      buffer.append("@@@            ATTRIBUTE: ").append(attributeTypeIdentifier).append("\n");

      // A function key is reported as FUNCTION first. An entry in neither collection, such as a
      // function variable or an external function's association context, is reported as IMPLICIT.
      if (functions.containsKey(attributeTypeIdentifier)) {
        buffer.append("@@@                 TYPE: ").append("FUNCTION").append("\n");
        buffer.append("@@@             FUNCTION: ").append(
            functions.get(attributeTypeIdentifier).getClass().getName()).append("\n");
      } else if (attributes.contains(attributeTypeIdentifier)) {
        buffer.append("@@@                 TYPE: ").append("EXPLICIT").append("\n");
      } else {
        buffer.append("@@@                 TYPE: ").append("IMPLICIT").append("\n");
      }

      buffer.append("@@@  INCLUDE DESCRIPTORS: ").append(
          descriptors.contains(attributeTypeIdentifier)).append("\n");
      buffer.append("@@@  INCLUDE CONSTRAINTS: ").append(
          constraints.contains(attributeTypeIdentifier)).append("\n");
    }

    buffer.append("@@@").append("\n");
    buffer.append("@@@ ATTRIBUTE COUNT = ").append(sorted.size()).append("\n");

    buffer.append("@@@").append("\n");

    if ((instances == null) || instances.isEmpty()) {
      buffer.append("@@@     INSTANCE ENTRIES: NONE\n");
    } else {
      // isFirst only marks the first line, which carries the label.
      boolean isFirst = true;

      Iterator instanceIterator = instances.entrySet().iterator();

      while (instanceIterator.hasNext()) {
        Map.Entry entry = (Map.Entry) instanceIterator.next();

        if (isFirst) {
          buffer.append("@@@     INSTANCE ENTRIES: ");

          isFirst = false;
        } else {
          buffer.append("@@@                     : ");
        }

        buffer.append(entry.getKey());
        buffer.append("=");
        buffer.append(entry.getValue());
        buffer.append("\n");
      }
    }

    buffer.append("@@@").append("\n");

    // Purged members are listed one per line, with the label on the first line only, the same way
    // as instance entries.
    if ((purged == null) || purged.isEmpty()) {
      buffer.append("@@@     PURGED ENTRIES: NONE\n");
    } else {
      boolean isFirst = true;

      Iterator purgedIterator = purged.iterator();

      while (purgedIterator.hasNext()) {
        if (isFirst) {
          buffer.append("@@@     PURGED ENTRIES: ");

          isFirst = false;
        } else {
          buffer.append("@@@                     : ");
        }

        buffer.append(purgedIterator.next());
        buffer.append("\n");
      }
    }

    buffer.append("@@@").append("\n");
    buffer.append("@@@ END ATTRIBUTE CONTAINER SPEC").append("\n");

    return buffer.toString();
  }

  public AttributeTypeIdentifier[] getExplicitAndFunctionContent() {
    // Works on a clone of attributes, so the union does not add function keys to this spec's
    // explicit entries.
    Set setOfAttr = (Set) attributes.clone();
    Set setOfFun = functions.keySet();
    setOfAttr.addAll(setOfFun);
    return (AttributeTypeIdentifier[]) setOfAttr.toArray(new AttributeTypeIdentifier[setOfAttr.size()]);
  }

  /**
   * Like the single-argument getInstances, but association identifiers are kept only when their
   * outermost context is equivalent to the owner. Other identifiers are always kept, and null is
   * returned when nothing remains.
   */
  public TypeInstanceIdentifier[] getInstances(AssociationTypeIdentifier associationTypeIdentifier, TypeInstanceIdentifier owner) {
    if (instances == null) {
      return null;
    }

    Object object = instances.get(associationTypeIdentifier);

    TypeInstanceIdentifier[] result = null;

    if (object instanceof AssociationIdentifier) {
      TypeInstanceIdentifier relativeOwner = (TypeInstanceIdentifier) object;

      while (relativeOwner instanceof AssociationIdentifier) {
        relativeOwner = ((AssociationIdentifier) relativeOwner).getContext();
      }

      if (relativeOwner.isEquivalentTypeInstanceIdentifier(owner)) {
        result = new TypeInstanceIdentifier[1];
        result[0] = (TypeInstanceIdentifier) object;
      }
    } else if (object instanceof TypeInstanceIdentifier) {
      result = new TypeInstanceIdentifier[1];
      result[0] = (TypeInstanceIdentifier) object;
    } else if (object instanceof HashSet) {
      HashSet buffer = (HashSet) object;

      HashSet tempBuffer = new HashSet();

      Iterator iterator = buffer.iterator();

      while (iterator.hasNext()) {
        TypeInstanceIdentifier candidate = (TypeInstanceIdentifier) iterator.next();

        if (candidate instanceof AssociationIdentifier) {
          TypeInstanceIdentifier relativeOwner = candidate;

          while (relativeOwner instanceof AssociationIdentifier) {
            relativeOwner = ((AssociationIdentifier) relativeOwner).getContext();
          }

          if (relativeOwner.isEquivalentTypeInstanceIdentifier(owner)) {
            tempBuffer.add(candidate);
          }
        } else {
          tempBuffer.add(candidate);
        }
      }

      if (!tempBuffer.isEmpty()) {
        result = (TypeInstanceIdentifier[]) tempBuffer.toArray(new TypeInstanceIdentifier[tempBuffer.size()]);
      }
    }

    return result;
  }

  // ////////////////////////////////////////////////////////////////////////////
  private TypeInstanceIdentifier fixInstanceEntry(AssociationTypeIdentifier associationTypeIdentifier, TypeInstanceIdentifier typeInstanceIdentifier) {
    // Trims the instance identifier's context down to the depth of the
    // association type's context.

    if (typeInstanceIdentifier instanceof AssociationIdentifier) {
      // For each association level in the type's context chain, the instance's context is moved up
      // one step. If it is still an association, the identifier is trimmed there. For example, a
      // type with a plain context gives no steps, so an instance under association b is trimmed at
      // b.
      TypeIdentifier context = associationTypeIdentifier.getContext();

      TypeInstanceIdentifier contextIdentifier = ((AssociationIdentifier) typeInstanceIdentifier).getContext();

      while (context instanceof AssociationTypeIdentifier) {
        context = ((AssociationTypeIdentifier) context).getContext();

        if (contextIdentifier instanceof AssociationIdentifier) {
          contextIdentifier = ((AssociationIdentifier) contextIdentifier).getContext();
        }
      }

      if (contextIdentifier instanceof AssociationIdentifier) {
        typeInstanceIdentifier = (AssociationIdentifier) ((AssociationIdentifier) typeInstanceIdentifier)
            .getWithTrimmedContext((AssociationIdentifier) contextIdentifier);
      }
    }

    // Non-association identifiers, including null, are returned unchanged.
    return typeInstanceIdentifier;
  }
}
