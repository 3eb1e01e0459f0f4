/*
 * Keeps a map from definition identifiers to definition descriptors behind the DescriptorContainer
 * interface and streams it through Externalizable. Lookups, puts and removes all act on that one
 * map. The array getters copy keys or values out in HashMap iteration order, and merge feeds
 * another container's entries through putDescriptor. Both clone methods build a new container over
 * a new map. Serialization writes a version string and then the map, and reading rejects any other
 * version.
 */
package com.lorvitec.object;

import com.lorvitec.util.IEMessage;
import com.lorlevik.core.meta.common.DefinitionIdentifier;
import com.lorlevik.core.meta.common.ElementIdentifier;
import com.lorlevik.core.meta.container.common.DescriptorContainer;
import com.lorlevik.core.meta.descriptor.common.DefinitionDescriptor;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Iterator;

/**
 * DescriptorContainer Object for Lorvitec.
 * Wraps a map of DefinitionIdentifiers to DefinitionDescriptors.
 * 
 */
public class IeDescriptorContainer  implements DescriptorContainer, Externalizable {

	static final long serialVersionUID = 8077789300514457115L;
    /**
     * Bundle name passed to IEMessage when readExternal meets a version mismatch.
     */
    protected static String RESOURCE = "com.lorvitec.util.IEResource";
    private HashMap descriptorMap;
    /**
     * Written first by writeExternal; readExternal accepts only this exact string.
     */
    private static final String _serialVersion = "6.0"; 
 
	/**
	 * IeDescriptorContainer
	 * Default Constructor
	 * 
	 */
    public IeDescriptorContainer() {
          descriptorMap = new HashMap(4);
    }

	/**
	 * IeDescriptorContainer
	 * Constructor
	 * 	@param descriptorMap
	 * 			Descriptor Map to be wrapped and maintained
	 * 
	 */
    public IeDescriptorContainer(HashMap descriptorMap) {
        // The map is held by reference, not copied, so later changes through either side are
        // shared; with a null map the two array getters return empty arrays, but the other map
        // operations throw NullPointerException.
        this.descriptorMap = descriptorMap;
    }

	/**
	 * Retrieves the array of DefinitionDescriptors stored in this container.
	 * @return DefinitionDescriptor[]
	 * 			Array of DefinitionDescriptors
	 */
    public DefinitionDescriptor[] getDescriptors() {
        DefinitionDescriptor descriptors[];
        if(descriptorMap == null || descriptorMap.isEmpty())
            return new DefinitionDescriptor[0];
        descriptors = new DefinitionDescriptor[descriptorMap.size()];
        int i = 0;
        java.util.Map.Entry entry;
        // The update clause stores the entry's value after the body has fetched the entry, so each
        // pass reads one entry and then fills the next array slot.
        for(Iterator iterator = descriptorMap.entrySet().iterator(); iterator.hasNext(); descriptors[i++] = (DefinitionDescriptor)entry.getValue())
            entry = (java.util.Map.Entry)iterator.next();

        return descriptors;
    }

	/**
	 * Retrieves the array of DefinitionIdentifiers stored in this container.
	 * @return DefinitionIdentifier[]
	 * 			Array of DefinitionIdentifiers
	 */
    public DefinitionIdentifier[] getDefinitionIdentifiers() {
        DefinitionIdentifier identifiers[];
        if(descriptorMap == null || descriptorMap.isEmpty())
            return new DefinitionIdentifier[0];
        identifiers = new DefinitionIdentifier[descriptorMap.size()];
        int i = 0;
        // The loop has an empty body; the update clause casts each key into the next array slot.
        for(Iterator iterator = descriptorMap.keySet().iterator(); iterator.hasNext(); identifiers[i++] = (DefinitionIdentifier)iterator.next());
        return identifiers;
    }

	/**
	 * @param definitionidentifier 
	 * @return DefinitionDescriptor
	 */
    public DefinitionDescriptor getDescriptor(DefinitionIdentifier definitionidentifier) {
        return (DefinitionDescriptor)descriptorMap.get(definitionidentifier);
    }

	/**
	 * @param definitionidentifier 
	 * @param definitiondescriptor 
	 */
    public void putDescriptor(DefinitionIdentifier definitionidentifier, DefinitionDescriptor definitiondescriptor) {
        // Null arguments are dropped silently, so this method never adds a null key or value; an
        // equal identifier already present has its descriptor replaced.
        if(definitionidentifier == null || definitiondescriptor == null)
            return;
        descriptorMap.put(definitionidentifier, definitiondescriptor);
    }

