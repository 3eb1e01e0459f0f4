/*
 * Keeps, per type, the attributes that should go into an AttributeContainer and the association
 * instances registered for them, and applies that list to AttributeContainerSpec objects. Every
 * identifier passes through _getTail before use as a key, so an association and its tail type
 * share one entry. register fills two maps and merges into any existing entry for the tail.
 * addRegistered and removeRegistered apply the stored entries to a clone of a caller's spec, and
 * getRegisteredFilter builds a new spec from them. The clear methods, unRegister and cleanRegistry
 * remove entries, and merge pulls in another registry's maps.
 */
package com.lorlevik.core.meta.container.common;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.IllegalFormatException;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * This class is a registry for all attributes that need to be added to an AttributeContainer if a certain type is encountered.
 */
public class AttributeContainerSpecRegistry {

    /**
     * Used only in internalRegister, to log an IllegalFormatException from assoc.merge; the
     * identifier that failed is then skipped rather than stored.
     */
    private static final Logger logger = LogR.getLogger(AttributeContainerSpecRegistry.class.getName());

    /*
     * This is the main data structure of the registry.
     * Entries are keyed by the tail identifier of the applicable type.
     * The value of each entry is a Map whose keys are all the individual AttributeTypeIdentifiers that need to be
     * added to the AttributeContainer. Each key points to its AttributeContainerFunction, or to null if it has none.
     */
    private HashMap theRegistry;
    /**
     * Keyed by the same tails as theRegistry. Each value maps an association type identifier to
     * the TypeInstanceIdentifier[] registered for it; the readers also accept a single
     * TypeInstanceIdentifier. internalRegister fills it, add/remove read it, and cleanRegistry
     * prunes it.
     */
    private HashMap instanceEntriesRegistry;

    public AttributeContainerSpecRegistry() {
        theRegistry = new HashMap();
        instanceEntriesRegistry = new HashMap();
    }

    /*
     * Clear the overall registry.
     */
    public void clear() {
        theRegistry.clear();
        instanceEntriesRegistry.clear();
    }

    /*
     * Clear the spec for a specified type in order to force re-registration.
     */
    public void clear(TypeIdentifier tid) {
        // Because the key is the tail, clearing an association identifier drops the whole entry of
        // its tail type from both maps.
        internalClear(_getTail(tid));
    }

    public void clear(TypeInstanceIdentifier tii) {
        internalClear(_getTail(tii));
    }

    private void internalClear(Object tail) {
        theRegistry.remove(tail);
        instanceEntriesRegistry.remove(tail);
    }

    /*
     * Clear the specific attribute on an existing registration entry for the specified type.
     */
    public void clear(TypeIdentifier tid, AttributeTypeIdentifier ati) {
        internalClear(_getTail(tid), ati);
    }

    public void clear(TypeInstanceIdentifier tii, AttributeTypeIdentifier ati) {
        internalClear(_getTail(tii), ati);
    }

    /**
     * Touches only theRegistry; the tail's instance entries stay in place. An unknown tail or an
     * unregistered attribute is a no-op.
     */
    private void internalClear(Object tail, AttributeTypeIdentifier ati) {
        HashMap tailEntryMap = (HashMap)theRegistry.get(tail);
        if (tailEntryMap != null) {
            tailEntryMap.remove(ati);
        }
    }

