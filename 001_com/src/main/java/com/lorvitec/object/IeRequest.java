/*
 * Presents the inherited child list of IeObject as a list of collections: each collection method
 * forwards to the matching child operation and casts the result to IeCollection. Children are kept
 * in insertion order and indexed from zero, so index-based calls share positions with the other
 * child methods.
 */
package com.lorvitec.object;

import java.util.Enumeration;

/**
 * The {@link IeRequest} is the root IE Object
 */
public class IeRequest extends IeObject implements Cloneable
{
    private static final long serialVersionUID = -2166543107882462190L;
	
    public IeRequest()
    {
        super();
    }
    public IeRequest(String n)
    {
        super(n);
    }

    public void addCollection(IeCollection col)
    {
        addChild((Object)col);
    }

    public IeCollection firstCollection()
    {
        return (IeCollection)firstChild();
    }
    public IeCollection getCollection(String name)
    {
        // The name match ignores case and returns the first matching child, or null when none
        // matches.
        return (IeCollection)findChild(name);
    }

    public Enumeration<IeCollection> getCollections()
    {
        return getChildrenAs(IeCollection.class);
    }

    public IeCollection getCollectionAt(int idx)
    {
        return (IeCollection)getChildAt(idx);
    }

    public int getCollectionCount()
    {
        return getChildCount();
    }
    
    public IeCollection lastCollection()
    {
        return (IeCollection)lastChild();
    }

    public void removeAllCollections()
    {
        removeAllChildren();
    }

    public void removeCollection(String name)
    {
        // When no child has this name, findChild returns null and removeChild then does nothing.
        removeChild(findChild(name));
    }

    public void removeCollection(IeCollection col)
    {
        removeChild((Object)col);
    }

    public void setCollectionAt(IeCollection col, int idx)
    {
        setChildAt(col, idx);
    }
    
    public String getNodeName() {
    	return "REQUEST"; 
    }

    public final Object deepClone()
    {
        // Builds an IeRequest target so the copy keeps this class and its REQUEST node name;
        // deepCopy then copies type, metadata and attributes, and deep-clones any IeObject
        // children.
        if (_name == null) return deepCopy(new IeRequest());
        return deepCopy(new IeRequest(_name));
    }

}
