package com.lorvitec.object;

import com.lorvitec.object.factory.Element;
import com.lorvitec.object.factory.Group;
import com.lorvitec.util.IEMessage;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.Identifier;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The root Object for all IE interfaces 
 * such as {@link IeRequest}, {@link IeCollection}, 
 * {@link IeGroup} and {@link IeElement}
 */
public class IeObject implements Externalizable, Cloneable
{
    private static final long serialVersionUID = -3593850926824019809L;
    protected static final String RESOURCE = "com.lorvitec.util.IEResource";
    private static final String CLASSNAME = IeObject.class.getName();
    /**
     * Read once at class load. A missing or non-numeric property gives 1, so "abc" becomes 1.
     */
    private static final int INITIAL_LIST_SIZE = getProperty(CLASSNAME + ".initialListSize", 1);
    private static final int INITIAL_MAP_SIZE = getProperty(CLASSNAME + ".initialMapSize", 1);
        
    private static final String _serialVersion = "9.0";
    
    // The name of the Object
    protected String _name;
    
    // The type of the Object
    // Default can be "" instead of null.
    private String _type = "";

    // Indicates whether any state has changed since object construction
    private boolean _hasChanged = true;
    
    /// The individual attributes
    private List<IeAtt> _attributes;

    /// The individual children
    private List<Object> _children;

    // The map of all object metadata.
    private Map<String, IeMeta> _meta;
    
    // Use ArrayList and HashMap by default instead of Vector and Hashtable,
    // unless the collections property is set to something other than "true".
    private static boolean USE_COLLECTIONS =
        "true".equalsIgnoreCase(System.getProperty(CLASSNAME + ".collections", "true"));

    public void readExternal(ObjectInput input)
        throws IOException, ClassNotFoundException
    {
        // The stream must start with the version string that writeExternal writes. "9.0" and "6.0"
        // are read with the same field layout below, and any other value is rejected before a
        // field is touched.
        String ser = (String)input.readObject();
        // Accept both the current and the 6.0 serial format
        if (!ser.equals(_serialVersion) && !ser.equals("6.0")) {
            throw new IOException(
                new IEMessage(RESOURCE, "191",
                    new Object[] { "IeObject", ser, _serialVersion }).getLocalizedMessage());

        }
        // Fields are read in exactly the order writeExternal writes them. Reordering either method
        // without the other corrupts every stored object.
        _name = (String)input.readObject();
        _type = (String)input.readObject();
        _hasChanged = input.readBoolean();
        // These may arrive as null, because the collections are written as they are: null until
        // first used, and null again after a removeAll call.
        _attributes = (List)input.readObject();
        _children = (List)input.readObject();
        _meta = (Map)input.readObject();
    }

    public void writeExternal(ObjectOutput output) throws IOException
    {
        // Written first so that readExternal can reject an unknown format before reading any
        // fields.
        output.writeObject(_serialVersion);
        output.writeObject(_name);
        output.writeObject(_type);
        output.writeBoolean(_hasChanged);
        output.writeObject(_attributes);
        output.writeObject(_children);
        output.writeObject(_meta);
    }

    public IeObject()
    {
        super();
    }

    public IeObject(String name)
    {
        this();
        _name = name;
    }

    public void addMeta(String name, String value)
    {
        _addMeta(name, value != null ? value : "");
    }
    
    public void addMeta(String name, Date value)
    {
        // A null date becomes the current time here, whereas setMeta with a null date stores new
        // Date(0).
        _addMeta(name, value != null ? value : new Date());
    }
    
    public void addMeta(String name, Number value)
    {
        _addMeta(name, value != null ? value : Long.valueOf(0L));
    }
    
    public void addMeta(String name, byte[] value)
    {
        _addMeta(name, value != null ? value : new byte[0]);
    }
    
    public void addMetaDatum(String name, IeDatum datum)
    {
        IeMeta meta = _getMeta(name);
        if (meta == null) {
            meta = new IeMeta(name);
            if (_meta == null) _meta = newMap();
            _meta.put(name, meta);
        }
        meta.addDatum(datum);
        _hasChanged = true;
    }
    