    /*
     * Removes the registry entries of the caller's associations that the callee does not contain.
     */
    public void cleanRegistry(TypeInstance caller, TypeInstance callee) {
        // Association identifiers whose tail entries were dropped; the second pass removes them
        // from the instance arrays of every remaining tail.
        ArrayList registryEntry = new ArrayList();
        AttributeIdentifier[] atiArray = caller.getAttributeIdentifiers();
        for (int i = 0; i < atiArray.length; i++) {
            if (atiArray[i] instanceof AssociationIdentifier) {
                if (!callee.containsTii((AssociationIdentifier)atiArray[i])) {
                    // An association whose tail is the callee itself is kept even though the
                    // callee does not contain it.
                    if (!((TypeInstanceIdentifier)callee.getIdentifier()).isEquivalentTypeInstanceIdentifier(((AssociationIdentifier)atiArray[i]).getTail())) {
                        registryEntry.add(atiArray[i]);
                        // Both maps are keyed by tail, so the association's tail entry is removed
                        // from each.
                        instanceEntriesRegistry.remove(((AssociationIdentifier)atiArray[i]).getTail());
                        theRegistry.remove(((AssociationIdentifier)atiArray[i]).getTail());
                    }
                }
            }
        }
        // Second pass over the tails still present after the removals above.
        Iterator itr = instanceEntriesRegistry.keySet().iterator();
        while (itr.hasNext()) {
            HashMap instanceRegistryMap = (HashMap)instanceEntriesRegistry.get(itr.next());
            for (int i = 0; i < registryEntry.size(); i++) {
                if (registryEntry.get(i) instanceof AssociationIdentifier) {
                    TypeInstanceIdentifier[] instanceAssocationTiis = null;
                    boolean inverse = false;
                    // The instance array is looked up under the association's definition
                    // identifier first. If nothing is stored there, the lookup falls back to the
                    // inverse's definition identifier, and inverse records which key was hit.
                    instanceAssocationTiis = (TypeInstanceIdentifier[])instanceRegistryMap.get(((AssociationIdentifier)registryEntry.get(i))
                            .getDefinitionIdentifier());
                    if (instanceAssocationTiis == null) {
                        /*Means this might be inverse*/
                        inverse = true;
                        instanceAssocationTiis = (TypeInstanceIdentifier[])instanceRegistryMap.get(((AssociationIdentifier)registryEntry.get(i))
                                .getInverse().getDefinitionIdentifier());
                    }
                    if (instanceAssocationTiis != null) {
                        ArrayList consolidatedArray = new ArrayList();
                        for (int h = 0; h < instanceAssocationTiis.length; h++) {
                            // Keeps every stored instance that is not equivalent to the removed
                            // association identifier. For example, [a, x, b] with x equivalent
                            // becomes [a, b]; an array with no match is rebuilt unchanged.
                            if (!instanceAssocationTiis[h].isEquivalentTypeInstanceIdentifier((TypeInstanceIdentifier)registryEntry.get(i))) {
                                consolidatedArray.add(instanceAssocationTiis[h]);
                            }
                        }
                        // The filtered array is written back under the same key it was read from,
                        // so a lookup by the inverse key never creates an entry under the direct
                        // key.
                        if (!inverse) {
                            instanceRegistryMap.put(((AssociationIdentifier)registryEntry.get(i)).getDefinitionIdentifier(), consolidatedArray
                                    .toArray(new TypeInstanceIdentifier[consolidatedArray.size()]));
                        } else {
                            instanceRegistryMap.put(((AssociationIdentifier)registryEntry.get(i)).getInverse().getDefinitionIdentifier(), consolidatedArray
                                    .toArray(new TypeInstanceIdentifier[consolidatedArray.size()]));
                        }
                    }
                }
            }
        }
    }

    /*
     * Returns the registered AttributeContainerSpec for a specified type identifier. 
     * DEV Alert: This is a somewhat "expensive" method to call as it creates a new
     * AttributeContainerSpec every time it's called. In essence this is more a "query" vs. a "get"
     * operation and should be used judiciously.
     */
    public AttributeContainerSpec getRegisteredFilter(TypeInstanceIdentifier tii) {
        HashMap entryMap;
        // Always returns a spec, empty when the tail has nothing registered. Only attribute
        // entries are copied; instance entries from instanceEntriesRegistry are not added here.
        AttributeContainerSpec acs = new AttributeContainerSpec();
        entryMap = (HashMap)theRegistry.get(_getTail(tii));
        AttributeTypeIdentifier ati;

        if (entryMap != null) {
            for (Iterator iter = entryMap.keySet().iterator(); iter.hasNext();) {
                ati = (AttributeTypeIdentifier)iter.next();
                AttributeContainerFunction acf = (AttributeContainerFunction)entryMap.get(ati);
                // A null value marks a plain entry registered without a function, so the
                // one-argument putEntry is used.
                if (acf != null) {
                    acs.putEntry(ati, acf);
                } else {
                    acs.putEntry(ati);
                }
            }
        }

        return acs;
    }

