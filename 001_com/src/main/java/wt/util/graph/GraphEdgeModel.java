package wt.util.graph;

import wt.util.WTPropertyVetoException;

/**
 * A directed edge of a graph model, from its origin node to its neighbor node.
 */
public interface GraphEdgeModel extends Cloneable {

    public GraphNodeModel getOrigin();

    public void setOrigin(GraphNodeModel origin) throws WTPropertyVetoException;

    public GraphNodeModel getNeighbor();

    public void setNeighbor(GraphNodeModel neighbor) throws WTPropertyVetoException;

    public Object clone();
}
