package com.lorlevik.core.meta.container.common;

import java.util.HashMap;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;

/**
 * A function of attribute values: calculated on a container, it gives a value (e.g. a derived
 * attribute value). Its arguments are values, attribute type identifiers or other functions.
 */
public interface AttributeContainerFunction {

    public Object calculate(AttributeContainer container) throws InvalidFunctionArgumentException;

    /**
     * Calculates within an association: attributes are taken relative to its tail.
     */
    public Object calculate(AttributeContainer container, AssociationIdentifier association) throws InvalidFunctionArgumentException;

    public Object[] getArguments();

    public Object getPrimaryArgument();

    /**
     * @return the arguments, with those of argument functions in their place
     */
    public Object[] getArgumentsRecursive();

    /**
     * @return the attribute identifiers in the container the function would read
     */
    public AttributeIdentifier[] getArgumentsRecursive(AttributeContainer container, AssociationIdentifier association);

    /**
     * @param map old argument -> new argument
     */
    public AttributeContainerFunction cloneWithNewArguments(HashMap map) throws InvalidFunctionArgumentException;

    /**
     * @return a function read from the text form (toString) of a function of this class
     */
    public AttributeContainerFunction valueOf(String text) throws InvalidFunctionArgumentException;
}
