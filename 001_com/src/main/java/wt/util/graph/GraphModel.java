/*
 * Declares a graph as whole arrays of nodes and edges that can be read, replaced, traversed and
 * cloned; setters may refuse a value by throwing a veto exception.
 */
package wt.util.graph;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * A graph: its nodes and edges.
 */
public interface GraphModel extends Cloneable {

    public GraphNodeModel[] getNodeList();

    public void setNodeList(GraphNodeModel[] nodeList) throws WTPropertyVetoException;

    public GraphEdgeModel[] getEdgeList();

    public void setEdgeList(GraphEdgeModel[] edgeList) throws WTPropertyVetoException;

    public void traverse() throws WTException;

    public Object clone();
}
