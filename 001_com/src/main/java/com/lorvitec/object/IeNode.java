/*
 * Stores attribute data as datums inside IeAtt children, each keyed by an AttributeIdentifier and
 * carrying a State, and exposes it through the AttributeContainer interface. Every identifier
 * query walks the attributes from getAtts and builds identifiers from the node's fti and ufid,
 * which in turn come from meta values or fallback attributes. Writes go through _put, which
 * validates against a lazily created constraint container and derives the new state. Removals go
 * through _remove, which marks datums DELETED and records stored ones in deletedDatums. Merge,
 * extract and cloneWithNewCenter rewrite identifiers through a replacement map so context chains
 * are re-rooted, and externalization writes and reads the version tag and three containers in one
 * fixed order.
 */
package com.lorvitec.object;

import com.lorvitec.log.LogWriter;
import com.lorvitec.util.IEMessage;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifierSet;
import com.lorlevik.core.meta.common.DefinitionIdentifier;
import com.lorlevik.core.meta.common.ElementIdentifier;
import com.lorlevik.core.meta.common.IllegalFormatException;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainer;
import com.lorlevik.core.meta.container.common.AttributeContainerFunction;
import com.lorlevik.core.meta.container.common.AttributeTypeSummary;
import com.lorlevik.core.meta.container.common.ConstraintContainer;
import com.lorlevik.core.meta.container.common.ConstraintException;
import com.lorlevik.core.meta.container.common.ContentChangedEvent;
import com.lorlevik.core.meta.container.common.ContentChangedListener;
import com.lorlevik.core.meta.container.common.ContentChangedListenerManager;
import com.lorlevik.core.meta.container.common.DescriptorContainer;
import com.lorlevik.core.meta.container.common.IllegalContentException;
import com.lorlevik.core.meta.container.common.InvalidFunctionArgumentException;
import com.lorlevik.core.meta.container.common.State;
import com.lorlevik.core.meta.descriptor.common.AttributeTypeDescriptor;
import com.lorlevik.core.meta.descriptor.common.DefinitionDescriptor;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Node of the object tree that is also an AttributeContainer: attribute values live in IeAtt
 * children handled by IeObject, while this class adds the constraint container, the descriptor
 * container and the map of deleted datums that together make up the container's state.
 */