    public boolean isRegistered(TypeInstanceIdentifier tii) {
        // Unlike most methods here, the identifier is looked up as given, without _getTail.
        return theRegistry.containsKey(tii);
    }

    public void copyRegistered(TypeInstanceIdentifier fromTii, TypeInstanceIdentifier toTii) {
        // Uses fromTii and toTii as raw keys, without _getTail, and copies only theRegistry
        // entries. Inner keys already under toTii are overwritten by the values from fromTii, and
        // the function objects are shared rather than copied.
        HashMap entryMap = (HashMap)(theRegistry.get(fromTii));
        if (entryMap != null) {
            HashMap toEntryMap = (HashMap)(theRegistry.get(toTii));
            if (toEntryMap == null) {
                toEntryMap = new HashMap();
                theRegistry.put(toTii, toEntryMap);
            }
            toEntryMap.putAll(entryMap);
        }
    }

    public void unRegister(TypeInstanceIdentifier type) {
        // Removes only the theRegistry entry, while clear(TypeInstanceIdentifier) also drops the
        // instance entries.
        theRegistry.remove(_getTail(type));
    }

    /*
     * Returns a new instance of the specified AttributeContainerSpec with registered entries
     * removed for the specified TypeIdentifier.
     * DEV Alert: This is a somewhat "expensive" method to call as it returns a new instance of
     * AttributeContainerSpec every time it's called.
     */
    public AttributeContainerSpec removeRegistered(TypeIdentifier type, AttributeContainerSpec passedIn) {
        return internalRemoveRegistered(_getTail(type), passedIn);
    }

    public AttributeContainerSpec removeRegistered(TypeInstanceIdentifier type, AttributeContainerSpec passedIn) {
        return internalRemoveRegistered(_getTail(type), passedIn);
    }

