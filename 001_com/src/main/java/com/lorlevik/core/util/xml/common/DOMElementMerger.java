package com.lorlevik.core.util.xml.common;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import wt.util.DebugProperties;
import wt.util.DebugWriter;
import wt.util.WTRuntimeException;

/**
 * A class that can be used to merge the content of one DOM Element
 * into another Element.
 */
public class DOMElementMerger implements Externalizable {
	private static final String RESOURCE = "com.lorlevik.core.util.xml.common.commonResource";
	private static final String CLASSNAME = DOMElementMerger.class.getName();
	/**
	 * Set of element names for which we will always create new elements rather
	 * than merging values.
	 */
	private Set appendElements;

	static final long serialVersionUID = 1L;
	public static final long EXTERNALIZATION_VERSION_UID = 4965608762083138544L;

	/**
	 * DEBUG switch for this class. INFO is included in debug
	 */
	private final static boolean DEBUG = DebugProperties.isDebugOn(CLASSNAME);

	/**
	 * LOG <code>DebugWriter</code> to log messages.
	 */
	private final static DebugWriter LOG = (DEBUG ? DebugProperties
			.getWriter(CLASSNAME) : null);

	/*
	 * read/write methods
	 */

	public void writeExternal(ObjectOutput out) throws IOException {
		// The stream layout is the version long, then the set. readVersion4965608762083138544L
		// must read in this same order.
		out.writeLong(EXTERNALIZATION_VERSION_UID);
		out.writeObject(appendElements);
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {

		long streamVersion = in.readLong();

		readVersion(this, in, streamVersion, false, false);
	}

	/*
	 * version handling
	 */

	/**
	 * Provided to allow subclass extensions/modifications to alter the
	 * behavior.
	 * @exception IOException if readExternal() encounters a file error.
	 * @exception ClassNotFoundException if an incompatible uid is found.
	 */
	protected boolean readVersion(DOMElementMerger obj, ObjectInput in, long ver, boolean skipFirst, boolean skipLast)
			throws IOException, ClassNotFoundException {

		boolean success = true;

		// Only an exact version match is accepted; any other value throws InvalidClassException.
		if (ver == EXTERNALIZATION_VERSION_UID)
			success = readVersion4965608762083138544L(in, ver, skipLast);
		else {
			throw new InvalidClassException(CLASSNAME,
					"Local class not compatible: stream classdesc externalizationVersionUID=" + ver + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
		}

		return success;
	}

	/**
	 * Performs the merge operation where the values in the source element
	 * take precedence over the same values in the target element. If this
	 * method encounters an exception, it will throw an unchecked exception
	 * declared as a WTRuntimeException.
	 *
	 * @param target the target element for the merge
	 * @param source the source element for the merge
	 * @exception WTRuntimeException if this method encounters an error.
	 */
	public void merge(Element target, Element source){
		// Cloned nodes keep the source's owner document. Target and source must therefore belong
		// to the same Document, or appendChild and setAttributeNode throw a DOMException, which is
		// wrapped here.
		try{
			//merge attributes from source into target
			//we always override
			mergeAttributes(target,source, true);

			//now handle the children on the source
			//at the end of this process, we should have all merged together
			if(!source.hasChildNodes())
				return;

			NodeList sourceNodes = source.getChildNodes();
			final int length = sourceNodes.getLength();
			// Only element and text children are merged; comments, CDATA sections and processing
			// instructions are dropped. Source children are cloned, never moved, so the length
			// read above stays valid.
			for( int i = 0; i < length; i++){
				Node node = sourceNodes.item(i);
				if (node != null) {
					switch(node.getNodeType()){
						case Node.ELEMENT_NODE:
							doElement(target, (Element)node);
							break;
						case Node.TEXT_NODE:
							doText(target, (Text)node);
							break;

						default:
							break;
					}
				}
			}

		}catch(Exception ex){
			//throw a runtime exception
			 throw new WTRuntimeException( ex );
		}
	}

	/**
	 * merge attributes from source into target
	 *  - the 'id' attribute is skipped
	 *  - existing values in target are only replaced if the override flag is set
	 *
	 * @param target target for merge
	 * @param source source for merge.
	 * @param override whether the source values take precedence over target values.
	 */
	public void mergeAttributes(Element target, Element source, boolean override){
		NamedNodeMap targetMap = target.getAttributes();
		NamedNodeMap sourceMap = source.getAttributes();
		Attr targetAttr, sourceAttr;

		// New attributes are cloned into the target; existing ones are overwritten only when
		// override is true. merge always passes true.
		for( int i = 0, max = sourceMap.getLength(); i < max; i++){
			sourceAttr = (Attr)sourceMap.item(i);
			String attname = sourceAttr.getName();

			// Skip the 'id' attribute. Meaningless for merging.
			if (attname.equals("id"))
				continue;

			targetAttr = (Attr)targetMap.getNamedItem(attname);
			if(targetAttr == null){
				//import this attribute into the target node
				target.setAttributeNode( (Attr)sourceAttr.cloneNode( true ) );
			}else if(override){
				targetAttr.setValue( sourceAttr.getValue() );
			}
		}
	}

	/**
	 * Handle merging elements.
	 * - if child does not exist, import it and deep copy it.
	 * - if child exists, merge the two
	 *
	 * @param target target for merge
	 * @param source source for merge.
	 */
	protected void doElement(Element target, Element source){
		Element elementChild = null;

		
		// we should only worry about child nodes if we have them
		if( target.hasChildNodes() ){
			//try to find a match based on nodename and the id attribute
			String partnerName = source.getNodeName();
			// getAttribute returns an empty string for a missing attribute, so two same-named
			// elements that both lack an id match each other.
			String partnerId = source.getAttribute( "id" );
			
			NodeList nodes = target.getChildNodes();
			final int length = nodes.getLength();
			// The loop only reads the target; nodes are appended after it ends, so the captured
			// length stays valid.
			for ( int i = 0;i < length; i++ ) {
				final Node node = nodes.item(i);
				if ( node.getNodeType() == Node.ELEMENT_NODE ) {
					final String curName = node.getNodeName();
					if ( curName.equals( partnerName ) ){
						final Element curChild = (Element) node;
						final String curId = curChild.getAttribute( "id" );
						
						//we have a potential hit -- but we may still not have a match since we have to check
						//the id -- note that it is possible that both ids are null (this would indicate a partner
						//being found)
						boolean match = false;
						if ( partnerId != null ){
							match = (curId != null) && curId.equals(partnerId);
						} else {
							match = curId==null;
						}
						
						if ( match ){
							//here you can merge
							
							//don't set this value if it is one of the append elements -- since we always use
							//new elements for these, just check for the first element with the given
							//name and id -- ignoring multiples
							if ( !containsAppendElement( curName ) ){
								elementChild = curChild;
							}
							break;
						}
					}
					
				}
			}
		}


			if(elementChild==null){
				//import it and do a deepClone
				target.appendChild( source.cloneNode( true ) );
			}else{
				// A source with no attributes and no children is appended even when a match
				// exists. For example, merging <flag/> into a target that already holds <flag/>
				// leaves two <flag/> elements.
				if (source.getAttributes().getLength() == 0 &&
					source.getChildNodes().getLength() == 0 &&
					source.getAttribute("id").equals("")
					) {
					//an empty source element is appended as a copy rather than merged
					target.appendChild( source.cloneNode( true ) );
				} else {
					//if one exists - recurse into the merge method to combine these elements
					merge( elementChild, source );
				}
			}
		
	}

	/**
	 * Handle merging text nodes.
	 *
	 * @param target target for merge
	 * @param source source for merge.
	 */
	protected void doText(Element target, Text source){
		String childText = source.getData();

		Text targetText = null;

		// we should only worry about child nodes if we have them
		if( target.hasChildNodes() ){
			// Only the target's first text child is ever replaced. If the source holds text "a",
			// then <x/>, then text "b", each text node overwrites that same target text, so it
			// ends as "b". Whitespace-only text counts as text.
			NodeList matchingNodes = target.getChildNodes();
			int max = matchingNodes.getLength();
			for(int n = 0; n < max; n++){
				Node node = matchingNodes.item(n);
				if(node.getNodeType() == Node.TEXT_NODE){
					targetText = (Text)node;
					break;
				}
			}
		}

		if(targetText == null){
			//import it and do a deepClone
			target.appendChild( source.cloneNode( true ) );
		}else{
					targetText.setData( childText );
		}
	}

	/**
	 * Add element to list of elements for which new values should be added
	 * rather than merged. These elements must be contained directly within the
	 * parent element for which we are merging--deeper nested elements will not
	 * be affected by setting this value.
	 */
    public boolean addAppendElement(String elementName) {
        if (appendElements == null) {
            appendElements = new HashSet();
        }
        // Returns false for a name already present.
        return appendElements.add(elementName);
    }

    /**
	 * Remove a particular element from the set for append elements.
	 */
    public boolean removeAppendElement(String elementName) {
        return appendElements == null ? false : appendElements
                .remove(elementName);
    }

    /**
	 * Tests whether an element is in the set for append elements.
	 */
    public boolean containsAppendElement(String elementName) {
        // doElement checks this set by element name at every level that merge recurses into.
        return appendElements == null ? false : appendElements
                .contains(elementName);
    }

    /**
	 * Get an <code>Iterator</code> over the list of elements for which
	 * append behavior is desired.
	 */
    public Iterator appendElementIterator() {
        // Returns null rather than an empty iterator when no element was ever added.
        return appendElements == null ? null : appendElements.iterator();
    }

    private boolean readVersion4965608762083138544L(ObjectInput in, long ver, boolean skipLast)
			throws IOException, ClassNotFoundException {

		boolean success = true;

        // Replaces any existing set; this is null if none was added before writing.
        appendElements = (Set) in.readObject();
		return success;
	}

}