    /**
     * Unlike addMetaDatum, this keeps a single value per name. The first call adds the datum, and
     * later calls join string text onto the stored value, so "ab" then "cd" leaves "abcd".
     */
    public void appendMetaDatum(String name, IeDatum datum)
    {
        IeMeta meta = _getMeta(name);
        if (meta == null) {
            meta = new IeMeta(name);
            if (_meta == null) _meta = newMap();
            _meta.put(name, meta);
            meta.addDatum(datum);
        } else {	// string values are appended to the existing string
        	Object s = meta.getDatum().rawValueOf(); 
        	// When the stored value is not a String nothing is stored, though the changed flag
        	// below is still set.
        	if (s instanceof String) {
        		// The new raw value is turned into text with toString, so a number 5 appended to
        		// "x" gives "x5".
        		String appended = datum.rawValueOf().toString();
        		meta.setDatum(IeDatum.newIeDatum((String)s+appended));
        	}
        }
        _hasChanged = true;
    }

    public IeMeta getMeta(String name)
    {
        return _getMeta(name);
    }

    /**
	     * Accessor method.
	     * 
	     * @return An Enumeration of the meta names. 
	     */
    public Enumeration<String> getMetaNames()
    {
        if (_meta == null) return Collections.emptyEnumeration();
        // A Hashtable's own key enumeration is used. Other maps are wrapped through keySet, which
        // reflects the live map.
        return _meta instanceof Hashtable
            ? ((Hashtable)_meta).keys() : Collections.enumeration(_meta.keySet());
    }
    
    /**
     * Used to return the name of the node if the IeObject is a node
     */
    public String getNodeName() {
    	return "OBJECT"; 
    }
    
    /**
     * Remove all metadata from the IeObject.
     * 
     */
    public void removeAllMeta()
    {
        if (_meta != null) {
            _meta.clear();
            _meta = null;
            _hasChanged = true;
        }
    }
    
    
    /**
     * Remove the specified metadata from the IeObject.
     * 
     * @param key - The key to be removed
     */
    public void removeMeta(String key)
    {
        // The flag is raised only when the key was actually present.
        if (_meta != null && _meta.containsKey(key)) {
            _meta.remove(key);
            _hasChanged = true;
        }
    }
    
    /**
     * Replace a child of the IeObject
     */
    public IeObject replaceChild(IeObject newChild, IeObject oldChild)
    {
        if (_children == null) return null;
        // indexOf matches by equals, so the returned element is the stored one, which may be an
        // equal but distinct object.
        int i = _children.indexOf(oldChild);
        if (i == -1) return null;
        IeObject old = (IeObject)_children.get(i);
        _children.set(i, newChild);
        _hasChanged = true;
        return old;
    }

    /**
     * Replace metadata for a given key
     * 
     * Replace the IeMeta metadata object for the (key,value) pair.
     * If metadata for <key> does not exist, one is created.
     * @param name The IeMeta key associated with the data
     *        to be added (usually the name element)
     * @param value The data to be added
     */
    public void setMeta(String name, Date value)
    {
        // A null date is stored as new Date(0), unlike addMeta, which substitutes the current
        // time.
        _setMeta(name, value != null ? value : new Date(0));
    }

    /**
     * Replace metadata for a given key
     * 
     * Replace the IeMeta metadata object for the (key,value) pair.
     * If metadata for <key> does not exist, one is created.
     * @param name The IeMeta key associated with the data
     *        to be added (usually the name element)
     * @param value The data to be added
     */
    public void setMeta(String name, String value)
    {
        _setMeta(name, value != null ? value : "");
    }
    
    /**
     * Replace metadata for a given key
     * 
     * Replace the IeMeta metadata object for the (key,value) pair.
     * If metadata for <key> does not exist, one is created.
     * @param name The IeMeta key associated with the data
     *        to be added (usually the name element)
     * @param value The data to be added
     */
    public void setMeta(String name, byte[] value)
    {
        _setMeta(name, value != null ? value : new byte[0]);
    }
    
    /**
     * Replace metadata for a given key
     * 
     * Replace the IeMeta metadata object for the (key,value) pair.
     * If metadata for <key> does not exist, one is created.
     * @param name The IeMeta key associated with the data
     *        to be added (usually the name element)
     * @param value The data to be added
     */
    public void setMeta(String name, Number value)
    {
        _setMeta(name, value != null ? value : Long.valueOf(0L));
    }
    
    public void addMetaValue(String name, Object value)
    {
        _addMeta(name, value);
    }

    public void addMetaValues(String name, Vector values)
    {
        // values must not be null. Each element becomes its own datum under the same name, in
        // Vector order.
        Enumeration en = values.elements();
        while (en.hasMoreElements()) {
            _addMeta(name, en.nextElement());
        }
    }

