/*
 * Stores constraint data by ConstraintIdentifier in two maps, one for enabled and one for disabled
 * constraints, plus a third map that records each identifier's State and can keep a DELETED entry
 * after its data is gone. Writes go through _put, which works out the next State from the current
 * one unless a State is given; merge uses the same path to fold in another container by freshness
 * and State. Queries scan the enabled map, the disabled map or both, chosen by an int enabledState
 * of 0, 1 or 2. They filter by type, context, State, or by a ConstraintBindingRule loaded by class
 * name through reflection. Copies come from clone, cloneWithNewAttributeIdentifier and extract,
 * and serialization writes a version tag and then the four fields in an order that readExternal
 * must match.
 */
package com.lorvitec.object;

import com.lorvitec.log.LogWriter;
import com.lorvitec.util.IEMessage;
import com.lorlevik.core.meta.common.ApplicationIdentifier;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.ConstraintIdentifier;
import com.lorlevik.core.meta.common.ConstraintTypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainer;
import com.lorlevik.core.meta.container.common.AttributeMappedConstraintRule;
import com.lorlevik.core.meta.container.common.ConstraintBindingRule;
import com.lorlevik.core.meta.container.common.ConstraintContainer;
import com.lorlevik.core.meta.container.common.ConstraintData;
import com.lorlevik.core.meta.container.common.ConstraintEnforcementRule;
import com.lorlevik.core.meta.container.common.DescriptorContainer;
import com.lorlevik.core.meta.container.common.IllegalContentException;
import com.lorlevik.core.meta.container.common.State;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The methods here keep each identifier in at most one of enabledMap and disabledMap, and most
 * queries dereference the stateMap entry of every identifier found in either map, so each such
 * identifier must have a state entry.
 */
