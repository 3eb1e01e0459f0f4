package wt.util.graph;

/**
 * A node of a graph model.
 */
public interface GraphNodeModel extends Cloneable {

    public Object clone();
}