    /**
     * Boolean query to see if a given meta value is contained.
     * 
     * @param name   The metadata entry to check.
     * @param value  The value the metadata should have.
     * @return A true/false value indicating whether the metadata has
     *         the requested value.
     */
    public boolean containsMetaValue(String name, Object value)
    {
        IeMeta meta = _getMeta(name);
        if (meta != null) {
            Enumeration en = meta.getDatums();
            while (en.hasMoreElements()) {
                IeDatum da = (IeDatum)en.nextElement();
                // Raw values are compared with equals, so the type must match too: a stored Long 0
                // does not equal an Integer 0.
                if (da.rawValueOf().equals(value)) return true;
            }
        }
        return false;
    }

    

    /**
     * Return the first value of the metadata.
     * 
     * @param key The name of the meta to check.
     * @return The first value of the metadata
     */
    public Object firstMetaValue(String key)
    {
        // The key must exist, or _getMeta returns null and this throws NullPointerException. The
        // same rule holds for getMetaValueAt and getMetaValueCount.
        return _getMeta(key).firstDatum().rawValueOf();
    }

    /**
     * Return the first value of the metadata.
     * 
     * @param key The name of the meta to check.
     * @return The first value of the metadata
     */
    public Object getMetaValue(String key)
    {
        IeMeta meta = _getMeta(key);
        return meta != null ? meta.firstDatum().rawValueOf() : null;
    }

    public Object getMetaValueAt(String key, int index)
    {
        return _getMeta(key).getDatumAt(index).rawValueOf();
    }

    public int getMetaValueCount(String key)
    {
        return _getMeta(key).getDatumCount();
    }
    
    /**
     * Return the values of the given metadata entry.
     * 
     * @param key The name of the meta to check.
     * @return An enumeration containing all values for the metadata entry.
     */
    public Enumeration getMetaValues(String key)
    {
        IeMeta meta = _getMeta(key);
        if (meta != null) {
            // The values are copied into a new list, so the returned enumeration does not change
            // when this meta is modified later.
            List list = new ArrayList(5);
            Enumeration en = meta.getDatums();
            while (en.hasMoreElements()) {
                IeDatum da = (IeDatum)en.nextElement();
                list.add(da.rawValueOf());
            }
            return Collections.enumeration(list);
        }
        return Collections.emptyEnumeration();
    }
    
    /**
     * Return the index of a given metadata entry for a given metadata and value.
     * 
     * @param key   The name of the metadata entry to check.
     * @param value The value of the entry.
     * @return The index of the value, or -1 if the value is not found.
     */
    public int indexOfMetaValue(String key, Object value)
    {
        IeMeta meta = _getMeta(key);
        if (meta != null) {
            Enumeration en = meta.getDatums();
            while (en.hasMoreElements()) {
                IeDatum da = (IeDatum)en.nextElement();
                if (da.rawValueOf().equals(value)) {
                    // This reports the first datum whose raw value equals the argument; later
                    // duplicates are never reported.
                    return meta.indexOfDatum(da);
                }
            }
        }
        return -1;
    }

    /**
     * Return the last value of the given metadata entry.
     * 
     * @param key The name of the meta to check.
     * @return The last value of the metadata entry.
     */
    public Object lastMetaValue(String key)
    {
        IeMeta meta = _getMeta(key);
        if (meta != null) {
            IeDatum da = meta.lastDatum();
            if (da != null) return da.rawValueOf();
        }
        return null;
    }

    /**
     * Remove the metadata entry for the given key and value.
     * 
     * @param key The name of the metadata entry.
     * @param value The value of the entry to be removed.
     */
    public void removeMetaValue(String key, Object value)
    {
        // Any exception, including one from an absent key, is swallowed. The flag is raised only
        // when the removal returns normally.
        try {
            _getMeta(key).removeDatumAt(indexOfMetaValue(key, value));
            _hasChanged = true;
        } catch (Exception e) {}
    }

    public void removeMetaValueAt(String key, int index)
    {
        try {
            // Exceptions are swallowed as in removeMetaValue, and the flag is set only on success.
            _getMeta(key).removeDatumAt(index);
            _hasChanged = true;
        } catch (Exception e) {}
    }

    public void removeAllMetaValues(String key)
    {
    	try {
    		_getMeta(key).removeAllDatums(); 
    		_hasChanged = true; 
    	} catch (Exception e) {}    	
    }
    
