package com.lorlevik.core.meta.container.common;

import com.lorlevik.core.meta.common.DataSet;

/**
 * A criterion given by a set of values its binding arguments must lie in; criteria with compatible
 * bindings combine by set algebra.
 */
public interface SetBasedAttributeContainerFunction extends InvertableAttributeContainerFunction {

    public DataSet getSet();

    public Object[] getBindingArguments();

    public boolean isBindingCompatible(SetBasedAttributeContainerFunction function);

    public SetBasedAttributeContainerFunction getIntersection(SetBasedAttributeContainerFunction function);

    public SetBasedAttributeContainerFunction getUnion(SetBasedAttributeContainerFunction function);
}