public class IeConstraintContainer implements ConstraintContainer,
        Externalizable {

    /**
     * Guards the class itself in the stream; the layout of the externalized fields is checked
     * separately through _serialVersion.
     */
    static final long serialVersionUID = 4186961343662288619L;
    /**
     * Resource bundle name that IEMessage uses to build the localized error text thrown by
     * readExternal.
     */
    protected static String RESOURCE = "com.lorvitec.util.IEResource";

    /**
     * Maps ConstraintIdentifier to ConstraintData for enabled constraints; a value may be null
     * when the content is uninitialized.
     */
    private HashMap enabledMap;
    /**
     * Same shape as enabledMap but for disabled constraints; an identifier moves between the two
     * maps through setEnabled.
     */
    private HashMap disabledMap;
    /**
     * Maps ConstraintIdentifier to State for identifiers in either data map, and also for
     * identifiers that kept only a DELETED marker after their data was removed.
     */
    private HashMap stateMap;
    /**
     * May be null after the public two-map constructor; merge creates one on demand, while extract
     * and clone pass this reference or its clone along.
     */
    private DescriptorContainer descriptorContainer;

    /**
     * Written first by writeExternal and compared verbatim by readExternal, so a stream with any
     * other tag is rejected.
     */
    private static final String _serialVersion = "6.0";

    @Override
    public void readExternal(ObjectInput input) throws IOException,
            ClassNotFoundException {
        // The tag must be read before the fields, because writeExternal writes it first.
        String serialVersion = (String) input.readObject();
        // On a mismatch the exception is thrown before any field is assigned, so the object keeps
        // its earlier contents.
        if (!serialVersion.equals(_serialVersion)) {
            // Message key "191" takes the class name, the tag found in the stream and the expected
            // tag as arguments.
            throw new IOException(new IEMessage(
                    RESOURCE,
                    "191",
                    new Object[] { "IeConstraintContainer", serialVersion,
                            _serialVersion }).getLocalizedMessage());
        }

        // The reads mirror the write order in writeExternal exactly; a stream holding other types
        // in these slots fails the casts with ClassCastException.
        this.enabledMap = (HashMap) input.readObject();
        this.disabledMap = (HashMap) input.readObject();
        this.stateMap = (HashMap) input.readObject();
        this.descriptorContainer = (DescriptorContainer) input.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        // The tag comes first so the reader can reject a foreign layout before touching any field.
        output.writeObject(_serialVersion);

        output.writeObject(this.enabledMap);
        output.writeObject(this.disabledMap);
        output.writeObject(this.stateMap);
        output.writeObject(this.descriptorContainer);
    }

    /**
     * Starts empty with small maps and a fresh IeDescriptorContainer, so getDescriptorContainer
     * never returns null for a container built this way.
     */
    public IeConstraintContainer() {
        this.enabledMap = new HashMap(4);
        this.disabledMap = new HashMap(4);
        this.stateMap = new HashMap(4);

        this.descriptorContainer = new IeDescriptorContainer();
    }

    /**
     * Builds a container in which every entry is enabled, from a data map and optional states;
     * disabledMap stays empty and descriptorContainer stays null. Example: map {a:d1, b:d2} with
     * stateMap {b:DELETED} gives enabledMap {a:d1} and stateMap {a:UNCHANGED, b:DELETED}.
     */
    public IeConstraintContainer(HashMap map, HashMap stateMap) {
        this.enabledMap = new HashMap();
        this.disabledMap = new HashMap();
        this.stateMap = new HashMap();
        // A null argument is treated as an empty map, so passing null for both yields an empty
        // container.
        if (map == null) {
            map = new HashMap();
        }
        if (stateMap == null) {
            stateMap = new HashMap();
        }
        // Only keys of the data map are visited, so states given for keys that are absent from it
        // are ignored.
        Iterator keys = map.entrySet().iterator();
        while (keys.hasNext()) {
            Map.Entry entry = (Map.Entry) keys.next();
            Object key = entry.getKey();
            // The parameter stateMap shadows the field here: lookups read the caller's states
            // while the puts below go to this.stateMap.
            State tempState = (State) stateMap.get(key);
            // A key without a given State is taken as UNCHANGED content.
            if (tempState == null) {
                tempState = State.UNCHANGED;
            }
            this.stateMap.put(key, tempState);
            // A DELETED key keeps its state entry but gets no data entry, matching how _put and
            // remove store deletions.
            if (!tempState.equals(State.DELETED)) {
                this.enabledMap.put(key, entry.getValue());
            }
        }
    }

    /**
     * Adopts the given maps and descriptor container by reference without copying; clone relies on
     * this by passing in its own copies.
     */
    protected IeConstraintContainer(HashMap enabled, HashMap disabled,
            HashMap state, DescriptorContainer dcont) {
        this.enabledMap = enabled;
        this.disabledMap = disabled;
        this.stateMap = state;
        this.descriptorContainer = dcont;
    }

    /**
     * Collects the distinct definition identifiers of every constraint in both data maps;
     * identifiers that survive only as DELETED state entries do not contribute, and the array
     * order follows HashSet iteration.
     */
    public ConstraintTypeIdentifier[] getConstraintTypeIdentifiers() {
        HashSet temp = new HashSet();
        Iterator itr = this.enabledMap.keySet().iterator();
        while (itr.hasNext()) {
            temp.add(((ConstraintIdentifier) itr.next())
                    .getDefinitionIdentifier());
        }
        itr = this.disabledMap.keySet().iterator();
        while (itr.hasNext()) {
            temp.add(((ConstraintIdentifier) itr.next())
                    .getDefinitionIdentifier());
        }
        return (ConstraintTypeIdentifier[]) temp
                .toArray(new ConstraintTypeIdentifier[temp.size()]);
    }

    // enabledState: 0 = disabled, 1 = enabled, anything else = both
    public ConstraintIdentifier[] getConstraintIdentifiers(int enabledState) {
        // Unlike the filtered overloads below, any value other than 0 and 1 reaches the default
        // branch and returns both groups.
        switch (enabledState) {
        case 1:
            return (ConstraintIdentifier[]) this.enabledMap
                    .keySet()
                    .toArray(
                            new ConstraintIdentifier[this.enabledMap.size()]);
        case 0:
            return (ConstraintIdentifier[]) this.disabledMap
                    .keySet()
                    .toArray(
                            new ConstraintIdentifier[this.disabledMap.size()]);
        default:
            ConstraintIdentifier[] temp1 = (ConstraintIdentifier[]) this.enabledMap
                    .keySet().toArray(
                            new ConstraintIdentifier[this.enabledMap.size()]);
            // The target array is sized for both groups. Example: 2 disabled and 3 enabled give
            // length 5, toArray fills slots 0 and 1 with disabled keys and, by the
            // Collection.toArray contract, sets slot 2 to null, and the copy below then writes the
            // enabled keys into slots 2 to 4.
            ConstraintIdentifier[] temp2 = (ConstraintIdentifier[]) this.disabledMap
                    .keySet().toArray(
                            new ConstraintIdentifier[temp1.length
                                    + this.disabledMap.size()]);
            // Writes the enabled keys right after the disabled ones, overwriting the null marker
            // that toArray left at index disabledMap.size().
            System.arraycopy(temp1, 0, temp2, this.disabledMap.size(),
                    temp1.length);
            return temp2;
        }
    }

    /**
     * Returns the identifiers whose binding rule says it applies to the attribute container and
     * primary attribute, scanning the maps selected by enabledState; the result is a set, so no
     * identifier repeats.
     */
    public ConstraintIdentifier[] getConstraintIdentifiers(
            AttributeContainer attrContainer, AttributeIdentifier primary,
            int enabledState) {
        HashSet temp = new HashSet();
        boolean continueProcessing = true;
        // Only 0, 1 and 2 match a case; any other value skips every scan and returns an empty
        // array.
        switch (enabledState) {
        case 2:
            // both: fall through into the enabled and then the disabled case
            continueProcessing = false;
        case 1:
            Iterator itr = this.enabledMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry thisEntry = (Map.Entry) itr.next();
                ConstraintIdentifier thisId = (ConstraintIdentifier) thisEntry
                        .getKey();
                // getCBR builds a fresh rule instance for every entry without caching; a class
                // that fails to load is logged there and the entry is skipped.
                ConstraintBindingRule cbr = IeConstraintContainer
                        .getCBR(thisId.getBindingRuleClassname());
                if (cbr != null) {
                    // Null data still reaches the rule as null binding data, so the rule itself
                    // decides whether uninitialized entries apply.
                    ConstraintData cd = (ConstraintData) thisEntry.getValue();
                    if (cbr.appliesTo(attrContainer, primary,
                            (cd == null) ? null : cd.getBindingRuleData())) {
                        temp.add(thisId);
                    }
                }
            }
            // With enabledState 1 this break ends the method before the disabled scan; with 2 the
            // flag is false and execution falls into case 0.
            if (continueProcessing) {
                break;
            }
        case 0:
            itr = this.disabledMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry thisEntry = (Map.Entry) itr.next();
                ConstraintIdentifier thisId = (ConstraintIdentifier) thisEntry
                        .getKey();
                ConstraintBindingRule cbr = IeConstraintContainer
                        .getCBR(thisId.getBindingRuleClassname());
                if (cbr != null) {
                    ConstraintData cd = (ConstraintData) thisEntry.getValue();
                    if (cbr.appliesTo(attrContainer, primary,
                            (cd == null) ? null : cd.getBindingRuleData())) {
                        temp.add(thisId);
                    }
                }
            }
        }
        return (ConstraintIdentifier[]) temp
                .toArray(new ConstraintIdentifier[temp.size()]);
    }

    /**
     * Resolves the attribute to its definition identifier, which must be an
     * AttributeTypeIdentifier or the cast throws ClassCastException, and then filters by binding
     * rule as the type overload does.
     */
    public ConstraintIdentifier[] getConstraintIdentifiers(
            AttributeIdentifier attributeIdentifier, int enabledState) {
        // A null attribute matches nothing and gives an empty array, which also makes setEnabled
        // with a null attribute a no-op.
        if (attributeIdentifier == null) {
            return new ConstraintIdentifier[0];
        }
        return getConstraintIdentifiers((AttributeTypeIdentifier) attributeIdentifier
                .getDefinitionIdentifier(), enabledState);
    }

    /**
     * Same fall-through scheme as the attribute-container overload, but the rule is also given the
     * association identifier.
     */
    public ConstraintIdentifier[] getConstraintIdentifiers(
            AttributeContainer attrContainer,
            AssociationIdentifier associationIdentifier,
            AttributeTypeIdentifier primary, int enabledState) {
        HashSet temp = new HashSet();
        boolean continueProcessing = true;
        switch (enabledState) {
        case 2:
            continueProcessing = false;
        case 1:
            Iterator itr = this.enabledMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry thisEntry = (Map.Entry) itr.next();
                ConstraintIdentifier thisId = (ConstraintIdentifier) thisEntry
                        .getKey();
                ConstraintBindingRule cbr = IeConstraintContainer
                        .getCBR(thisId.getBindingRuleClassname());
                if (cbr != null) {
                    ConstraintData cd = (ConstraintData) thisEntry.getValue();
                    // Null data is passed to the rule as null binding data, as in the overload
                    // without an association.
                    if (cbr.appliesTo(attrContainer, associationIdentifier,
                            primary, (cd == null) ? null : cd
                                    .getBindingRuleData())) {
                        temp.add(thisId);
                    }
                }
            }
            if (continueProcessing) {
                break;
            }
        case 0:
            itr = this.disabledMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry thisEntry = (Map.Entry) itr.next();
                ConstraintIdentifier thisId = (ConstraintIdentifier) thisEntry
                        .getKey();
                ConstraintBindingRule cbr = IeConstraintContainer
                        .getCBR(thisId.getBindingRuleClassname());
                if (cbr != null) {
                    ConstraintData cd = (ConstraintData) thisEntry.getValue();
                    if (cbr.appliesTo(attrContainer, associationIdentifier,
                            primary, (cd == null) ? null : cd
                                    .getBindingRuleData())) {
                        temp.add(thisId);
                    }
                }
            }
        }
        return (ConstraintIdentifier[]) temp
                .toArray(new ConstraintIdentifier[temp.size()]);
    }

    /**
     * Filters by binding rules for an attribute type; unlike the attribute-container overloads, an
     * entry with null data is skipped without asking its rule.
     */
    public ConstraintIdentifier[] getConstraintIdentifiers(
            AttributeTypeIdentifier typeIdentifier, int enabledState) {
        HashSet temp = new HashSet();
        boolean continueProcessing = true;
        switch (enabledState) {
        case 2:
            continueProcessing = false;
        case 1:
            Iterator itr = this.enabledMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry thisEntry = (Map.Entry) itr.next();
                ConstraintIdentifier thisId = (ConstraintIdentifier) thisEntry
                        .getKey();
                ConstraintBindingRule cbr;
                try {
                    // The rule class is loaded and instantiated anew for each entry; the three
                    // caught reflection exceptions are logged and scanning moves on to the next
                    // entry.
                    cbr = (ConstraintBindingRule) Class.forName(
                            thisId.getBindingRuleClassname()).newInstance();
                    ConstraintData cd = (ConstraintData) thisEntry.getValue();
                    if ((cd != null)
                            && cbr.appliesTo(typeIdentifier,
                                    cd.getBindingRuleData())) {
                        temp.add(thisId);
                    }
                } catch (ClassNotFoundException crnfe) {
                    // Logging goes to the shared LogWriter under the "error" category; no
                    // exception leaves the method for these three cases.
                    LogWriter.log.println("error", crnfe);
                } catch (InstantiationException ie) {
                    LogWriter.log.println("error", ie);
                } catch (IllegalAccessException iae) {
                    LogWriter.log.println("error", iae);
                }
            }
            // As in the other overloads, 1 stops here and 2 continues into the disabled scan.
            if (continueProcessing) {
                break;
            }
        case 0:
            itr = this.disabledMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry thisEntry = (Map.Entry) itr.next();
                ConstraintIdentifier thisId = (ConstraintIdentifier) thisEntry
                        .getKey();
                ConstraintBindingRule cbr;
                try {
                    cbr = (ConstraintBindingRule) Class.forName(
                            thisId.getBindingRuleClassname()).newInstance();
                    ConstraintData cd = (ConstraintData) thisEntry.getValue();
                    if ((cd != null)
                            && cbr.appliesTo(typeIdentifier,
                                    cd.getBindingRuleData())) {
                        temp.add(thisId);
                    }
                } catch (ClassNotFoundException crnfe) {
                    LogWriter.log.println("error", crnfe);
                } catch (InstantiationException ie) {
                    LogWriter.log.println("error", ie);
                } catch (IllegalAccessException iae) {
                    LogWriter.log.println("error", iae);
                }
            }
        }
        return (ConstraintIdentifier[]) temp
                .toArray(new ConstraintIdentifier[temp.size()]);
    }

    /**
     * Matches identifiers whose definition identifier equals typeId, with no reflection involved;
     * identifiers with only a DELETED state entry are never found because only the data maps are
     * scanned.
     */
    public ConstraintIdentifier[] getConstraintIdentifiers(
            ConstraintTypeIdentifier typeId, int enabledState) {
        HashSet temp = new HashSet();
        boolean continueProcessing = true;
        switch (enabledState) {
        case 2:
            continueProcessing = false;
        case 1:
            Iterator i = this.enabledMap.keySet().iterator();
            while (i.hasNext()) {
                ConstraintIdentifier ci = (ConstraintIdentifier) i.next();
                if (ci.getDefinitionIdentifier().equals(typeId)) {
                    temp.add(ci);
                }
            }
            if (continueProcessing) {
                break;
            }
        case 0:
            i = this.disabledMap.keySet().iterator();
            while (i.hasNext()) {
                ConstraintIdentifier ci = (ConstraintIdentifier) i.next();
                if (ci.getDefinitionIdentifier().equals(typeId)) {
                    temp.add(ci);
                }
            }
        }
        return (ConstraintIdentifier[]) temp
                .toArray(new ConstraintIdentifier[temp.size()]);
    }

    /**
     * Matches identifiers whose context equals the given application identifier, scanning the maps
     * chosen by enabledState with the same fall-through as above.
     */
    public ConstraintIdentifier[] getConstraintIdentifiersByContext(
            ApplicationIdentifier applicationIdentifier, int enabledState) {
        HashSet temp = new HashSet();
        boolean continueProcessing = true;
        switch (enabledState) {
        case 2:
            continueProcessing = false;
        case 1:
            Iterator i = this.enabledMap.keySet().iterator();
            while (i.hasNext()) {
                ConstraintIdentifier ci = (ConstraintIdentifier) i.next();
                if (ci.getContext().equals(applicationIdentifier)) {
                    temp.add(ci);
                }
            }
            if (continueProcessing) {
                break;
            }
        case 0:
            i = this.disabledMap.keySet().iterator();
            while (i.hasNext()) {
                ConstraintIdentifier ci = (ConstraintIdentifier) i.next();
                if (ci.getContext().equals(applicationIdentifier)) {
                    temp.add(ci);
                }
            }
        }
        return (ConstraintIdentifier[]) temp
                .toArray(new ConstraintIdentifier[temp.size()]);
    }

    /**
     * Both the definition identifier and the context must match; any enabledState other than 0, 1
     * or 2 gives an empty array.
     */
    public ConstraintIdentifier[] getConstraintIdentifiersByContext(
            ApplicationIdentifier applicationIdentifier,
            ConstraintTypeIdentifier typeId, int enabledState) {
        HashSet temp = new HashSet();
        boolean continueProcessing = true;
        switch (enabledState) {
        case 2:
            continueProcessing = false;
        case 1:
            Iterator i = this.enabledMap.keySet().iterator();
            while (i.hasNext()) {
                ConstraintIdentifier ci = (ConstraintIdentifier) i.next();
                if (ci.getDefinitionIdentifier().equals(typeId)
                        && ci.getContext().equals(applicationIdentifier)) {
                    temp.add(ci);
                }
            }
            if (continueProcessing) {
                break;
            }
        case 0:
            i = this.disabledMap.keySet().iterator();
            while (i.hasNext()) {
                ConstraintIdentifier ci = (ConstraintIdentifier) i.next();
                if (ci.getDefinitionIdentifier().equals(typeId)
                        && ci.getContext().equals(applicationIdentifier)) {
                    temp.add(ci);
                }
            }
        }
        return (ConstraintIdentifier[]) temp
                .toArray(new ConstraintIdentifier[temp.size()]);
    }

    /**
     * Looks in enabledMap first and then in disabledMap; null means the identifier is unknown,
     * survives only as DELETED, or holds null data.
     */
    public ConstraintData get(ConstraintIdentifier identifier) {
        ConstraintData temp = (ConstraintData) this.enabledMap.get(identifier);
        if (temp == null) {
            temp = (ConstraintData) this.disabledMap.get(identifier);
        }
        return temp;
    }

    public ConstraintData[] get(ConstraintTypeIdentifier typeIdentifier) {

        // The value 2 selects both data maps in the ConstraintTypeIdentifier overload.
        ConstraintIdentifier[] tempIds = getConstraintIdentifiers(
                typeIdentifier, 2);
        int numIds = tempIds.length;
        // Slot order follows the identifier array, which comes from a HashSet; a slot is null
        // where the stored data is null.
        ConstraintData[] ret = new ConstraintData[numIds];
        for (int i = 0; i < numIds; i++) {
            ret[i] = get(tempIds[i]);
        }
        return ret;
    }

    /**
     * Passing no State lets _put derive the next State from the current one, as traced on _put.
     */
    public void put(ConstraintIdentifier identifier, ConstraintData value)
            throws IllegalContentException {

        _put(identifier, value, null);
    }

    /**
     * Moves every entry between the two maps while leaving stateMap untouched, so only enablement
     * changes, never the State.
     */
    public void setEnabled(boolean enabled) {
        HashMap fromMap, toMap;
        if (enabled) {
            fromMap = this.disabledMap;
            toMap = this.enabledMap;
        } else {
            fromMap = this.enabledMap;
            toMap = this.disabledMap;
        }
        // Copying first and clearing afterwards avoids changing fromMap while its entry set is
        // being iterated.
        Iterator itr = fromMap.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry thisEntry = (Map.Entry) itr.next();
            toMap.put(thisEntry.getKey(), thisEntry.getValue());
        }
        // Clearing after the copy keeps the invariant that an identifier sits in only one of the
        // two data maps.
        fromMap.clear();
    }

    /**
     * Moves only the constraints whose binding rule applies to the attribute's type, leaving other
     * entries where they are.
     */
    public void setEnabled(boolean enabled,
            AttributeIdentifier attributeIdentifier) {
        HashMap fromMap, toMap;
        ConstraintIdentifier[] tempIds;
        // The identifiers are looked up in the source map only, with 0 when enabling and 1 when
        // disabling, so entries already in the target map are never touched.
        if (enabled) {
            fromMap = this.disabledMap;
            toMap = this.enabledMap;
            tempIds = getConstraintIdentifiers(attributeIdentifier, 0);
        } else {
            fromMap = this.enabledMap;
            toMap = this.disabledMap;
            tempIds = getConstraintIdentifiers(attributeIdentifier, 1);
        }
        for (int i = 0; i < tempIds.length; i++) {
            // The value is read from fromMap before the remove that follows, so the data travels
            // with its identifier.
            toMap.put(tempIds[i], fromMap.get(tempIds[i]));
            fromMap.remove(tempIds[i]);
        }
    }

    /**
     * Moves a single identifier between the maps; an identifier that is unknown or already in the
     * target map leaves both maps unchanged.
     */
    public void setEnabled(boolean enabled, ConstraintIdentifier identifier) {
        HashMap fromMap, toMap;
        if (enabled) {
            fromMap = this.disabledMap;
            toMap = this.enabledMap;
        } else {
            fromMap = this.enabledMap;
            toMap = this.disabledMap;
        }
        // HashMap.get returns null both for a missing key and for a stored null, so an entry with
        // null data is not moved by this method.
        Object value = fromMap.get(identifier);
        if (value != null) {
            toMap.put(identifier, value);
            fromMap.remove(identifier);
        }
    }

    /**
     * Expects the identifier to have a state entry; the lookup result is dereferenced without a
     * null check, so an identifier without one throws NullPointerException.
     */
    public void remove(ConstraintIdentifier identifier) {
        State currentState = (State) stateMap.get(identifier);
        if (currentState.equals(State.DEFAULT)
                || currentState.equals(State.DELETED)) {
            if (currentState.equals(State.UNCHANGED)
                    || currentState.equals(State.CHANGED)) {
                stateMap.put(identifier, State.DELETED);
            }
        } else {
            // The data is removed from both maps without checking which one holds it; removing a
            // key that is absent has no effect.
            this.enabledMap.remove(identifier);
            this.disabledMap.remove(identifier);

            // Only NEW and UNINITIALIZED entries also lose their state entry. UNCHANGED and
            // CHANGED ones keep it in stateMap, marked DELETED.
            if (currentState.equals(State.UNINITIALIZED)
                    || currentState.equals(State.NEW)) {
                stateMap.remove(identifier);
            } else if (currentState.equals(State.UNCHANGED)
                    || currentState.equals(State.CHANGED)) {
                stateMap.put(identifier, State.DELETED);
            }
        }
    }

    /**
     * Only presence in enabledMap counts, so disabled, DELETED-only and unknown identifiers all
     * give false.
     */
    public boolean isEnabled(ConstraintIdentifier identifier) {
        return this.enabledMap.containsKey(identifier);
    }

    /**
     * These six context wrappers each fix one State and delegate to
     * getConstraintIdentifiersByContextAndState, which also applies the context filter.
     */
    public ConstraintIdentifier[] getConstraintIdentifiersWithNewContent(
            ApplicationIdentifier applicationIdentifier, int enabledState) {
        return getConstraintIdentifiersByContextAndState(applicationIdentifier,
                State.NEW, enabledState);
    }

    public ConstraintIdentifier[] getConstraintIdentifiersWithChangedContent(
            ApplicationIdentifier applicationIdentifier, int enabledState) {
        return getConstraintIdentifiersByContextAndState(applicationIdentifier,
                State.CHANGED, enabledState);
    }

    public ConstraintIdentifier[] getConstraintIdentifiersWithUnchangedContent(
            ApplicationIdentifier applicationIdentifier, int enabledState) {
        return getConstraintIdentifiersByContextAndState(applicationIdentifier,
                State.UNCHANGED, enabledState);
    }

    /**
     * For DELETED the callee forces enabledState to 2, so the value passed here has no effect.
     */
    public ConstraintIdentifier[] getConstraintIdentifiersWithDeletedContent(
            ApplicationIdentifier applicationIdentifier, int enabledState) {
        return getConstraintIdentifiersByContextAndState(applicationIdentifier,
                State.DELETED, enabledState);
    }

    public ConstraintIdentifier[] getConstraintIdentifiersWithUninitializedContent(
            ApplicationIdentifier applicationIdentifier, int enabledState) {
        return getConstraintIdentifiersByContextAndState(applicationIdentifier,
                State.UNINITIALIZED, enabledState);
    }

    public ConstraintIdentifier[] getConstraintIdentifiersWithDefaultContent(
            ApplicationIdentifier applicationIdentifier, int enabledState) {
        return getConstraintIdentifiersByContextAndState(applicationIdentifier,
                State.DEFAULT, enabledState);
    }

    /**
     * These six wrappers drop the context filter and delegate to getConstraintIdentifiersByState
     * with a fixed State.
     */
    public ConstraintIdentifier[] getConstraintIdentifiersWithNewContent(
            int enabledState) {
        return getConstraintIdentifiersByState(State.NEW, enabledState);
    }

    public ConstraintIdentifier[] getConstraintIdentifiersWithChangedContent(
            int enabledState) {
        return getConstraintIdentifiersByState(State.CHANGED, enabledState);
    }

    public ConstraintIdentifier[] getConstraintIdentifiersWithUnchangedContent(
            int enabledState) {
        return getConstraintIdentifiersByState(State.UNCHANGED, enabledState);
    }

    /**
     * As with the context variant, DELETED ignores enabledState and searches the state map as a
     * whole.
     */
    public ConstraintIdentifier[] getConstraintIdentifiersWithDeletedContent(
            int enabledState) {
        return getConstraintIdentifiersByState(State.DELETED, enabledState);
    }

    public ConstraintIdentifier[] getConstraintIdentifiersWithUninitializedContent(
            int enabledState) {
        return getConstraintIdentifiersByState(
                State.UNINITIALIZED, enabledState);
    }

    public ConstraintIdentifier[] getConstraintIdentifiersWithDefaultContent(
            int enabledState) {
        return getConstraintIdentifiersByState(State.DEFAULT, enabledState);
    }

    /**
     * Folds another container into this one entry by entry, letting fresher or later-stated
     * incoming content win, and then merges the descriptor containers.
     */
    public void merge(ConstraintContainer custom) {

        // On a container of this class, a null State with 2 returns every identifier in its state
        // map, DELETED ones included, so deletions propagate too.
        ConstraintIdentifier[] identifiers = custom
                .getConstraintIdentifiersByState(null, 2);
        for (int i = 0; i < identifiers.length; i++) {
            // An identifier unknown here is taken over with custom's data and State; _put places
            // such an identifier in enabledMap unless its State is DELETED, whatever its
            // enablement in custom.
            if (!this.stateMap.containsKey(identifiers[i])) {
                // An IllegalContentException from _put is caught and the loop goes on to the next
                // identifier.
                try {
                    _put(identifiers[i], custom.get(identifiers[i]), custom
                            .getState(identifiers[i]));
                } catch (IllegalContentException ice) {
                }
            } else {
                // The stored key object is found by a linear scan because an equal key can carry
                // different freshness, and a HashMap lookup returns only the value, not the stored
                // key.
                ConstraintIdentifier currentId = null;
                Iterator itr = stateMap.keySet().iterator();
                while ((currentId == null) && itr.hasNext()) {
                    ConstraintIdentifier nextId = (ConstraintIdentifier) itr
                            .next();
                    if (nextId.equals(identifiers[i])) {
                        currentId = nextId;
                    }
                }
                // Fresher incoming content replaces both data and State outright, including a
                // DELETED State, which removes the data here.
                if (identifiers[i].compareFreshness(currentId) > 0) {
                    try {
                        _put(identifiers[i], custom.get(identifiers[i]), custom
                                .getState(identifiers[i]));
                    } catch (IllegalContentException ice) {
                    }
                } else if (identifiers[i].compareFreshness(currentId) == 0) {
                    // At equal freshness the incoming State wins when it compares at least equal
                    // to the current one, so ties go to custom.
                    State incomingState = custom.getState(identifiers[i]);
                    if (incomingState.compareTo((State) stateMap
                            .get(identifiers[i])) >= 0) {
                        try {
                            _put(identifiers[i], custom.get(identifiers[i]),
                                    incomingState);
                        } catch (IllegalContentException ice) {
                        }
                    }
                }
            }
        }
        // The public two-map constructor leaves descriptorContainer null, so one is created before
        // merging into it.
        if (this.descriptorContainer == null) {
            this.descriptorContainer = new IeDescriptorContainer(new HashMap());
        }
        // The other container's descriptors are merged after all constraint entries have been
        // processed.
        this.descriptorContainer.merge(custom.getDescriptorContainer());
    }

    /**
     * Keeps only the identifiers whose type appears in typesToFilter and removes all others from
     * all three maps; an empty array removes everything. Example: types {T1} with identifiers a of
     * T1 and b of T2 removes b.
     */
    public void filter(ConstraintTypeIdentifier[] typesToFilter) {
        Vector removals = new Vector();
        // Walking stateMap also reaches identifiers that survive only as DELETED state entries.
        Iterator itr = this.stateMap.keySet().iterator();
        while (itr.hasNext()) {
            ConstraintIdentifier identifier = (ConstraintIdentifier) itr.next();
            boolean ok = true;
            ConstraintTypeIdentifier typeId = (ConstraintTypeIdentifier) identifier
                    .getDefinitionIdentifier();
            // The loop stops at the first matching type, leaving ok false so the identifier is
            // kept.
            for (int i = 0; ok && (i < typesToFilter.length); i++) {
                ok = !typesToFilter[i].equals(typeId);
            }
            // ok still true means no listed type matched, so the identifier is queued for removal.
            if (ok) {
                removals.addElement(identifier);
            }
        }
        // Removals run after the scan because changing stateMap while iterating its key set would
        // throw ConcurrentModificationException.
        Enumeration enumer = removals.elements();
        while (enumer.hasMoreElements()) {
            ConstraintIdentifier thisId = (ConstraintIdentifier) enumer
                    .nextElement();
            this.enabledMap.remove(thisId);
            this.disabledMap.remove(thisId);
            this.stateMap.remove(thisId);
        }
    }

    /**
     * Returns the identifiers in the scope chosen by enabledState whose State equals the given
     * one; a null State matches every State in that scope.
     */
    public ConstraintIdentifier[] getConstraintIdentifiersByState(State state,
            int enabledState) {
        HashSet temp = new HashSet();
        // DELETED identifiers have no data entry, so only stateMap can find them and the scope is
        // forced to both.
        if ((state != null) && state.equals(State.DELETED)) {
            enabledState = 2;
        }
        switch (enabledState) {
        case 0:
            // Without a State the whole key set of the chosen map is returned directly, skipping
            // the state lookups.
            if (state == null) {
                return (ConstraintIdentifier[]) this.disabledMap
                        .keySet().toArray(
                                new ConstraintIdentifier[this.disabledMap.size()]);
            }
            Iterator i = this.disabledMap.keySet().iterator();
            while (i.hasNext()) {
                ConstraintIdentifier identifier = (ConstraintIdentifier) i
                        .next();
                // Each data key must have a state entry here, or equals is called on null and
                // throws NullPointerException.
                if (this.stateMap.get(identifier).equals(state)) {
                    temp.add(identifier);
                }
            }
            break;
        case 1:
            if (state == null) {
                return (ConstraintIdentifier[]) this.enabledMap
                        .keySet().toArray(
                                new ConstraintIdentifier[this.enabledMap.size()]);
            }
            i = this.enabledMap.keySet().iterator();
            while (i.hasNext()) {
                ConstraintIdentifier identifier = (ConstraintIdentifier) i
                        .next();
                if (this.stateMap.get(identifier).equals(state)) {
                    temp.add(identifier);
                }
            }
            break;
        // The combined scope reads stateMap itself, so it also covers DELETED identifiers; values
        // other than 0, 1 and 2 match no case and return an empty array.
        case 2:
            if (state == null) {
                return (ConstraintIdentifier[]) this.stateMap.keySet()
                        .toArray(
                                new ConstraintIdentifier[this.stateMap.size()]);
            }
            i = this.stateMap.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                if (entry.getValue().equals(state)) {
                    temp.add(entry.getKey());
                }
            }
        }
        return (ConstraintIdentifier[]) temp
                .toArray(new ConstraintIdentifier[temp.size()]);
    }

    /**
     * Same scopes as the overload without a type, also requiring the definition identifier to
     * equal typeIdentifier; here the State must not be null, since equals is called on it.
     */
    public ConstraintIdentifier[] getConstraintIdentifiersByState(
            ConstraintTypeIdentifier typeIdentifier, State state, int enabledState) {
        HashSet temp = new HashSet();
        // DELETED again widens the scan to stateMap, where deleted identifiers are the only ones
        // without a data entry.
        if (state.equals(State.DELETED)) {
            enabledState = 2;
        }
        switch (enabledState) {
        case 0:
            Iterator i = this.disabledMap.keySet().iterator();
            while (i.hasNext()) {
                ConstraintIdentifier identifier = (ConstraintIdentifier) i
                        .next();
                if (this.stateMap.get(identifier).equals(state)
                        && identifier.getDefinitionIdentifier().equals(
                                typeIdentifier)) {
                    temp.add(identifier);
                }
            }
            break;
        case 1:
            i = this.enabledMap.keySet().iterator();
            while (i.hasNext()) {
                ConstraintIdentifier identifier = (ConstraintIdentifier) i
                        .next();
                if (this.stateMap.get(identifier).equals(state)
                        && identifier.getDefinitionIdentifier().equals(
                                typeIdentifier)) {
                    temp.add(identifier);
                }
            }
            break;
        case 2:
            i = this.stateMap.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                ConstraintIdentifier identifier = (ConstraintIdentifier) entry
                        .getKey();
                if (entry.getValue().equals(state)
                        && identifier.getDefinitionIdentifier().equals(
                                typeIdentifier)) {
                    temp.add(identifier);
                }
            }
        }
        return (ConstraintIdentifier[]) temp
                .toArray(new ConstraintIdentifier[temp.size()]);
    }

    /**
     * Same scopes as getConstraintIdentifiersByState, also requiring the identifier's context to
     * equal applicationIdentifier; a null State throws NullPointerException at the check below.
     */
    public ConstraintIdentifier[] getConstraintIdentifiersByContextAndState(
            ApplicationIdentifier applicationIdentifier, State state,
            int enabledState) {
        HashSet temp = new HashSet();
        // DELETED forces the stateMap scan, so the enabledState passed by the DELETED wrappers is
        // ignored.
        if (state.equals(State.DELETED)) {
            enabledState = 2;
        }
        switch (enabledState) {
        case 0:
            Iterator i = this.disabledMap.keySet().iterator();
            while (i.hasNext()) {
                ConstraintIdentifier identifier = (ConstraintIdentifier) i
                        .next();
                if (this.stateMap.get(identifier).equals(state)
                        && identifier.getContext().equals(applicationIdentifier)) {
                    temp.add(identifier);
                }
            }
            break;
        case 1:
            i = this.enabledMap.keySet().iterator();
            while (i.hasNext()) {
                ConstraintIdentifier identifier = (ConstraintIdentifier) i
                        .next();
                if (this.stateMap.get(identifier).equals(state)
                        && identifier.getContext().equals(applicationIdentifier)) {
                    temp.add(identifier);
                }
            }
            break;
        case 2:
            i = this.stateMap.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                ConstraintIdentifier identifier = (ConstraintIdentifier) entry
                        .getKey();
                if (entry.getValue().equals(state)
                        && identifier.getContext().equals(applicationIdentifier)) {
                    temp.add(identifier);
                }
            }
        }
        return (ConstraintIdentifier[]) temp
                .toArray(new ConstraintIdentifier[temp.size()]);
    }

    /**
     * These six checks are thin wrappers around isContentOfState, each with a fixed State.
     */
    public boolean isContentNew(ConstraintIdentifier identifier) {
        return isContentOfState(identifier, State.NEW);
    }

    public boolean isContentChanged(ConstraintIdentifier identifier) {
        return isContentOfState(identifier, State.CHANGED);
    }

    public boolean isContentUnchanged(ConstraintIdentifier identifier) {
        return isContentOfState(identifier, State.UNCHANGED);
    }

    public boolean isContentDeleted(ConstraintIdentifier identifier) {
        return isContentOfState(identifier, State.DELETED);
    }

    public boolean isContentUninitialized(ConstraintIdentifier identifier) {
        return isContentOfState(identifier, State.UNINITIALIZED);
    }

    public boolean isContentDefault(ConstraintIdentifier identifier) {
        return isContentOfState(identifier, State.DEFAULT);
    }

    /**
     * An identifier without a state entry gives false rather than failing.
     */
    public boolean isContentOfState(ConstraintIdentifier identifier, State state) {
        Object temp = this.stateMap.get(identifier);
        // The comparison runs as state.equals, so a null State argument throws
        // NullPointerException when the identifier is known.
        return ((temp != null) ? state.equals(temp) : false);
    }

    /**
     * Returns null for an identifier that has no state entry; identifiers that survive only as
     * DELETED still return DELETED.
     */
    public State getState(ConstraintIdentifier identifier) {
        return (State) this.stateMap.get(identifier);
    }

    /**
     * Creates a new ConstraintContainer equivalent to this one, with the
     * binding rule data of each constraint remapped through the given map
     * where its ConstraintBindingRule is an AttributeMappedConstraintRule.
     * Returns null if a binding or enforcement rule class cannot be
     * instantiated.
     * 
     * @param map
     *            the mapping passed on to the binding rules and the
     *            DescriptorContainer
     * @param association
     *            the AssociationIdentifier passed on to the binding rules
     * @return ConstraintContainer
     */
    public ConstraintContainer cloneWithNewAttributeIdentifier(HashMap map,
            AssociationIdentifier association) {
        // eMap collects the copied data and sMap the matching states, which the public constructor
        // then combines into the new container.
        HashMap eMap = new HashMap();
        HashMap sMap = new HashMap();
        // The caches are keyed by class name, so each rule class is instantiated at most once per
        // call and reused for later entries.
        HashMap cbrCache = new HashMap();
        HashMap cerCache = new HashMap();

        // A merged view of both data maps; identifiers that survive only as DELETED state entries
        // are not copied into the result.
        HashMap ufMap = new HashMap(this.enabledMap);
        ufMap.putAll(this.disabledMap);
        Iterator i = ufMap.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            ConstraintIdentifier cId = (ConstraintIdentifier) me.getKey();
            ConstraintData cData = (ConstraintData) me.getValue();
            ConstraintBindingRule cbr = null;
            Serializable newData = null;
            Serializable cerData = null;
            ConstraintEnforcementRule cer = null;
            try {
                cbr = (ConstraintBindingRule) cbrCache.get(cId
                        .getBindingRuleClassname());
                if (cbr == null) {
                    cbr = (ConstraintBindingRule) Class.forName(
                            cId.getBindingRuleClassname()).newInstance();
                    cbrCache
                            .put(cId.getBindingRuleClassname(), cbr);
                }
                // The enforcement rule class must load as well, even though only its binding
                // counterpart is used for remapping below.
                cer = (ConstraintEnforcementRule) cerCache.get(cId.getEnforcementRuleClassname());
                if (cer == null) {
                    cer = (ConstraintEnforcementRule) Class.forName(cId.getEnforcementRuleClassname())
                            .newInstance();
                    cerCache.put(cId.getEnforcementRuleClassname(), cer);
                }
            } catch (ClassNotFoundException crnfe) {
                return null;
            } catch (IllegalAccessException iae) {
                return null;
            } catch (InstantiationException ie) {
                return null;
            }
            // Null data is copied as null with its State and is never offered to the binding rule
            // for remapping.
            if (cData == null) {
                eMap.put(cId, null);
                sMap.put(cId, getState(cId));
                continue;
            }
            // Only an AttributeMappedConstraintRule rewrites the binding data; for any other rule
            // the existing binding data object is reused as is.
            if (cbr instanceof AttributeMappedConstraintRule) {
                AttributeMappedConstraintRule aMap = (AttributeMappedConstraintRule) cbr;
                newData = aMap.remapData(cData.getBindingRuleData(), map,
                        association);
            } else {
                newData = cData.getBindingRuleData();
            }
            // Enforcement data is carried over untouched and passed first to the ConstraintData
            // constructor, with the binding data second.
            cerData = cData.getEnforcementRuleData();
            eMap.put(cId, new ConstraintData(cerData, newData));
            sMap.put(cId, getState(cId));
        }
        // The public constructor places every copied entry in the enabled map with the copied
        // States and leaves the descriptor container null.
        IeConstraintContainer returnCon = new IeConstraintContainer(eMap, sMap);
        // Restores the disabled split; because setEnabled moves only entries with non-null data,
        // such null entries stay enabled in the copy.
        i = this.disabledMap.keySet().iterator();
        while (i.hasNext()) {
            ConstraintIdentifier thisId = (ConstraintIdentifier) i.next();
            returnCon.setEnabled(false, thisId);
        }
        // Without a descriptor container here the copy keeps the null from its constructor.
        if (this.descriptorContainer != null) {
            returnCon.setDescriptorContainer(this.descriptorContainer
                    .cloneWithNewAttributeIdentifier(map));
        }
        return returnCon;
    }

    /**
     * Returns the subset of this ConstraintContainer whose binding rules
     * apply to the given TypeInstanceIdentifier. Returns null if a binding
     * rule class cannot be instantiated.
     */
    public ConstraintContainer extract(TypeInstanceIdentifier typeInstanceId) {
        // Builds the subset in eMap and sMap, caching binding rules by class name as
        // cloneWithNewAttributeIdentifier does.
        HashMap eMap = new HashMap();
        HashMap sMap = new HashMap();
        HashMap cbrCache = new HashMap();

        // Enabled and disabled entries are scanned together; DELETED-only identifiers never appear
        // in the result.
        HashMap ufMap = new HashMap(this.enabledMap);
        ufMap.putAll(this.disabledMap);
        Iterator i = ufMap.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            ConstraintIdentifier constraintIdentifier = (ConstraintIdentifier) me
                    .getKey();
            ConstraintData constraintData = (ConstraintData) me.getValue();
            ConstraintBindingRule cbr = null;
            try {
                cbr = (ConstraintBindingRule) cbrCache
                        .get(constraintIdentifier.getBindingRuleClassname());
                if (cbr == null) {
                    cbr = (ConstraintBindingRule) Class.forName(
                            constraintIdentifier.getBindingRuleClassname())
                            .newInstance();
                    cbrCache.put(constraintIdentifier
                            .getBindingRuleClassname(), cbr);
                }
            } catch (ClassNotFoundException crnfe) {
                return null;
            } catch (IllegalAccessException iae) {
                return null;
            } catch (InstantiationException ie) {
                return null;
            }
            // Entries with null data are left out; the rest must satisfy the rule's appliesTo
            // check for the type instance.
            if ((constraintData != null)
                    && cbr.appliesTo(typeInstanceId, constraintData
                            .getBindingRuleData())) {
                // The data goes through ConstraintData.clone, and the State is copied from this
                // container.
                eMap.put(constraintIdentifier, constraintData.clone());
                sMap.put(constraintIdentifier, this.stateMap
                        .get(constraintIdentifier));
            }
        }
        IeConstraintContainer returnCon = new IeConstraintContainer(eMap, sMap);
        // Identifiers that were disabled here but left out of the subset are unknown to the
        // result, so setEnabled ignores them.
        i = this.disabledMap.keySet().iterator();
        while (i.hasNext()) {
            ConstraintIdentifier thisId = (ConstraintIdentifier) i.next();
            returnCon.setEnabled(false, thisId);
        }
        // The result shares this container's descriptor container object rather than a copy, so
        // changes made through either container are seen by both.
        returnCon.setDescriptorContainer(this.descriptorContainer);
        return returnCon;
    }

    public DescriptorContainer getDescriptorContainer() {
        return this.descriptorContainer;
    }

    /**
     * Replaces the descriptor container outright, with no merge; null is accepted and stored.
     */
    public void setDescriptorContainer(DescriptorContainer dc) {
        this.descriptorContainer = dc;
    }

    /**
     * Stores data and works out the identifier's next State; a non-null state argument overrides
     * the derived one, and DELETED drops the data while keeping the state entry.
     */
    private void _put(ConstraintIdentifier identifier, Object value, State state)
            throws IllegalContentException {
        State tempState;
        State currentState;

        // For an enabled entry: UNCHANGED or CHANGED becomes CHANGED, DEFAULT stays DEFAULT, and
        // NEW or UNINITIALIZED becomes NEW, so UNINITIALIZED content turns NEW once data is put.
        if (this.enabledMap.containsKey(identifier)) {
            tempState = State.NEW;
            // An identifier in a data map needs a state entry here, or the equals calls below
            // throw NullPointerException.
            currentState = (State) this.stateMap.get(identifier);
            if (currentState.equals(State.UNCHANGED)
                    || currentState.equals(State.CHANGED)) {
                tempState = State.CHANGED;
            } else if (currentState.equals(State.DEFAULT)) {
                tempState = State.DEFAULT;
            }
            // An explicit State from merge replaces the derived one before the DELETED check runs.
            tempState = (state == null) ? tempState : state;
            // A DELETED State removes the data, but the state entry is still written at the end so
            // the deletion stays visible.
            if (tempState.equals(State.DELETED)) {
                this.enabledMap.remove(identifier);
            } else {
                this.enabledMap.put(identifier, value);
            }
        } else if (this.disabledMap.containsKey(identifier)) {
            // A disabled entry follows the same rules and stays in the disabled map unless it is
            // DELETED.
            tempState = State.NEW;
            currentState = (State) this.stateMap.get(identifier);
            if (currentState.equals(State.UNCHANGED)
                    || currentState.equals(State.CHANGED)) {
                tempState = State.CHANGED;
            } else if (currentState.equals(State.DEFAULT)) {
                tempState = State.DEFAULT;
            }
            tempState = (state == null) ? tempState : state;
            if (tempState.equals(State.DELETED)) {
                this.disabledMap.remove(identifier);
            } else {
                this.disabledMap.put(identifier, value);
            }
        } else {
            // For an identifier in neither map: CHANGED if a state entry remains from an earlier
            // deletion, UNINITIALIZED for null data, else NEW. Example: put(x, null) gives
            // UNINITIALIZED, and a later put(x, d) gives NEW through the enabled branch.
            tempState = State.NEW;
            if (this.stateMap.containsKey(identifier)) {
                tempState = State.CHANGED;
            } else if (value == null) {
                tempState = State.UNINITIALIZED;
            }
            tempState = (state == null) ? tempState : state;
            // A new identifier always lands in enabledMap unless its State is DELETED.
            if (!tempState.equals(State.DELETED)) {
                this.enabledMap.put(identifier, value);
            }
        }
        // The State is written in every branch, including DELETED, which is how identifiers stay
        // listed after their data is gone.
        this.stateMap.put(identifier, tempState);
    }

    /**
     * Lists enabled entries, then disabled ones, then DELETED-only identifiers, each as a block of
     * ID, Content, State and Enabled lines.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        if (!enabledMap.isEmpty()) {
            Iterator i = enabledMap.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                ConstraintIdentifier identifier = (ConstraintIdentifier) entry
                        .getKey();
                result.append("ID: ");
                if (identifier != null) {
                    result.append(identifier.toExternalForm());
                }
                result.append("\nContent: ");
                result.append(entry.getValue());
                result.append("\nState: ");
                result.append(stateMap.get(identifier));
                result.append("\nEnabled: true\n");
            }
        }
        if (!disabledMap.isEmpty()) {
            Iterator i = disabledMap.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                ConstraintIdentifier identifier = (ConstraintIdentifier) entry
                        .getKey();
                result.append("ID: ");
                if (identifier != null) {
                    result.append(identifier.toExternalForm());
                }
                result.append("\nContent: ");
                result.append(entry.getValue());
                result.append("\nState: ");
                result.append(stateMap.get(identifier));
                result.append("\nEnabled: false\n");
            }
        }
        // DELETED identifiers are found through the stateMap scan and printed with empty content
        // and Enabled false.
        ConstraintIdentifier[] deletedContent = this.getConstraintIdentifiersWithDeletedContent(2);
        for (int i = 0; i < deletedContent.length; i++) {
            result.append("ID: ");
            if (deletedContent[i] != null) {
                result.append(deletedContent[i].toExternalForm());
            }
            result.append("\nContent:\n");
            result.append("State: ");
            result.append(State.DELETED);
            result.append("\nEnabled: false\n");
        }
        return result.toString();
    }

    /**
     * HashMap.clone copies only the map structure, so the identifiers, ConstraintData values and
     * States are shared with this container, while the descriptor container is copied through its
     * own clone.
     */
    public Object clone() {
        return new IeConstraintContainer((HashMap) this.enabledMap.clone(),
                (HashMap) this.disabledMap.clone(), (HashMap) this.stateMap
                        .clone(),
                ((this.descriptorContainer != null) ? (DescriptorContainer) this.descriptorContainer
                        .clone()
                        : null));
    }

    /**
     * Instantiates a binding rule by class name; any Exception, including a failed cast, is logged
     * and null is returned, which the callers treat as a rule that does not apply.
     */
    private static ConstraintBindingRule getCBR(String cbrClass) {
        try {
            return (ConstraintBindingRule) Class.forName(cbrClass)
                    .newInstance();
        } catch (Exception e) {
            // The failure goes only to the log; callers learn of it solely through the null
            // result.
            LogWriter.log.println("error", e);
        }
        return null;
    }
}