    /**
     * Replace the metadata for the given name with the given value.
     */
    public void setMetaValue(String name, Object values) {
        _setMeta(name, values);
    }
    
    public void setMetaValueAt(String name, String value, int idx) {
        try {
            // Exceptions are swallowed, and the flag is set only on success. The new value is
            // always stored as a string datum.
            _getMeta(name).setDatumAt(IeDatum.newIeDatum(value), idx);
            _hasChanged = true;
        } catch (Exception e) {}
    }

    protected final IeMeta _getMeta(String key)
    {
        return _meta != null ? _meta.get(key) : null;
    }

    protected final void _setMeta(String key, Object value)
    {
        // A fresh entry is built, so every earlier value under this key is replaced by exactly one
        // datum.
        IeMeta meta = new IeMeta(key);
        meta.addDatum(IeDatum.newIeDatum(value));
        if (_meta == null) _meta = newMap();
        _meta.put(key, meta);
        _hasChanged = true;
    }

    protected final void _addMeta(String key, Object value)
    {
        if (_meta == null) _meta = newMap();
        // An existing key gains another datum at its end, while a new key gets an entry holding
        // only this one.
        if (_meta.containsKey(key)) {
            _meta.get(key).addDatum(IeDatum.newIeDatum(value));
        } else {
            IeMeta meta = new IeMeta(key);
            meta.addDatum(IeDatum.newIeDatum(value));
            _meta.put(key, meta);
        }
        _hasChanged = true;
    }

    protected final void _removeChild(Object child)
    {
        if (_children != null && child != null) {
            // List.remove(Object) removes only the first element equal to child.
            _children.remove(child);    // Ok to delegate to any IeList
            _hasChanged = true;
        }
    }
    protected final void _addChild(Object child)
    {
        if (child != null) {
            if (_children == null) _children = newList();
            _children.add(child);       // Ok to delegate to any IeList
            _hasChanged = true;
        }
    }
    /**
     * Caution -- the children become <em>managed state</em>
     */
    public final Enumeration<Object> getChildren()
    {
        if (_children == null) return Collections.emptyEnumeration();
        // Vector.elements is not fail-fast. The wrapper over an ArrayList iterator throws
        // ConcurrentModificationException if the list is structurally changed during enumeration.
        return _children instanceof Vector ? ((Vector)_children).elements()
                                       : Collections.enumeration(_children);
    }

    /**
     * Caution -- the children become <em>managed state</em>
     */
    @SuppressWarnings("unchecked")
    protected final <T> Enumeration<T> getChildrenAs(Class<T> childAs)
    {
        final Enumeration children = getChildren();
        // Each element is cast to T without a check, so a child of another type fails with
        // ClassCastException only where the caller uses it.
        if (!children.hasMoreElements()) return Collections.emptyEnumeration();
        return new Enumeration<T>() {
            public final boolean hasMoreElements() { return children.hasMoreElements(); }
            public final T nextElement() { return (T)children.nextElement(); }
        };
    }

    /**
     * Caution -- the children become <em>managed state</em>
     */
    protected final void addChild(Object child)
    {
        if (child != null) _addChild(child);
    }

    /**
     * Remove the specified child from this IeObject
     *
     * @param child  The child to remove
     */
    public final void removeChild(Object child)
    {
        if (child != null) _removeChild(child);
    }
    /**
     * Caution -- the children become <em>managed state</em>
     */
    protected final void removeAllChildren()
    {
        if (_children != null) {
            // clear() empties the list in place, so any holder of this list sees it empty too.
            // clearChildren leaves the old list intact.
            _children.clear();
            _children = null;
            _hasChanged = true;
        }
    }

    /**
     * Caution -- the children become <em>managed state</em>
     * The caller must ensure that if the original list is needed again
     * that it is persisted by the caller.
     */
    protected final void clearChildren()
    {
        // Only the reference is dropped, so a list obtained earlier keeps its contents.
        _children = null;
        _hasChanged = true;
    }

    protected final Object findChild(String name)
    {
        if (name == null) return null;
        Object childObj = null;
        if (_children != null) {
            for (Iterator iterator = _children.iterator(); iterator.hasNext();) {
                Object o = iterator.next();
                // Children that are not IeObject are skipped, and the first name match, ignoring
                // case, wins.
                if (o instanceof IeObject &&
                    name.equalsIgnoreCase(((IeObject)o).getName())) {
                    childObj = o;
                    break;
                }
            }
        }
        return childObj;
    }
    
