/*
 * Gives attribute container functions a shared serialized form and a shared way to expand their
 * recursive arguments. writeExternal writes one long version marker. readExternal reads it back
 * and passes it to readVersion. readVersion accepts the current marker, accepts the one previous
 * marker with only a trace message, and throws InvalidClassException for any other value. This
 * class writes and reads nothing beyond that marker. Subclasses supply the calculation, argument
 * access, cloning, parsing and text form. getArgumentsRecursive(container, association) hands
 * their argument list to AttributeContainerFunctionUtility for expansion into attribute
 * identifiers.
 */
package com.lorlevik.core.meta.container.common;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

public abstract class AbstractAttributeContainerFunction implements AttributeContainerFunction, Externalizable {
    private static final String CLASSNAME = AbstractAttributeContainerFunction.class.getName();
    private static final Logger log;
    static final long serialVersionUID = 1L;
    /**
     * Marker that writeExternal puts first in every stream. readVersion compares the stream's
     * first long against it to pick the current-format reader.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
    /**
     * Marker of the previous format. Streams that start with it are accepted, but no further data
     * is read from them.
     */
    protected static final long OLD_FORMAT_VERSION_UID = -1886071455189143291L;

    public AbstractAttributeContainerFunction() {
    }

    public void writeExternal(ObjectOutput output) throws IOException {
        // readVersion checks for this same constant; a different value would route streams
        // written here to readOldVersion, which rejects them.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
    }

    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        // The version is the first long in the stream and must be read before anything else.
        // passThrough and superDone both start out false.
        this.readVersion(this, input, input.readLong(), false, false);
    }

    /**
     * Dispatches on the version read from the stream. The current marker goes to the
     * current-format reader, which returns true. Any other value goes to readOldVersion, which
     * either returns true or throws.
     */
    protected boolean readVersion(AbstractAttributeContainerFunction function, ObjectInput input, long versionUid, boolean passThrough, boolean superDone) throws IOException, ClassNotFoundException {
        boolean result = true;
        if (versionUid == EXTERNALIZATION_VERSION_UID) {
            return this.readVersion957977401221134810L(input, versionUid, superDone);
        } else {
            result = this.readOldVersion(input, versionUid, passThrough, superDone);
            return result;
        }
    }

    // Accepts only the previous externalization format; anything else is incompatible.
    private boolean readOldVersion(ObjectInput input, long versionUid, boolean passThrough, boolean superDone) throws IOException, ClassNotFoundException {
        boolean result = true;
        // A stream whose first long is, say, 42 fails here. The message names both 42 and the
        // current marker, so the mismatch is visible in the exception.
        if (versionUid != OLD_FORMAT_VERSION_UID) {
            throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + versionUid + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        } else {
            if (log.isTraceEnabled()) {
                log.trace("Handles previous version and can be ignored");
            }

            return result;
        }
    }

    public abstract Object calculate(AttributeContainer container) throws InvalidFunctionArgumentException;

    public abstract Object calculate(AttributeContainer container, AssociationIdentifier association) throws InvalidFunctionArgumentException;

    public abstract Object[] getArguments();

    public abstract Object getPrimaryArgument();

    public abstract Object[] getArgumentsRecursive();

    /**
     * Expands this function's recursive arguments against the container. Attribute identifiers
     * pass through unchanged. Type identifiers become the attribute identifiers the container
     * holds for them, scoped to the association when it is non-null.
     */
    public AttributeIdentifier[] getArgumentsRecursive(AttributeContainer container, AssociationIdentifier association) {
        return AttributeContainerFunctionUtility.resolveArgumentsRecursive(this.getArgumentsRecursive(), container, association);
    }

    public abstract boolean equals(Object other);

    public abstract AttributeContainerFunction cloneWithNewArguments(HashMap argumentMap) throws InvalidFunctionArgumentException;

    public abstract AttributeContainerFunction valueOf(String text) throws InvalidFunctionArgumentException;

    public abstract String toString();

    /**
     * The current format carries only the version marker, so nothing more is read and the result
     * is always true.
     */
    private boolean readVersion957977401221134810L(ObjectInput input, long versionUid, boolean superDone) throws IOException, ClassNotFoundException {
        boolean result = true;
        return result;
    }

    static {
        // The logger is assigned in a static block, so it is ready before any instance can read a
        // stream and log through readOldVersion.
        log = LogR.getLogger(AbstractAttributeContainerFunction.class.getName());
    }
}