    /**
     * Returns null for a null spec, or when nothing is left after removal. Otherwise it returns
     * passedIn.clone() with the tail's registered entries removed, except those kept because of
     * unregistered instances or uninitialized instances.
     */
    private AttributeContainerSpec internalRemoveRegistered(Object tail, AttributeContainerSpec passedIn) {
        if (passedIn == null) {
            return null;
        } else {
            AttributeContainerSpec created = (AttributeContainerSpec)passedIn.clone();
            HashMap entryMap = (HashMap)theRegistry.get(tail);
            if (null != entryMap) {
                //find contexts to avoid removal on entries with filtered context instances
                Set ancestralCtxts = new HashSet();
                {
                    HashMap registeredEntry = (HashMap)instanceEntriesRegistry.get(tail);
                    if (registeredEntry != null) {
                        // The loop has no exit test and ends through the break once the iterator
                        // is exhausted.
                        for (Iterator jtr = registeredEntry.entrySet().iterator();;) {
                            if (jtr.hasNext()) {
                                Map.Entry entry = (Map.Entry)jtr.next();
                                AssociationTypeIdentifier context = (AssociationTypeIdentifier)entry.getKey();
                                // Holds the clone's instances for this context minus the
                                // registered ones. For example, registered {a} and clone {a, b}
                                // leave {b}, so the context counts as ancestral and is protected.
                                // If the clone holds only {a}, nothing remains and the context's
                                // entries may be removed.
                                Set query = new HashSet();
                                {
                                    TypeInstanceIdentifier[] theInstances = created.getInstances(context);
                                    if (theInstances != null) {
                                        query.addAll(Arrays.asList(theInstances));
                                    }
                                }
                                Object value = entry.getValue();
                                {
                                    if (value instanceof TypeInstanceIdentifier[]) {
                                        query.removeAll(Arrays.asList((TypeInstanceIdentifier[])value));
                                    } else if (value instanceof TypeInstanceIdentifier) {
                                        query.remove(value);
                                    }
                                }
                                if (!query.isEmpty()) {
                                    ancestralCtxts.add(context);
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
                for (java.util.Iterator i = entryMap.keySet().iterator(); i.hasNext();) {
                    AttributeTypeIdentifier key = (AttributeTypeIdentifier)i.next();
                    boolean filtered = false;
                    {
                        // A key that is itself a protected context is never removed; continue
                        // skips the removal step.
                        if (ancestralCtxts.contains(key)) {
                            //entry is in parent context
                            filtered = true;
                            continue;
                        } else {
                            boolean hit = false;
                            // A key is also protected when any context along its context chain is
                            // a protected context, as checked by _hasInContext.
                            for (Iterator iter = ancestralCtxts.iterator(); !hit && iter.hasNext();) {
                                AssociationTypeIdentifier ctxt = (AssociationTypeIdentifier)iter.next();
                                if (_hasInContext(key, ctxt)) {
                                    //entry is child of a filtered context
                                    hit = true;
                                }
                            }
                            filtered = hit;
                        }
                    }
                    if (!filtered) {
                        boolean preventRemoval = false;
                        // An association key is kept when any of its instances in the clone
                        // reports isInitialized() false, so removal never drops uninitialized
                        // instances.
                        if (key instanceof AssociationTypeIdentifier) {
                            TypeInstanceIdentifier[] instances = created.getInstances((AssociationTypeIdentifier)key);
                            for (int ii = 0; instances != null && ii < instances.length; ii++) {
                                if (!instances[ii].isInitialized()) {
                                    preventRemoval = true;
                                }
                            }
                        }
                        if (!preventRemoval) {
                            created.removeEntry(key);
                        }
                    }
                }
            }
            // An empty result is reported as null, not as an empty spec.
            return created.isEmpty() ? null : created;
        }
    }

    /*
     * Add registered entries to the passed in AttributeContainerSpec and return the resulting instance of
     * AttributeContainerSpec for the specified TypeIdentifier.
     * DEV Alert: This is a somewhat "expensive" method to call as it returns a new instance of
     * AttributeContainerSpec every time it's called.
     */
    public AttributeContainerSpec addRegistered(TypeIdentifier type, AttributeContainerSpec passedIn) {
        return internalAddRegistered(_getTail(type), passedIn);
    }

    public AttributeContainerSpec addRegistered(TypeInstanceIdentifier type, AttributeContainerSpec passedIn) {
        return internalAddRegistered(_getTail(type), passedIn);
    }

    private AttributeContainerSpec internalAddRegistered(Object tail, AttributeContainerSpec passedIn) {
        AttributeContainerSpec created;
        // A null passedIn starts from an empty spec, so the method can also build a spec from the
        // registry alone.
        if (passedIn == null) {
            created = new AttributeContainerSpec();
        } else {
            created = (AttributeContainerSpec)passedIn.clone();
        }
        HashMap entryMap = (HashMap)theRegistry.get(tail);
        if (entryMap != null) {
            for (Iterator i = entryMap.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry)i.next();
                AttributeTypeIdentifier ati = (AttributeTypeIdentifier)entry.getKey();
                // Entries already in the spec win; registered values only fill gaps and never
                // replace the caller's function.
                if (!created.containsEntry(ati)) {
                    // do not overwrite an already existing registration.
                    created.putEntry((AttributeTypeIdentifier)entry.getKey(), (AttributeContainerFunction)entry.getValue(), false, false, false);
                }
            }
        }
        HashMap instanceEntryMap = (HashMap)instanceEntriesRegistry.get(tail);
        if (instanceEntryMap != null) {
            {
                for (Iterator i = instanceEntryMap.entrySet().iterator(); i.hasNext();) {
                    Map.Entry entry = (Map.Entry)i.next();
                    AssociationTypeIdentifier key = (AssociationTypeIdentifier)entry.getKey();
                    // The instance list becomes the union of the spec's instances and the
                    // registered ones. For example, spec {a, b} plus registered [b, c] gives {a,
                    // b, c}. Because a HashSet is used, duplicates collapse and the order is not
                    // kept.
                    Set query = new HashSet();
                    {
                        TypeInstanceIdentifier[] theInstances = created.getInstances(key);
                        if (theInstances != null) {
                            query.addAll(Arrays.asList(theInstances));
                        }
                    }
                    Object value = entry.getValue();
                    {
                        if (value instanceof TypeInstanceIdentifier[]) {
                            query.addAll(Arrays.asList((TypeInstanceIdentifier[])value));
                        } else if (value instanceof TypeInstanceIdentifier) {
                            query.add(value);
                        }
                    }
                    created.putInstanceEntry(key, (TypeInstanceIdentifier[])query.toArray(new TypeInstanceIdentifier[query.size()]));
                }
            }

        }
        // As in removal, an empty result is returned as null.
        return created.isEmpty() ? null : created;
    }

    /*
     * Register a spec for a given TypeIdentifier.
     * If the spec already exists, its contents will be merged with the system-defined one.
     */
    public void register(TypeIdentifier type, AttributeContainerSpec spec) {
        internalRegister(_getTail(type), spec, null);
    }

    /*
     * Register a spec for a given contextual TypeIdentifier.
     * If the spec already exists, its contents will be merged with the system-defined one.
     */
    public void register(TypeIdentifier type, AttributeContainerSpec spec, AssociationTypeIdentifier assoc) {
        internalRegister(_getTail(type), spec, assoc);
    }

    public void register(TypeInstanceIdentifier type, AttributeContainerSpec spec) {
        internalRegister(_getTail(type), spec, null);
    }

    public void register(TypeInstanceIdentifier type, AttributeContainerSpec spec, AssociationTypeIdentifier assoc) {
        internalRegister(_getTail(type), spec, assoc);
    }

    /**
     * Does nothing for a null tail or spec. Attribute entries go to theRegistry and instance
     * entries to instanceEntriesRegistry. When assoc is given, every identifier is stored in its
     * assoc.merge form, so one spec can be registered under several associations of the same tail.
     */
    private void internalRegister(Object tail, AttributeContainerSpec spec, AssociationTypeIdentifier assoc) {
        if (tail == null || spec == null) {
            return;
        }

        HashMap entryMap;
        entryMap = (HashMap)theRegistry.get(tail);
        // An existing map is reused, so registering again adds to the earlier entries; keys
        // already present get their values replaced.
        if (entryMap == null) {
            entryMap = new HashMap();
        }

        if (assoc != null) {
            // The association itself is stored with no function so that it is part of the
            // registered filter alongside the merged attributes.
            entryMap.put(assoc, null);
        }

        AttributeTypeIdentifier[] atiArray = spec.getContentFilter();
        for (int i = 0; i < atiArray.length; i++) {
            AttributeTypeIdentifier ati = atiArray[i];
            if (assoc != null) {
                try {
                    // On IllegalFormatException the error is logged and this identifier alone is
                    // skipped; the rest of the spec is still registered.
                    ati = assoc.merge(atiArray[i]);
                } catch (IllegalFormatException ife) {
                    logger.error(ife.getLocalizedMessage(), ife);
                    ati = null;
                }
            }
            if (ati != null) {
                entryMap.put(ati, null);
            }

        }

        atiArray = spec.getFunctionContentFilter();
        for (int i = 0; i < atiArray.length; i++) {
            AttributeTypeIdentifier ati = atiArray[i];
            if (assoc != null) {
                try {
                    ati = assoc.merge(atiArray[i]);
                } catch (IllegalFormatException ife) {
                    logger.error(ife.getLocalizedMessage(), ife);
                    ati = null;
                }
            }
            if (ati != null) {
                // The function is looked up by the original identifier but stored under the merged
                // one, because the spec only knows its own unmerged keys.
                entryMap.put(ati, spec.getFunction(atiArray[i]));
            }
        }

        // Empty maps are never stored. A map fetched from theRegistry is already stored, so the
        // put only matters for a new map.
        if (entryMap.size() > 0) {
            theRegistry.put(tail, entryMap);
        }

        atiArray = spec.getInstanceEntries();
        if (atiArray.length > 0) {
            HashMap instanceEntries = (HashMap)instanceEntriesRegistry.get(tail);
            if (instanceEntries == null) {
                instanceEntries = new HashMap();
            }

            for (int i = 0; i < atiArray.length; i++) {
                AttributeTypeIdentifier ati = atiArray[i];
                if (assoc != null) {
                    try {
                        ati = assoc.merge(atiArray[i]);
                    } catch (IllegalFormatException ife) {
                        logger.error(ife.getLocalizedMessage(), ife);
                        ati = null;
                    }
                }
                if (ati != null) {
                    // a registered value is either a single TypeInstanceIdentifier or an array of them
                    Object tidArray = instanceEntries.get(ati);

                    // An earlier registration exists: the stored value, either an array or a
                    // single identifier, is unioned with the spec's instances and saved as an
                    // array. For example, stored [a] plus spec [a, b] becomes [a, b].
                    if (tidArray != null) {
                        Set query = new HashSet();
                        {
                            if (tidArray instanceof TypeInstanceIdentifier[]) {
                                query.addAll(Arrays.asList((TypeInstanceIdentifier[])tidArray));
                            } else if (tidArray instanceof TypeInstanceIdentifier) {
                                query.add(tidArray);
                            }
                            TypeInstanceIdentifier[] appliedinstances = spec.getInstances((AssociationTypeIdentifier)atiArray[i]);
                            if (appliedinstances != null) {
                                query.addAll(Arrays.asList(appliedinstances));
                            }
                        }
                        tidArray = (TypeInstanceIdentifier[])query.toArray(new TypeInstanceIdentifier[query.size()]);
                        instanceEntries.put(ati, tidArray);
                    } else {
                        // On the first registration the spec's own array is stored as given, which
                        // may be null when the spec holds no instances for that key.
                        tidArray = spec.getInstances((AssociationTypeIdentifier)atiArray[i]);
                        instanceEntries.put(ati, tidArray);
                    }
                }
            }

            if (instanceEntries.size() > 0) {
                instanceEntriesRegistry.put(tail, instanceEntries);
            }
        }
    }

    /**
     * Folds the other registry into this one by merging both maps key by key; the other registry
     * is only read.
     */
    public void merge(AttributeContainerSpecRegistry another) {
        mergeMap(theRegistry, another.theRegistry);
        mergeMap(instanceEntriesRegistry, another.instanceEntriesRegistry);
    }

    private void mergeMap(HashMap registry, HashMap another) {
        for (java.util.Iterator i = another.entrySet().iterator(); i.hasNext();) {
            java.util.Map.Entry entry = (Map.Entry)i.next();
            Object key = entry.getKey();
            Map group = (Map)registry.get(key);
            if (group == null) {
                group = new HashMap();
                registry.put(key, group);
            }
            // Inner maps are combined with putAll, so for an inner key present in both, the other
            // registry's value wins. Instance arrays are replaced, not unioned. A new group map is
            // created for a missing key, so the two registries never share inner maps.
            group.putAll((HashMap)entry.getValue());
        }
    }

    /*
     * Returns the "root" TypeIdentifier in case of an association, or the TypeIdentifier itself if no association.
     */
    private TypeIdentifier _getTail(TypeIdentifier type) {
        // For an association identifier, its tail type is returned; any other identifier is
        // returned unchanged. This makes an association and its tail type share one registry
        // entry.
        if (type instanceof AssociationTypeIdentifier) {
            return ((AssociationTypeIdentifier)type).getTail();
        } else {
            return type;
        }
    }

    private TypeInstanceIdentifier _getTail(TypeInstanceIdentifier type) {
        if (type instanceof AssociationIdentifier) {
            return ((AssociationIdentifier)type).getTail();
        } else {
            return type;
        }
    }

    /**
     * Walks the chain of contexts upward, starting from key's context (not key itself), and stops
     * at the first context that is not an AssociationTypeIdentifier. For example, with key in
     * context C2 and C2 in context C1, both ctxt C2 and ctxt C1 give true, while key's own
     * identifier never matches.
     */
    private boolean _hasInContext(AttributeTypeIdentifier key, AssociationTypeIdentifier ctxt) {
        boolean hit = false;
        TypeIdentifier entry = key.getContext();
        while (!hit && entry instanceof AssociationTypeIdentifier) {
            if (ctxt.equals(entry)) {
                hit = true;
            } else {
                entry = ((AssociationTypeIdentifier)entry).getContext();
            }
        }
        return hit;
    }

}