    /**
     * Caution, the specified child should not be retained as it becomes
     * <em>managed state</em> for this object.
     */
    protected final boolean containsChild(Object child)
    {
        return _children != null ? _children.contains(child) : false;
    }

    /**
     * Remove the child at the specified index from this IeObject
     *
     * @param idx  The index of the child to remove
     */
    protected final void removeChildAt(int idx)
    {
        if (_children != null) {
            // remove(int) shifts later children down by one, and an out-of-range index throws.
            _children.remove(idx);  // Ok to delegate to any IeList
            _hasChanged = true;
        }
    }

    protected final int indexOfChild(Object child)
    {
        return _children != null ? _children.indexOf(child) : -1;
    }

    protected final Object getChildAt(int idx)
    {
        return _children != null ? _children.get(idx) : null;
    }

    protected final void setChildAt(Object child, int idx)
    {
        // set never grows a list, so idx must be below getChildCount(). On a freshly created list
        // every index throws IndexOutOfBoundsException.
        if (_children == null) _children = newList();
        _children.set(idx, child);      // Ok to delegate to any IeList
        _hasChanged = true;
    }

    /**
     * Add the attribute to the IeObject's Attribute list.
     *
     * @param att IeAtt to add
     */
    public void addAtt(IeAtt att)
    {
        if (att != null) {
            if (_attributes == null) _attributes = newList();
            _attributes.add(att);       // Ok to delegate to any IeList
            _hasChanged = true;
        }
    }
    /**
     * Returns the first attribute in the attribute list.
     */
    public IeAtt firstAtt()
    {
        return _attributes != null && !_attributes.isEmpty()
            ? _attributes.get(0) : null;
    }
    /**
     * Returns the attribute with the specified name.
     *
     * @param name The Attribute to find
     */
    public IeAtt getAtt(String name)
    {
        return getAtt(name, true);
    }
    /**
     * Returns the attribute with the specified name.
     *
     * @param name The Attribute to find
     */
    public IeAtt getAtt(String name, boolean ignoreCase)
    {
        if (_attributes == null) return null;
        if (ignoreCase) {
            for (IeAtt att : _attributes) {
                // name must not be null. The name pass runs first, so a name match wins over an
                // earlier attribute with a logically equivalent type identifier.
                if (name.equalsIgnoreCase(att.getName())) return att;
            }
        } else {
            for (IeAtt att : _attributes) {
                if (name.equals(att.getName())) return att;
            }
        }
        // This is reached only when no name matched. It falls back to type identifiers whatever
        // ignoreCase was.
        for (IeAtt att : _attributes) {
            AttributeTypeIdentifier typeId = att.getAttributeTypeIdentifier();
            if (typeId != null && typeId.isLogicallyEquivalent(name)) return att;
        }
        return null;
    }
    /**
     * Returns all the attributes in the IeObject.
     */
    public Enumeration<IeAtt> getAtts()
    {
        if (_attributes == null) return Collections.emptyEnumeration();
        return _attributes instanceof Vector ? ((Vector)_attributes).elements()
                                         : Collections.enumeration(_attributes);
    }
    /**
     * Return the Nth attribute for this IeObject
     *
     * @param idx 	The index of the attribute
     * @return      The indexed Attribute value
     */
    public IeAtt getAttAt(int idx)
    {
        return _attributes != null ? _attributes.get(idx) : null;
    }

    /**
     * Return the attribute with metadata matching name and the specified value
     *
     * @param name The Meta name
     * @param value The Value of the meta
     * @return The Attribute how meta value matches, else null
     */
    public IeAtt getAttByMeta(String name, Object value)
    {
        for (Enumeration en = getAtts(); en.hasMoreElements();) {
            IeAtt at = (IeAtt)en.nextElement();
            IeMeta meta = at.getMeta(name);
            if (meta != null) {
                for (Enumeration en2 = meta.getDatums(); en2.hasMoreElements();) {
                    IeDatum da = (IeDatum)en2.nextElement();
                    // value must not be null. Only attributes that carry the named meta are
                    // checked, and the first one with a matching value wins.
                    if (value.equals(da.rawValueOf())) return at;
                }
            }
        }
        return null;
    }
   /**
     * Returns the number of attributes in the IeObject.
     *
     * @return int Number of attribute
     */
    public int getAttCount()
    {
        return _attributes != null ? _attributes.size() : 0;
    }
    /**
     * Returns the last attribute in the attribute list.
     */
    public IeAtt lastAtt()
    {
        return _attributes != null && !_attributes.isEmpty()
            ? _attributes.get(_attributes.size() - 1) : null;
    }