	/**
	 * @param definitionidentifier 
	 */
    public void removeDescriptor(DefinitionIdentifier definitionidentifier) {
        if(definitionidentifier == null)
            return;
        else
            descriptorMap.remove(definitionidentifier);
    }

	/**
	 * @param definitiondescriptor 
	 */
    public void removeDescriptor(DefinitionDescriptor definitiondescriptor) {
		
        // Scans values linearly with equals and removes only the first match; returning right
        // after the remove keeps the iterator from advancing past a structural change, which would
        // throw ConcurrentModificationException.
        if(definitiondescriptor == null || descriptorMap == null || descriptorMap.isEmpty())
            return;
        DefinitionIdentifier foundIdentifier = null;
        DefinitionDescriptor foundDescriptor = null;
        java.util.Map.Entry entry;
        for(Iterator iterator = descriptorMap.entrySet().iterator(); iterator.hasNext();) {
            entry = (java.util.Map.Entry)iterator.next();
            DefinitionIdentifier currentIdentifier = (DefinitionIdentifier)entry.getKey();
            DefinitionDescriptor currentDescriptor = (DefinitionDescriptor)entry.getValue();
            if(currentDescriptor.equals(definitiondescriptor)) {
                descriptorMap.remove(currentIdentifier);
                return;
            }
        }

    }

	/**
	 * @param transobj 
	 */
    public void merge(DescriptorContainer transobj) {
        if(transobj == null)
            return;
        // Entries from transobj overwrite ones here with an equal identifier, and null descriptors
        // are skipped by putDescriptor.
        DefinitionIdentifier identifiers[] = transobj.getDefinitionIdentifiers();
        for(int i = 0; i < identifiers.length; i++)
            putDescriptor(identifiers[i], transobj.getDescriptor(identifiers[i]));

    }

	/**
	 * @param keyMap 
	 * @return com.lorlevik.core.meta.container.common.DescriptorContainer
	 */
    public DescriptorContainer cloneWithNewAttributeIdentifier(HashMap keyMap) {
        // For each stored identifier, every keyMap entry whose key element carries that definition
        // identifier maps the value element's definition identifier to the same descriptor, e.g.
        // stored A to d with keyMap e1(A) to e2(B) yields B to d; unmatched identifiers are
        // dropped, and descriptors are shared, not copied.
        HashMap newDescriptorMap = new HashMap();
        java.util.Map.Entry entry;
        for(Iterator iterator = descriptorMap.entrySet().iterator(); iterator.hasNext();) {
            entry = (java.util.Map.Entry)iterator.next();
            DefinitionIdentifier definitionidentifier = (DefinitionIdentifier)entry.getKey();
            java.util.Map.Entry keyEntry;
            for(Iterator keyIterator = keyMap.entrySet().iterator(); keyIterator.hasNext();) {
                keyEntry = (java.util.Map.Entry)keyIterator.next();
                if(((ElementIdentifier)keyEntry.getKey()).getDefinitionIdentifier().equals(definitionidentifier))
                    newDescriptorMap.put(((ElementIdentifier)keyEntry.getValue()).getDefinitionIdentifier(), entry.getValue());
            }

        }

        return new IeDescriptorContainer(newDescriptorMap);
    }

	/**
	 * @return Object
	 */
    public Object clone() {
        // HashMap.clone is shallow: the copy gets its own map but shares the identifier and
        // descriptor objects.
        return new IeDescriptorContainer((HashMap)descriptorMap.clone());
    }

    /* (non-Javadoc)
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {

        String version = (String) input.readObject();
        // A mismatch raises IOException carrying message 191 with the class name, the version
        // found and the version expected.
        if (!version.equals(_serialVersion))
            throw new IOException(new IEMessage(RESOURCE, "191", new Object[]{
                                            "IeDescriptorContainer", version, _serialVersion
                                            }).getLocalizedMessage());
    	// Must read in the same order writeExternal writes: version string, then map.
    	this.descriptorMap = (HashMap)input.readObject();
    }


    /* (non-Javadoc)
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
    public void writeExternal(ObjectOutput output) throws IOException {
         output.writeObject(_serialVersion);
         output.writeObject(this.descriptorMap);
    }

}