public class IeNode extends IeObject implements AttributeContainer,
        Externalizable, Cloneable {
    static final long serialVersionUID = 3630419368937739120L;

    public static final String CLASS_KEY = "Class";

    /**
     * Meta-value key that getFti reads first; CLASS_KEY is consulted only when this key has no
     * value.
     */
    public static final String FTI_KEY = "com.lorvitec.object.type";

    /**
     * Meta-value key holding the ufid; when it has no value, getUfid falls back to a single-datum
     * OBID attribute and then to an empty string.
     */
    public static final String OBID_KEY = "com.lorvitec.object.id";

    /** The emptyDeletedDatumsMap. */
    private static final Map<AttributeIdentifier, IeDatum> emptyDeletedDatumsMap = Collections
            .emptyMap();

    /**
     * Tag written right after the superclass data; readExternal accepts this tag or one older tag
     * with the same layout and rejects any other tag with an IOException.
     */
    private static final String _serialVersion = "9.0";

    /** The constraintContainer. */
    private ConstraintContainer constraintContainer;

    /** The descriptorContainer. */
    private DescriptorContainer descriptorContainer;

    /** The deletedDatums. */
    private Map<AttributeIdentifier, IeDatum> deletedDatums = emptyDeletedDatumsMap;

    /** The listenerManager. */
    private transient ContentChangedListenerManager listenerManager;

    /**
     * Must read fields in exactly the order writeExternal writes them: superclass state, version
     * tag, constraint container, descriptor container, deleted-datum map. An unknown tag aborts
     * before any of the three fields is assigned, so a failed read leaves them unchanged.
     */
    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException {
        super.readExternal(in);
        String ver = (String) in.readObject();
        // Both accepted tags are read with the same layout below; any other tag produces a
        // localized IOException that names the class, the found tag and the expected tag.
        if (!ver.equals(_serialVersion) && !ver.equals("6.2"))
            throw new IOException(new IEMessage("com.lorvitec.util.IEResource",
                    "191", new Object[] { "IeObject", ver, _serialVersion })
                    .getLocalizedMessage());

        constraintContainer = (ConstraintContainer) in.readObject();
        descriptorContainer = (DescriptorContainer) in.readObject();
        // writeExternal never writes the shared empty map, so after reading, deletedDatums is a
        // separate map that _remove can insert into directly.
        deletedDatums = (Map) in.readObject();
    }

    /**
     * Writes superclass state, the version tag and then the three containers in a fixed order that
     * readExternal mirrors; reordering either side breaks existing streams. Containers of other
     * implementations are converted into the Ie types first, so writing can replace this node's
     * own container fields as a side effect.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(_serialVersion);

        // A constraint container of another implementation is merged into a new
        // IeConstraintContainer, and the node keeps the converted instance afterward, not only for
        // this write.
        if (constraintContainer != null
                && !(constraintContainer instanceof IeConstraintContainer)) {
            // First attempt to convert constraintContainer to a IeConstraint.
            IeConstraintContainer newConstraintContainer = new IeConstraintContainer();
            newConstraintContainer.merge(constraintContainer);
            constraintContainer = newConstraintContainer;
        }
        out.writeObject(constraintContainer);

        // Same conversion for the descriptor container, so readExternal always meets an
        // IeDescriptorContainer or null here.
        if (descriptorContainer != null
                && !(descriptorContainer instanceof IeDescriptorContainer)) {
            // First attempt to convert descriptor to a IeDescriptor.
            IeDescriptorContainer newDescriptorContainer = new IeDescriptorContainer();
            newDescriptorContainer.merge(descriptorContainer);
            descriptorContainer = newDescriptorContainer;
        }
        out.writeObject(descriptorContainer);

        // The shared empty map is replaced by a new map before writing, so the stream carries a
        // mutable map and this node now owns that map as well.
        if (deletedDatums == emptyDeletedDatumsMap)
            deletedDatums = newMap();
        out.writeObject(deletedDatums);
    }

    /**
     * Creates a IeNode.
     */
    public IeNode() {
        super();

        // Both containers start null; code that needs a constraint container creates an empty
        // IeConstraintContainer on first use, while descriptor lookups simply return null until
        // one is set.
        this.constraintContainer = null;
        this.descriptorContainer = null;

    }

    /**
     * Creates a IeNode.
     * 
     * @param name
     *            the name
     */
    public IeNode(String name) {
        // Chaining to the no-argument constructor initializes the containers before the name is
        // set.
        this();
        setName(name);
    }

    /**
     * Creates a IeNode.
     * 
     * @param container
     *            the container
     */
    public IeNode(AttributeContainer container) {
        this();
        try {
            // Copies every attribute without a translator.
            populateContainer(container, null);
        } catch (Exception e) {
            // Failures are printed to standard error and not rethrown, so the node keeps whatever
            // attributes were copied before the failure.
            e.printStackTrace(System.err);
        }
    }

    /**
     * Creates a IeNode.
     * 
     * @param container
     *            the container
     * @param translator
     *            the translator
     * @throws Exception
     *             the exception
     */
    @SuppressWarnings("UseOfObsoleteCollectionType")
    public IeNode(AttributeContainer container,
            AttributeContainerTranslator translator) throws Exception {
        this();
        // Unlike the single-argument form, exceptions from the translator or the copy reach the
        // caller.
        populateContainer(container, translator);
    }

    /**
     * Creates a IeNode.
     * 
     * @param atts
     *            the atts
     * @param states
     *            the states
     * @throws IllegalContentException
     *             the illegal content exception
     * @throws ConstraintException
     *             the constraint exception
     */
    public IeNode(HashMap atts, HashMap states)
            throws IllegalContentException, ConstraintException {
        this();
        // Each entry maps an AttributeIdentifier to its content; the raw-typed maps are cast per
        // entry, so a key of another type raises ClassCastException.
        for (Map.Entry element : (Set<Map.Entry>) atts.entrySet()) {
            AttributeIdentifier att = (AttributeIdentifier) element.getKey();
            Object content = element.getValue();
            State state;

            /* ---------------------------------------------------------- */
            /* assign the content all the way up recursive structures */
            /* ---------------------------------------------------------- */
            if (content instanceof AttributeContainerFunction) {
                // A function content that refers to its own attribute, by exact identifier or by
                // the identifier's attribute type, is replaced with null here; passing it on
                // unchanged would make _put throw IllegalContentException.
                Object[] arguments = ((AttributeContainerFunction) content)
                        .getArgumentsRecursive();
                for (int j = 0; j < arguments.length; j++) {
                    if (arguments[j] instanceof AttributeIdentifier) {
                        if (att.equals((AttributeIdentifier) arguments[j]))
                            content = null;
                    } else if (arguments[j] instanceof AttributeTypeIdentifier) {
                        if (att
                                .getDefinitionIdentifier()
                                .equals(
                                        (AttributeTypeIdentifier) arguments[j]))
                            content = null;
                    }
                }
            }

            // A missing state defaults to UNCHANGED. Example: atts {a1 -> 5} with an empty states
            // map stores 5 under a1 as UNCHANGED, because the state is passed as forceState and
            // overrides the state _put would compute.
            if ((state = (State) states.get(att)) == null)
                state = State.UNCHANGED;
            _put(att, content, state);
        }
    }

    /*
     * -----------------------------------------------------------------------
     * -------
     */
    /* Methods to provide type-safe access to child structures of the node. */
    /*
     * -----------------------------------------------------------------------
     * -------
     */

    /**
     * Adds the node.
     * 
     * @param node
     *            the node
     */
    public void addNode(IeNode node) {
        addChild(node);
    }

    /**
     * Removes the node.
     * 
     * @param node
     *            the node
     */
    public void removeNode(IeNode node) {
        removeChild(node);
    }

    /**
     * Removes all nodes.
     */
    public void removeAllNodes() {
        removeAllChildren();
    }

    /**
     * Returns the node.
     * 
     * @param name
     *            the name
     * 
     * @return the node
     */
    public IeNode getNode(String name) {
        // The cast assumes the child found by name is an IeNode; a child of another type makes
        // this throw ClassCastException, and a missing child returns null.
        return (IeNode) findChild(name);
    }

    /**
     * Returns the nodes.
     * 
     * @return the nodes
     */
    public Enumeration<IeNode> getNodes() {
        // Only children that are IeNodes are enumerated.
        return getChildrenAs(IeNode.class);
    }

    /**
     * Returns the nodeName.
     * 
     * @return the nodeName
     */
    public String getNodeName() {
        return "N";
    }

    /**
     * Returns the a deep copy of the argument container.
     * 
     * @return the object
     */
    @Override
    public final Object deepClone() {
        // Builds a new node with the same name, lets deepCopy fill it from this node, then gives
        // it its own clones of both containers and a new map built from deletedDatums, so the
        // clone does not hold this node's container references.
        IeNode clonedContainer;

        // The name is passed only when set, so an unnamed node is cloned through the no-argument
        // constructor and setName is never called with null.
        if (_name == null) {
            clonedContainer = (IeNode) deepCopy(new IeNode());
        } else {
            clonedContainer = (IeNode) deepCopy(new IeNode(_name));
        }

        if (constraintContainer != null) {
            clonedContainer.constraintContainer = ((ConstraintContainer) constraintContainer
                    .clone());
        }

        if (descriptorContainer != null) {
            clonedContainer.descriptorContainer = ((DescriptorContainer) descriptorContainer
                    .clone());
        }

        if (deletedDatums != null) {
            clonedContainer.deletedDatums = newMap(deletedDatums);
        }

        return clonedContainer;
    }

    /*
     * -----------------------------------------------------------------------
     * -------
     */
    /* Implementations of methods defined by the AttributeContainer interface. */
    /*
     * -----------------------------------------------------------------------
     * -------
     */

    /**
     * @see com.lorlevik.core.meta.common.AttributeContainer#getAttributeTypeIdentifiers()
     */
    public AttributeTypeIdentifier[] getAttributeTypeIdentifiers() {
        // Maps each attribute to its type identifier using this node's fti. The LinkedHashSet
        // drops duplicates while keeping first-seen attribute order, so two attributes of the same
        // type yield one entry.
        String fti = getFti();
        Set<AttributeTypeIdentifier> ati = new LinkedHashSet<AttributeTypeIdentifier>();

        for (Enumeration att = getAtts(); att.hasMoreElements();) {
            IeAtt nodeAtt = (IeAtt) att.nextElement();
            ati.add(nodeAtt.getAttributeTypeIdentifier(fti));
        }

        return ati
                .toArray(new AttributeTypeIdentifier[ati.size()]);
    }

    /**
     * @see com.lorlevik.core.meta.common.AttributeContainer#getAttributeTypeIdentifiers(String)
     */
    public AttributeTypeIdentifier[] getAttributeTypeIdentifiers(String name) {
        // The name match ignores case and skips attributes without a name; a null argument matches
        // nothing, because equalsIgnoreCase(null) is false.
        String fti = getFti();
        Set<AttributeTypeIdentifier> ati = new LinkedHashSet<AttributeTypeIdentifier>();
        String attName;

        for (Enumeration att = getAtts(); att.hasMoreElements();) {
            IeAtt nodeAtt = (IeAtt) att.nextElement();
            if ((attName = nodeAtt.getName()) != null
                    && attName.equalsIgnoreCase(name))
                ati.add(nodeAtt.getAttributeTypeIdentifier(fti));
        }
        return ati
                .toArray(new AttributeTypeIdentifier[ati.size()]);
    }

    /**
     * @see com.lorlevik.core.meta.common.AttributeContainer#getAttributeIdentifiers()
     */
    public AttributeIdentifier[] getAttributeIdentifiers() {
        // Each attribute contributes the identifiers of all its datums, built from fti and ufid;
        // there is no deduplication, and the order follows attributes first, then datums within
        // each attribute.
        String fti = getFti();
        String ufid = getUfid();
        ArrayList<AttributeIdentifier> atis = new ArrayList<AttributeIdentifier>();

        for (Enumeration att = getAtts(); att.hasMoreElements();) {
            IeAtt nodeAtt = (IeAtt) att.nextElement();
            for (Enumeration ai = nodeAtt.getAttributeIdentifiers(fti, ufid); ai
                    .hasMoreElements();)
                atis.add((AttributeIdentifier) ai.nextElement());
        }

        return atis
                .toArray(new AttributeIdentifier[atis.size()]);
    }

    /**
     * @see com.lorlevik.core.meta.common.AttributeContainer#getAttributeIdentifiers(com.lorlevik.core.meta.container.common.State)
     */
    public AttributeIdentifier[] getAttributeIdentifiers(State state) {
        // The state filter is applied by each attribute; the initial capacity of 20 only presizes
        // the list.
        String fti = getFti();
        String ufid = getUfid();
        ArrayList<AttributeIdentifier> atis = new ArrayList<AttributeIdentifier>(
                20);

        for (Enumeration att = getAtts(); att.hasMoreElements();) {
            IeAtt nodeAtt = (IeAtt) att.nextElement();
            for (Enumeration ai = nodeAtt.getAttributeIdentifiers(state, fti,
                    ufid); ai.hasMoreElements();)
                atis.add((AttributeIdentifier) ai.nextElement());
        }

        return atis
                .toArray(new AttributeIdentifier[atis.size()]);
    }

    /**
     * @see com.lorlevik.core.meta.common.AttributeContainer#getAttributeIdentifiers(com.lorlevik.core.meta.common.AttributeTypeIdentifier)
     */
    public AttributeIdentifier[] getAttributeIdentifiers(
            AttributeTypeIdentifier ati) {
        // Matches with isDescendedFrom rather than equals, so attributes whose type descends from
        // ati are included; the state-filtered overload below requires exact equality.
        String fti = getFti();
        String ufid = getUfid();
        ArrayList<AttributeIdentifier> atis = new ArrayList<AttributeIdentifier>();

        for (Enumeration att = getAtts(); att.hasMoreElements();) {
            IeAtt nodeAtt = (IeAtt) att.nextElement();
            if (nodeAtt.getAttributeTypeIdentifier(fti).isDescendedFrom(ati))
                for (Enumeration ai = nodeAtt.getAttributeIdentifiers(fti,
                        ufid); ai.hasMoreElements();)
                    atis.add((AttributeIdentifier) ai.nextElement());
        }

        return atis
                .toArray(new AttributeIdentifier[atis.size()]);
    }

    /**
     * @see com.lorlevik.core.meta.common.AttributeContainer#getAttributeIdentifiers(com.lorlevik.core.meta.common.AttributeTypeIdentifier,
     *      com.lorlevik.core.meta.container.common.State)
     */
    public AttributeIdentifier[] getAttributeIdentifiers(
            AttributeTypeIdentifier ati, State state) {
        // Requires the attribute's type to equal ati exactly, unlike the unfiltered type overload,
        // which also accepts descendants.
        String fti = getFti();
        String ufid = getUfid();
        ArrayList<AttributeIdentifier> atis = new ArrayList<AttributeIdentifier>();

        for (Enumeration att = getAtts(); att.hasMoreElements();) {
            IeAtt nodeAtt = (IeAtt) att.nextElement();
            if (nodeAtt.getAttributeTypeIdentifier(fti).equals(ati))
                for (Enumeration ai = nodeAtt.getAttributeIdentifiers(state,
                        fti, ufid); ai.hasMoreElements();)
                    atis.add((AttributeIdentifier) ai.nextElement());
        }

        return atis
                .toArray(new AttributeIdentifier[atis.size()]);
    }

    /**
     * @see com.lorlevik.core.meta.common.AttributeContainer#getAttributeIdentifiers(com.lorlevik.core.meta.common.AssociationIdentifier)
     */
    public AttributeIdentifier[] getAttributeIdentifiers(
            AssociationIdentifier ai) {
        // Keeps each datum identifier that _hasInContext relates to ai, whether ai sits above the
        // identifier in its context chain or the identifier's context sits in ai's chain.
        String fti = getFti();
        String ufid = getUfid();
        ArrayList<AttributeIdentifier> atis = new ArrayList<AttributeIdentifier>();
        AttributeIdentifier ati;

        for (Enumeration att = getAtts(); att.hasMoreElements();) {
            IeAtt nodeAtt = (IeAtt) att.nextElement();
            for (Enumeration atisNode = nodeAtt.getAttributeIdentifiers(fti,
                    ufid); atisNode.hasMoreElements();) {
                ati = (AttributeIdentifier) atisNode.nextElement();
                if (_hasInContext(ati, ai))
                    atis.add(ati);
            }
        }

        return atis
                .toArray(new AttributeIdentifier[atis.size()]);
    }

    /**
     * @see com.lorlevik.core.meta.common.AttributeContainer#getAttributeIdentifiers(com.lorlevik.core.meta.common.AssociationIdentifier,
     *      com.lorlevik.core.meta.container.common.State)
     */
    public AttributeIdentifier[] getAttributeIdentifiers(
            AssociationIdentifier ai, State state) {
        // Same context filter as the overload above, applied only to datums in the given state.
        String fti = getFti();
        String ufid = getUfid();
        ArrayList<AttributeIdentifier> atis = new ArrayList<AttributeIdentifier>();
        AttributeIdentifier ati;

        for (Enumeration att = getAtts(); att.hasMoreElements();) {
            IeAtt nodeAtt = (IeAtt) att.nextElement();
            for (Enumeration atisNode = nodeAtt.getAttributeIdentifiers(state,
                    fti, ufid); atisNode.hasMoreElements();) {
                ati = (AttributeIdentifier) atisNode.nextElement();
                if (_hasInContext(ati, ai))
                    atis.add(ati);
            }
        }

        return atis
                .toArray(new AttributeIdentifier[atis.size()]);
    }

    /**
     * @see com.lorlevik.core.meta.common.AttributeContainer#getAttributeIdentifiers(com.lorlevik.core.meta.common.AssociationIdentifier,
     *      com.lorlevik.core.meta.common.AttributeTypeIdentifier, boolean)
     */
    public AttributeIdentifier[] getAttributeIdentifiers(
            AssociationIdentifier ai, AttributeTypeIdentifier ati,
            boolean aiIsMerged) {
        // Without an association the query reduces to the plain type query.
        if (ai == null)
            return getAttributeIdentifiers(ati);

        // Unless the caller says ai is already merged, ati is merged into the association's type
        // to check that the pair is well formed; a malformed pair yields an empty array. The value
        // merge returns is not used, and the loop below filters by ai only.
        if (!aiIsMerged) {
            try {
                ((AssociationTypeIdentifier) ai.getDefinitionIdentifier())
                        .merge(ati);
            } catch (IllegalFormatException e) {
                return new AttributeIdentifier[0];
            }
        }

        String fti = getFti();
        String ufid = getUfid();
        ArrayList<AttributeIdentifier> atis = new ArrayList<AttributeIdentifier>();
        AttributeIdentifier nodeAti;

        for (Enumeration att = getAtts(); att.hasMoreElements();) {
            IeAtt nodeAtt = (IeAtt) att.nextElement();
            for (Enumeration aiNode = nodeAtt.getAttributeIdentifiers(fti,
                    ufid); aiNode.hasMoreElements();) {
                nodeAti = (AttributeIdentifier) aiNode.nextElement();
                if (_hasInContext(nodeAti, ai))
                    atis.add(nodeAti);
            }
        }

        return atis
                .toArray(new AttributeIdentifier[atis.size()]);
    }

    /**
     * @see com.lorlevik.core.meta.common.AttributeContainer#getAttributeIdentifiers(com.lorlevik.core.meta.common.AssociationIdentifier,
     *      com.lorlevik.core.meta.common.AttributeTypeIdentifier, boolean,
     *      com.lorlevik.core.meta.container.common.State)
     */
    public AttributeIdentifier[] getAttributeIdentifiers(
            AssociationIdentifier ai, AttributeTypeIdentifier ati,
            boolean aiIsMerged, State state) {
        // A null association reduces to the exact-type, state-filtered query.
        if (ai == null)
            return getAttributeIdentifiers(ati, state);

        // Same well-formedness check as the unfiltered overload; only the returned identifiers are
        // additionally restricted to the given state.
        if (!aiIsMerged) {
            try {
                ((AssociationTypeIdentifier) ai.getDefinitionIdentifier())
                        .merge(ati);
            } catch (IllegalFormatException e) {
                return new AttributeIdentifier[0];
            }
        }

        String fti = getFti();
        String ufid = getUfid();
        ArrayList<AttributeIdentifier> atis = new ArrayList<AttributeIdentifier>();
        AttributeIdentifier nodeAti;

        for (Enumeration att = getAtts(); att.hasMoreElements();) {
            IeAtt nodeAtt = (IeAtt) att.nextElement();
            for (Enumeration aiNode = nodeAtt.getAttributeIdentifiers(state,
                    fti, ufid); aiNode.hasMoreElements();) {
                nodeAti = (AttributeIdentifier) aiNode.nextElement();
                if (_hasInContext(nodeAti, ai))
                    atis.add(nodeAti);
            }
        }

        return atis
                .toArray(new AttributeIdentifier[atis.size()]);
    }

    /**
     * @see com.lorlevik.core.meta.common.AttributeContainer#getAttributeIdentifiers(String)
     */
    public AttributeIdentifier[] getAttributeIdentifiers(String name) {
        // Case-insensitive name match as in the type-identifier overload, but every datum
        // identifier of each matching attribute is returned.
        String fti = getFti();
        String ufid = getUfid();
        ArrayList<AttributeIdentifier> atis = new ArrayList<AttributeIdentifier>();
        String attName;

        for (Enumeration att = getAtts(); att.hasMoreElements();) {
            IeAtt nodeAtt = (IeAtt) att.nextElement();
            if ((attName = nodeAtt.getName()) != null
                    && attName.equalsIgnoreCase(name)) {
                for (Enumeration ai = nodeAtt.getAttributeIdentifiers(fti, ufid); ai
                        .hasMoreElements();)
                    atis.add((AttributeIdentifier) ai.nextElement());
            }
        }

        return atis
                .toArray(new AttributeIdentifier[atis.size()]);
    }

    /**
     * @see com.lorlevik.core.meta.common.AttributeContainer#getAssociationIdentifiers(com.lorlevik.core.meta.common.TypeInstanceIdentifier)
     */
    public AssociationIdentifier[] getAssociationIdentifiers(
            TypeInstanceIdentifier ti) {
        // Two-stage filter: the attribute's type must be an association type equivalent to ti's
        // type, then each datum identifier must be an instance equivalent to ti. Identifiers of
        // association-typed attributes are cast to AssociationIdentifier.
        String fti = getFti();
        String ufid = getUfid();
        ArrayList<AssociationIdentifier> aiList = new ArrayList<AssociationIdentifier>();
        // ti's definition must be a TypeIdentifier, or this cast throws ClassCastException.
        TypeIdentifier tid = (TypeIdentifier) ti.getDefinitionIdentifier();
        AssociationIdentifier ai;

        for (Enumeration att = getAtts(); att.hasMoreElements();) {
            IeAtt nodeAtt = (IeAtt) att.nextElement();
            AttributeTypeIdentifier ati = nodeAtt.getAttributeTypeIdentifier(fti);
            if ((ati instanceof AssociationTypeIdentifier)
                    && tid.isEquivalentTypeIdentifier((AssociationTypeIdentifier) ati)) {
                for (Enumeration aiNode = nodeAtt.getAttributeIdentifiers(fti,
                        ufid); aiNode.hasMoreElements();) {
                    ai = (AssociationIdentifier) aiNode.nextElement();
                    if (ti.isEquivalentTypeInstanceIdentifier(ai))
                        aiList.add(ai);
                }
            }
        }

        return aiList
                .toArray(new AssociationIdentifier[aiList.size()]);
    }

    /**
     * @see com.lorlevik.core.meta.common.AttributeContainer#getAssociationIdentifiers(com.lorlevik.core.meta.common.TypeInstanceIdentifier,
     *      com.lorlevik.core.meta.container.common.State)
     */
    public AssociationIdentifier[] getAssociationIdentifiers(
            TypeInstanceIdentifier ti, State state) {
        // Same two-stage filter as above, restricted to datums in the given state.
        String fti = getFti();
        String ufid = getUfid();
        ArrayList<AssociationIdentifier> aiList = new ArrayList<AssociationIdentifier>();
        TypeIdentifier tid = (TypeIdentifier) ti.getDefinitionIdentifier();
        AssociationIdentifier ai;

        for (Enumeration att = getAtts(); att.hasMoreElements();) {
            IeAtt nodeAtt = (IeAtt) att.nextElement();
            AttributeTypeIdentifier ati = nodeAtt.getAttributeTypeIdentifier(fti);
            if ((ati instanceof AssociationTypeIdentifier)
                    && tid.isEquivalentTypeIdentifier((AssociationTypeIdentifier) ati)) {
                for (Enumeration aiNode = nodeAtt.getAttributeIdentifiers(state,
                        fti, ufid); aiNode.hasMoreElements();) {
                    ai = (AssociationIdentifier) aiNode.nextElement();
                    if (ti.isEquivalentTypeInstanceIdentifier(ai))
                        aiList.add(ai);
                }
            }
        }

        return aiList
                .toArray(new AssociationIdentifier[aiList.size()]);
    }

    /**
     * @see com.lorlevik.core.meta.common.AttributeContainer#getAssociationIdentifiers(com.lorlevik.core.meta.common.TypeIdentifier)
     */
    public AssociationIdentifier[] getAssociationIdentifiers(TypeIdentifier tid) {
        // Type-only variant: every datum identifier of an attribute whose association type is
        // equivalent to tid is returned, with no instance comparison.
        String fti = getFti();
        String ufid = getUfid();
        ArrayList<AssociationIdentifier> aiList = new ArrayList<AssociationIdentifier>();
        AssociationIdentifier ai;

        for (Enumeration att = getAtts(); att.hasMoreElements();) {
            IeAtt nodeAtt = (IeAtt) att.nextElement();
            AttributeTypeIdentifier ati = nodeAtt.getAttributeTypeIdentifier(fti);
            if (ati instanceof AssociationTypeIdentifier) {
                if (tid
                        .isEquivalentTypeIdentifier((AssociationTypeIdentifier) ati)) {
                    for (Enumeration aiNode = nodeAtt.getAttributeIdentifiers(
                            fti, ufid); aiNode.hasMoreElements();) {
                        ai = (AssociationIdentifier) aiNode.nextElement();
                        aiList.add(ai);
                    }
                }
            }
        }

        return aiList
                .toArray(new AssociationIdentifier[aiList.size()]);
    }

    /**
     * @see com.lorlevik.core.meta.common.AttributeContainer#getAssociationIdentifiers(com.lorlevik.core.meta.common.TypeIdentifier,
     *      com.lorlevik.core.meta.container.common.State)
     */
    public AssociationIdentifier[] getAssociationIdentifiers(TypeIdentifier tid,
            State state) {
        // Type-only variant with a state filter; non-association attributes are never considered.
        String fti = getFti();
        String ufid = getUfid();
        ArrayList<AssociationIdentifier> aiList = new ArrayList<AssociationIdentifier>();
        AssociationIdentifier ai;

        for (Enumeration att = getAtts(); att.hasMoreElements();) {
            IeAtt nodeAtt = (IeAtt) att.nextElement();
            AttributeTypeIdentifier ati = nodeAtt.getAttributeTypeIdentifier(fti);
            if ((ati instanceof AssociationTypeIdentifier)
                    && tid.isEquivalentTypeIdentifier((AssociationTypeIdentifier) ati)) {
                for (Enumeration aiNode = nodeAtt.getAttributeIdentifiers(state,
                        fti, ufid); aiNode.hasMoreElements();) {
                    ai = (AssociationIdentifier) aiNode.nextElement();
                    aiList.add(ai);
                }
            }
        }

        return aiList
                .toArray(new AssociationIdentifier[aiList.size()]);
    }

    /**
     * If the content of the argument attr is an AttributeContainerFunction,
     * it is calculated against this container. Else the content is returned.
     * 
     * @see com.lorlevik.core.meta.common.AttributeContainer#get(com.lorlevik.core.meta.common.AttributeIdentifier)
     */
    public Object get(AttributeIdentifier attr) {
        // Functions are evaluated against this node on every call, so the result follows the
        // current values of the attributes the function reads.
        Object content = getContent(attr);

        if (content instanceof AttributeContainerFunction) {
            try {
                content = ((AttributeContainerFunction) content)
                        .calculate(this);
            } catch (InvalidFunctionArgumentException e) {
                // A failed evaluation is logged and reported as null, which callers cannot tell
                // apart from absent or null content.
                LogWriter.log.println("error", e);
                return null;
            }
        }

        return content;
    }

    /**
     * @see com.lorlevik.core.meta.common.AttributeContainer#get(com.lorlevik.core.meta.common.AttributeTypeIdentifier)
     */
    public Object get(AttributeTypeIdentifier definition) {
        // The result shape depends on the number of matches: null for none, the single value for
        // one, and an Object[] for several. Example: two matching identifiers holding 3 and 4 give
        // new Object[]{3, 4}, so callers must check for an array.
        AttributeIdentifier[] ids = getAttributeIdentifiers(definition);
        int size = ids.length;
        Object[] contents;

        if (size == 0)
            return null;
        else if (size == 1)
            return get(ids[0]);

        contents = new Object[size];
        for (int index = 0; index < size; index++)
            contents[index] = get(ids[index]);

        return contents;
    }

    /**
     * Returns the first found match of a single valued logical attribute. If
     * none is found, null is returned.
     * 
     * @param definition
     *            an identifier of the attribute.
     * @return the single valued attribute.
     */
    public Object getSingle(AttributeTypeIdentifier definition) {
        AttributeIdentifier[] ids = getAttributeIdentifiers(definition);
        // Uses the first identifier in attribute-then-datum order; further matches are ignored.
        return ids.length > 0 ? get(ids[0]) : null;
    }

    /**
     * Returns the first found match of a single valued physical attribute. If
     * none is found, null is returned.
     * 
     * @param attName
     *            the name of the physical attribute.
     * @return the single valued physical attribute.
     */
    public Object getSingle(String attName) {
        // Reads the raw stored value of the named attribute's datum, so function contents come
        // back unevaluated, unlike get.
        IeAtt att = getAtt(attName);
        if (att == null)
            return null;

        IeDatum datum = att.getDatum();
        return datum != null ? datum.rawValueOf() : null;
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#put(com.lorlevik.core.meta.common.AttributeIdentifier,
     *      java.lang.Object)
     */
    public AttributeIdentifier put(AttributeIdentifier att, Object content)
            throws IllegalContentException, ConstraintException {
        // Passing no forced state lets _put derive the state from the existing datum and the new
        // content.
        return _put(att, content, null);
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#remove(com.lorlevik.core.meta.common.AttributeIdentifier)
     */
    public void remove(AttributeIdentifier attr) throws ConstraintException {
        // getDatum skips DELETED datums, so removing an absent or already removed identifier does
        // nothing; otherwise constraint validation in _remove may throw before any state changes.
        IeDatum datum = getDatum(attr);
        if (datum == null)
            return;

        _remove((AttributeTypeIdentifier) attr.getDefinitionIdentifier(), datum);
    }

    /**
     * Removes all the content of the argument (virtual) attribute.
     * 
     * @param attr
     *            the attr
     * 
     * @throws ConstraintException
     *             the constraint exception
     */
    public void remove(AttributeTypeIdentifier attr)
            throws ConstraintException {
        // Matches attributes whose stored type equals attr exactly, and sends every datum of each
        // match through _remove.
        for (Enumeration att = getAtts(); att.hasMoreElements();) {
            IeAtt nodeAtt = (IeAtt) att.nextElement();
            // The lookup without fti can return null, and attributes without a stored type are
            // skipped.
            AttributeTypeIdentifier ati = nodeAtt.getAttributeTypeIdentifier();
            if (ati == null || ati.equals(attr) == false)
                continue;

            String fti = getFti();
            String ufid = getUfid();
            TypeInstanceIdentifier ti = new IeTypeInstanceIdentifier(
                    new IeTypeIdentifier(fti), new IeInstanceIdentifier(ufid));
            int index = 0;

            for (Enumeration datums = nodeAtt.getDatums(); datums.hasMoreElements();) {
                IeDatum datum = (IeDatum) datums.nextElement();
                datum.getIdentifier(ti, ati, index++);
                // _remove changes only the datum's state and the deletion map, not the attribute's
                // datum list, so the enumeration stays valid while datums are marked DELETED.
                _remove(attr, datum);
            }
        }
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#getDescriptor(com.lorlevik.core.meta.common.DefinitionIdentifier)
     */
    public DefinitionDescriptor getDescriptor(DefinitionIdentifier definition) {
        // Without a descriptor container no descriptor is known, so the result is null.
        return descriptorContainer != null ? descriptorContainer
                .getDescriptor(definition) : null;
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#getAttributeTypeSummary(com.lorlevik.core.meta.common.AttributeTypeIdentifier)
     */
    @SuppressWarnings("deprecation")
    public AttributeTypeSummary getAttributeTypeSummary(
            AttributeTypeIdentifier attr) {
        // A null type gives null; otherwise a summary is built even when no descriptor exists, so
        // the constraint validator can still fill it in.
        if (attr == null)
            return null;

        AttributeTypeSummary summary = new IeAttributeTypeSummary();
        summary.setAttributeTypeIdentifier(attr);

        // Add defaults from AttributeTypeDescriptor.
        DefinitionDescriptor descriptor = getDescriptor(attr);
        // Generic display fields come from any DefinitionDescriptor and are stored under fixed
        // string keys that readers of the summary look up by name.
        if (descriptor != null) {
            summary.put("DESCRIPTOR", descriptor);
            summary.put("LABEL", descriptor.getFullDisplay());
            summary.put("ABBREVIATED_LABEL", descriptor.getAbbreviatedDisplay());
            summary.put("CONTEXTUAL_LABEL", descriptor.getDisplay());
            summary.put("DESCRIPTION", descriptor.getLongDescription());
            summary.put("SHORT_DESCRIPTION", descriptor.getShortDescription());
            summary.put("RENDERER", descriptor.getProperty("RENDERER"));
        }

        // Add used-by defaults from AttributeTypeDescriptor.
        if (descriptor instanceof AttributeTypeDescriptor) {
            // Attribute type descriptors add data type, source, function, display units and a set
            // of display properties; each property is stored as whatever getProperty returns,
            // including null.
            AttributeTypeDescriptor atd = (AttributeTypeDescriptor) descriptor;

            summary.put("DATA_TYPE", atd.getDataType());

            summary.setSource(atd.getSource());
            summary.put("FUNCTION", atd.getFunction());

            // Each display-unit entry is copied into the summary under its own key.
            HashMap displayUnits = atd.getDisplayUnits();
            Iterator iter = displayUnits.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                summary.put(key, displayUnits.get(key));
            }

            summary.put("DEFAULT_VALUE_DISPLAY_MODE",
                    atd.getProperty("DEFAULT_VALUE_DISPLAY_MODE"));
            summary.put("SELECTION_LIST_STYLE",
                    atd.getProperty("SELECTION_LIST_STYLE"));
            summary.put("STRING_LENGTH_THRESHHOLD_FOR_MULTILINE_INPUT", atd
                    .getProperty("STRING_LENGTH_THRESHHOLD_FOR_MULTILINE_INPUT"));
            summary
                    .put("DATE_INPUT_FIELD_TYPE", atd
                            .getProperty("DATE_INPUT_FIELD_TYPE"));
            summary.put("DATE_DISPLAY_FORMAT", atd
                    .getProperty("DATE_DISPLAY_FORMAT"));
            summary.put("PERCENT", atd.getProperty("PERCENT"));
            summary.put("CURRENCY", atd.getProperty("CURRENCY"));

            summary.put("DISPLAY_LENGTH_IN_TABLES", atd
                    .getProperty("DISPLAY_LENGTH_IN_TABLES"));
            summary.put("DISPLAY_LENGTH_IN_INFOPAGE", atd
                    .getProperty("DISPLAY_LENGTH_IN_INFOPAGE"));

            summary.put("SOURCE_TEXT_ATI", atd.getSourceTextAttribute());
        }

        // Modifies the summary according to constraints on attribute.
        // Also, summary may have been created if no type descriptor was
        // found for definition.
        if (constraintContainer == null)
            constraintContainer = new IeConstraintContainer();
        // An absent constraint container is created empty and kept on the node, so this getter can
        // change the node; the validator then adjusts the summary from the constraints on attr.
        IeConstraintValidator.getInstance().modify(summary, this, null, attr,
                constraintContainer);

        return summary;
    }

    /**
     * Returns an AttributeTypeSummary of the argument attribute name. This is
     * much like the AttributeTypeIdentifier version of this method. It
     * aggregates the DefinitionDescriptor and ConstraintDescriptor for the
     * argument attribute type into a AttributeTypeSummary.
     * 
     * @param attName
     *            the attName
     * 
     * @return the attributeTypeSummary
     */
    public AttributeTypeSummary getAttributeTypeSummary(String attName) {

        IeAtt att = getAtt(attName);
        // The name is resolved to a type through the attribute's fti-based type identifier; an
        // unknown name gives null.
        return (att != null) ? getAttributeTypeSummary(att
                .getAttributeTypeIdentifier(getFti())) : null;
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#isDirty()
     */
    public boolean isDirty() {
        // Any recorded deletion makes the node dirty. Otherwise only a live datum in CHANGED or
        // NEW state does, so DEFAULT, UNCHANGED, UNINITIALIZED and DELETED datums leave it clean.
        if (deletedDatums.isEmpty() == false)
            return true;

        for (Enumeration atts = getAtts(); atts.hasMoreElements();) {
            Enumeration datums = ((IeAtt) atts.nextElement()).getDatums();
            for (; datums.hasMoreElements();) {
                State stateCheck = ((IeDatum) datums.nextElement()).getState();

                if (stateCheck.equals(State.CHANGED)
                        || stateCheck.equals(State.NEW))
                    return true;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#isContentOfState(
     * com.lorlevik.core.meta.common.AttributeIdentifier,
     * com.lorlevik.core.meta.container.common.State)
     */
    public boolean isContentOfState(AttributeIdentifier id, State state) {
        // DELETED is answered from deletedDatums, so a datum that was NEW or DEFAULT when removed,
        // and so was never recorded there, reports false. Other states are compared on the live
        // datum, which getDatum finds only when it is not DELETED.
        if (state.equals(State.DELETED)) {
            return (deletedDatums.get(id) != null);
        } else {
            IeDatum datum = getDatum(id);
            return datum != null ? state.equals(datum.getState()) : false;
        }
    }

    /**
     * Returns the argument DatumIdentifier's state.
     * 
     * @param ai
     *            the ai
     * 
     * @return the state
     */
    public State getState(AttributeIdentifier ai) {
        // Absent and DELETED identifiers both give null, since getDatum skips DELETED datums.
        IeDatum datum = getDatum(ai);
        return datum != null ? datum.getState() : null;
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#acceptDefaultContent()
     */
    public void acceptDefaultContent() {
        // Promotes every DEFAULT datum to NEW, so it counts as dirty and survives
        // purgeNonDirtyContent.
        for (Enumeration atts = getAtts(); atts.hasMoreElements();) {
            Enumeration datums = ((IeAtt) atts.nextElement()).getDatums();
            for (; datums.hasMoreElements();) {
                IeDatum datum = (IeDatum) datums.nextElement();

                if (datum.getState().equals(State.DEFAULT))
                    datum.setState(State.NEW);
            }
        }
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#acceptChanges()
     */
    public void acceptChanges() {
        // Not supported yet.
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#setState(com.lorlevik.core.meta.common.AttributeIdentifier,
     *      com.lorlevik.core.meta.container.common.State)
     */
    @Override
    public void setState(AttributeIdentifier ai, State state) {
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#decompose(boolean)
     */
    public AttributeContainer[] decompose(boolean purge) {
        return null;
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#clone(boolean)
     */
    public AttributeContainer clone(boolean purge) {
        // The purge flag is ignored; the result is a full deepClone of this node.
        return (AttributeContainer) deepClone();
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#cloneWithNewCenter
     *      (com.lorlevik.core.meta.common.TypeInstanceIdentifier)
     */
    public AttributeContainer cloneWithNewCenter(TypeInstanceIdentifier center) {
        // Re-roots the content on center: the association leading to center is found, each link of
        // its chain is mapped to the matching link of the inverse chain, and every other datum,
        // function argument, descriptor and constraint is rewritten through that map. ai stays
        // null when no chain reaches center.
        AssociationIdentifier ai = null;
        String fti = getFti();
        String ufid = getUfid();
        // ti is this node's own identity, rebuilt from fti and ufid; every datum identifier below
        // is computed relative to it.
        TypeInstanceIdentifier ti = new IeTypeInstanceIdentifier(
                new IeTypeIdentifier(fti), new IeInstanceIdentifier(ufid));
        AttributeIdentifier ati;
        IeAtt att;
        IeDatum datum;
        HashMap replacements;
        IeNode newContainer;

        /* ---------------------------------------------- */
        /* Find association that contains center */
        /* ---------------------------------------------- */
        aiSearch: for (Enumeration atts = getAtts(); atts.hasMoreElements();) {
            IeAtt a = (IeAtt) atts.nextElement();
            AttributeTypeIdentifier definition = a
                    .getAttributeTypeIdentifier(fti);

            int index = 0;
            for (Enumeration datums = a.getDatums(); datums.hasMoreElements();) {
                IeDatum d = (IeDatum) datums.nextElement();
                // Identifiers are built from the node identity, the attribute type and the datum's
                // position, so index must advance for every datum in order.
                ati = d.getIdentifier(ti, definition, index++);

                // get starting type instance identifier for examination
                TypeInstanceIdentifier tii = ati instanceof AssociationIdentifier ? (TypeInstanceIdentifier) ati
                        : ati.getContext();
                // locate the center identifier amongst the association contexts
                while (tii instanceof AssociationIdentifier) {
                    // The climb starts at the identifier itself for associations, otherwise at its
                    // context, and follows context links; the labelled break ends both loops at
                    // the first association equivalent to center.
                    if (center.isEquivalentTypeInstanceIdentifier(tii)) {
                        ai = (AssociationIdentifier) tii;
                        break aiSearch;
                    } else
                        tii = ((AssociationIdentifier) tii).getContext();
                }
            }
        }

        /* ---------------------------------------------- */
        /* Build the datum replacment hashmap */
        /* ---------------------------------------------- */
        replacements = new HashMap();
        // The result is a bare node: it receives no name, meta values, child nodes or deletion
        // record from this node.
        newContainer = new IeNode();
        if (ai != null) {
            // Position j in ai's chain is paired with position size-1-j in the inverse chain.
            // Example: chains [A2, A1, T] and [B2, B1, U] give A2->U, A1->B1 and T->B2.
            AssociationIdentifier inverse = ai.getInverse();
            List<TypeInstanceIdentifier> aiChain = _expandTypeInstanceIdentifier(ai);
            List<TypeInstanceIdentifier> inverseChain = _expandTypeInstanceIdentifier(inverse);
            for (int j = 0; j < aiChain.size(); j++)
                replacements.put(aiChain.get(j), inverseChain.get(aiChain.size()
                        - j - 1));

            // The inverse association is stored as a datum of a new attribute of its own type,
            // with ai's root context, the last element of aiChain, as content, and ai's state
            // copied when ai has one.
            att = new IeAtt((AttributeTypeIdentifier) inverse
                    .getDefinitionIdentifier());
            datum = IeDatum.newIeDatum(inverse, aiChain
                    .get(aiChain.size() - 1));
            State state = getState(ai);
            if (state != null) {
                datum.setState(state);
            }
            att.addDatum(datum);
            newContainer.addAtt(att);
        }

        /* ---------------------------------------------- */
        /* Populate the Container with these new values */
        /* ---------------------------------------------- */
        Enumeration atts;
        for (atts = getAtts(); atts.hasMoreElements();) {
            IeAtt a = (IeAtt) atts.nextElement();
            AttributeTypeIdentifier definition = a
                    .getAttributeTypeIdentifier(fti);
            int index = 0;
            for (Enumeration datums = a.getDatums(); datums.hasMoreElements();) {
                datum = (IeDatum) datums.nextElement();
                ati = datum.getIdentifier(ti, definition,
                        index++);

                /* Skip bootstrap association */
                if (ati.equals(ai))
                    continue;

                // Each remaining datum is re-keyed through _getKeyFrom, which maps an identifier
                // or rebuilds it with a remapped context and records the result in replacements;
                // contents are copied raw, and this call passes no state along.
                newContainer
                        .addDatum(IeDatum.newIeDatum(
                                (AttributeIdentifier) _getKeyFrom(replacements,
                                        ati), datum.rawValueOf()));
            }
        }

        /* ---------------------------------------------- */
        /* Replace ati references in AttributeContainerFunction params */
        /* ---------------------------------------------- */
        for (atts = newContainer.getAtts(); atts.hasMoreElements();) {
            IeAtt a = (IeAtt) atts.nextElement();
            for (Enumeration datums = a.getDatums(); datums.hasMoreElements();) {
                datum = (IeDatum) datums.nextElement();

                Object value = datum.rawValueOf();
                // Copied functions still name the old identifiers, so each is rebuilt against the
                // same replacements map, now enlarged by _getKeyFrom; a function that fails is
                // printed and left as it was.
                if (value instanceof AttributeContainerFunction) {
                    try {
                        datum
                                .setValue(((AttributeContainerFunction) value)
                                        .cloneWithNewArguments(replacements));
                    } catch (InvalidFunctionArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /* ---------------------------------------------- */
        /* Implement new containers */
        /* ---------------------------------------------- */
        if (descriptorContainer != null) {
            // Both containers are cloned with the same map so their keys match the rewritten datum
            // identifiers.
            newContainer
                    .setDescriptorContainer(descriptorContainer
                            .cloneWithNewAttributeIdentifier(replacements));
        }

        if (constraintContainer != null) {
            newContainer
                    .setConstraintContainer(constraintContainer
                            .cloneWithNewAttributeIdentifier(replacements,
                                    null));
        }

        return newContainer;
    }

    /**
     * Adds the datums of the argument container to that of the target container
     * if the datums are fresher; the container equivalent of
     * {@link IeNode#_merge(AttributeContainer, AttributeIdentifier[], AttributeIdentifier[])}.
     * 
     * @param container
     *            the container
     */
    public void merge(AttributeContainer container) {
        // Each identifier serves as both the local key and the source key, so datums keep their
        // identifiers. Constraint and content errors are swallowed per datum in _merge, so this
        // method never reports them.
        AttributeIdentifier[] ids = container.getAttributeIdentifiers();

        if (ids != null)
            _merge(container, ids, ids);

        if (container.getDescriptorContainer() != null) {
            // Missing containers are created empty before merging, so a node without containers
            // gains them here.
            if (descriptorContainer == null)
                descriptorContainer = new IeDescriptorContainer(new HashMap());
            descriptorContainer.merge(container.getDescriptorContainer());
        }

        if (container.getConstraintContainer() != null) {
            if (constraintContainer == null)
                constraintContainer = new IeConstraintContainer(new HashMap(),
                        new HashMap());
            constraintContainer.merge(container.getConstraintContainer());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @seecom.ptc.core.meta.container.common.AttributeContainer#merge(com.lorlevik.
     * core.meta.container.common.AttributeContainer, boolean)
     */
    @Override
    public void merge(AttributeContainer arg0, boolean arg1) {
    }

    /*
     * (non-Javadoc)
     * 
     * @seecom.ptc.core.meta.container.common.AttributeContainer#merge(com.lorlevik.
     * core.meta.container.common.AttributeContainer,
     * com.lorlevik.core.meta.common.AssociationIdentifier, boolean)
     */
    @Override
    public void merge(AttributeContainer arg0, AssociationIdentifier arg1,
            boolean arg2) {
    }

    /**
     * Merges the datums contained in <code>container</code> into this
     * container merged with <code>ai</code>, then puts the trimmed
     * <code>ai</code> with state NEW if it is not present yet.
     * 
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#merge
     * @param container
     *            the container
     * @param ai
     *            the ai
     */
    public void merge(AttributeContainer container, AssociationIdentifier ai) {
        // Every incoming identifier is re-rooted under ai with ai.merge; an identifier that cannot
        // be merged is kept as it is. replacements records each original-to-merged pair so the
        // containers can be rewritten to match.
        AttributeIdentifier[] ids = container.getAttributeIdentifiers();
        HashMap replacements;
        if (ids != null) {
            AttributeIdentifier[] mergedIds = new AttributeIdentifier[ids.length];
            replacements = new HashMap();
            for (int i = 0; i < ids.length; i++) {
                try {
                    mergedIds[i] = ai.merge(ids[i]);
                } catch (IllegalFormatException e) {
                    mergedIds[i] = ids[i];
                }
                replacements.put(ids[i], mergedIds[i]);
            }

            // mergedIds are the keys in this node and ids the keys read from container; the two
            // arrays stay aligned by index.
            _merge(container, mergedIds, ids);
        } else
            replacements = null;

        /* ------------------------------------------------ */
        /* Insert ai with new Container STATE NEW */
        /* ------------------------------------------------ */
        try {
            // The association itself is added once, in state NEW, with its trimmed form as
            // content; failures are ignored, so the merged datums stay even if the association
            // cannot be stored.
            if (getState(ai) == null)
                _put(ai, ai.trim(ai), State.NEW);
        } catch (ConstraintException e) {
        } catch (IllegalContentException e) {
        }

        /* ---------------------------------------------- */
        /* Implement new containers */
        /* ---------------------------------------------- */
        if (replacements != null) {
            // Containers are merged only when the source returned identifiers, because the rewrite
            // needs the replacements map.
            if (container.getDescriptorContainer() != null) {
                if (descriptorContainer == null)
                    descriptorContainer = new IeDescriptorContainer(
                            new HashMap());
                descriptorContainer.merge(container.getDescriptorContainer()
                        .cloneWithNewAttributeIdentifier(replacements));
            }

            if (container.getConstraintContainer() != null) {
                if (constraintContainer == null)
                    constraintContainer = new IeConstraintContainer(
                            new HashMap(), new HashMap());
                constraintContainer.merge(container.getConstraintContainer()
                        .cloneWithNewAttributeIdentifier(replacements, null));
            }
        }
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#extract(com.lorlevik.core.meta.common.TypeInstanceIdentifier)
     */
    public AttributeContainer extract(TypeInstanceIdentifier ti) {
        // Moves datums rather than copying them: each datum whose chain reaches ti is taken out of
        // this node into a temporary node, which is then re-centred on ti. A datum matches when ti
        // is equivalent to an association on its chain or to the final non-association context.
        String fti = getFti();
        String ufid = getUfid();
        TypeInstanceIdentifier mti = new IeTypeInstanceIdentifier(
                new IeTypeIdentifier(fti), new IeInstanceIdentifier(ufid));
        HashSet<AttributeIdentifier> copyGroup = new HashSet<AttributeIdentifier>();
        AttributeIdentifier ai;

        for (Enumeration atts = getAtts(); atts.hasMoreElements();) {
            IeAtt att = (IeAtt) atts.nextElement();
            AttributeTypeIdentifier definition = att
                    .getAttributeTypeIdentifier(fti);

            int index = 0;
            for (Enumeration datums = att.getDatums(); datums.hasMoreElements();) {
                IeDatum datum = (IeDatum) datums.nextElement();
                ai = datum.getIdentifier(mti, definition,
                        index++);

                /*
                 * get starting type instance identifier for examination
                 */
                TypeInstanceIdentifier tii = ai instanceof AssociationIdentifier ? (TypeInstanceIdentifier) ai
                        : ai.getContext();
                // copyFlag stops the final-context test from running again once the climb has
                // already matched.
                boolean copyFlag = false;

                /*
                 * locate center identifier amongst all the contexts
                 */
                while (tii instanceof AssociationIdentifier) {
                    if (ti.isEquivalentTypeInstanceIdentifier(tii)) {
                        copyGroup.add(ai);
                        copyFlag = true;
                        break;
                    }
                    tii = ((AssociationIdentifier) tii).getContext();
                }

                /*
                 * considers that the last Context may be the center identifier
                 * but is not an association
                 */
                if (!copyFlag && ti.isEquivalentTypeInstanceIdentifier(tii))
                    copyGroup.add(ai);
            }
        }

        /*
         * ---------------------------------------------------------------------
         * The matching datums are moved to a new container, which is then
         * re-centered with cloneWithNewCenter.
         * ---------------------------------------------------------------------
         */

        IeNode nodeClone = new IeNode();
        // Collects the descriptors of every moved attribute type for the extracted node.
        HashMap filteredDescriptorContainer = new HashMap();
        for (Object copyId : copyGroup) {
            // getDatum skips DELETED datums, so deleted matches stay in this node and are not
            // moved.
            IeDatum datum = getDatum((AttributeIdentifier) copyId);
            if (datum != null) {
                // The same datum object goes to the temporary node and is then taken out of every
                // attribute of this node that holds its identifier.
                nodeClone.addDatum(datum);
                removeDatum(datum);
            }
            // rearrange descriptors
            AttributeTypeIdentifier ati = (AttributeTypeIdentifier) ((AttributeIdentifier) copyId)
                    .getDefinitionIdentifier();

            if (descriptorContainer != null) {
                filteredDescriptorContainer.put(ati, descriptorContainer
                        .getDescriptor(ati));
            }

            // This node drops a descriptor only when no identifier of that type, or of a type
            // descended from it, remains.
            if (getAttributeIdentifiers(ati).length < 1) {
                if (descriptorContainer != null)
                    descriptorContainer.removeDescriptor(ati);
            }
        }

        /* -------------------------- */
        /* maniuplate the constraint container */
        /* -------------------------- */
        if (constraintContainer == null)
            constraintContainer = new IeConstraintContainer();
        // Constraint extraction is left to the container itself; a missing container is first
        // replaced by an empty one on this node.
        nodeClone.setConstraintContainer(constraintContainer.extract(ti));
        nodeClone.setDescriptorContainer(new IeDescriptorContainer(
                filteredDescriptorContainer));

        /*
         * build new container
         */
        return nodeClone.cloneWithNewCenter(ti);
    }

    /**
     * Extracts the datums belonging to the used-by TypeIdentifier into multiple
     * objects.
     * 
     * @param type
     *            the type
     * 
     * @return the attribute container[]
     */
    public AttributeContainer[] extract(TypeIdentifier type) {
        // Collects every distinct instance along datum context chains whose type is equivalent to
        // type, then extracts each one. Each extract call removes datums from this node, so later
        // extractions see only what earlier ones left behind.
        String fti = getFti();
        String ufid = getUfid();
        TypeInstanceIdentifier mti = new IeTypeInstanceIdentifier(
                new IeTypeIdentifier(fti), new IeInstanceIdentifier(ufid));
        ArrayList<TypeInstanceIdentifier> tiChainsToExtract = new ArrayList<TypeInstanceIdentifier>();
        AttributeIdentifier ai;

        for (Enumeration atts = getAtts(); atts.hasMoreElements();) {
            IeAtt att = (IeAtt) atts.nextElement();
            AttributeTypeIdentifier definition = att
                    .getAttributeTypeIdentifier(fti);

            int index = 0;
            for (Enumeration datums = att.getDatums(); datums.hasMoreElements();) {
                IeDatum datum = (IeDatum) datums.nextElement();
                ai = datum.getIdentifier(mti, definition,
                        index++);

                /*
                 * get starting type instance identifier for examination
                 */
                TypeInstanceIdentifier tii = ai instanceof AssociationIdentifier ? (TypeInstanceIdentifier) ai
                        : ai.getContext();

                /*
                 * locate used-by type identifier amongst all the contexts
                 */
                TypeIdentifier tid = (TypeIdentifier) tii
                        .getDefinitionIdentifier();
                boolean match;
                // Each association link whose type matches is a candidate; the climb then moves to
                // the context and reads its type for the next test.
                while (tii instanceof AssociationIdentifier) {
                    if (type.isEquivalentTypeIdentifier(tid)) {
                        match = false;
                        /*
                         * if the same tii exists in tiChainsToExtract, skip
                         */
                        for (TypeInstanceIdentifier tie : tiChainsToExtract) {
                            // A linear equivalence scan keeps tiChainsToExtract free of
                            // duplicates.
                            match = tii.isEquivalentTypeInstanceIdentifier(tie);
                            if (match)
                                break;
                        }
                        if (!match) {
                            tiChainsToExtract.add(tii);
                        }
                    }
                    tii = ((AssociationIdentifier) tii).getContext();
                    tid = (TypeIdentifier) tii.getDefinitionIdentifier();
                }

                /*
                 * considers that the last Context may be the center identifier
                 * but is not an association
                 */
                if (type.isEquivalentTypeIdentifier(tid)) {
                    // The final non-association context gets the same duplicate-checked test as
                    // the associations above it.
                    match = false;
                    /*
                     * if the same tii exists in tiChainsToExtract, skip
                     */
                    for (TypeInstanceIdentifier tie : tiChainsToExtract) {
                        match = tii.isEquivalentTypeInstanceIdentifier(tie);
                        if (match)
                            break;
                    }
                    if (!match) {
                        tiChainsToExtract.add(tii);
                    }
                }
            }
        }

        AttributeContainer[] results = new AttributeContainer[tiChainsToExtract
                .size()];
        int i = 0;
        /*
         * extract objects using the method extract()
         */
        for (TypeInstanceIdentifier ti : tiChainsToExtract) {
            // Targets are extracted in the order they were first found.
            results[i++] = extract(ti);
        }

        return results;
    }

    @Override
    public AttributeContainer extract(TypeInstanceIdentifier ti, boolean strip) {
        return null;
    }

    @Override
    public AttributeContainer extractCopy(TypeInstanceIdentifier ti,
            boolean direction, boolean direction2) {
        return null;
    }

    public AttributeContainer[] extractCopies(TypeIdentifier tid,
            boolean recurse, boolean isAcyclic) {
        return null;
    }

    @Override
    public AttributeContainer[] extract(TypeIdentifier type, boolean strip) {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @seecom.ptc.core.meta.container.common.AttributeContainer#extractCopy(com.
     * ptc.core.meta.common.TypeInstanceIdentifier,
     * com.lorlevik.core.meta.common.AttributeTypeIdentifier[], boolean)
     */
    @Override
    public AttributeContainer extractCopy(TypeInstanceIdentifier arg0,
            AttributeTypeIdentifier[] arg1, boolean arg2) {
        return null;
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#purge(com.lorlevik.core.meta.common.AttributeIdentifier)
     */
    public void purge(AttributeIdentifier attr) {
        // Unlike remove, no constraint validation or listener event happens, and the deletion
        // record is dropped, so neither isDirty nor isContentOfState(DELETED) sees the identifier
        // afterward.
        removeDatum(attr);
        deletedDatums.remove(attr);
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#purge(com.lorlevik.core.meta.common.AttributeTypeIdentifier)
     */
    public void purge(AttributeTypeIdentifier attr) {
        // getAttributeIdentifiers(attr) also returns identifiers of types descended from attr, so
        // those are purged too.
        AttributeIdentifier[] ais = getAttributeIdentifiers(attr);
        for (int i = 0; i < ais.length; i++)
            purge(ais[i]);
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#purge(com.lorlevik.core.meta.common.TypeInstanceIdentifier)
     */
    public void purge(TypeInstanceIdentifier ti) {
        // Identifiers are collected first and purged afterward, so attributes are not changed
        // while the identifier array is scanned. An identifier qualifies when ti is equivalent to
        // its starting instance (itself for associations, else its context) or to any context
        // further up.
        AttributeIdentifier[] ais = getAttributeIdentifiers();
        HashSet<AttributeIdentifier> set = new HashSet<AttributeIdentifier>();
        AttributeIdentifier ai;

        /* find attributes to remove */
        aisLoop: for (int i = 0; i < ais.length; i++) {
            ai = ais[i];
            TypeInstanceIdentifier tii = ai instanceof AssociationIdentifier ? (TypeInstanceIdentifier) ai
                    : ai.getContext();

            if (tii.isEquivalentTypeInstanceIdentifier(ti)) {
                set.add(ai);
                continue;
            }

            while (tii instanceof AssociationIdentifier) {
                tii = ((AssociationIdentifier) tii).getContext();

                if (tii.isEquivalentTypeInstanceIdentifier(ti)) {
                    set.add(ai);
                    // One match is enough; the labelled continue moves to the next identifier.
                    continue aisLoop;
                }
            }
        }

        for (Iterator iter = set.iterator(); iter.hasNext();)
            purge((AttributeIdentifier) iter.next());
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#purge(com.lorlevik.core.meta.common.TypeIdentifier)
     */
    public void purge(TypeIdentifier type) {

        // Works on attribute types rather than instances: a type is chosen when type is equivalent
        // to it (for association types), to its context, or to any context further up; types
        // already chosen are skipped.
        AttributeIdentifier[] ais = getAttributeIdentifiers();
        HashSet<AttributeTypeIdentifier> set = new HashSet<AttributeTypeIdentifier>();
        AttributeTypeIdentifier ati;

        /* find attributes to remove */
        aisLoop: for (int i = 0; i < ais.length; i++) {
            ati = (AttributeTypeIdentifier) ais[i].getDefinitionIdentifier();
            if (set.contains(ati))
                continue;

            TypeIdentifier tid = ati instanceof AssociationTypeIdentifier ? (AssociationTypeIdentifier) ati
                    : ati.getContext();
            if (tid.isEquivalentTypeIdentifier(type)) {
                set.add(ati);
                continue;
            }

            while (tid instanceof AssociationTypeIdentifier) {
                tid = ((AssociationTypeIdentifier) tid).getContext();

                if (tid.isEquivalentTypeIdentifier(type)) {
                    set.add(ati);
                    continue aisLoop;
                }
            }
        }

        for (Iterator iter = set.iterator(); iter.hasNext();) {
            // Each chosen type is purged through the type overload, which also removes identifiers
            // of descendant types.
            purge((AttributeTypeIdentifier) iter.next());
        }
    }

    /**
     * Purges all attributes whose context chain contains <code>ti</code>. To
     * keep the object traversable on the other side of the purged
     * <code>ti</code>, the reverse contexts of navigable associations are
     * trimmed and purged as well, unless they are listed in
     * <code>otherContexts</code>.
     * 
     * @param ti
     *            the ti
     * @param otherContexts
     *            the otherContexts
     */
    public void purge(TypeInstanceIdentifier ti,
            TypeInstanceIdentifier[] otherContexts) {
        // A null otherContexts is treated as empty; Arrays.asList gives a fixed-size view that is
        // used only for contains.
        List<TypeInstanceIdentifier> otherContextsList = otherContexts == null ? new ArrayList<TypeInstanceIdentifier>()
                : Arrays.asList(otherContexts);
        // Two-phase: direct identifiers go into purgeSet, and reverse contexts found along the way
        // go into reverseContextSet and are purged recursively with the same otherContexts, so
        // contexts the caller lists are never queued.
        HashSet<AttributeIdentifier> purgeSet = new HashSet<AttributeIdentifier>();
        HashSet<TypeInstanceIdentifier> reverseContextSet = new HashSet<TypeInstanceIdentifier>();
        AttributeIdentifier[] ids = getAttributeIdentifiers();

        for (int i = 0; i < ids.length; i++) {
            /*
             * Find attributes to purge
             */
            AttributeIdentifier datumId = ids[i];
            TypeInstanceIdentifier tii = datumId instanceof AssociationIdentifier ? (TypeInstanceIdentifier) datumId
                    : datumId.getContext();

            /*
             * Case 1 - union column is left side of single assoc
             */
            if (tii.isEquivalentTypeInstanceIdentifier(ti)) {
                // Case 1: the identifier's starting instance is ti itself. If ti is a navigable
                // association, its own context is queued for purging, trimmed first when it is an
                // association, unless otherContexts lists it.
                purgeSet.add(datumId);
                if (tii instanceof AssociationIdentifier
                        && ((AssociationTypeIdentifier) tii
                                .getDefinitionIdentifier()).isNavigable()) {
                    TypeInstanceIdentifier reverse = ((AssociationIdentifier) tii)
                            .getContext();
                    if (reverse instanceof AssociationIdentifier) {
                        reverse = ((AssociationIdentifier) reverse)
                                .trim((AssociationIdentifier) reverse);
                        if (!otherContextsList.contains(reverse))
                            reverseContextSet.add(reverse);
                    } else {
                        if (otherContextsList.contains(reverse) == false)
                            reverseContextSet.add(reverse);
                    }
                }
            }
            /* ---------------------------------- */
            /* Search the association identifier */
            /* ---------------------------------- */
            while (tii instanceof AssociationIdentifier) {
                // association is the link just below tii after the step, so when tii matches ti,
                // association is the link that leads into ti.
                AssociationIdentifier association = (AssociationIdentifier) tii;
                tii = ((AssociationIdentifier) tii).getContext();

                /* ----------------------------- */
                /* Case #2 - vertical join */
                /* ----------------------------- */
                if (tii.isEquivalentTypeInstanceIdentifier(ti)) {
                    purgeSet.add(datumId);
                    // A non-navigable link into ti has its trimmed form queued for purging,
                    // without an otherContexts check.
                    if (((AssociationTypeIdentifier) association
                            .getDefinitionIdentifier()).isNavigable() == false) {
                        reverseContextSet.add(association.trim(association));
                    }
                    // When ti is itself a navigable association, the context beyond ti is queued
                    // with the same trimming and otherContexts rules as in Case 1.
                    if (tii instanceof AssociationIdentifier
                            && ((AssociationTypeIdentifier) tii
                                    .getDefinitionIdentifier()).isNavigable()) {
                        TypeInstanceIdentifier reverse = ((AssociationIdentifier) tii)
                                .getContext();
                        /* ----------------------------- */
                        /* recurse deeper if anymore associations */
                        /* ----------------------------- */
                        if (reverse instanceof AssociationIdentifier) {
                            reverse = ((AssociationIdentifier) reverse)
                                    .trim((AssociationIdentifier) reverse);
                            if (!otherContextsList.contains(reverse))
                                reverseContextSet.add(reverse);
                        } else {
                            if (otherContextsList.contains(reverse) == false)
                                reverseContextSet.add(reverse);
                        }
                    }
                }
            }
        }

        // Direct purges complete before any recursion, so the recursive calls work on the reduced
        // identifier set.
        for (AttributeIdentifier id : purgeSet)
            purge(id);

        for (TypeInstanceIdentifier id : reverseContextSet)
            purge(id, otherContexts);
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#purge(com.lorlevik.core.meta.common.TypeInstanceIdentifier[])
     */
    @Override
    public void purge(TypeInstanceIdentifier[] tis) {
        // Each instance is purged independently through the single-instance overload.
        for (TypeInstanceIdentifier ti : tis)
            purge(ti);
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#purge(com.lorlevik.core.meta.common.AttributeIdentifier[])
     */
    @Override
    public void purge(AttributeIdentifier[] ais) {
        for (AttributeIdentifier ai : ais)
            purge(ai);
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#purgeDefaultContent()
     */
    @Override
    public void purgeDefaultContent() {
        // Walks each attribute by position: index stays put after removeDatumAt so the datum now
        // in that slot is read next, while i counts the original datums. Example: [DEFAULT, NEW,
        // DEFAULT] removes at 0, keeps NEW at 0, removes at 1, leaving [NEW].
        for (Enumeration atts = getAtts(); atts.hasMoreElements();) {
            IeAtt att = (IeAtt) atts.nextElement();
            int numdatums = att.getDatumCount();
            int index = 0;

            for (int i = 0; i < numdatums;) {
                IeDatum datum = att.getDatumAt(index);
                if (datum != null && datum.getState() != null
                        && datum.getState().equals(State.DEFAULT)) {
                    att.removeDatumAt(index);
                    i += 1;
                } else {
                    i += 1;
                    index += 1;
                }
            }

        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#
     * purgeNonDirtyContent()
     */
    @Override
    public void purgeNonDirtyContent() {
        // Same positional walk as purgeDefaultContent; DEFAULT, UNCHANGED and UNINITIALIZED datums
        // are removed, and any other state, null included, stays.
        for (Enumeration atts = getAtts(); atts.hasMoreElements();) {
            IeAtt att = (IeAtt) atts.nextElement();
            int numdatums = att.getDatumCount();
            int index = 0;

            for (int i = 0; i < numdatums;) {
                IeDatum datum = att.getDatumAt(index);
                State state = null;
                if (datum != null) {
                    state = datum.getState();
                }
                if (state != null
                        && (state.equals(State.DEFAULT)
                                || state.equals(State.UNCHANGED) || state
                                .equals(State.UNINITIALIZED))) {
                    att.removeDatumAt(index);
                    i += 1;
                } else {
                    i += 1;
                    index += 1;
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#
     * purgeDuplicateContent()
     */
    @Override
    public void purgeDuplicateContent() {
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#purgeAllContent()
     */
    public void purgeAllContent() {
        // Clears child nodes and attributes and installs a new deletion map and new empty
        // containers, so a following merge finds containers instead of null.
        removeAllNodes();
        removeAllAtts();
        deletedDatums = newMap();
        descriptorContainer = new IeDescriptorContainer(new HashMap());
        constraintContainer = new IeConstraintContainer(new HashMap(),
                new HashMap());
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#purgeAllBut(com.lorlevik.core.meta.common.AttributeTypeIdentifier[])
     */
    public void purgeAllBut(AttributeTypeIdentifier[] allowedATIs) {
        // An empty allow list removes every attribute. Otherwise the same positional walk is used:
        // a kept attribute advances index, while a removed one leaves it so the next attribute is
        // read from the same slot.
        if (allowedATIs.length < 1) {
            removeAllAtts();
        } else {
            String fti = getFti();
            int numAtts = getAttCount();
            int index = 0;
            for (int i = 0; i < numAtts;) {
                // Comparison is equals on the fti-derived type, so attributes of types merely
                // descended from an allowed type are removed.
                AttributeTypeIdentifier aAtti = getAttAt(index)
                        .getAttributeTypeIdentifier(fti);
                boolean match = false;
                for (int k = 0; k < allowedATIs.length; k++) {
                    if (aAtti.equals(allowedATIs[k])) {
                        match = true;
                        break;
                    }
                }
                if (match == false) {
                    removeAttAt(index);
                    i += 1;
                } else {
                    index += 1;
                    i += 1;
                }
            }
        }
    }

    /**
     * Purges all content of this container, then merges the argument
     * container into it; see
     * {@link IeNode#merge(AttributeContainer) merge(AttributeContainer)}.
     * 
     * @param container
     *            the container
     */
    public void replaceContent(AttributeContainer container) {
        // Purging must come first; doing it after the merge would discard the merged content.
        purgeAllContent();
        merge(container);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lorlevik.core.meta.container.common.AttributeContainer#addContentChangedListener
     * (com.lorlevik.core.meta.container.common.ContentChangedListener)
     */
    public void addContentChangedListener(ContentChangedListener ccl) {
        // The manager is created on first registration and is not written by writeExternal, so a
        // deserialized node starts without listeners.
        ContentChangedListenerManager lm = listenerManager;
        if (lm == null)
            listenerManager = lm = new ContentChangedListenerManager();
        lm.addContentChangedListener(ccl);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lorlevik.core.meta.container.common.AttributeContainer#removeContentChangedListener
     * (com.lorlevik.core.meta.container.common.ContentChangedListener)
     */
    public void removeContentChangedListener(ContentChangedListener ccl) {
        ContentChangedListenerManager lm = listenerManager;
        // Removing a listener before any was added does nothing.
        if (lm != null)
            lm.removeContentChangedListener(ccl);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lorlevik.core.meta.container.common.AttributeContainer#getConstraintContainer
     * ()
     */
    public ConstraintContainer getConstraintContainer() {
        return constraintContainer;
    }

    /*
     * (non-Javadoc)
     * 
     * @seecom.ptc.core.meta.container.common.AttributeContainer#
     * setConstraintContainer
     * (com.lorlevik.core.meta.container.common.ConstraintContainer)
     */
    public void setConstraintContainer(ConstraintContainer cc) {
        // Replaces the container reference without merging; the node then shares the argument
        // object with the caller.
        constraintContainer = cc;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lorlevik.core.meta.container.common.AttributeContainer#getDescriptorContainer
     * ()
     */
    public DescriptorContainer getDescriptorContainer() {
        return descriptorContainer;
    }

    /*
     * (non-Javadoc)
     * 
     * @seecom.ptc.core.meta.container.common.AttributeContainer#
     * setDescriptorContainer
     * (com.lorlevik.core.meta.container.common.DescriptorContainer)
     */
    public void setDescriptorContainer(DescriptorContainer dc) {
        // Same sharing applies to the descriptor container.
        descriptorContainer = dc;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lorlevik.core.meta.container.common.AttributeContainer#cloneWithNewUninitializedIdentifiers
     * (java.util.HashMap)
     */
    @Override
    public AttributeContainer cloneWithNewUninitializedIdentifiers(
            HashMap arg0) {
        return null;
    }

    /**
     * Outputs all IeNode attributes with their identifiers, states and
     * contents.
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // The type line comes from the attribute's stored meta value rather than being derived, so
        // an attribute with no stored type prints a placeholder; a datum with a null identifier
        // prints an empty ID line.
        StringBuilder sb = new StringBuilder();
        for (Enumeration i = getAtts(); i.hasMoreElements();) {
            IeAtt att = (IeAtt) i.nextElement();

            Object type = att.getMetaValue("com.lorvitec.object.attribute.type");

            sb.append("Attribute Name: ");
            sb.append(att.getName());
            sb.append('\n');
            sb.append("Attribute Type ID: ");
            sb.append(type == null ? "<not created yet>" : type instanceof AttributeTypeIdentifier ? ((AttributeTypeIdentifier) type)
                    .toExternalForm()
                    : type);
            sb.append('\n');

            for (Enumeration datums = att.getDatums(); datums.hasMoreElements();) {
                IeDatum datum = (IeDatum) datums.nextElement();
                AttributeIdentifier value = datum.getIdentifier();

                sb.append("Attribute ID: ");
                if (value != null){
                    sb.append(value.toExternalForm());
                }
                sb.append('\n');
                sb.append("State: ");
                sb.append(datum.getState());
                sb.append('\n');
                sb.append("Content: ");
                sb.append(datum);
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Used to get logical attribute.
     * 
     * @param key
     *            the key
     * 
     * @return the IeAtt
     */
    public IeAtt getAtt(AttributeTypeIdentifier key) {
        // Returns the first attribute whose stored type descends from key, so with several
        // subtypes present the result depends on attribute order; addDatum uses this to choose
        // where a datum goes.
        for (Enumeration e = getAtts(); e.hasMoreElements();) {
            IeAtt att = (IeAtt) e.nextElement();
            AttributeTypeIdentifier ati = att.getAttributeTypeIdentifier();
            if (ati != null && ati.isDescendedFrom(key))
                return att;
        }

        return null;
    }

    /**
     * Returns the datum with identifier matching the argument AttributeIdentifer
     * key.
     * 
     * @param key
     *            the key
     * 
     * @return the datum
     */
    public IeDatum getDatum(AttributeIdentifier key) {
        // Linear search over every datum of every attribute; DELETED datums are passed over, so
        // the first live datum with an equal identifier is returned.
        for (Enumeration atts = getAtts(); atts.hasMoreElements();) {
            IeAtt att = (IeAtt) atts.nextElement();
            for (Enumeration datums = att.getDatums(); datums.hasMoreElements();) {
                IeDatum datum = (IeDatum) datums.nextElement();
                if (key.equals(datum.getIdentifier())) {
                    if (!datum.getState().equals(State.DELETED))
                        return datum;
                }
            }
        }
        return null;
    }

    /**
     * Adds the datum to the attribute matching its definition, creating that
     * attribute if it does not exist yet.
     * 
     * @param datum
     *            the datum
     */
    public void addDatum(IeDatum datum) {
        // A datum without an identifier is ignored. getAtt may return an attribute whose type only
        // descends from the datum's type; a new attribute of the datum's type is created only when
        // no such attribute exists.
        IeAtt att;
        AttributeIdentifier ai = datum.getIdentifier();

        if (ai == null)
            return;

        AttributeTypeIdentifier ati = (AttributeTypeIdentifier) ai
                .getDefinitionIdentifier();
        /*
         * ------------------------------------------ Get the attribute
         * associated with the attribute identifier ------------------------------------------
         */
        if ((att = getAtt(ati)) == null)
            addAtt(att = new IeAtt(ati));

        /*
         * ------------------------------------------ Finally assign the datum
         * ------------------------------------------
         */
        att.addDatum(datum);
    }

    /**
     * Removes the argument datum.
     * 
     * @param datum
     *            the datum
     */
    public void removeDatum(IeDatum datum) {
        // A datum without an identifier cannot be located, so nothing is removed.
        AttributeIdentifier ai = datum.getIdentifier();

        if (ai == null)
            return;

        removeDatum(ai);
    }

    /**
     * Removes the argument datum with identifier matching the AttributeIdentifer
     * key.
     * 
     * @param key
     *            the key
     */
    public void removeDatum(AttributeIdentifier key) {
        // Every attribute is searched, and a matching datum is removed from each attribute that
        // has one, not only the first.
        for (Enumeration atts = getAtts(); atts.hasMoreElements();) {
            IeAtt att = (IeAtt) atts.nextElement();
            IeDatum datum = att.getDatum(key);
            if (datum != null) {
                att.removeDatum(datum);
            }
        }
    }

    /**
     * Returns the raw value of the datum with identifier matching key.
     * 
     * @param key
     *            the key
     * 
     * @return the content
     */
    public Object getContent(AttributeIdentifier key) {
        // Returns the raw stored value, so functions come back unevaluated; get evaluates them.
        IeDatum datum = getDatum(key);
        return datum != null ? datum.rawValueOf() : null;
    }

    /**
     * Determines if the object contains datum matching key.
     * 
     * @param key
     *            the key
     * 
     * @return boolean
     */
    public boolean contains(AttributeIdentifier key) {
        // Asks each attribute directly, so this node's DELETED filter from getDatum is not applied
        // here.
        for (Enumeration atts = getAtts(); atts.hasMoreElements();) {
            IeAtt att = (IeAtt) atts.nextElement();
            IeDatum datum = att.getDatum(key);
            if (datum != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the ufid.
     * 
     * @return the ufid
     */
    public String getUfid() {
        // Resolution order: the OBID_KEY meta value, then the node value of an OBID attribute
        // holding exactly one datum, else an empty string. The result is never null, so identity
        // objects built from it always receive a value.
        String ufid = (String) getMetaValue(OBID_KEY);

        if (ufid == null) {
            IeAtt att = getAtt("OBID");
            if (att != null && att.getDatumCount() == 1)
                ufid = att.firstDatum().getNodeValue();

            if (ufid == null)
                ufid = "";
        }

        return ufid;
    }

    /**
     * Assigns the ufid. The argument ufid should follow the standard format of
     * an obid (ex. WTPartMaster:1234) or null.
     * 
     * @param ufid
     *            the ufid
     */
    public void setUfid(String ufid) {
        // A null ufid makes getUfid fall back to the OBID attribute again.
        setMetaValue(OBID_KEY, ufid);
    }

    /**
     * Returns the fti (the full type identifier).
     * 
     * @return the fti
     */
    public String getFti() {
        /*
         * ----------------------------------------------------------- get value
         * from meta value ----------------------------------------------------------
         */
        String fti = (String) getMetaValue(FTI_KEY);
        // Fallback chain: the FTI_KEY meta value, the CLASS_KEY meta value, the single datum of a
        // CLASS attribute, then a fixed default type name; the result is never null.
        if (fti == null) {
            /*
             * -------------------------------------------------------- check
             * for older containers useing class notation --------------------------------------------------------
             */
            fti = (String) getMetaValue(CLASS_KEY);
            if (fti == null) {
                /*
                 * ---------------------------------------- pull value off
                 * possible class attribute ----------------------------------------
                 */
                IeAtt att = getAtt("CLASS");
                // A CLASS attribute with zero or several datums is ignored.
                if (att != null && att.getDatumCount() == 1)
                    fti = att.firstDatum().getNodeValue();

                if (fti == null)
                    fti = "com.lorlevik.object";
            }
        }

        /*
         * ----------------------------------------------------------- return fti
         * ----------------------------------------------------------
         */
        return fti;
    }

    /**
     * Assigns the fti.
     * 
     * @param fti
     *            the fti
     */
    public void setFti(String fti) {
        // A null fti makes getFti fall back to the older keys again.
        setMetaValue(FTI_KEY, fti);
    }

    /*
     * -----------------------------------------------------------------------
     * ------- Supporting class methods.
     */

    /*
     * ---------------------------------------------------------------------
     * -----------------------
     */
    /* This helper routine Assumes: */
    /*
     * - Requested Attribute IDs are atomic since they are derived from the
     */
    /* current objects getAttributeIdentifiers() method. */
    /*
     * ---------------------------------------------------------------------
     * -----------------------
     */

    private AttributeIdentifier _put(AttributeIdentifier ai, Object content,
            State forceState) throws IllegalContentException,
            ConstraintException {
        // Shared write path for put, the map constructor and merging: it rejects self-referencing
        // functions, validates against the constraint container, derives the target state from a
        // live, deleted or absent datum, then stores value and state and files the datum through
        // addDatum. forceState overrides the derived state whenever given.
        State targetState = State.NEW;
        IeDatum datum;

        // Reject functions that reference the attribute itself
        if (content instanceof AttributeContainerFunction) {
            // A function whose recursive arguments include ai, or ai's attribute type, would read
            // its own value, so it is refused with IllegalContentException before anything
            // changes.
            Object[] arguments = ((AttributeContainerFunction) content)
                    .getArgumentsRecursive();
            for (int j = 0; j < arguments.length; j++) {
                if (arguments[j] instanceof AttributeIdentifier) {
                    if (ai.equals((AttributeIdentifier) arguments[j]))
                        throw new IllegalContentException();
                } else if (arguments[j] instanceof AttributeTypeIdentifier) {
                    if (ai.getDefinitionIdentifier().equals(
                            (AttributeTypeIdentifier) arguments[j]))
                        throw new IllegalContentException();
                }
            }
        }

        /* ----------------------------------------- */
        /* Check if the attribute is already present */
        /* ----------------------------------------- */
        if ((datum = getDatum(ai)) != null) {
            // Live datum: update validation runs first and may throw ConstraintException before
            // the datum changes.
            if (this.constraintContainer == null)
                this.constraintContainer = new IeConstraintContainer();
            IeConstraintValidator.getInstance().isUpdateValid(this,
                    this.constraintContainer, ai, content);

            State oldState = datum.getState();
            Object oldContent = datum.rawValueOf();

            // Unchanged content (both null or equal) keeps the old state; otherwise UNCHANGED or
            // CHANGED becomes CHANGED, DEFAULT stays DEFAULT and any other old state becomes NEW.
            // Example: UNCHANGED 5 set to 6 gives CHANGED, while NEW 5 set to 6 stays NEW.
            if ((oldContent == null) && (content == null))
                targetState = oldState;
            else if ((oldContent != null) && (content != null)
                    && oldContent.equals(content))
                targetState = oldState;
            else if (oldState.equals(State.UNCHANGED)
                    || oldState.equals(State.CHANGED))
                targetState = State.CHANGED;
            else if (oldState.equals(State.DEFAULT))
                targetState = State.DEFAULT;

        } else if (deletedDatums.get((ai)) != null) {
            // A previously deleted identifier: if the recorded datum is DEFAULT with no forced
            // state, or DELETED, a new identifier of the same type and context is created with a
            // new datum, UNINITIALIZED for null content and NEW otherwise; in any other state the
            // recorded datum is reused with target NEW. deletedDatums keeps its entry for the old
            // identifier.
            if (this.constraintContainer == null)
                this.constraintContainer = new IeConstraintContainer();
            IeConstraintValidator.getInstance().isUpdateValid(this,
                    this.constraintContainer, ai, content);
            datum = deletedDatums.get(ai);
            State datumState = datum.getState();
            
            datum.rawValueOf();

            if ((forceState == null) && datumState.equals(State.DEFAULT)) {
                ai = ((AttributeTypeIdentifier) ai.getDefinitionIdentifier())
                        .newAttributeIdentifier(ai.getContext());
                targetState = State.NEW;
                if (content == null) {
                    targetState = State.UNINITIALIZED;
                }
                datum = IeDatum.newIeDatum(ai, content);
            } else if (datumState.equals(State.DELETED)) {
                ai = ((AttributeTypeIdentifier) ai.getDefinitionIdentifier())
                        .newAttributeIdentifier(ai.getContext());
                targetState = State.NEW;

                if (content == null) {
                    targetState = State.UNINITIALIZED;
                }

                datum = IeDatum.newIeDatum(ai, content);
            }
        } else {
            // New identifier: add validation applies, and null content is stored as UNINITIALIZED,
            // anything else as NEW.
            if (this.constraintContainer == null)
                this.constraintContainer = new IeConstraintContainer();
            IeConstraintValidator.getInstance().isAddValid(this,
                    this.constraintContainer, ai, content);

            targetState = State.NEW;
            if (content == null) {
                targetState = State.UNINITIALIZED;
            }
            datum = IeDatum.newIeDatum(ai, content);
        }

        // Set the new value and State on the datum
        datum.setValue(content);
        // A forced state wins over the derived one, which is how merges and the map constructor
        // carry states across.
        datum.setState(forceState != null ? forceState : targetState);

        addDatum(datum);
        // The returned identifier differs from the argument when a new one was created for a
        // deleted entry, so callers should keep the returned value.
        return ai;
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#
     *      getAttributeTypeSummary
     *      (com.lorlevik.core.meta.common.AttributeTypeIdentifier,
     *      com.lorlevik.core.meta.container.common.ConstraintContainer,
     *      com.lorlevik.core.meta.container.common.DescriptorContainer)
     */
    @Override
    public AttributeTypeSummary getAttributeTypeSummary(
            AttributeTypeIdentifier arg0, ConstraintContainer arg1,
            DescriptorContainer arg2) {
        return null;
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#
     *      getAttributeTypeSummary
     *      (com.lorlevik.core.meta.common.AssociationIdentifier,
     *      com.lorlevik.core.meta.common.AttributeTypeIdentifier, boolean)
     */
    @Override
    public AttributeTypeSummary getAttributeTypeSummary(
            AssociationIdentifier arg0, AttributeTypeIdentifier arg1,
            boolean arg2) {
        return null;
    }

    /**
     * @see com.lorlevik.core.meta.container.common.AttributeContainer#
     *      getAttributeTypeSummary
     *      (com.lorlevik.core.meta.common.AssociationIdentifier,
     *      com.lorlevik.core.meta.common.AttributeTypeIdentifier, boolean,
     *      com.lorlevik.core.meta.container.common.ConstraintContainer,
     *      com.lorlevik.core.meta.container.common.DescriptorContainer)
     */
    @Override
    public AttributeTypeSummary getAttributeTypeSummary(
            AssociationIdentifier arg0, AttributeTypeIdentifier arg1,
            boolean arg2, ConstraintContainer arg3, DescriptorContainer arg4) {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lorlevik.core.meta.container.common.AttributeContainer#getInternal(com.lorlevik
     * .core.meta.common.AttributeIdentifier)
     */
    @Override
    public Object getInternal(AttributeIdentifier arg0) {
        return null;
    }

    /**
     * Validates the removal, records the datum in deletedDatums only when it is UNCHANGED or
     * CHANGED, then marks it DELETED in place. NEW or DEFAULT datums just drop out of lookups,
     * because getDatum skips DELETED ones.
     */
    private void _remove(AttributeTypeIdentifier definition, IeDatum datum)
            throws ConstraintException {
        AttributeIdentifier ai = datum.getIdentifier();
        Object content = datum.rawValueOf();

        if (this.constraintContainer == null)
            this.constraintContainer = new IeConstraintContainer();
        IeConstraintValidator.getInstance().isRemoveValid(this,
                this.constraintContainer, ai, content);

        State state = datum.getState();
        if (state.equals(State.UNCHANGED) || state.equals(State.CHANGED)) {
            // The shared empty map cannot be modified, so it is swapped for a new map before the
            // first insertion.
            if (deletedDatums == emptyDeletedDatumsMap)
                deletedDatums = newMap();
            deletedDatums.put(ai, datum);
        }
        datum.setState(State.DELETED);

        ContentChangedListenerManager lm = listenerManager;
        // Events fire only when a listener is registered: one removal event, plus one modification
        // event for each recursive function argument equal to the removed attribute type.
        if (lm != null && lm.hasListeners()) {
            lm.fireContentRemovedEvent(new ContentChangedEvent(this, ai));
            /*
             * If the removed AttributeTypeIdentifier is an argument of the
             * removed content's function, fire a ContentModifiedEvent for
             * each occurrence.
             */
            if (content instanceof AttributeContainerFunction) {
                Object[] arguments = ((AttributeContainerFunction) content)
                        .getArgumentsRecursive();
                for (int j = 0; j < arguments.length; j++) {
                    if (arguments[j] instanceof AttributeTypeIdentifier) {
                        if (arguments[j].equals(definition))
                            lm.fireContentModifiedEvent(new ContentChangedEvent(
                                    this, ai));
                    }
                }
            }
        }
    }

    /**
     * Recursive remap with memoization: a key already in map returns its value, an
     * AttributeIdentifier is rebuilt on its remapped context, and any other key maps to itself;
     * every result is stored back. Example: with map {T -> U}, identifier X in context T becomes X
     * in context U, and that pair is added.
     */
    private Object _getKeyFrom(HashMap map, Object k) {
        Object newKey = map.get(k);
        if (newKey == null) {
            if (k instanceof AttributeIdentifier) {
                AttributeIdentifier k1 = (AttributeIdentifier) k;
                newKey = k1.getWithNewContext((TypeInstanceIdentifier) _getKeyFrom(
                        map, k1.getContext()));
                map.put(k, newKey);
            } else {
                map.put(k, k);
                newKey = k;
            }
        }
        return newKey;
    }

    /**
     * Lists the chain from the given identifier through each association context down to the first
     * non-association, inclusive; a plain instance yields a one-element list.
     */
    private List<TypeInstanceIdentifier> _expandTypeInstanceIdentifier(
            TypeInstanceIdentifier tii) {
        TypeInstanceIdentifier ti = tii;
        List<TypeInstanceIdentifier> aiList = new ArrayList<TypeInstanceIdentifier>();
        while (ti instanceof AssociationIdentifier) {
            aiList.add(ti);
            ti = ((AssociationIdentifier) ti).getContext();
        }
        aiList.add(ti);
        return aiList;
    }

    /**
     * True when ai appears among the association contexts above ati, or when ati's immediate
     * association context appears in ai's own chain starting at ai itself; the second test matches
     * an ai nested deeper than the identifier's context.
     */
    private boolean _hasInContext(AttributeIdentifier ati,
            AssociationIdentifier ai) {
        boolean found = false;

        /* ---------------------------------------- */
        /* return if ai is in ati's context chain */
        /* ---------------------------------------- */
        TypeInstanceIdentifier tii = ati.getContext();

        while (!found && tii instanceof AssociationIdentifier) {
            if (ai.equals(tii))
                found = true;
            else
                tii = ((AssociationIdentifier) tii).getContext();
        }

        /* ---------------------------------------- */
        /* else return if ati is in ai's context chain */
        /* ---------------------------------------- */
        if (!found && ati.getContext() instanceof AssociationIdentifier) {
            tii = ai;
            AssociationIdentifier ai2 = (AssociationIdentifier) ati.getContext();

            while (!found && tii instanceof AssociationIdentifier) {
                if (ai2.equals(tii))
                    found = true;
                else
                    tii = ((AssociationIdentifier) tii).getContext();
            }
        }

        return found;
    }

    /**
     * For each index, mergedAtts[i] is the key in this node and updateAtts[i] the key read from
     * container. A missing local datum is inserted with the source state; for an existing one, a
     * positive compareFreshness result overwrites, zero overwrites only under the state rule
     * below, and a negative result keeps the local datum. Constraint and content errors are
     * swallowed per datum.
     */
    private void _merge(AttributeContainer container,
            AttributeIdentifier[] mergedAtts, AttributeIdentifier[] updateAtts) {
        for (int i = 0; i < mergedAtts.length; i++) {
            IeDatum datum = getDatum(mergedAtts[i]);
            if (datum == null) {
                try {
                    _put(mergedAtts[i], container.get(updateAtts[i]), container
                            .getState(updateAtts[i]));
                } catch (ConstraintException e) {
                } catch (IllegalContentException e) {
                }
            } else {
                /* ------------------------------------------------------- */
                /* If the current attribute is fresher, update last value */
                /* ------------------------------------------------------- */
                int compare = mergedAtts[i].compareFreshness(updateAtts[i]);
                if (compare > 0) {
                    try {
                        _put(mergedAtts[i], container.get(updateAtts[i]),
                                container.getState(updateAtts[i]));
                    } catch (ConstraintException e) {
                    } catch (IllegalContentException e) {
                    }
                }
                /* ------------------------------------------------------- */
                /* If the both are equivalent, sets state which is least stale
                 */
                /* ------------------------------------------------------- */
                else if (compare == 0) {
                    State state = container.getState(updateAtts[i]);
                    // On equal freshness the datum is overwritten when the source state compares
                    // at least as high as the local state in State ordering, equal states
                    // included.
                    if (state.compareTo(datum.getState()) >= 0) {
                        try {
                            _put(mergedAtts[i], container.get(updateAtts[i]),
                                    state);
                        } catch (ConstraintException e) {
                        } catch (IllegalContentException e) {
                        }
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @seecom.ptc.core.meta.common.AttributeContainer#containsTii(com.lorlevik.core.meta
     * .common.TypeInstanceIdentifier)
     */
    @Override
    public boolean containsTii(TypeInstanceIdentifier arg0) {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @seecom.ptc.core.meta.container.common.AttributeContainer#clone(com.lorlevik.
     * core.meta.common.AttributeTypeIdentifier[], boolean)
     */
    @Override
    public AttributeContainer clone(AttributeTypeIdentifier[] arg0, boolean arg1) {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lorlevik.core.meta.common.AttributeContainer#addReplacement(com.lorlevik.core.
     * meta.common.ElementIdentifier, com.lorlevik.core.meta.common.ElementIdentifier)
     */
    @Override
    public void addReplacement(ElementIdentifier arg0, ElementIdentifier arg1) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lorlevik.core.meta.container.common.AttributeContainer#clearReplacements()
     */
    @Override
    public void clearReplacements() {

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lorlevik.core.meta.common.AttributeContainer#getAttributeIdentifiers(com
     * .ptc.core.meta.common.TypeInstanceIdentifier)
     */
    @Override
    public AttributeIdentifier[] getAttributeIdentifiers(
            TypeInstanceIdentifier arg0) {
        return new AttributeIdentifier[0];
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lorlevik.core.meta.common.AttributeContainer#getAttributeIdentifiers(com
     * .ptc.core.meta.common.TypeInstanceIdentifier,
     * com.lorlevik.core.meta.container.common.State)
     */
    @Override
    public AttributeIdentifier[] getAttributeIdentifiers(
            TypeInstanceIdentifier arg0, State arg1) {
        return new AttributeIdentifier[0];
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lorlevik.core.meta.common.AttributeContainer#getIdentifier()
     */
    @Override
    public ElementIdentifier getIdentifier() {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @seecom.ptc.core.meta.common.AttributeContainer#getReplacements()
     */
    @Override
    @SuppressWarnings("UseOfObsoleteCollectionType")
    public HashMap getReplacements() {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lorlevik.core.meta.container.common.AttributeContainer#put(com.lorlevik.core.
     * meta.common.AttributeIdentifier, java.lang.Object,
     * com.lorlevik.core.meta.container.common.ConstraintContainer)
     */
    @Override
    public AttributeIdentifier put(AttributeIdentifier arg0, Object arg1,
            ConstraintContainer arg2) throws IllegalContentException,
            ConstraintException {
        return arg0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lorlevik.core.meta.container.common.AttributeContainer#remove(com.lorlevik.core
     * .meta.common.AttributeIdentifier,
     * com.lorlevik.core.meta.container.common.ConstraintContainer)
     */
    @Override
    public void remove(AttributeIdentifier arg0, ConstraintContainer arg1)
            throws ConstraintException {

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lorlevik.core.meta.container.common.AttributeContainer#remove(com.lorlevik.core
     * .meta.common.AttributeTypeIdentifier,
     * com.lorlevik.core.meta.container.common.ConstraintContainer)
     */
    @Override
    public void remove(AttributeTypeIdentifier arg0, ConstraintContainer arg1)
            throws ConstraintException {

    }

    /**
     * Hooks for populateContainer: addingAtt may replace an attribute, or skip it by returning
     * null, before its values are set, and addingValue may transform each value; an exception from
     * either ends the copy.
     */
    public interface AttributeContainerTranslator {
        public IeAtt addingAtt(IeAtt att, AttributeTypeIdentifier definition)
                throws Exception;

        public Object addingValue(IeAtt att, AttributeTypeIdentifier definition,
                Object value) throws Exception;
    }

    /**
     * A type is skipped when it descends from another listed type, so only types with no listed
     * ancestor are copied; the reference check a != b keeps a type from excluding itself.
     */
    private void populateContainer(AttributeContainer container,
            AttributeContainerTranslator translator) throws Exception {
        AttributeTypeIdentifier[] atis = container.getAttributeTypeIdentifiers();

        for (AttributeTypeIdentifier a : atis) {
            /*
             * we do not add inherited properties
             */
            for (AttributeTypeIdentifier b : atis) {
                if (a != b && a.isDescendedFrom(b)) {
                    a = null;
                    break;
                }
            }
            if (a != null) {
                populateAttribute(container, a, translator);
                // The source containers are assigned by reference after each copied attribute, so
                // this node shares them with container; if no type is copied they stay null.
                this.constraintContainer = container.getConstraintContainer();
                this.descriptorContainer = container.getDescriptorContainer();
            }
        }
    }

    private void populateAttribute(AttributeContainer container,
            AttributeTypeIdentifier ati,
            AttributeContainerTranslator translator) throws Exception {
        // Without a translator a plain attribute of type ati is used.
        IeAtt att = translator != null ? translator
                .addingAtt(new IeAtt(ati), ati) : new IeAtt(ati);
        if (att == null) {
            return;
        }

        AttributeIdentifier[] ais = container.getAttributeIdentifiers(ati);

        for (AttributeIdentifier ai : ais) {
            // Values are taken as container.get returns them, and a self-referencing function is
            // replaced by null, as in the map constructor.
            Object value = container.get(ai);
            if (value instanceof AttributeContainerFunction) {
                AttributeContainerFunction acf = (AttributeContainerFunction) value;
                /*
                 * assign the content all the way up recursive structures
                 */
                Object[] arguments = acf.getArgumentsRecursive();
                for (int j = 0; j < arguments.length; j++) {
                    if (arguments[j] instanceof AttributeIdentifier) {
                        if (ai.equals((AttributeIdentifier) arguments[j]))
                            value = null;
                    } else if (arguments[j] instanceof AttributeTypeIdentifier) {
                        if (ai.getDefinitionIdentifier().equals(
                                (AttributeTypeIdentifier) arguments[j])) {
                            value = null;
                        }
                    }
                }
            } else if (value instanceof AttributeTypeIdentifierSet) {
                // An AttributeTypeIdentifierSet value ends the method at once, so the remaining
                // identifiers and the addAtt call are skipped and this attribute is not added.
                return;
            }

            if (translator != null) {
                value = translator.addingValue(att, ati, value);
            }

            att.setContent(ai, value);
            // The source container's state is copied per identifier alongside the value.
            att.setState(ai, container.getState(ai));
        }
        addAtt(att);
    }

    public void replace(HashMap replacements) {
        // A null map does nothing; each entry's key and value must be TypeInstanceIdentifiers or
        // the cast throws ClassCastException.
        if (replacements != null) {
            for (Iterator it = replacements.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                replace((TypeInstanceIdentifier) entry.getKey(),
                        (TypeInstanceIdentifier) entry.getValue());
            }
        }
    }

    public void replace(TypeInstanceIdentifier target,
            TypeInstanceIdentifier replacement) {
    }

    public void mergeIgnoringState(AttributeContainer container) {
    }

    @Override
    public void merge(AttributeContainer arg0, AssociationIdentifier arg1, boolean arg2,
            boolean arg3) {

    }

    @Override
    public void merge(AttributeContainer arg0, AssociationIdentifier arg1, boolean arg2,
            boolean arg3, boolean arg4) {

    }

    @Override
    public void merge(AttributeContainer arg0, boolean arg1, boolean arg2) {

    }

}