    /**
     * Remove all Attributes from this IeObject.
     *
     */
    public void removeAllAtts()
    {
        if (_attributes != null) {
            _attributes.clear();
            _attributes = null;
            _hasChanged = true;
        }
    }

    /**
     * Remove matching attributes from this IeObject.
     *
     * @param name The name of attribute to remove
     */
    public void removeAtt(String name)
    {
        removeAtt(name, true);
    }
    /**
     * Remove matching attributes from this IeObject.
     *
     * @param name The name of attribute to remove
     */
    public void removeAtt(String name, boolean ignoreCase)
    {
        if (_attributes == null) return;
        // i advances only when nothing was removed, because a removal shifts the next element into
        // slot i. For names A, a, B with "a" ignoring case, two are removed and size ends at 1.
        for (int i = 0, size = _attributes.size(); i < size; ) {
            IeAtt at = _attributes.get(i);
            if (ignoreCase ? name.equalsIgnoreCase(at.getName()) : name.equals(at.getName())) {
                _attributes.remove(i);
                --size;
            } else {
                ++i;
            }
        }
        // An emptied list becomes null, so later calls see no attributes. The flag is raised even
        // when nothing matched.
        if (_attributes.isEmpty()) _attributes = null;
        _hasChanged = true;
    }
    /**
     * Remove the first occurrence of this attribute from this IeObject.
     *
     * @param att The attribute to remove
     */
    public void removeAtt(IeAtt att)
    {
        if (_attributes != null) {
            _attributes.remove(att);    // Ok to delegate to any IeList
            if (_attributes.isEmpty()) _attributes = null;
            _hasChanged = true;
        }
    }

    /**
     * Remove the attribute at the specified index
     *
     * @param idx	The index of the Attribute to be removed
     */
    public void removeAttAt(int idx)
    {
        if (_attributes != null) {
            _attributes.remove(idx);    // Ok to delegate to any IeList
            if (_attributes.isEmpty()) _attributes = null;
            _hasChanged = true;
        }
    }

    /**
     * Set the Attribute at the given index to the specified IeAtt atrribute
     *
     * @param att  The attribute to set
     * @param idx   The index to set the attriute on.
     */
    public void setAttAt(IeAtt att, int idx)
    {
        // set never grows a list, so idx must be below getAttCount(); a freshly created list
        // throws for every index.
        if (_attributes == null) _attributes = newList();
        _attributes.set(idx, att);      // Ok to delegate to any IeList
        _hasChanged = true;
    }

    public Object deepClone()
    {
        // Subclasses override this method so that the copy keeps their class. A null name leaves
        // the copy unnamed.
        if (_name == null) return deepCopy(new IeObject());
        return deepCopy(new IeObject(_name));
    }

    public final Object shallowCopy(IeObject targetObj)
    {
        // The name is not copied here; the target is expected to be constructed with it already.
        targetObj.setType(this.getType());
        for (Enumeration en = this.getMetaNames(); en.hasMoreElements();) {
            String key = (String)en.nextElement();
            boolean firstTime = true;
            for (Enumeration en1 = this.getMetaValues(key); en1.hasMoreElements();) {
                Object value = en1.nextElement();
                // The first value replaces any entry the target already has under this key, and
                // later values are appended in order.
                if (firstTime) {
                    if (value instanceof IeObject) {
                        // IeObject values are deep-cloned, while other values are shared with the
                        // target.
                        targetObj._setMeta(key, ((IeObject)value).deepClone());
                    } else {
                        targetObj._setMeta(key, value);
                    }
                    firstTime = false;
                } else {
                    if (value instanceof IeObject) {
                        targetObj._addMeta(key, ((IeObject)value).deepClone());
                    } else {
                        targetObj._addMeta(key, value);
                    }
                }
            }
        }
        Enumeration en3 = this.getAtts();
        while (en3.hasMoreElements()) {
            // Attributes are always deep-cloned, never shared.
            IeAtt att = (IeAtt)((IeAtt)en3.nextElement()).deepClone();
            targetObj.addAtt(att);
        }
        return targetObj;
    }

    public final Object deepCopy(IeObject targetObj)
    {
        IeObject object = (IeObject)this.shallowCopy(targetObj);
        Enumeration en = this.getChildren();
        while (en.hasMoreElements()) {
            Object o = en.nextElement();
            // Nested IeObject children are copied through their own deepClone, so subclasses keep
            // their type. Other children are shared by reference.
            if (o instanceof IeObject) {
                object.addChild(((IeObject)o).deepClone());
            } else {
                object.addChild(o);
            }
        }
        return object;
    }

    public final Object clone()
    {
        try {
            // This copy is shallow: the clone shares its attribute, child and meta collections
            // with this object, so a change through either one shows in both.
            return super.clone();
        } catch (Exception e) {
            // Object.clone throws only when Cloneable is missing, and every subclass inherits it
            // from here. Callers still receive null on failure.
            System.err.println("IeObject.clone exception: " + e);
            return null;
        }
    }

    /**
     * Returns the name of the IeObject.
     *
     * @return The name of the Object
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Set the name of the IeObject to the specified name.
     *
     * @param name  The new name of the Object
     */
    public void setName(String name)
    {
        _name = name;
        _hasChanged = true;
    }

    public void removeName()
    {
        _name = null;
        _hasChanged = true;
    }

    /**
     * Gets the IeObject's Type attribute.
     *
     * @return The IeObject type (may be "" or null)
     */
    public String getType()
    {
        return _type;
    }
    /**
     * Sets the IeObject's Type attribute to the specified name.
     *
     * @param type  The new type of the IeObject
     */
    public void setType(String type)
    {
        _type = type;
        _hasChanged = true;
    }
    /**
     * Resets the IeObject's Type attribute to "".
     */
    public void removeType()
    {
        _type = "";
        _hasChanged = true;
    }
    /**
     * Returns the first child of the Object.
     *
     */
    public Object firstChild()
    {
        return _children != null && !_children.isEmpty() ? _children.get(0) : null;
    }
    /**
     * Returns the last child of the Object.
     *
     */
    public Object lastChild()
    {
        return _children != null && !_children.isEmpty()
            ? _children.get(_children.size() - 1) : null;
    }
    /**
     * Returns the child count of the Object.
     *
     */
    public int getChildCount()
    {
        return _children != null ? _children.size() : 0;
    }
    /**
     * Boolean test to determine if this IeObject has children.
     *
     * @return  boolean -- (true if children attribute is present, otherwise false)
     */
    public boolean hasChildren()
    {
        return _children != null && !_children.isEmpty();
    }
    /**
     * Boolean test to determine if this IeObject has changed.
     *
     * @return  Boolean (true if changes is present, otherwise false)
     */
    public boolean getHasChanged()
    {
        return _hasChanged;
    }
    /**
     * Method used to reset the changes flag on this IeObject.
     *
     */
    public void setHasChanged(boolean hasChanged)
    {
        // The flag starts true and every mutator sets it; only this method can clear it.
        _hasChanged = hasChanged;
    }

    /**
     * Return the name of this element.
     *
     */
    public String getTagName()
    {
        return getName();
    }
    /**
     * Return the value of the given attribute or null if none exists.
     *
     * @param n The name of the attribute for which you want to get the value
     */
    public String getAttribute(String n)
    {
        // Only the first value is returned, and a first value that is not a String throws
        // ClassCastException.
        return (String)getMetaValue(n);
    }
    /**
     * Set a new value for the given attribute.
     *
     * @param n The name of the attribute you want to create or alter
     * @param v The value you want to assign to the attribute
     */
    public void setAttribute(String n, String v)
    {
        // Every existing value under n is replaced with this single string.
        setMeta(n, v);
    }
    /**
     * Remove the given attribute.
     *
     * @param n The name of the attribute to remove
     */
    public void removeAttribute(String n)
    {
        removeMeta(n);
    }

    /**
     * Returns a canonical string form of this object.
     */
    public String canonicalize()
    {
        StringBuffer canonicalization = new StringBuffer();
        canonicalize(canonicalization);
        return canonicalization.toString();
    }
    /**
     * Appends a canonical string form of this object to the buffer.
     */
    public void canonicalize(StringBuffer canonicalization)
    {
        // The output is "[name:" plus the name and a space, then attributes, children and meta in
        // that order, then "]". An unnamed, empty object gives "[name:null ]".
        canonicalization.append("[name:");
        canonicalization.append(getName());
        canonicalization.append(' ');

        for (Enumeration en = getAtts(); en.hasMoreElements();) {
            ((IeAtt)en.nextElement()).canonicalize(canonicalization);
        }

        for (Enumeration en = getChildren(); en.hasMoreElements();) {
            canonicalizeValue(en.nextElement(), canonicalization);
        }

        Enumeration en = getMetaNames();
        if (en.hasMoreElements()) {
            List keys = new ArrayList();
            while (en.hasMoreElements()) keys.add(en.nextElement());
            // Keys are sorted so that the result does not depend on map iteration order, and a
            // null key sorts last.
            Collections.sort(keys, new Comparator<String>() {
                public final int compare(String s1, String s2) {
                    if (s1 == null) return s2 != null ? 1 : 0;
                    if (s2 == null) return -1;
                    return s1.compareTo(s2);
                }
            });
            for (String key : (List<String>)keys) {
                canonicalization.append(key).append(':');
                // Only the first value of each meta is included, so entries that differ only in
                // later values canonicalize the same.
                canonicalizeValue(getMetaValue(key), canonicalization);
            }
        }
        canonicalization.append(']');
    }

    private void canonicalizeValue(Object obj, StringBuffer canonicalization)
    {
        if (obj == null) {
            return;
        } else if (obj instanceof IeObject) {
            ((IeObject)obj).canonicalize(canonicalization);
        } else if (obj instanceof IeDatum) {
            canonicalizeValue(((IeDatum)obj).rawValueOf(), canonicalization);
        } else {
            // Each case casts obj to the type its branch expects, so javaType must return a code
            // whose cast fits obj.
            switch (XML.javaType(obj)) {
                case 1:
                case 2:
                case 10:
                    canonicalization.append(obj);
                    break;
                case 3:
                    // Dates are written as epoch milliseconds, so the form does not depend on time
                    // zone.
                    canonicalization.append(((Date)obj).getTime());
                    break;
                case 4:
                    byte[] bytes = (byte[])obj;
                    for (int i = 0; i < bytes.length; i++) {
                        // toHexString works on the sign-extended int with no padding: byte 10
                        // gives "a" and byte -1 gives "ffffffff".
                        canonicalization.append(Integer.toHexString(bytes[i]));
                    }
                    break;
                case 5:
                    canonicalization.append(obj.toString());
                    break;
                case 6:
                    canonicalization.append(((Identifier)obj).toExternalForm());
                    break;
                case 7:
                    Element element = (Element)obj;
                    IeNode node = element.getNode();
                    if (node != null) node.canonicalize(canonicalization);
                    break;
                case 8:
                    node = new Element((TypeInstance)obj).getNode();
                    if (node != null) node.canonicalize(canonicalization);
                    break;
                case 9:
                    IeGroup group = ((Group)obj).getGroup();
                    if (group != null) group.canonicalize(canonicalization);
                    break;
                default:
                    // An unrecognized value contributes only its class name, so two such values of
                    // one class canonicalize alike.
                    canonicalization.append(obj.getClass().getName());
                    break;
            }
        }
    }

    /**
     * Creates a list from which ArrayList (default) or Vector is returned.
     * To change the default behavior, call:
     * {@code System.setProperty("com.lorvitec.object.IeObject.collections", "false")}
     */
    static <E> List<E> newList(Collection<E> collection)
    {
        // ArrayList and HashMap are used unless the collections property held something other than
        // "true" at class load. In that case Vector and Hashtable are used instead.
        return USE_COLLECTIONS ? new ArrayList<E>(collection) : new Vector<E>(collection);
    }
    static <E> List<E> newList()
    {
        return USE_COLLECTIONS ? new ArrayList<E>(INITIAL_LIST_SIZE)
                               : new Vector<E>(INITIAL_LIST_SIZE);
    }
    static <K, V> Map<K, V> newMap(Map<K, V> map)
    {
        return USE_COLLECTIONS ? new HashMap<K, V>(map) : new Hashtable<K, V>(map);
    }
    static <K, V> Map<K, V> newMap()
    {
        return USE_COLLECTIONS ? new HashMap<K, V>(INITIAL_MAP_SIZE)
                               : new Hashtable<K, V>(INITIAL_MAP_SIZE);
    }

    /**
     * @param key  Property key
     * @param defaultValue Default value if not set
     * @return Property value or default if not set
     */
    private static int getProperty(String key, int defaultValue)
    {
        try {
            String s = System.getProperty(key);
            // Any value that cannot be parsed, such as "abc", falls back to defaultValue.
            if (s == null) return defaultValue;
            return Integer.parseInt(s);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
